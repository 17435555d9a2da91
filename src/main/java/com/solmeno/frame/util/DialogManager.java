/*
 * Builds bottom menu dialogs and a loading dialog. getMenuDialog sets the shared menu layout and
 * wires its cancel item to dismiss. It also places the window at the bottom, full width, with the
 * AnimBottom animation style. The camera-or-pick and delete dialogs then wire the menu's first and
 * second items. Each item click dismisses the dialog before calling the listener. All dialogs are
 * returned without being shown, so callers call show().
 */
package com.solmeno.frame.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

/**
 * 圈子里用到的对话框：底部选择菜单和加载框
 */
public class DialogManager {

	/**
	 * Declares the same two methods as OnPhotoSelectClickListener; getPostWaveDialog adapts it to
	 * that interface.
	 */
	public interface OnPostWaveItemSelectClickListener {
		void selectWithCamera();

		void selectFromPick();
	}

	public interface OnPhotoSelectClickListener {
		void selectWithCamera();

		void selectFromPick();
	}

	/**
	 * 发布动态：拍照 / 从手机相册选择 / 取消
	 */
	public static Dialog getPostWaveDialog(Activity activity, final OnPostWaveItemSelectClickListener listener) {
		// Forwards each callback, because the two interfaces are separate types despite matching
		// methods.
		return getCameraOrPickDialog(activity, new OnPhotoSelectClickListener() {
			@Override
			public void selectWithCamera() {
				listener.selectWithCamera();
			}

			@Override
			public void selectFromPick() {
				listener.selectFromPick();
			}
		});
	}

	/**
	 * 添加图片：拍照 / 从手机相册选择 / 取消
	 */
	public static Dialog getPhotoSelectDialog(Activity activity, OnPhotoSelectClickListener listener) {
		return getCameraOrPickDialog(activity, listener);
	}

	/**
	 * 删除 / 取消；点删除时先关闭菜单再交给listener
	 */
	public static Dialog getDeleteWaveDialog(Activity activity, final View.OnClickListener listener) {
		final Dialog dialog = getMenuDialog(activity);
		TextView delete = (TextView) dialog.findViewById(R.id.circle_menu_first);
		delete.setText(R.string.circle_delete);
		// Hides the second item, leaving only delete and cancel.
		dialog.findViewById(R.id.circle_menu_second).setVisibility(View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The listener receives the delete item as its view.
				listener.onClick(v);
			}
		});
		return dialog;
	}

	/**
	 * 转圈加上提示文字，不可点外部取消
	 */
	public static Dialog getLoadingDialog(Context context, String message) {
		Dialog dialog = new Dialog(context, R.style.MessageBox);
		dialog.setContentView(R.layout.circle_dialog_loading);
		((TextView) dialog.findViewById(R.id.circle_loading_text)).setText(message);
		// Outside taps don't close it. The back key still can, because the dialog stays
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * The first item calls selectWithCamera and the second calls selectFromPick.
	 */
	private static Dialog getCameraOrPickDialog(Activity activity, final OnPhotoSelectClickListener listener) {
		final Dialog dialog = getMenuDialog(activity);
		dialog.findViewById(R.id.circle_menu_first).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.selectWithCamera();
			}
		});
		dialog.findViewById(R.id.circle_menu_second).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.selectFromPick();
			}
		});
		return dialog;
	}

	private static Dialog getMenuDialog(Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.MessageBox);
		dialog.setContentView(R.layout.circle_dialog_menu);
		dialog.findViewById(R.id.circle_menu_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		// Anchors the menu at the bottom of the screen.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		// MATCH_PARENT width makes the menu span the window.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return dialog;
	}
}
