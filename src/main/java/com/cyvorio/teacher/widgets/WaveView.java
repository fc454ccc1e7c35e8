/*
 * Animates a fill level as a moving wave of quadratic curves inside a rectangle or circle frame.
 * onMeasure builds the geometry once: nine points spanning two wave widths from one width left of
 * the view, plus the ring bounds and stroke used in circle mode. onDraw lifts the points by
 * currentProgress percent of the height, shifts them by waveOffset, fills under the curve, draws
 * the frame, then posts MSG_ANIMATE. That message advances the offset and invalidates, so drawing
 * and animation drive each other. setProgress runs a separate MSG_PROGRESS chain that raises
 * currentProgress toward the target.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends View {
    // animation
    private final int MSG_ANIMATE = 1;
    private final int MSG_PROGRESS = 2;

    private Path wavePath;
    private List<Point> wavePoints;

    /**
     * Height of wave (in pixels)
     */
    private int waveAmplitude;
    /**
     * Width of wave (in pixels)
     */
    private int waveWidth;
    /**
     * Horizontal offset of the wave (in pixels)
     */
    private int waveOffset;
    /**
     * Distance of the water surface from the top (in pixels)
     */
    private int waterLevel;

    /**
     * This is the percent that onDraw lifts the wave by: viewHeight*currentProgress/100 pixels.
     */
    private int currentProgress = 0;
    /**
     * This is the level the MSG_PROGRESS chain climbs to; setProgress keeps it at least 5.
     */
    private int progressTarget;

    // paints
    private Paint fillPaint;
    private Paint outlinePaint;
    private Paint borderPaint;

    // animation
    private int animDelay = 50;
    /**
     * The wave shifts waveSpeed px every animDelay ms (5 px per 50 ms), about 100 px per second
     * while frames keep pace.
     */
    private int waveSpeed = 5;

    // Self size
    private int viewWidth;
    private int viewHeight;
    private int borderWidth = 4;

    private boolean initialized = false;
    private int waveColor;
    private boolean circleMode = false;
    private RectF circleBounds;
    private int circleStrokeWidth;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        wavePoints = new ArrayList<Point>();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(waveColor);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        wavePath = new Path();

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(waveColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * init from custom attrs
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LD_WaveView, defStyle, 0);
        // When lwv_color is absent, the default is opaque red (0xFFFF0000).
        waveColor = ta.getColor(R.styleable.LD_WaveView_lwv_color, 0xFFFF0000);
        circleMode = ta.getBoolean(R.styleable.LD_WaveView_lwv_isCircle, false);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Geometry is built once; a circle is built only when width and height differ by less
        // than 50 px, otherwise wavePoints stays empty and onDraw's wavePoints.get(0) throws.
        if (initialized || circleMode && Math.abs(getMeasuredHeight() - getMeasuredWidth()) >= 50) {
            return;
        }
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        waterLevel = viewHeight;
        waterLevel = viewHeight * (100 - currentProgress) / 100;
        if (waterLevel < 0) {
            waterLevel = 0;
        }
        // The crest height is one twentieth of the view height; for example, a 200 px tall view
        // gives 10 px.
        waveAmplitude = viewHeight / 20;
        waveWidth = getMeasuredWidth();  // show one wave only
        int x;
        int y;
        // The y values cycle rest, +amplitude (lower on screen), rest, -amplitude at quarter-wave
        // steps. x runs from -waveWidth to +waveWidth; for example, width 200 gives -200, -150,
        // ..., 200.
        for (int i = 0; i < 2 * 4 + 1; i++) {
            switch (i % 4) {
                case 0:
                    y = viewHeight;
                    break;
                case 1:
                    y = viewHeight + waveAmplitude;
                    break;
                case 2:
                    y = viewHeight;
                    break;
                case 3:
                    y = viewHeight - waveAmplitude;
                    break;
                default:
                    y = 0;
                    break;
            }
            x = -waveWidth + waveWidth * i / 4;
            Point point = new Point(x, y);
            wavePoints.add(point);
        }
        int radius;
        if (viewHeight < viewWidth) {
            radius = viewHeight / 2;
        } else {
            radius = viewWidth / 2;
        }
        // This is half the diagonal, rounded: a 200x200 view gives sqrt(100²+100²)=141.4, so 141.
        int diagnoalLength = (int) (Math.sqrt((float) (Math.pow(viewHeight / 2, 2) + Math.pow(viewWidth / 2, 2))) + 0.5);
        // The ring's centre line sits midway between the inscribed radius and the half-diagonal,
        // so the stroke spans from the circle out to the corners. For example, radius 100 and
        // diagonal 141 give borderRadius 50+70=120 and stroke 41, covering 99.5 to 140.5.
        int borderRadius = radius / 2 + diagnoalLength / 2;

        circleBounds = new RectF(viewWidth / 2 - borderRadius, (viewHeight / 2 - borderRadius), viewWidth / 2 + borderRadius, (viewHeight / 2 + borderRadius));
        circleStrokeWidth = diagnoalLength - radius;

        outlinePaint.setStrokeWidth(circleStrokeWidth);
        initialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        wavePath.reset();

        // Each point's base y minus the lift. For example, with height 200 and progress 30, a rest
        // point at 200 is drawn at 140.
        wavePath.moveTo(wavePoints.get(0).x + waveOffset, wavePoints.get(0).y - viewHeight * currentProgress / 100);
        int i = 0;
        // Each quadTo uses one control point and one end point, so nine points make four curves.
        // The loop exits with i = 8, the last point.
        for (; i < wavePoints.size() - 2; i += 2) {
            wavePath.quadTo(
                    wavePoints.get(i + 1).x + waveOffset, wavePoints.get(i + 1).y - viewHeight * currentProgress / 100,
                    wavePoints.get(i + 2).x + waveOffset, wavePoints.get(i + 2).y - viewHeight * currentProgress / 100);
        }
        // The path drops to the bottom edge at both ends and closes, so the fill covers everything
        // under the curve.
        wavePath.lineTo(wavePoints.get(i).x + waveOffset, viewHeight);
        wavePath.lineTo(wavePoints.get(0).x + waveOffset, viewHeight);
        wavePath.close();
        canvas.drawPath(wavePath, fillPaint);
        if (circleMode) {
            // The white stroke from onMeasure is painted over the area between the circle and the
            // view's corners, hiding the wave there.
            canvas.drawArc(circleBounds, 0, 360, true, outlinePaint);
            Paint paint = new Paint();
            paint.setStrokeWidth(5);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewHeight / 2, paint);
            // This halves borderPaint's stroke and leaves it halved. Later frames keep the thinner
            // width, including rectangle frames if setCircle(false) is called afterwards.
            borderPaint.setStrokeWidth(borderWidth / 2);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewHeight / 2 - borderWidth / 2, borderPaint);
        } else {
            canvas.drawRect(0, 0, viewWidth, viewHeight, borderPaint);
        }

        // Each frame schedules the next wave step, so the animation continues for as long as
        // onDraw keeps running.
        handler.sendEmptyMessageDelayed(MSG_ANIMATE, animDelay);
    }

    /**
     * A Handler built with no Looper argument uses the constructing thread's Looper, so both
     * message kinds run on that thread alongside drawing.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ANIMATE) {
                advanceWave();
            } else if (msg.what == MSG_PROGRESS) {
                // The level rises one percent per animDelay; for example, a target of 60 takes 60
                // steps, about 3 s. This branch does not invalidate, so each new level appears on
                // the next frame of the MSG_ANIMATE loop.
                if (currentProgress < progressTarget) {
                    currentProgress += 1;
                    waterLevel = viewHeight * (100 - currentProgress) / 100;
                    sendEmptyMessageDelayed(MSG_PROGRESS, animDelay);
                }
            }
        }

    };

    private void advanceWave() {
        waveOffset += waveSpeed;
        // Wrapping at one wave width keeps the view covered. The curve starts at -waveWidth and
        // ends at +waveWidth, so any offset from 0 to waveWidth still spans 0..viewWidth.
        if (waveOffset >= waveWidth) {
            waveOffset = 0;
        }
        invalidate();
    }

    public void setProgress(int progress) {
        // Targets below 5 are raised to 5, and the fill restarts from empty on every call, ending
        // the previous fill.
        progressTarget = progress < 5 ? 5 : progress;
        currentProgress = 0;
        // Removing pending steps before posting leaves a single MSG_PROGRESS chain, so repeated
        // calls don't raise the level faster.
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, animDelay);
    }

    public void setCircle(boolean isCircle) {
        // Only the flag changes. Once onMeasure has set initialized, the ring bounds and stroke
        // are not rebuilt.
        circleMode = isCircle;
    }
}
