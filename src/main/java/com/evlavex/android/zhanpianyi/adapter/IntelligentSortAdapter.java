/*
 * Fills the sort option list with one text row per string and routes taps back to the hosting
 * screen. A tap calls intelligentIndexSelected on GoingActivity or ShoppingListActivity, found
 * through their static instance fields and matched by identity against the Activity given to the
 * constructor. For any other host a tap does nothing. The row count is fixed at construction.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.GoingActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingListActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.util.List;

/**
 * 左侧 Menu 侧边排序栏 Adapter
 */
public class IntelligentSortAdapter extends BaseAdapter {

    private String TAG = IntelligentSortAdapter.class.getSimpleName();

    private Activity activity;

    /**
     * Taken once from datas.size(); there is no refresh method, so the list should not change
     * while it is shown.
     */
    private int size;

    private List<String> datas;

    public IntelligentSortAdapter(Activity activity, List<String> datas) {
        MyLog.v(TAG, "IntelligentSortAdapter()");
        this.activity = activity;

        this.datas = datas;

        this.size = datas.size();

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
                    R.layout.intelligent_sort_item, null);
            holder = new Holder();
            holder.itemRL = (RelativeLayout) convertView
                    .findViewById(R.id.left_item);
            holder.titleTV = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.titleTV.setText(datas.get(position));

        // Set again on every bind so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The null check guards against an unset static field, and the identity check
                // sends the position only when this adapter's own activity is that instance.
                if(GoingActivity.goingActivity!=null&&activity==GoingActivity.goingActivity){
                    GoingActivity.goingActivity.intelligentIndexSelected(position);
                }
                if(ShoppingListActivity.shoppingListActivity!=null&&activity==ShoppingListActivity.shoppingListActivity){
                    ShoppingListActivity.shoppingListActivity.intelligentIndexSelected(position);
                }
            }
        });

        return convertView;
    }

    private final class Holder {

        RelativeLayout itemRL;

        TextView titleTV;
    }
}
