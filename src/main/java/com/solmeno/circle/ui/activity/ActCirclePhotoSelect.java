/*
 * Hosts the photo selection fragment in the shared container layout.
 */
package com.solmeno.circle.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solmeno.frame.photo.PhotoSelectFragment;
import com.evlavex.android.zhanpianyi.R;

/**
 * 功能：图片选择
 */
public class ActCirclePhotoSelect extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);
        // There is no savedInstanceState check, so recreating the activity replaces the restored
        // fragment with a new one.
        PhotoSelectFragment fragment = new PhotoSelectFragment();
        getSupportFragmentManager().beginTransaction().replace(com.baidu.navisdk.R.id.bnav_rg_back_anim_dest, fragment).commit();
    }
}
