package com.cyvorio.teacher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Runs the app (Robolectric is the only Android host here) against the backend stand-in, and plays
 * the commands of {@code -Dscript=FILE}, one a line: {@code tap ID-or-TEXT}, {@code type ID TEXT},
 * {@code scroll ID}, {@code sms ID MOBILE}, {@code back}, {@code wait MS}, {@code screen},
 * {@code shot FILE.png}; {@code #} starts a comment.
 * Without a script it prints the first screen. Not a *Test, so {@code mvn test} skips it:
 * <pre>mvn -q test -Dtest=AppLauncher -Dscript=FILE</pre>
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void run() throws Exception {
        // the host's part: every audio source is a playable clip of 3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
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
                case "scroll":
                    scroll(arg);
                    break;
                case "sms":   // the code the stand-in's SMS carried to that mobile
                    type(cmd[1], api("/_test/sms-code?mobile=" + cmd[2], null).getString("mobileCode"));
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
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View window = window();
        if (window != null) {   // the top dialog or popup, placed as the window manager places it
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * p.dimAmount), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(p.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), p.x, p.y, at);
            canvas.translate(at.left, at.top);
            window.draw(canvas);
        }
        if (out.getAbsoluteFile().getParentFile() != null) {
            out.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
