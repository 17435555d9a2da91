/*
 * Turns a wave into a link-card header for the detail page. It inflates a layout, copies the title
 * of the link item in the wave's protobuf body into the title view, and loads a fixed drawable
 * into the link image. Nothing is filled in when the wave, its stored wave, its protobuf wave or
 * the body is null, or when no link item is found.
 */
package com.solmeno.circle.ui.fragment.wavedetailheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.solmeno.circle.utils.ContentBodyUtils;
import com.solmeno.frame.ui.pulllistview.ImgLoaderNormalDisplayListener;
import com.evlavex.android.zhanpianyi.R;

import pb.circle.Circle;

public class BirthdayWaveDetailContent extends WaveDetailHeaderContent{
    TextView titleView;
    ImageView linkImage;

    public BirthdayWaveDetailContent(WaveInfo waveInfo, Context context) {
        super(waveInfo, context);
    }

    @Override
    public View getView(){
        View root;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Reuses the same layout as NoneWaveDetailContent, which is where the link_title and
        // link_image views found below come from.
        root = mInflater.inflate(R.layout.circle_view_wave_detail_none_content, null);
        titleView = (TextView) root.findViewById(R.id.link_title);
        linkImage = (ImageView) root.findViewById(R.id.link_image);
        initContent(titleView, linkImage, waveInfo);

        return root;
    }

    private void initContent(TextView titleView, ImageView linkImage, WaveInfo waveInfo) {
        // Each level of the chain is checked before the next one is read, so a partly loaded wave
        // leaves the inflated layout with its defaults instead of throwing.
        if(waveInfo != null &&
                waveInfo.getDBWave() != null &&
                waveInfo.getDBWave().getPBWave() != null &&
                waveInfo.getDBWave().getPBWave().getBody() != null){
            Circle.PBCircleBody.Item.Link linkItem = ContentBodyUtils.getLink(waveInfo
                    .getDBWave().getPBWave().getBody().getItemsList());
            if(linkItem != null){
                if(linkItem.getTitle() != null){
                    titleView.setText(linkItem.getTitle());
                }

                // The image URI is a fixed drawable URI, not a value read from linkItem, so every
                // link item gets the same picture. It is only loaded when a link item exists. The
                // link options show the circle link drawable while loading, for an empty URI and
                // on failure.
                GImageLoader.getInstance().getImageLoader().displayImage("drawable://2130837581", linkImage,
                        GImageLoader.getInstance().getCirlceLinkImageOptions(),
                        new ImgLoaderNormalDisplayListener());
            }
        }
    }
}
