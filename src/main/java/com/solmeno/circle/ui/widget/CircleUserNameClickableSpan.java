/*
 * Styles a user name inside text as a clickable span that opens that user's personal home page.
 */
package com.solmeno.circle.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solmeno.circle.ui.activity.ActPersonalHomePage;

public class CircleUserNameClickableSpan extends ClickableSpan {
	long uid;
	Context context;

	public CircleUserNameClickableSpan(long uid, Context context) {
		this.uid = uid;
		this.context = context;
	}

	public void onClick(View widget) {
		Intent intent = new Intent(context, ActPersonalHomePage.class);
		// The page reads the user id from the "author_id" extra.
		intent.putExtra("author_id", uid);
		// Calls startActivity on the stored context. If that context is not an Activity, Android
		// requires FLAG_ACTIVITY_NEW_TASK on the intent.
		context.startActivity(intent);
	}

	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Replaces the link colour set by the superclass with a fixed colour and drops the
		// underline, so names look like styled text rather than hyperlinks.
		ds.setColor(Color.parseColor("#586c93"));
		ds.setUnderlineText(false);
	}
}
