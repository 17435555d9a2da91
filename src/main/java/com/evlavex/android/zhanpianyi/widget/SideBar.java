/*
 * Draws the entries of the static array b evenly down the view's height and turns touches into
 * entry selections. dispatchTouchEvent maps the touch's y position to an index. On each change of
 * index it calls the listener and shows the entry in the optional floating TextView. Release or
 * cancel clears the highlight and hides that TextView, and onDraw highlights the entry at choose.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

/**
 * 列表右侧的字母索引条：按住或滑过某个索引时回调它，并在浮动的 TextView 中显示。
 */
public class SideBar extends View {

	/** 索引项，由页面通过 setB 设定 */
	public static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * Receives the entry text each time the touched index changes.
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted entry, or -1 while the bar is not touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * b is static, so the new entries apply to every SideBar; setB does not redraw one already on
	 * screen.
	 */
	public static void setB(String[] letters) {
		b = letters;
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (b.length == 0) {
			return;
		}
		// Integer division: a height of 540 with 27 entries gives 20px per entry, and any
		// remainder stays empty at the bottom.
		int singleHeight = height / b.length;
		for (int i = 0; i < b.length; i++) {
			paint.reset();
			paint.setColor(getResources().getColor(i == choose ? R.color.sidebar_text_pressed : R.color.sidebar_text));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			// Text takes 70% of the cell height but at most 40% of the width, so 20px cells in a
			// 30px-wide bar give min(14, 12) = 12.
			paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.4f));
			float xPos = width / 2f - paint.measureText(b[i]) / 2f;
			// A baseline at three quarters of the cell puts the glyph near the cell's middle.
			float yPos = singleHeight * i + singleHeight * 0.75f;
			canvas.drawText(b[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// Scales y to an index: y 105 in a 540px bar with 27 entries gives 5.25, truncated to 5,
		// entry F with the default entries.
		final int c = (int) (event.getY() / getHeight() * b.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundResource(R.drawable.sortlistview_sidebar_background);
			// Moves within the same entry, and indexes outside b, cause no callback and no redraw.
			if (oldChoose != c && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true consumes every event, so the bar keeps receiving moves until release.
		return true;
	}
}
