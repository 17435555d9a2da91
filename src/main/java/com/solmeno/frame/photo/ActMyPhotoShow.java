/*
 * Hosts a single PhotoShowFragment and keeps a reference to it across recreation so the back key
 * can reach it.
 */
package com.solmeno.frame.photo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.evlavex.android.zhanpianyi.R;

/**
 * 图片预览页，承载PhotoShowFragment；返回键先交给它设置返回结果
 */
public class ActMyPhotoShow extends FragmentActivity {

	private PhotoShowFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		if (savedInstanceState == null) {
			fragment = new PhotoShowFragment();
			getSupportFragmentManager().beginTransaction().replace(com.baidu.navisdk.R.id.bnav_rg_back_anim_dest, fragment)
					.commit();
		} else {
			// After recreation the FragmentManager has already restored the fragment, so the field
			// is found again instead of adding a new one.
			fragment = (PhotoShowFragment) getSupportFragmentManager().findFragmentById(
					com.baidu.navisdk.R.id.bnav_rg_back_anim_dest);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null) {
			// The fragment's return value is ignored; the Activity's default back handling runs
			// afterwards in every case.
			fragment.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
