/*
 * Activity that shows a gallery of images. It reads the list of image URIs and a start position
 * from its launch intent, and gives them to a CircleImageGalleryFragment placed in the shared
 * container layout.
 */
package com.solmeno.circle.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solmeno.circle.ui.fragment.CircleImageGalleryFragment;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;

/**
 * @功能；图片浏览
 */
public class ActCircleImageGallery extends FragmentActivity
{

    /**图片的uri集合*/
    private ArrayList<String> imageUris = new ArrayList<String>();

    /**当前位置*/
    private int curIndex = 0;

    /** 图片展示的fragment*/
    private CircleImageGalleryFragment imageCircleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null)
        {
            if (getIntent() != null)
            {
                // Unchecked cast: the extra must be an ArrayList of strings. The start index falls
                // back to 0 when the extra is absent.
                imageUris = (ArrayList<String>) getIntent().getSerializableExtra("image_uris");
                curIndex = getIntent().getIntExtra("current_index", 0);

            }

            if (imageCircleFragment == null)
            {
                imageCircleFragment = CircleImageGalleryFragment.newInstance(imageUris, curIndex);
            }
            // replace rather than add, so the container holds only this fragment.
            getSupportFragmentManager().beginTransaction()
                .replace(com.baidu.navisdk.R.id.bnav_rg_back_anim_dest, imageCircleFragment).commit();
        }

    }
}
