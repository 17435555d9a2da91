/*
 * Builds a full-width popup that holds a single-choice ListView over the given adapter, with fixed
 * colors, a one-pixel divider and a bottom animation style. The window sizes to its content height
 * and can be dismissed by touches outside it.
 */
package com.solmeno.frame.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evlavex.android.zhanpianyi.R;

public class PopwindowManager {

	public static PopupWindow getAlbumPopWindow(Context cxt,BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
		ListView listView = new ListView(cxt);
			// A fully transparent cache hint and selector stop the list drawing its own color over
			// the gray fill while scrolling or pressing.
			listView.setCacheColorHint(Color.parseColor("#00000000"));
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setAdapter(adapter);
			listView.setDivider(new ColorDrawable(cxt.getResources().getColor(R.color.list_divider)));
			listView.setDividerHeight(1);
			listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
			listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e7e7e7")));
			// A null listener is skipped, so taps on items have no handler.
			if(null != listener){
				listView.setOnItemClickListener(listener);
			}
		PopupWindow pw = new PopupWindow(listView,
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置popupWindow弹出窗体动画效果  
		pw.setAnimationStyle(R.style.AnimBottom);  
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the window or the back key dismiss it.
		pw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		return pw;
	}
}
