/*
 * Draws a round-capped ring arc in the circle theme's green, sweeping clockwise from twelve
 * o'clock in proportion to the progress; setMainProgress clamps the value to 0..100 before
 * redrawing.
 */
package com.solmeno.circle.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evlavex.android.zhanpianyi.R;

/**
 * 下拉刷新时的圆环进度：进度0到100对应一整圈
 */
public class CircleProgress extends View {

	private static final int MAX = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int mainProgress;

	public CircleProgress(Context context) {
		super(context);
		init();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(getResources().getColor(R.color.circle_text_green));
	}

	public void setMainProgress(int progress) {
		mainProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public int getMainProgress() {
		return mainProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side but at least 2px, and the oval is inset by a
		// full stroke, so a 100x100 view gets a 10px stroke on the oval 10..90.
		float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		// Starting at -90 degrees puts the arc's start at the top; progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * mainProgress / MAX, false, paint);
	}
}
