/*
 * Shows the circle's notification list under a title bar with a clear button. The view is built in
 * setUpView with an empty adapter, and entries arrive later through displayList. A
 * NotificationControl is created in onCreate and handed to the base class through setControl.
 */
package com.solmeno.circle.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmeno.circle.bean.ui.NotificationInfo;
import com.solmeno.circle.control.NotificationControl;
import com.solmeno.circle.db.CircleNotificationTable;
import com.solmeno.circle.ui.adapter.CircleNotificationListAdapter;
import com.solmeno.frame.ui.fragment.BaseFragment;
import com.solmeno.frame.ui.pulllistview.PullListView;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.List;

public class CircleNotificationFragment extends BaseFragment {
    
    private TextView titleTextView;
    private Button clearView;
    private PullListView listView;
    private CircleNotificationListAdapter adapter;
    private NotificationControl notificationControl;

    public static CircleNotificationFragment newInstance(){
        return new CircleNotificationFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before setUpView builds any views.
        notificationControl=new NotificationControl();
        setControl(notificationControl);
    }
    
    @Override
    protected int getInflateLayout() {
        return R.layout.circle_fragment_notification;
    }

    @Override
    protected void setUpView(View view) {
        //Title bar
        titleTextView=(TextView) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_next_road_name);
        titleTextView.setText("新消息");
        clearView=(Button) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_hud_enter);
        setBackButton(view.findViewById(com.baidu.navisdk.R.id.bnav_rg_route_info_panel));
        clearView.setText("清空");
        clearView.setVisibility(View.VISIBLE);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored table is cleared; the list shown by the adapter is left as it
                // is.
                CircleNotificationTable.deleteAll();
            }
        });
        listView=(PullListView) view.findViewById(R.id.notification_list);
        // Pull-to-refresh and load-more are both off; the list changes only through displayList.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        adapter=new CircleNotificationListAdapter(new ArrayList<NotificationInfo>(), getActivity());
        listView.setAdapter(adapter);
    }
    
    
    /**
     * The adapter is created in setUpView, so this must be called after the view is set up.
     */
    public void displayList(List<NotificationInfo> notificationInfos){
        adapter.updateData(notificationInfos);
    }
    
    
}
