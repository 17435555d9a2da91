/*
 * Shows a pending-shipment order whose right title text opens a drop-down menu anchored below that
 * text. The menu is a single PopupWindow built once in findView and reused on every tap. Its first
 * option opens OrderManagerConfirmActivity and its second shows a refund toast. The menu dismisses
 * itself after either choice.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.DipUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

/**
 * 投资中心----店铺商品管理-订单管理--待发货
 */
public class OrderManageWaitActivity extends BaseBackActivity {

	private TextView titleText, rightText;

	/**
	 * The one popup instance; the inner class also reaches it through this field to dismiss it.
	 */
	private PopupWindow selectTypePopWondow_2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth_center_stores_manage_wait);
		findView();
	}

	private void findView() {
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("待发货");
		
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("处理");
		rightText.setOnClickListener(this);
		
		 // Built here, so it exists before any tap on rightText can show it.
		 selectTypePopWondow_2 = new selectTypePopWondow(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			// DipUtil converts the dp offsets to pixels; the negative x shifts the menu 65dp to
			// the left of the anchor's left edge, and y moves it 13dp below the anchor.
			selectTypePopWondow_2.showAsDropDown(rightText, -DipUtil.dip2px(
					this, 65.0f), DipUtil.dip2px(this, 13.0f));
			break;
		}
	}

	private class selectTypePopWondow extends PopupWindow implements
			android.view.View.OnClickListener {

		LinearLayout confirmLL, reimburseLL;

		public selectTypePopWondow(Context context) {
			// Uses the no-argument constructor; content, size and behaviour are all set below.
			super();
			LayoutInflater infalter = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = infalter.inflate(R.layout.order_manager_top_action, null);

			confirmLL = (LinearLayout) v
					.findViewById(R.id.order_manager_top_1);
			reimburseLL = (LinearLayout)v.findViewById(R.id.order_manager_top_2);

			confirmLL.setOnClickListener(this);
			reimburseLL.setOnClickListener(this);

			setContentView(v);
			// Wrap-content sizing takes the menu's size from the inflated layout, since that
			// layout was inflated without a parent.
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setAnimationStyle(R.style.account_popwindow_anim_style);
			// A background drawable is set so that, together with focusable and outside-touchable,
			// a touch outside the menu or the back key dismisses it.
			setBackgroundDrawable(new ColorDrawable(context.getResources()
					.getColor(R.color.transparent)));
			setFocusable(true);
			setOutsideTouchable(true);
			setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					selectTypePopWondow_2.dismiss();
				}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_manager_top_1:
				loadNext(OrderManagerConfirmActivity.class);
				break;
			case R.id.order_manager_top_2:
				CustomToast.show(OrderManageWaitActivity.this, R.drawable.toast_right, "退款");
				break;
			}
			// Runs after either option, so the menu closes even while the next activity is
			// starting.
			selectTypePopWondow_2.dismiss();
		}
	}

}
