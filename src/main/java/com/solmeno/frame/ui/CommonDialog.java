/*
 * Centered message dialog with an optional title, a text body, and either a left/right button pair
 * or a single middle button. The constructors only store text, flags and the listener. The views
 * are looked up and filled in initUI, which runs from onCreate when the dialog is first shown, so
 * fields must be set before show. showdialog puts the animation, center gravity and a transparent
 * background on the window, then shows it. Every click handled in onClick cancels the dialog, and
 * only the right button also calls refresh.
 */
package com.solmeno.frame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

/**
 * 信息框 可自定义左右按钮个数 内容 点击触发事件
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

	private Button btn_dialog_left, btn_dialog_right, btn_dialog_mid;
	private TextView tv_dialog_content;
	private LinearLayout ll_dialog_btn;
	private Context mContext;
	private String strLeftBtn, strRightBtn, strMidBtn;
	private ShowInfoDialogListener listener;
	private Activity activity;
	private TextView percentTV;
	private String content = "";
	private boolean needTitle = true;
	private TextView tvTitle;
	private String title;
	/**
	 * Applied to the body text at the end of initUI.
	 */
	private int contentGravity = Gravity.CENTER;
	/**
	 * 1 shows only the middle button; any other value shows the left/right row.
	 */
	private int BUTTON_STYLE = 0;
	private TextView tv_line;

	public CommonDialog(Activity context) {
		super(context, R.style.MessageBox);
		activity = context;
	}

	/**
	 * Every other constructor chains here, so they set mContext, never activity.
	 */
	public CommonDialog(Context context) {
		super(context, R.style.MessageBox);
		mContext = context;
	}

	public CommonDialog(Context context, ShowInfoDialogListener listener,
			String content, String url, String strLeftBtn,
			String strRightBtn, boolean needTitle) {
		this(context);
		this.mContext = context;
		this.content = content;
		this.strLeftBtn = strLeftBtn;
		this.strRightBtn = strRightBtn;
		this.listener = listener;
		this.needTitle = needTitle;
	}

	public CommonDialog(Context context, ShowInfoDialogListener listener,
			String title, String content, String url,
			String strLeftBtn, String strRightBtn, boolean needTitle) {
		this(context);
		this.title = title;
		this.mContext = context;
		this.content = content;
		this.strLeftBtn = strLeftBtn;
		this.strRightBtn = strRightBtn;
		this.listener = listener;
		this.needTitle = needTitle;
	}

	public CommonDialog(Context context, ShowInfoDialogListener listener,
			String content, String url, String strLeftBtn,
			String strRightBtn) {
		this(context);
		this.mContext = context;
		this.content = content;
		this.strLeftBtn = strLeftBtn;
		this.strRightBtn = strRightBtn;
		this.listener = listener;
	}

	/**
	 * Single-button form: it sets strMidBtn but no left/right text.
	 */
	public CommonDialog(Context context, ShowInfoDialogListener listener,
			String content, int buttonStyle, String strMidBtn,
			boolean needTitle) {
		this(context);
		this.mContext = context;
		this.content = content;
		this.listener = listener;
		BUTTON_STYLE = buttonStyle;
		this.strMidBtn = strMidBtn;
		this.needTitle = needTitle;
	}

	public void showdialog() {
		this.getWindow().setWindowAnimations(R.style.centerDialogWindowAnim);
		WindowManager.LayoutParams wl = this.getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(wl);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_view_dialog_info_show);
		initUI();
	}

	private void initUI() {
		tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
		ll_dialog_btn = (LinearLayout) findViewById(R.id.ll_dialog_btn);
		btn_dialog_left = (Button) findViewById(R.id.btn_dialog_left);
		btn_dialog_right = (Button) findViewById(R.id.btn_dialog_right);
		btn_dialog_mid = (Button) findViewById(R.id.btn_dialog_mid);

		// The layout's image slot is always hidden.
		findViewById(R.id.img_dialog_content).setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		btn_dialog_left.setText(strLeftBtn);
		btn_dialog_right.setText(strRightBtn);
		tv_dialog_content.setText(content);

		btn_dialog_left.setOnClickListener(this);
		btn_dialog_right.setOnClickListener(this);
		// The button row also gets this listener, so a tap on the row outside either button
		// dismisses the dialog.
		ll_dialog_btn.setOnClickListener(this);

		tv_dialog_content.setVisibility(View.VISIBLE);
		if (needTitle) {
			tvTitle.setVisibility(View.VISIBLE);
			// A null or empty title keeps whatever title text the layout has.
			if (!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
			}
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		tv_dialog_content.setText(content);
		if (BUTTON_STYLE == 1) {
			btn_dialog_mid.setText(strMidBtn);
			btn_dialog_mid.setVisibility(View.VISIBLE);
			ll_dialog_btn.setVisibility(View.GONE);
		} else {
			btn_dialog_mid.setVisibility(View.GONE);
			ll_dialog_btn.setVisibility(View.VISIBLE);
		}
		setContentGravity(contentGravity);
	}

	@Override
	public void onClick(View v) {
		// The left button only dismisses; the right button calls refresh first, then every path
		// cancels.
		if (btn_dialog_left == v) {
		} else if (btn_dialog_right == v) {
			listener.refresh();
		}
		this.cancel();
	}

	/**
	 * Needs initUI to have run, since tv_dialog_content is assigned there.
	 */
	public void setContentGravity(int contentGravity) {
		tv_dialog_content.setGravity(contentGravity);
	}

	/**
	 * Callback run when the right button is tapped, before the dialog cancels.
	 */
	public interface ShowInfoDialogListener {
		public void refresh();
	}

}
