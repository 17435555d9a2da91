/*
 * Animates a TextView's number from a start value to a target over one second, formatting every
 * frame with a DecimalFormat that setFormat can replace beforehand. playNumber takes the target
 * first and the start second.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字滚动显示：playNumber 让文字在一秒内从起始值变到目标值，按 setFormat 的格式显示。
 */
public class RunningTextView extends TextView {

	private static final long DURATION = 1000;

	private DecimalFormat format = new DecimalFormat("0.00");
	private ValueAnimator animator;

	public RunningTextView(Context context) {
		super(context);
	}

	public RunningTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RunningTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param pattern DecimalFormat 格式，如 "0.000"、"+0.000"
	 */
	public void setFormat(String pattern) {
		format = new DecimalFormat(pattern);
	}

	/**
	 * 从 from 滚动到 to。
	 */
	public void playNumber(final double to, final double from) {
		// Cancelling the running animation keeps two animators from writing the text in turn.
		if (animator != null) {
			animator.cancel();
		}
		// Shows the start value at once, before the first animation frame.
		setText(format.format(from));
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The fraction has already passed through the animator's interpolator; from 0 to
				// 100 at fraction 0.25 shows 25.00 with the default format.
				float fraction = animation.getAnimatedFraction();
				// On the last frame the exact target is shown, so rounding in the interpolation
				// cannot leave the text short of it.
				double value = fraction >= 1f ? to : from + (to - from) * fraction;
				setText(format.format(value));
			}
		});
		animator.start();
	}
}
