/*
 * Two tests lay a view out at an exact size over a bitmap of the same size, draw once, set a
 * target value, then draw again. The text bar is drawn ten more times and its progress is read.
 * The wave view gets five seconds of main-looper time before two pixels are sampled.
 */
package com.cyvorio.teacher.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The text progress bar and the wave view, laid out and drawn the way a screen draws them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressViewsTest {

    /**
     * Written by laidOut and read by the wave test after drawing to sample pixels.
     */
    private Bitmap bitmap;

    /**
     * Both specs are EXACTLY, so the view takes exactly width by height, and bitmap coordinates
     * match view coordinates.
     */
    private Canvas laidOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return new Canvas(bitmap);
    }

    @Test
    public void theTextBarDrawsBeforeAValueAndThenStepsTowardIt() {
        TextProgressBar bar = new TextProgressBar(RuntimeEnvironment.getApplication(), null,
                android.R.attr.progressBarStyleHorizontal);
        Canvas canvas = laidOut(bar, 300, 40);
        // The first draw happens before any value is set.
        bar.draw(canvas);
        // After ten draws the progress is 20, not 50: it moves toward the target over successive
        // draws rather than jumping there.
        bar.setProgressValue(50);
        for (int i = 0; i < 10; i++) {
            bar.draw(canvas);
        }
        assertEquals(20, bar.getProgress());
    }

    @Test
    public void aWideRectangleWaveFillsToItsProgress() {
        WaveView wave = new WaveView(RuntimeEnvironment.getApplication());
        Canvas canvas = laidOut(wave, 300, 100);
        wave.draw(canvas);
        wave.setProgress(50);
        // Runs the main looper's posted work for five seconds so the wave can reach its target
        // before the final draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        wave.draw(canvas);
        // At 50 on a 100 px tall view, row 90 lies below the fill and is opaque red, while row 20
        // above it stays transparent (0).
        assertEquals(0xFFFF0000, bitmap.getPixel(150, 90));
        assertEquals(0, bitmap.getPixel(150, 20));
    }
}
