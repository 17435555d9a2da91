/*
 * Shows one author's timeline in a pull-to-refresh list, with a header that carries the author's
 * name and avatar when a user record is found locally. A PersonalHomepageControl is registered as
 * the fragment's control, and its updateWave runs on setup and on pull refresh while loadWave runs
 * on load-more. Results come back through the public methods setAdapterData, startRefreshing,
 * stopRefreshing and enableLoad. Pull progress from the list drives a circular progress widget,
 * which also spins during every refresh after the first.
 */
package com.solmeno.circle.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.control.PersonalHomepageControl;
import com.solmeno.circle.ui.adapter.PersonalTimelineListAdapter;
import com.solmeno.circle.ui.widget.CircleProgress;
import com.solmeno.circle.utils.UserInfoUtils;
import com.solmeno.frame.ui.fragment.BaseFragment;
import com.solmeno.frame.ui.pulllistview.TimelineListView;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalHomepageFragment extends BaseFragment implements TimelineListView.TimelineListViewListener,
        TimelineListView.OnPullingProgressListener {
    private PersonalHomepageControl homepageControl;
    private long authorId;
    private TextView titileTextView;
    private TimelineListView listView;
    private PersonalTimelineListAdapter adapter;
    private Button notification;
    private CircleProgress circleProgressbar;
    private LinearLayout empty_ll;
    /**
     * Only the first startRefreshing call reads this as true. That call skips the spinner, and
     * every later call shows it.
     */
    private boolean isFirstRefreshing = true;
    private Animation mCirclingAnim;
    private static final String ARG_AUTHOR_ID = "author_id";

    /**
     * authorId is kept in this field and in the arguments, and setUpView reads it for the user lookup.
     */
    public static PersonalHomepageFragment newInstance(long authorId) {
        PersonalHomepageFragment fragment = new PersonalHomepageFragment();
        fragment.authorId = authorId;
        Bundle args = new Bundle();
        args.putLong(ARG_AUTHOR_ID, authorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The id comes from the arguments when the key is present, so it survives a recreated
            // fragment whose field would reset to 0. The field value is used only when the key is
            // missing.
            authorId = getArguments().getLong(ARG_AUTHOR_ID, authorId);
        }
        // setUpView and the refresh callbacks call homepageControl, so it has to exist before any
        // of them runs.
        homepageControl = new PersonalHomepageControl();
        setControl(homepageControl);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.circle_fragment_personal_timeline;
    }

    @Override
    protected void setUpView(View view) {
        setBackButton(view.findViewById(com.baidu.navisdk.R.id.bnav_rg_route_info_panel));
        titileTextView = (TextView) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_next_road_name);
        notification = (Button) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_hud_enter);
        listView = (TimelineListView) view.findViewById(R.id.lv_circle_home);
        circleProgressbar = (CircleProgress) view.findViewById(R.id.circle_pregress_bar);
        empty_ll = (LinearLayout) view.findViewById(R.id.empty_ll);
        adapter = new PersonalTimelineListAdapter(new ArrayList<WaveInfo>(), getActivity());
        listView.setAdapter(adapter);

        listView.setPullableViewListener(this);
        // Load-more stays off until enableLoad(true) is called.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.setmOnPullingProgressListener(this);
        listView.setDividerHeight(0);
        listView.getmHeaderView().hideEventAndEnvlopseFunction();

        // When the local lookup returns null, getUserInfoById is called and the title gets a fixed
        // label instead. In that case the header's name and avatar are left unset.
        UserInfo userInfo = UserInfoUtils.getUserInfoFromDB(authorId);
        if (userInfo != null) {
            titileTextView.setText(userInfo.getUserName());
            listView.getmHeaderView().setNameTextView(userInfo.getUserName());
            listView.getmHeaderView().loadAvatar(userInfo.getAvatar());
            listView.getmHeaderView().setAvatarOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                }
            });
        } else {
            UserInfoUtils.getUserInfoById(authorId);
            titileTextView.setText("动态");
        }

        mCirclingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.refreshing_progress_bar_rotate);
        mCirclingAnim.setInterpolator(new LinearInterpolator());

        // The first load uses the same call as a pull refresh, so startRefreshing's first-call
        // rule covers it.
        homepageControl.updateWave();
    }

    /**
     * An empty list only shows the empty view and leaves the adapter untouched, so earlier rows
     * stay visible. A non-empty list replaces the data and hides the empty view.
     */
    public void setAdapterData(List<WaveInfo> waveInfos) {
        if (waveInfos.size() <= 0) {
            empty_ll.setVisibility(View.VISIBLE);
        } else {
            adapter.updateData(waveInfos);
            empty_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullingProgress(int progress) {
        // The value is capped so the ring never looks full while pulling; for example, progress
        // 120 becomes 94. A value of 0 or below hides the ring.
        if (progress > 94) {
            progress = 94;
        }
        if (progress > 0) {
            circleProgressbar.setVisibility(View.VISIBLE);
            circleProgressbar.setMainProgress(progress);
        } else {
            circleProgressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullingCanceled() {
        // This resets the drawn progress to 0 but leaves visibility as the last onPullingProgress
        // set it.
        circleProgressbar.setMainProgress(0);

    }

    @Override
    public void onRefresh() {
        homepageControl.updateWave();

    }

    @Override
    public void onLoadMore() {
        homepageControl.loadWave();
    }

    public void startRefreshing() {
        if (!isFirstRefreshing) {
            circleProgressbar.startAnimation(mCirclingAnim);
            circleProgressbar.setVisibility(View.VISIBLE);
        }
        isFirstRefreshing = false;
    }

    /**
     * This hides the ring and stops its spin, but it does not reset the progress value set during
     * pulling.
     */
    public void stopRefreshing() {
        listView.stopRefresh();
        circleProgressbar.setVisibility(View.GONE);
        circleProgressbar.clearAnimation();
    }

    public long getAuthorId() {
        return authorId;
    }

    public void enableLoad(boolean enable) {
        listView.setPullLoadEnable(enable);
    }
}
