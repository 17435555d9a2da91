/*
 * Turns an image wave into its detail-page header: it inflates the image layout and passes the
 * wave's thumbnail and full-size image URL lists to the image displayer widget inside it.
 */
package com.solmeno.circle.ui.fragment.wavedetailheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.ui.adapter.waveitem.WaveImagesDisplayer;
import com.evlavex.android.zhanpianyi.R;

public class ImageWaveDetailContent extends WaveDetailHeaderContent{
    private WaveImagesDisplayer imageDisplayer;

    public ImageWaveDetailContent(WaveInfo wave, Context context) {
        super(wave, context);
    }

    @Override
    public View getView() {
        View root;
        LayoutInflater mInflater = LayoutInflater.from(context);
        root = mInflater.inflate(R.layout.circle_view_wave_detail_image_content, null);
        imageDisplayer = (WaveImagesDisplayer) root.findViewById(R.id.image_displayer);
        // Both lists come from the same wave, so the thumbnail and full-size URLs are handed over
        // together as one set.
        imageDisplayer.showImages(waveInfo.getImageThumbnailUrls(), waveInfo.getImageUrls());
        return root;
    }

}
