/*
 * Turns bracketed emotion tags in a string into image spans. Each pattern match is looked up in
 * EmotionUtil.emotionSearchList; a known tag gets its own copy of the emotion drawable, sized
 * inline, at its natural size, or to the TextView's line height. Unknown tags stay as plain text.
 */
package com.solmeno.circle.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.solmeno.frame.emotion.Emotion;
import com.solmeno.frame.emotion.EmotionUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字里的表情描述（形如"[微笑]"）显示成表情图片
 */
public class MessageUtil {

	/**
	 * Matches '[', then one or more characters other than '[', ']', '|' and '^', then ']'; group()
	 * is the whole tag including the brackets.
	 */
	private static final Pattern EMO_PATTERN = Pattern.compile("\\[([^\\[|^\\]]+)\\]");

	/**
	 * @param inText 表情嵌在文字里：缩放到行内表情大小；否则用图片原大小
	 */
	public static ImageSpan getImageSpaceInText(Context context, Drawable drawable, boolean inText) {
		if (inText) {
			int size = context.getResources().getDimensionPixelSize(R.dimen.circle_emotion_inline_size);
			drawable.setBounds(0, 0, size, size);
		} else {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}

	/**
	 * 文字中认得的表情描述换成表情图片，其余原样保留
	 *
	 * @param textView 文字要显示在的控件：表情按它的行高缩放；为null时按行内表情大小
	 */
	public static CharSequence toSpannableString(String text, Context context, TextView textView, boolean inText) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = EMO_PATTERN.matcher(text);
		while (matcher.find()) {
			// Emotion equality compares desc only, so a probe built from the tag alone finds the
			// entry.
			int index = EmotionUtil.emotionSearchList.indexOf(new Emotion(null, matcher.group(), -1));
			if (index == -1) {
				continue;
			}
			Emotion emotion = EmotionUtil.emotionSearchList.get(index);
			// newDrawable gives each span its own drawable, so setting its bounds does not resize
			// the same emotion elsewhere.
			Drawable drawable = context.getResources().getDrawable(emotion.getRes()).getConstantState().newDrawable();
			ImageSpan span = getImageSpaceInText(context, drawable, inText);
			if (textView != null) {
				// The span keeps this drawable, so when a TextView is given, these bounds replace
				// the size getImageSpaceInText set.
				drawable.setBounds(0, 0, textView.getLineHeight(), textView.getLineHeight());
			}
			spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
