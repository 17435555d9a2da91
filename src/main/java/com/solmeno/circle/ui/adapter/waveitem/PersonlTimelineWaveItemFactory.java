/*
 * Maps a wave's numeric type to the row item that renders it in a personal timeline, creating a
 * new item on each call.
 */
package com.solmeno.circle.ui.adapter.waveitem;

import android.content.Context;

import com.solmeno.circle.bean.ui.WaveInfo;

public class PersonlTimelineWaveItemFactory {
    public static WaveItem createWaveItem(WaveInfo waveInfo,Context context) {
        WaveItem waveItem;
        switch (waveInfo.getWaveType()) {
            case 3:
                waveItem = new CommodityWaveItemForPersonalTimeline(waveInfo,context);
                break;
            case 1:
                waveItem = new ImageWaveItemForPersonalTimeline(waveInfo,context);
                break;
            case 5:
                waveItem = new BirthdayWaveItemForPersonalTimeline(waveInfo,context);
                break;
            // Type 2 and every type not listed fall through to NonTypeWaveItem, so the method
            // never returns null.
            case 2:
            default:
                waveItem = new NonTypeWaveItem(waveInfo,context);
        }
        return waveItem;
    }
}
