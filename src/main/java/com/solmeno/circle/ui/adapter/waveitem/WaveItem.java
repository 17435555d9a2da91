/*
 * Base for a feed entry that holds its WaveInfo and Context; subclasses build the entry's View.
 */
package com.solmeno.circle.ui.adapter.waveitem;

import android.content.Context;
import android.view.View;

import com.solmeno.circle.bean.ui.WaveInfo;

public abstract class WaveItem {
    
    protected WaveInfo waveInfo;
    protected Context context;

    public WaveItem(WaveInfo waveInfo, Context context) {
        super();
        this.waveInfo = waveInfo;
        this.context = context;
    }
    
    public abstract View getView(View view);
}
