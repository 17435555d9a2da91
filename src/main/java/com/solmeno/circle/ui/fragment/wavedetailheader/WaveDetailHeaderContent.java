/*
 * Base for the detail-page header builders: it holds the wave and context given at construction,
 * and each subclass turns them into a view in getView.
 */
package com.solmeno.circle.ui.fragment.wavedetailheader;

import android.content.Context;
import android.view.View;

import com.solmeno.circle.bean.ui.WaveInfo;

public abstract class WaveDetailHeaderContent {
    protected WaveInfo waveInfo;
    protected Context context;
    public WaveDetailHeaderContent(WaveInfo wave, Context context){
        this.waveInfo = wave;
        this.context = context;
    }
    public abstract View getView();
}
