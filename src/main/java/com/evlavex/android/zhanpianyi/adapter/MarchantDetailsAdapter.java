/*
 * Binds a list of maps to image rows of R.layout.marchant_details_item in one of two modes fixed
 * at construction by hasDesc. With hasDesc true the title is hidden and the image comes from the
 * path key. Otherwise the title shows the description key and the image comes from filePath.
 * Images load through BitmapUtils with one placeholder for loading and failure, and refreshData
 * swaps the list and updates the cached count.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.util.List;
import java.util.Map;

public class MarchantDetailsAdapter extends BaseAdapter {


    /**
     * Read on every bind but set only by the three-argument constructor, so every row of one
     * adapter uses the same mode. This is why a hidden title never needs to be made visible again
     * on recycled rows.
     */
    private boolean hasDesc = false ;

    private String TAG = MarchantDetailsAdapter.class.getSimpleName();

    private Activity activity;

    public BitmapUtils bitmapUtils;

    private int size;

    private List<Map<String, Object>> datas ;

    public MarchantDetailsAdapter(Activity activity, List<Map<String, Object>> datas) {
        MyLog.v(TAG, "MarchantDetailsAdapter()");
        this.activity = activity ;
        this.datas = datas;
        this.size = datas.size();
        bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.binnerguidepage_bg) ;
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.binnerguidepage_bg) ;
    }

    /**
     * Same setup as the two-argument constructor, plus the mode flag.
     */
    public MarchantDetailsAdapter(Activity activity, List<Map<String, Object>> datas,boolean hasDesc) {
        MyLog.v(TAG, "MarchantDetailsAdapter()");
        this.activity = activity ;
        this.datas = datas;
        this.size = datas.size();
        bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.binnerguidepage_bg) ;
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.binnerguidepage_bg) ;
        this.hasDesc = hasDesc ;
    }

    /**
     * Updates size before notifyDataSetChanged so getCount matches the new list.
     */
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
        MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.marchant_details_item,
                    null);
            holder = new Holder() ;
            holder.titleTV = (TextView) convertView.findViewById(R.id.title);
            holder.imageIV = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        // The two modes read different keys, so the maps need path when hasDesc is true, and
        // filePath plus description otherwise. A missing key passes null to display or setText.
        if(hasDesc){
            holder.titleTV.setVisibility(View.GONE);
            bitmapUtils.display(holder.imageIV, (String)datas.get(position).get("path"));
        }else {
            holder.titleTV.setText((String)datas.get(position).get("description")) ;
            bitmapUtils.display(holder.imageIV, (String)datas.get(position).get("filePath"));
        }
        return convertView;
    }

    private final class Holder {

        ImageView imageIV ;

        TextView titleTV ;
    }

}
