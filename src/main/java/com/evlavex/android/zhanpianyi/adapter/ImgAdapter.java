/*
 * Shows a fixed list of image location strings as thumbnails through BitmapUtils. Tapping a
 * thumbnail opens ImageBrowserActivity with the whole list, the tapped index and isdel set to
 * false. The count is taken once in the constructor and nothing updates it, so later changes to
 * the list are not counted.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.widget.imageBrowser.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class ImgAdapter extends BaseAdapter{


    private Activity activity ;

    public BitmapUtils bitmapUtils;

    private int size ;

    private List<String> selectImages ;

    public ImgAdapter(Activity activity,List<String> selectImages) {
        this.activity = activity ;
        this.selectImages = selectImages ;
        this.size = selectImages.size() ;
        bitmapUtils = new BitmapUtils(activity);
        // The same placeholder drawable is used both while an image loads and after a load fails.
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg) ;
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_no_res_bg) ;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        return selectImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.adapter_selectimg_item, null) ;
            mViewHolder = new ViewHolder() ;
            mViewHolder.iv = (ImageView) convertView.findViewById(R.id.publish_select_img) ;
            convertView.setTag(mViewHolder);
        }else {
            mViewHolder= (ViewHolder) convertView.getTag() ;
        }

        // BitmapUtils loads asynchronously into the holder's ImageView, which is shared by
        // recycled rows.
        bitmapUtils.display(mViewHolder.iv, selectImages.get(position));

        // The listener is replaced on every bind so that a recycled view opens the browser at its
        // current position, not at an old one.
        mViewHolder.iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageBrowserActivity.class) ;
                // This cast requires the list given to the constructor to be an ArrayList; any
                // other List type throws ClassCastException here when tapped.
                intent.putExtra("images", (ArrayList<String>)selectImages) ;
                intent.putExtra("position", position) ;
                intent.putExtra("isdel", false) ;

                activity.startActivity(intent) ;
            }
        });

        return convertView;
    }
}
