/*
 * The right compound drawable slot doubles as the clear icon. It is swapped in or out whenever
 * focus or text changes, and a touch released inside that slot empties the field. The view
 * registers itself as its own focus listener and text watcher, so a caller that sets another focus
 * listener replaces this one and the icon stops following focus.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.evlavex.android.zhanpianyi.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点它清空内容；
 * setShakeAnimation() 让输入框左右晃动，提示输入有误。
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	/** 右侧的清除图标，布局里没给 drawableRight 时用默认图标 */
	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.sorlistview_emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables uses the drawable's existing bounds, so they must be set to the
		// intrinsic size here.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * 手指在清除图标范围内抬起时清空内容。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The band between the total right padding, which includes the icon and its padding,
			// and the plain right padding is the icon's column.
			boolean touched = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touched) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Stored because onTextChanged needs it to show the icon only while the field has focus.
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 左右晃动一秒。
	 */
	public void setShakeAnimation() {
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		// Five sine cycles in one second move the field between 10 px left and 10 px right.
		translateAnimation.setInterpolator(new CycleInterpolator(5));
		translateAnimation.setDuration(1000);
		startAnimation(translateAnimation);
	}
}
