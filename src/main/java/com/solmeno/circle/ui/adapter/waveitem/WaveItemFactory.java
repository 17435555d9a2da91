/*
 * Maps the numeric wave type of a WaveInfo to the WaveItem subclass that renders it.
 */
package com.solmeno.circle.ui.adapter.waveitem;

import android.content.Context;

import com.solmeno.circle.bean.ui.WaveInfo;

public class WaveItemFactory {
	public static WaveItem createWaveItem(WaveInfo waveInfo, Context context) {
		WaveItem waveItem;
		switch (waveInfo.getWaveType()) {
		case 1:
			waveItem = new ImageWaveItem(waveInfo, context);
			break;
		case 2:
			waveItem = new NonTypeWaveItem(waveInfo, context);
			break;
		case 3:
			waveItem = new CommodityWaveItem(waveInfo, context);
			break;
		case 5:
			waveItem = new BirthdayWaveItem(waveInfo, context);
			break;
		// Type 4 and any unrecognised type get NonTypeWaveItem, the same as type 2, so the method
		// never returns null.
		default:
			waveItem = new NonTypeWaveItem(waveInfo, context);
			break;
		}
		
		return waveItem;
	}
}
