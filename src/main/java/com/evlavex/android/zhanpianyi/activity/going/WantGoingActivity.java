/*
 * Shows a static page titled 我想去 whose only handled control, the left title image, closes the
 * activity.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;

public class WantGoingActivity extends BaseBackActivity {
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iwant_go);
		
		findView();
	}
	
	private void findView(){
		titleText = (TextView) this.findView(R.id.title_text);
		titleText.setText("我想去");
		
		this.findView(R.id.left_title_img).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick runs first, so any handling BaseBackActivity has for the same view happens
		// before finish().
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		default:
			break;
		}
	}
}
