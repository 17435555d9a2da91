/*
 * Draws three layers on each onDraw: the full background ring, the progress arc over it, and, when
 * set, a short radial marker line across the ring. Progress is clamped to 0..1 and every setter
 * invalidates, so the values drive the drawing directly.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evlavex.android.zhanpianyi.R;

/**
 * 圆环进度条：底环上按 progress（0..1）从顶部顺时针画出进度弧，marker 在 markerProgress 处画一条刻度。
 * progress 可用属性动画 "progress" 驱动。
 */
public class HoloCircularProgressBar extends View {

	private float mProgress;
	private float mMarkerProgress;
	private final float mStrokeWidth;
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The ring is 6 dp thick; the marker uses a third of that.
		mStrokeWidth = getResources().getDisplayMetrics().density * 6;
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(mStrokeWidth);
		mBackgroundPaint.setColor(getResources().getColor(R.color.hotel_progress_background));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setColor(getResources().getColor(R.color.hotel_progress));
		mMarkerPaint.setStyle(Paint.Style.STROKE);
		mMarkerPaint.setStrokeWidth(mStrokeWidth / 3);
		mMarkerPaint.setColor(getResources().getColor(R.color.hotel_progress_marker));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mStrokeWidth / 2;
		// Insetting by half the stroke keeps the stroke, which is centred on the oval, inside the
		// view.
		mCircleBounds.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundPaint);
		// Starts at -90 degrees, twelve o'clock, and sweeps clockwise: progress 0.25 sweeps 90
		// degrees to three o'clock.
		canvas.drawArc(mCircleBounds, -90, 360 * mProgress, false, mProgressPaint);
		if (mMarkerProgress > 0) {
			// Uses the same angle convention as the arc; with y growing downward, a marker of 0.5
			// gives 90 degrees and points straight down.
			double angle = Math.toRadians(360 * mMarkerProgress - 90);
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			// outer is the ring's outer edge and inner its inner edge, both measured from the
			// bounds' width.
			float outer = mCircleBounds.width() / 2 + half;
			float inner = outer - mStrokeWidth;
			canvas.drawLine(cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)),
					cx + (float) (outer * Math.cos(angle)), cy + (float) (outer * Math.sin(angle)), mMarkerPaint);
		}
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public void setMarkerProgress(float markerProgress) {
		mMarkerProgress = markerProgress;
		invalidate();
	}
}
