/*
 * Draws a circular progress indicator: a background ring, then either an arc stroked along the
 * ring (STROKE) or a filled pie slice (FILL), both starting at twelve o'clock, with a centred
 * percentage text only in STROKE mode. Colours, text size, ring width, max, text visibility and
 * style are read from XML attributes once in the constructor. setProgress and the colour and width
 * setters change that state later and request a redraw.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evlavex.android.zhanpianyi.R;

/**
 * 圆环进度条：底部圆环 + 按进度画出的圆弧（STROKE）或扇形（FILL），中间可显示百分比。
 */
public class RoundProgressBar extends View {

	/**
	 * Values of the style attribute; any value other than STROKE is drawn as a pie slice.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * One Paint serves all three drawing steps, so each step sets its own colour, style and stroke
	 * width before it draws.
	 */
	private Paint paint = new Paint();

	/** 底部圆环的颜色 */
	private int roundColor;
	/** 进度圆弧的颜色 */
	private int roundProgressColor;
	/** 中间百分比文字的颜色和大小 */
	private int textColor;
	private float textSize;
	/** 圆环宽度 */
	private float roundWidth;
	/**
	 * Both the percentage and the sweep angle are progress divided by max.
	 */
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.RED);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColorRoundProgressBar, Color.RED);
		// These fallback sizes are raw pixel values, not dp.
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSizeRoundProgressBar, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();

		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int centreX = getWidth() / 2;
		int centreY = getHeight() / 2;
		// The stroke is centred on the circle, so subtracting half the ring width keeps it inside
		// the view: a 100x100 view with width 10 gives radius 45, the ring spanning 40 to 50 from
		// the centre.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;

		// 底部圆环
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// 百分比
		if (textIsDisplayable && style == STROKE) {
			// The cast truncates: progress 37 of max 120 gives 30.8, shown as 30%.
			int percent = (int) (((float) progress / (float) max) * 100);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			float textWidth = paint.measureText(text);
			// Adding half the text size lowers the baseline so the digits sit roughly centred
			// vertically.
			canvas.drawText(text, centreX - textWidth / 2, centreY + textSize / 2, paint);
		}

		// 进度，从 12 点方向顺时针画
		paint.setColor(roundProgressColor);
		paint.setStrokeWidth(roundWidth);
		RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		// For example progress 25 of max 100 sweeps 90 degrees, and start angle -90 is twelve
		// o'clock.
		float sweep = 360f * progress / max;
		if (style == STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		} else {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// At zero progress no wedge is drawn.
			if (progress != 0) {
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		}
	}

	/**
	 * 设置进度，超过最大值时取最大值；可在任意线程调用。
	 */
	public synchronized void setProgress(int progress) {
		// Only values above max are clamped; lower values are stored as given.
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * Unlike setProgress these call invalidate, which belongs on the UI thread.
	 */
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
		invalidate();
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
		invalidate();
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
		invalidate();
	}
}
