/*
 * Formats card-number input in an EditText into groups of four as the user types. It rewrites the
 * text, then puts the cursor back behind the same character it followed.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 银行卡号输入：每4位数字后自动加一个空格
 */
public class MyTextWatcher implements TextWatcher {

	private final EditText editText;
	private boolean formatting;

	public MyTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// setText below fires this callback again; the flag stops that nested call from
		// reformatting.
		if (formatting) {
			return;
		}
		String text = s.toString();
		String formatted = StringUtils.splitby4(text.replace(" ", ""));
		if (formatted.equals(text)) {
			return;
		}
		// Keep the cursor after the same number of digits as before.
		int cursor = editText.getSelectionEnd();
		int digitsBefore = 0;
		for (int i = 0; i < cursor && i < text.length(); i++) {
			if (text.charAt(i) != ' ') {
				digitsBefore++;
			}
		}
		int newCursor = 0;
		// Example: text "62220", cursor 5, formatted "6222 0". The loop passes five non-space
		// characters and the space, and ends at 6.
		for (int digits = 0; newCursor < formatted.length() && digits < digitsBefore; newCursor++) {
			if (formatted.charAt(newCursor) != ' ') {
				digits++;
			}
		}
		formatting = true;
		editText.setText(formatted);
		editText.setSelection(newCursor);
		formatting = false;
	}
}
