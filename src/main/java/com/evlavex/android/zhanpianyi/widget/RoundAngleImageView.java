/*
 * Clips an ImageView's drawing to a rounded rectangle whose corner radii come from the roundWidth_
 * and roundHeight attributes, defaulting to 5dp each. The constructor resolves the radii once, and
 * onDraw rebuilds the clip path from the current size on every draw.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.evlavex.android.zhanpianyi.R;

/**
 * 圆角图片：四个角按 roundWidth_ × roundHeight 裁成圆角（默认 5dp）。
 */
public class RoundAngleImageView extends ImageView {

	private float roundWidth;
	private float roundHeight;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 5dp converted to pixels for the screen density, for example 10px at density 2.
		float def = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				context.getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth_, def);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, def);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		// Reset is needed because the path object is reused, otherwise each draw would add another
		// rectangle to it.
		path.reset();
		path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		// Save and restore confine the clip to the image drawing, so anything drawn on the canvas
		// afterwards is not clipped.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
