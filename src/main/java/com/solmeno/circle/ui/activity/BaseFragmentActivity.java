/*
 * Common parent for the circle screens; its onCreate only forwards to FragmentActivity and adds no
 * behavior.
 */
package com.solmeno.circle.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }
}
