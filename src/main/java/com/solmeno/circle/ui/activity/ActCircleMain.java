/*
 * Main circle screen that hosts the timeline fragment in the shared container layout. When the
 * screen is destroyed it releases the DatabaseManager singleton, so later database access has to
 * obtain a new instance.
 */
package com.solmeno.circle.ui.activity;

import android.os.Bundle;

import com.solmeno.circle.ui.fragment.CircleTimeLineFragment;
import com.solmeno.frame.db.DatabaseManager;
import com.evlavex.android.zhanpianyi.R;

/**
 * 功能：圈子主页面
 */
public class ActCircleMain extends BaseFragmentActivity
{
    private CircleTimeLineFragment circleMainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);

        // The fragment is created only on first launch; on recreation the fragment manager
        // restores it, which prevents a duplicate timeline.
        if (savedInstanceState == null)
        {
            if (circleMainFragment == null)
            {
                circleMainFragment = CircleTimeLineFragment.newInstance();
            }
            getSupportFragmentManager().beginTransaction().replace(com.baidu.navisdk.R.id.bnav_rg_back_anim_dest, circleMainFragment).commit();
        }

    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //释放所有的db资源
        DatabaseManager.releaseInstance();
    }
}
