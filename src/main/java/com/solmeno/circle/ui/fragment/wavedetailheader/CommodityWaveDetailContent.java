/*
 * Turns a commodity wave into its detail-page header: it inflates the commodity layout and passes
 * the wave's thumbnail and full-size image URL lists to the image displayer widget inside it.
 */
package com.solmeno.circle.ui.fragment.wavedetailheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.ui.adapter.waveitem.WaveImagesDisplayer;
import com.evlavex.android.zhanpianyi.R;

public class CommodityWaveDetailContent extends WaveDetailHeaderContent{
    private WaveImagesDisplayer imageDisplayer;

    public CommodityWaveDetailContent(WaveInfo wave, Context context) {
        super(wave, context);
    }

    @Override
    public View getView() {
        View root;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // With a null parent the root element's layout_ attributes are not applied until the
        // caller attaches the returned view to a parent.
        root = mInflater.inflate(R.layout.circle_view_wave_detail_commodity_content, null);
        // Each call to getView builds a new view tree and overwrites this field, so the field only
        // ever points at the most recent tree.
        imageDisplayer = (WaveImagesDisplayer) root.findViewById(R.id.image_displayer);
        // 显示附件图片
        imageDisplayer.showImages(waveInfo.getImageThumbnailUrls(), waveInfo.getImageUrls());
        return root;
    }

}
