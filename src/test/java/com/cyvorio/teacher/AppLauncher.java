package com.cyvorio.teacher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Runs the app (Robolectric is the only Android host here) against the backend stand-in, and plays
 * the commands of {@code -Dscript=FILE}, one a line: {@code tap ID-or-TEXT}, {@code type ID TEXT},
 * {@code back}, {@code wait MS}, {@code screen}, {@code shot FILE.png}; {@code #} starts a comment.
 * Without a script it prints the first screen. Not a *Test, so {@code mvn test} skips it:
 * <pre>mvn -q test -Dtest=AppLauncher -Dscript=FILE</pre>
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void run() throws Exception {
        start();
        String script = System.getProperty("script", "");
        List<String> lines = script.isEmpty() ? Collections.singletonList("screen")
                : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] cmd = line.split("\\s+", 3);
            String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
            switch (cmd[0]) {
                case "tap":
                    tap(arg);
                    idle(700);
                    break;
                case "type":
                    type(cmd[1], cmd.length > 2 ? cmd[2] : "");
                    break;
                case "back":
                    back();
                    break;
                case "wait":
                    idle(Long.parseLong(arg));
                    break;
                case "screen":
                    System.out.print(screen());
                    break;
                case "shot":
                    shot(new File(arg));
                    break;
                default:
                    throw new IllegalArgumentException("unknown command: " + line);
            }
        }
    }

    private void shot(File out) throws Exception {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (out.getAbsoluteFile().getParentFile() != null) {
            out.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
