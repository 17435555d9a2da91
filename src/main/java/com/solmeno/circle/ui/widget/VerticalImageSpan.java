/*
 * Sizes and draws an image span so that it is centered on the text's vertical middle rather than
 * sitting on the baseline.
 */
package com.solmeno.circle.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字上下居中对齐的图片
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable drawable = getDrawable();
		android.graphics.Rect rect = drawable.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fontFm = paint.getFontMetricsInt();
			int fontHeight = fontFm.descent - fontFm.ascent;
			int center = fontFm.ascent + fontHeight / 2;
			// The line's ascent and descent are rebuilt around the font's center: font ascent -30
			// and descent 10 give a center of -10, and a 20px image then makes them -20 and 0.
			fm.ascent = center - rect.height() / 2;
			fm.descent = center + rect.height() / 2;
			fm.top = fm.ascent;
			fm.bottom = fm.descent;
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		// Centers the image between the line's top and bottom.
		int transY = (top + bottom - drawable.getBounds().height()) / 2;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
