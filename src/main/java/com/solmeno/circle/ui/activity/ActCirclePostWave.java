/*
 * Screen for posting a new wave. On first creation it puts a PostWaveFragment into the shared
 * container layout.
 */
package com.solmeno.circle.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solmeno.circle.ui.fragment.PostWaveFragment;
import com.evlavex.android.zhanpianyi.R;

/**
 * 功能：发布wave
 */
public class ActCirclePostWave extends FragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);

        // Skipped on recreation, because the fragment manager restores the existing fragment.
        if (savedInstanceState == null)
        {
            PostWaveFragment circleReleaseDynamicFragment = null;
            if (circleReleaseDynamicFragment == null)
            {
                // The local variable starts as null, so a new fragment is created on every first
                // launch.
                circleReleaseDynamicFragment = new PostWaveFragment();
            }
            getSupportFragmentManager().beginTransaction()
                .replace(com.baidu.navisdk.R.id.bnav_rg_back_anim_dest, circleReleaseDynamicFragment).commit();
        }
    }

}
