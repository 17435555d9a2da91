/*
 * Shows the circle notification list by placing a CircleNotificationFragment in a
 * fragment-container layout.
 */
package com.solmeno.circle.ui.activity;

import android.os.Bundle;

import com.solmeno.circle.ui.fragment.CircleNotificationFragment;
import com.evlavex.android.zhanpianyi.R;

/**
 * 功能：圈子新消息
 */
public class ActHuhooCircleNotification extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		// Only on a fresh start: after recreation the FragmentManager restores the fragment it
		// already holds, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(com.baidu.navisdk.R.id.bnav_rg_back_anim_dest, CircleNotificationFragment.newInstance()).commit();
		}
	}
}
