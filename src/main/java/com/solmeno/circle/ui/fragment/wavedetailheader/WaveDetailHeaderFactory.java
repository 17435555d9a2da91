/*
 * Maps a wave's integer type to the header builder that renders it.
 */
package com.solmeno.circle.ui.fragment.wavedetailheader;

import android.content.Context;

import com.solmeno.circle.bean.ui.WaveInfo;

/**
 * 详情页面头部内容View的工厂类
 */
public class WaveDetailHeaderFactory {
	/**
	 * 创建头部内容View
	 */
	public static WaveDetailHeaderContent createWaveDetailHeaderContent(WaveInfo waveInfo, Context context){
		WaveDetailHeaderContent headerContent;
		// Reads the type once and picks the builder from it. A null waveInfo throws here, before
		// any builder is made.
		int waveType = waveInfo.getWaveType();
		switch(waveType){
		case 1:
			headerContent = new ImageWaveDetailContent(waveInfo, context);
			break;
		case 2:
			headerContent = new NoneWaveDetailContent(waveInfo, context);
			break;
		case 3:
			headerContent = new CommodityWaveDetailContent(waveInfo, context);
			break;

		case 5:
			headerContent = new BirthdayWaveDetailContent(waveInfo, context);
			break;

		// Type 4, and any value other than 1, 2, 3 and 5, falls back to the plain header, so this
		// method never returns null.
		default:
			headerContent = new NoneWaveDetailContent(waveInfo, context);
			break;
		}
		return headerContent;
		
	}
}
