/*
 * Lists waves in a feed. WaveItemFactory builds a WaveItem for each row's WaveInfo, and that item
 * makes or refills the row view from convertView. Tapping a row opens ActCircleWaveDetail with the
 * wave and author ids. getItemViewType maps the wave type code to one of the ITEM_VIEW_TYPE
 * values, so ListView only hands a recycled view to an item of the same kind.
 */
package com.solmeno.circle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.ui.activity.ActCircleWaveDetail;
import com.solmeno.circle.ui.adapter.waveitem.WaveItem;
import com.solmeno.circle.ui.adapter.waveitem.WaveItemFactory;
import com.solmeno.frame.ui.SingleDataSetListAdapter;

import java.util.List;

public class WaveListAdapter extends SingleDataSetListAdapter<WaveInfo>{

    /**
     * TYPE_COUNT must stay greater than every ITEM_VIEW_TYPE value, because ListView needs view
     * types in the range 0 to count minus 1.
     */
    public static int TYPE_COUNT = 5;
    public static int ITEM_VIEW_TYPE_NONE = 0;
    public static int ITEM_VIEW_TYPE_IMAGE = 1;
    public static int ITEM_VIEW_TYPE_NOTIFICATION = 2;
    public static int ITEM_VIEW_TYPE_COMMODITY = 3;
    public static int ITEM_VIEW_TYPE_BIRTHDAY = 4;

    public WaveListAdapter(List<WaveInfo> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        final WaveInfo waveInfo = getItem(position);
        // A new WaveItem is created on each bind and given the recycled convertView, which matches
        // the current row's view type.
        final WaveItem waveItem = WaveItemFactory.createWaveItem(waveInfo, getContext());

        final View itemView = waveItem.getView(convertView);
        // The detail screen opens only when the WaveInfo, its DB wave, PB wave and basic info are
        // all non-null; otherwise the tap does nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waveInfo != null) {
                    if (waveInfo.getDBWave() != null) {
                        if(waveInfo.getDBWave().getPBWave()!= null) {
                            if(waveInfo.getDBWave().getBasicInfo() != null) {
                                Intent intent = new Intent(getContext(), ActCircleWaveDetail.class);
                                intent.putExtra("wave_id", waveInfo.getDBWave().getBasicInfo()
                                        .getWaveId());
                                intent.putExtra("author_id", waveInfo.getDBWave()
                                        .getPBWave().getSenderPassportId());
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
        return itemView;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }


    @Override
    public int getItemViewType(int position) {
        // A null item gets type NONE, which keeps the returned type in range.
        if(getItem(position) == null){
            return ITEM_VIEW_TYPE_NONE;
        }else {
            // wave type codes
            switch (getItem(position).getWaveType()) {
                case 1:
                    return ITEM_VIEW_TYPE_IMAGE;
                case 2:
                    return ITEM_VIEW_TYPE_NOTIFICATION;
                case 3:
                    return ITEM_VIEW_TYPE_COMMODITY;
                // Code 5 maps to BIRTHDAY (type 4). Code 4, like any other code not listed, falls
                // to NONE; for example, waveType 4 gives 0.
                case 5:
                    return ITEM_VIEW_TYPE_BIRTHDAY;
                default:
                    return ITEM_VIEW_TYPE_NONE;
            }
        }

    }
}
