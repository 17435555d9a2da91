/*
 * Wave detail screen. It reads the wave id and author id from the launch intent and shows a
 * WaveDetailFragment for them, or closes itself if the wave id is missing or invalid.
 */
package com.solmeno.circle.ui.activity;

import android.os.Bundle;

import com.solmeno.circle.ui.fragment.WaveDetailFragment;
import com.evlavex.android.zhanpianyi.R;

/**
 * 功能：wave详情
 */
public class ActCircleWaveDetail extends BaseFragmentActivity
{

    /** Fragement wave详情*/
    private WaveDetailFragment waveDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);


        if (savedInstanceState == null)
        {
            // Get the intent extras
            if (waveDetailFragment == null)
            {
                // A missing extra reads as 0, and the check below treats 0 as invalid.
                long waveId = getIntent().getLongExtra("wave_id",0);
                long authorId = getIntent().getLongExtra("author_id",0);
                // An id of zero or less closes the activity with no fragment. The author id is
                // passed on without any check, so it may be 0.
                if (waveId <= 0)
                {
                    finish();
                }else
                {
                    waveDetailFragment = WaveDetailFragment.newInstance(waveId, authorId);
                    getSupportFragmentManager().beginTransaction().replace(com.baidu.navisdk.R.id.bnav_rg_back_anim_dest, waveDetailFragment).commit();
                }

            }
        }
    }
}
