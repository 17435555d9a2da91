/*
 * Binds a list of maps to image-only rows of R.layout.marchant_details_no_titleitem. Each row's
 * path value loads through BitmapUtils, with one placeholder for loading and failure. The last row
 * also shows the buttom_view element, decided by comparing the position with the cached size.
 * refreshData replaces the list, updates that size and redraws, which moves the bottom view to the
 * new last row.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.util.List;
import java.util.Map;

public class MarchantDetailsNoTitleAdapter extends BaseAdapter {

    private String TAG = MarchantDetailsNoTitleAdapter.class.getSimpleName();

    private Activity activity;

    public BitmapUtils bitmapUtils;

    /**
     * Cached list size, which also decides which position counts as last, so it must stay in step
     * with datas through refreshData.
     */
    private int size;

    private List<Map<String, Object>> datas;

    public MarchantDetailsNoTitleAdapter(Activity activity, List<Map<String, Object>> datas) {
        MyLog.v(TAG, "MarchantDetailsAdapter()");
        this.activity = activity;
        this.datas = datas;
        this.size = datas.size();
        bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.binnerguidepage_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.binnerguidepage_bg);
    }

    public void refreshData(List<Map<String, Object>> datas){
        this.datas = datas ;
        this.size = datas.size() ;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyLog.v(TAG, "getView() : position = " + position + ", convertView = "
                + convertView);

        Holder holder;

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.marchant_details_no_titleitem, null);
            holder = new Holder();
            holder.imageIV = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
            holder.imageIV.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The path value is cast to String, so each map must hold a String or null under that key.
        bitmapUtils.display(holder.imageIV, (String) datas.get(position).get("path"));

        // only the last item shows the bottom view
        if (position == size - 1) {
            // With size 5, only position 4 makes the bottom view visible.
            convertView.findViewById(R.id.buttom_view).setVisibility(View.VISIBLE);
        }else {
            // Hiding it explicitly is needed because row views are recycled: a view that was last
            // and is reused for an earlier row would otherwise keep showing the bottom view.
            convertView.findViewById(R.id.buttom_view).setVisibility(View.GONE);
        }

        return convertView;
    }

    private final class Holder {

        ImageView imageIV;
    }
}
