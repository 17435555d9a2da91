/*
 * Converts between message text that contains "[xxx]" emotion tags and the protobuf PBCircleBody
 * items. getContentItems splits typed text into text and expression items. parseTextContent turns
 * items back into text with image spans. getSpannableBuilderForComment adds clickable author and
 * reply-target names in front of that text. Both conversion directions depend on
 * EmotionUtil.emotionSearchList and emotionSearchMap being loaded.
 */
package com.solmeno.circle.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.baidu.navisdk.R;
import com.solmeno.circle.ApplicationUtil;
import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.ui.activity.ActPersonalHomePage;
import com.solmeno.frame.emotion.Emotion;
import com.solmeno.frame.emotion.EmotionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pb.circle.Circle.PBCircleBody.Item;
import pb.circle.Circle.PBCircleBody.Item.Link;
import pb.circle.Circle.PBWaveComment;

public class ContentBodyUtils {

	// 匹配[xxx]形式的表情文字
	private static Pattern emoPattern = Pattern.compile("\\[([^\\[|^\\]]+)\\]");

	// 原始数据情况下的处理函数
	public static List<Item> getContentItems(String msg) {
		// emoPattern's character class excludes '[', ']', '|' and '^', so a bracket pair
		// containing any of these is never treated as a tag. Example: with "[a]" known, "hi[a]!"
		// gives a text item "hi", an expression item, and a text item "!". "x[q]y" with "[q]"
		// unknown stays one text item, because preEnd does not advance. An empty msg gives an
		// empty list.
		List<Item> contentItems = new ArrayList<Item>();

		int preEnd = 0;
		Matcher mathcer = emoPattern.matcher(msg);

		while (mathcer.find()) {
			Emotion emo = new Emotion(null, mathcer.group(), -1);
			int index = EmotionUtil.emotionSearchList.indexOf(emo);
			if (index == -1) {
				// not an emotion: the brackets stay in the text
				continue;
			}
			emo = EmotionUtil.emotionSearchList.get(index);

			if (preEnd < mathcer.start()) {
				// 创建一个文本的Item
				Item.Builder itemBuilder = Item.newBuilder();
				itemBuilder.setText(msg.substring(preEnd, mathcer.start()));
				itemBuilder.setType(Item.Type.Type_Text);
				contentItems.add(itemBuilder.build());
			}

			// 创建一个表情的Item
			Item.Builder itemBuilder = Item.newBuilder();
			itemBuilder.setType(Item.Type.Type_Expression);
			// emo.getFace() must be a numeric string; otherwise Integer.valueOf throws
			// NumberFormatException.
			itemBuilder.setExpressionId(Integer.valueOf(emo.getFace()));
			contentItems.add(itemBuilder.build());

			preEnd = mathcer.end();
		}

		if (preEnd < msg.length()) {
			// 创建一个文本的Item
			Item.Builder itemBuilder = Item.newBuilder();
			itemBuilder.setText(msg.substring(preEnd, msg.length()));
			itemBuilder.setType(Item.Type.Type_Text);
			contentItems.add(itemBuilder.build());
		}

		return contentItems;
	}

	
	/**
	 * Items of type 1 add their text and items of type 3 add the tag text for their expression id;
	 * all other types, including link items, add nothing. The second pass scans the whole
	 * assembled string, so a tag typed literally inside a text item also becomes an image when it
	 * is known.
	 */
	public static SpannableStringBuilder parseTextContent(List<Item> items) {
		
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		for (Item waveBodyItem : items) {
			switch (waveBodyItem.getType().getNumber()) {
			case 1:
				// 文本
				if (waveBodyItem.hasText()) {
					String text = waveBodyItem.getText();
					spannableStringBuilder.append(text);
				}
				break;
			case 3:
				// 表情
				Emotion emo = EmotionUtil.emotionSearchMap.get(String.valueOf(waveBodyItem.getExpressionId()));
				// Expression ids that are not keys in emotionSearchMap are skipped.
				if (emo != null) {
					spannableStringBuilder.append(emo.getDesc());
				}
				break;
			}
		}
		
		String s = spannableStringBuilder.toString();
		
		Matcher mathcer = emoPattern.matcher(s);
		
		while (mathcer.find()) {
			Emotion emo = new Emotion(null, mathcer.group(), -1);
			int index = EmotionUtil.emotionSearchList.indexOf(emo);
			// When the tag is unknown, emo stays the probe built with -1, so the getRes() > 0
			// check below skips it and no span is added.
			if (index != -1) {
				emo = EmotionUtil.emotionSearchList.get(index);
			}
			
			Context context = ApplicationUtil.getApplicationContext();
			if (emo.getRes() > 0) {
				Drawable emoDrawable = context.getResources().getDrawable(emo.getRes());
				if (emoDrawable != null) {
					int hw = context.getResources().getDimensionPixelSize(R.string.nsdk_string_navi_route_option);
					// Every emoji image is sized to the same square of hw pixels.
					emoDrawable.setBounds(0, 0, hw, hw);
					ImageSpan imageSpan = new ImageSpan(emoDrawable);
					spannableStringBuilder.setSpan(imageSpan, mathcer.start(), mathcer.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		
		return spannableStringBuilder;

	}

	/**
	 * Returns the link from the first item of type 6 that has one, or null if there is none.
	 */
	public static Link getLink(List<Item> items) {
		Link link = null;
		for (Item waveBodyItem : items) {
			if (waveBodyItem.getType().getNumber() == 6 && waveBodyItem.hasLink()) {
				link = waveBodyItem.getLink();
				break;
			}
		}
		return link;
	}
	
	/**
	 * Returns the text of that same first type-6 item that has a link, or null if there is none.
	 */
	public static String getLinkCustommerDescribe(List<Item> items) {
		String describe = null;
		for (Item waveBodyItem : items) {
			if (waveBodyItem.getType().getNumber() == 6 && waveBodyItem.hasLink()) {
				describe = waveBodyItem.getText();
				break;
			}
		}
		return describe;
	}

	// author回复targetAuthor:content
	public static SpannableStringBuilder getSpannableBuilderForComment(CommentInfo commentInfo, Context context) {
		// Builds "author 回复 target: content". An id of 0 or less skips that name. When a user is
		// not in the local DB, their name is left out and a fetch is started, so the result can
		// begin with just ": ".
		PBWaveComment pbComment = commentInfo.getPbComment();

		// 处理姓名部分
		SpannableStringBuilder authorPartBuilder = new SpannableStringBuilder();
		if (pbComment.getFromPassportId() > 0) {
			UserInfo author = UserInfoUtils.getUserInfoFromDB(pbComment.getFromPassportId());
			if (author != null && !TextUtils.isEmpty(author.getUserName())) {
				SpannableString authorName = new SpannableString(author.getUserName());
				authorName.setSpan(new UserNameSpan(author, context), 0, author.getUserName().length(), 0);
				authorPartBuilder.append(authorName);
			} else {
				// 本地没有时重新获取用户信息
				UserInfoUtils.getUserInfoById(pbComment.getFromPassportId());
			}
		}

		if (pbComment.getToPassportId() > 0) {
			UserInfo replyTo = UserInfoUtils.getUserInfoFromDB(pbComment.getToPassportId());
			if (replyTo != null && !TextUtils.isEmpty(replyTo.getUserName())) {
				SpannableString replyToName = new SpannableString(replyTo.getUserName());
				replyToName.setSpan(new UserNameSpan(replyTo, context), 0, replyTo.getUserName().length(), 0);
				
				authorPartBuilder.append(" 回复 ");
				authorPartBuilder.append(replyToName);
				
			} else {
				// 本地没有时重新获取用户信息
				UserInfoUtils.getUserInfoById(pbComment.getToPassportId());
			}
		}

		SpannableStringBuilder contentBuilder = parseTextContent(pbComment.getBody().getItemsList());
		authorPartBuilder.append(": ");
		authorPartBuilder.append(contentBuilder);

		return authorPartBuilder;
	}

	/**
	 * Opens ActPersonalHomePage for the user, passing the user id as "author_id", and draws the
	 * name in a fixed colour with no underline.
	 */
	public static class UserNameSpan extends ClickableSpan {

		UserInfo userInfo;

		Context context;

		public UserNameSpan(UserInfo userInfo, Context context) {
			this.userInfo = userInfo;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, ActPersonalHomePage.class);
			intent.putExtra("author_id", userInfo.getUserId());
			context.startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.parseColor("#586c93"));
			ds.setUnderlineText(false);
		}
	}

}
