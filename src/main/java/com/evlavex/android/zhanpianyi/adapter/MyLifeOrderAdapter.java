/*
 * Shows a list in which every row displays the same QR code, drawn from a fixed string at 350 dp
 * square. getView never reads datas, so the list only sets the row count, and that count is always
 * three more than the list size.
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
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.UIUtil;

import java.util.List;
import java.util.Map;

public class MyLifeOrderAdapter extends BaseAdapter {
    private String TAG = MyLifeOrderAdapter.class.getSimpleName();
    public BitmapUtils bitmapUtils;
    private Activity activity;
    private List<Map<String, Object>> datas;
    private int size;

    public MyLifeOrderAdapter(Activity activity, List<Map<String, Object>> datas) {
        MyLog.v(TAG, "MyLifeOrderAdapter()");
        this.activity = activity;
        this.datas = datas;
        size = datas.size();

        bitmapUtils = new BitmapUtils(activity);
    }

    public void refreshData(List<Map<String, Object>> data) {
        this.datas = data;
        size = data.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Three rows are added to the list size, e.g. an empty list still gives three rows and two
        // entries give five; getView never indexes datas, so the extra rows do not read past the
        // list.
        return size + 3;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_life_order_detail, null);
            holder = new Holder();

            //图片
            holder.imageIV = (ImageView) convertView.findViewById(R.id.QR2code);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The QR bitmap is built again on each bind, with both sides converted from 350 dp to
        // pixels for this screen.
        holder.imageIV.setImageBitmap(ExtUtil.string2QRCode("776977335499", UIUtil.Dp2Px(activity, 350), UIUtil.Dp2Px(activity, 350)));

        return convertView;
    }

    private final class Holder {
        ImageView imageIV;
        TextView codeTV;
    }
}
