package com.b.a;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Stand-in for the obfuscated third-party animator class {@code com.b.a.n} (a ValueAnimator of an
 * animation back-port library), which no Maven repository serves under this name. Only the members
 * this project calls, over {@link android.animation.ValueAnimator}:
 * {@code b(float...)} = ofFloat, {@code a(interpolator)} = setInterpolator, {@code c(long)} = setDuration.
 */
public class n extends ValueAnimator {

    public static n b(float... values) {
        n animator = new n();
        animator.setFloatValues(values);
        return animator;
    }

    public void a(TimeInterpolator interpolator) {
        setInterpolator(interpolator);
    }

    public n c(long duration) {
        setDuration(duration);
        return this;
    }
}
