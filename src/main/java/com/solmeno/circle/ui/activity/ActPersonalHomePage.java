/*
 * Personal home page screen. It shows a PersonalHomepageFragment for the author id taken from the
 * launch intent.
 */
package com.solmeno.circle.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solmeno.circle.ui.fragment.PersonalHomepageFragment;
import com.evlavex.android.zhanpianyi.R;

/**
 * 
 * 功能：人物主页
 */
public class ActPersonalHomePage extends BaseFragmentActivity
{


    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);


        if (savedInstanceState == null)
        {
            // A missing author_id becomes 0 and is passed to the fragment unchecked.
            long authorId = getIntent().getLongExtra("author_id",0L);
            fragment = PersonalHomepageFragment.newInstance(authorId);
            // Runs only on first creation; on recreation the fragment manager restores the
            // fragment, leaving the field null.
            getSupportFragmentManager().beginTransaction()
                .replace(com.baidu.navisdk.R.id.bnav_rg_back_anim_dest,fragment).commit();
        }

    }
}
