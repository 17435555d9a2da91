/*
 * Builds a plain detail-page header by inflating the link layout without filling in any wave data.
 * It is used for text waves and for any type the factory does not recognise.
 */
package com.solmeno.circle.ui.fragment.wavedetailheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solmeno.circle.bean.ui.WaveInfo;
import com.evlavex.android.zhanpianyi.R;

public class NoneWaveDetailContent extends WaveDetailHeaderContent{
    TextView titleView;

    public NoneWaveDetailContent(WaveInfo wave, Context context) {
        super(wave, context);
    }

    @Override
    public View getView(){
        View root;
        LayoutInflater mInflater = LayoutInflater.from(context);
        root = mInflater.inflate(R.layout.circle_view_wave_detail_none_content, null);
        // The title view is looked up and kept in a field, but its text is left as it is in the
        // layout.
        titleView = (TextView) root.findViewById(R.id.link_title);
        return root;
    }

}
