/*
 * Counts a number of seconds down once per second on a java.util.Timer, passing each tick through
 * HandlerUtils.post before reading or changing seconds. start reports onStart, then the timer
 * fires at once and every 1000 ms after. While seconds is above zero, onTick gets the current
 * value and it is decremented; at zero, finish cancels the timer and reports onFinish.
 */
package com.cyvorio.teacher.widgets;

import com.solsabex.framework.utils.HandlerUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    private CountdownListener listener;
    private int seconds;
    private Timer timer = new Timer();

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) {
            listener.onStart(seconds);
        }
        // The first run has delay 0, so onTick sees the starting value. For example, seconds=3
        // gives ticks 3, 2 and 1, then finish at about 3 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seconds > 0) {
                            if (listener != null) {
                                listener.onTick(seconds);
                            }
                            seconds--;
                        } else {
                            finish();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * A cancelled java.util.Timer rejects new schedules, so after finish this instance cannot
     * start again.
     */
    public void finish() {
        timer.cancel();
        if (listener != null) {
            listener.onFinish(seconds);
        }
    }

    /**
     * Stops ticking without any listener callback. start and finish both use the timer field, so
     * neither may follow this.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface CountdownListener {
        void onStart(int totalSeconds);

        void onTick(int seconds);

        void onFinish(int seconds);
    }
}
