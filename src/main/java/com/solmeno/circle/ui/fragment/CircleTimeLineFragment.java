/*
 * Shows the signed-in user's timeline of posts ("waves") in a pull-to-refresh list whose loading
 * is delegated to a TimeLineControl created in onCreate, before setUpView wires the views and asks
 * that control for the first batch. Its public methods update the list, the three empty-state
 * panels, the rotating progress ring and the notification badge. The header's share-post button
 * passes an invite-code check and then a camera-or-gallery dialog, and both routes return through
 * onActivityResult to the post screen. The share-product button queries the user's store over HTTP
 * and opens store creation or product publishing. The actionType and camraPhoto fields carry state
 * from the button click to the later result or response.
 */
package com.solmeno.circle.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.control.TimeLineControl;
import com.solmeno.circle.ui.activity.ActCirclePhotoSelect;
import com.solmeno.circle.ui.activity.ActCirclePostWave;
import com.solmeno.circle.ui.activity.ActPersonalHomePage;
import com.solmeno.circle.ui.adapter.WaveListAdapter;
import com.solmeno.circle.ui.widget.CircleProgress;
import com.solmeno.circle.utils.StringUtils;
import com.solmeno.circle.utils.UserInfoUtils;
import com.solmeno.frame.appconfig.AppConfig;
import com.solmeno.frame.constant.CircleCookie;
import com.solmeno.frame.constant.RequestCodeConstant;
import com.solmeno.frame.photo.PhotoSelectBean;
import com.solmeno.frame.photo.PhotoSelectList;
import com.solmeno.frame.ui.fragment.BaseFragment;
import com.solmeno.frame.ui.pulllistview.TimelineListView;
import com.solmeno.frame.util.DialogManager;
import com.solmeno.frame.util.FileUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CreateInvitationCodeActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.MyStorePublishProductActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.CreateStoreAgreementActivity;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 朋友圈首页<br/>
 */
public class CircleTimeLineFragment extends BaseFragment implements  TimelineListView.TimelineListViewListener, View.OnClickListener,
        TimelineListView.OnPullingProgressListener {
    private static final String TAG = CircleTimeLineFragment.class.getSimpleName();
    private TimelineListView timelineListView;
    private WaveListAdapter adapter;
    private ImageView createNewWave;
    private CircleProgress circleProgressbar;
    private Dialog dialog;
    /**
     * Target file for the camera capture. It is set just before the camera launches and cleared in
     * onActivityResult, and onActivityResult uses it being non-null and existing to tell a camera
     * result from a picker result.
     */
    private File camraPhoto;
    /**
     * Empty-state panels: emptyLL and no_frends_ll are chosen by setInitPage, and no_invite_ll is
     * shown by setAdapterData when no invite code is stored. All three are hidden once posts
     * arrive.
     */
    private LinearLayout emptyLL, emptyReLoadingLL,no_frends_ll,no_invite_ll;
    private ImageView no_inv_img;
    /**
     * Cleared by the first startRefreshing call, so only that call fills the progress ring to the
     * maximum.
     */
    private boolean isFirstRefreshing = true;
    /**
     * Upper bound for the ring's progress. onPullingProgress clamps to it, so a pull reporting 120
     * is drawn as 94.
     */
    private int MAX_PROGRESSBAR_COUNT = 94;
    private TimeLineControl circleControl;
    private Animation mCirclingAnim;
    private CustomDialog customDialog;
    /**
     * Set by the header click handlers and read later by jumpToPostWave and the store-info
     * response, so it must be assigned before the camera, picker or store request starts.
     */
    private String actionType = "1";//1为分享动态，3为分享商品

    /**
     * Filled only from the first store record of the store-info response and compared against "1"
     * to decide whether products can be published.
     */
    private String storeStatus;
    private Dialog loadingDialog;
    /**
     * Product count of the user's store, forwarded to the publish screen.
     */
    private int goodsTotalNum = 0;

    public static CircleTimeLineFragment newInstance() {
        return new CircleTimeLineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in setUpView because setUpView and the click handlers call
        // updateWave on it. setControl hands it to the base fragment.
        circleControl = new TimeLineControl();
        setControl(circleControl);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.circle_home;
    }

    @Override
    protected void setUpView(View view) {
        setBackButton(view.findViewById(com.baidu.navisdk.R.id.bnav_rg_route_info_panel));
        emptyLL = (LinearLayout) view.findViewById(R.id.empty_ll);
        emptyReLoadingLL = (LinearLayout) view.findViewById(R.id.re_loading_ll);
        no_frends_ll = (LinearLayout) view.findViewById(R.id.no_frends_ll);
        no_invite_ll = (LinearLayout) view.findViewById(R.id.no_invite_ll);
        no_inv_img = (ImageView) view.findViewById(R.id.no_inv_img);
        createNewWave = (ImageView) view.findViewById(R.id.iv_edit);
        timelineListView = (TimelineListView) view.findViewById(R.id.lv_circle_home);
        circleProgressbar = (CircleProgress) view.findViewById(R.id.circle_pregress_bar);
        createNewWave.setOnClickListener(this);
        // Hidden, so the header's share buttons are the visible entry points, although onClick
        // still handles this view.
        createNewWave.setVisibility(View.GONE);
        // The adapter starts empty; enableLoad reads its data size to know whether anything has
        // loaded yet.
        adapter = new WaveListAdapter(new ArrayList<WaveInfo>(), getActivity());
        timelineListView.setAdapter(adapter);
        timelineListView.setPullableViewListener(this);
        // Load-more starts off and is switched later through enableLoad.
        timelineListView.setPullLoadEnable(false);
        timelineListView.setPullRefreshEnable(true);
        // Pull gestures report progress to onPullingProgress and onPullingCanceled, which drive
        // circleProgressbar.
        timelineListView.setmOnPullingProgressListener(this);
        timelineListView.setHeaderDividersEnabled(false);
        timelineListView.getmHeaderView().loadAvatar(CircleCookie.getInstance().getUserAvatar());
        timelineListView.getmHeaderView().topActionViewVisibilityOrDisplay(true);
        timelineListView.getmHeaderView().setAvatarOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActPersonalHomePage.class);
                intent.putExtra("author_id", CircleCookie.getInstance().getUserId());
                startActivity(intent);
            }
        });
        timelineListView.getmHeaderView().setShareDynamicOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null){
                    // checkInviteCode shows its own prompt and returns false when no invite code
                    // is stored, so the post dialog opens only for users who have one. Index 0 is
                    // forwarded to the invitation screen.
                    if (CircleTimeLineFragment.this.checkInviteCode(0)) {
                        // Reset here because the share-product button leaves actionType at "3" and
                        // the field persists between clicks.
                        actionType = "1";
                        dialog = DialogManager.getPostWaveDialog(getActivity(), new DialogManager.OnPostWaveItemSelectClickListener() {
                            @Override
                            public void selectWithCamera() {
                                // The file is kept in a field because the photo arrives later in
                                // onActivityResult. If no temp file is produced, the camera is not
                                // launched.
                                camraPhoto = AppConfig.generateTmFile("img_", ".jpg");
                                if (camraPhoto != null) {
                                    startTakePhoto(camraPhoto);
                                }
                            }

                            @Override
                            public void selectFromPick() {
                                Intent intent = new Intent(getActivity(), ActCirclePhotoSelect.class);
                                // Label for the picker's confirm button ("OK").
                                intent.putExtra("right_btn_text", "确定");
                                startActivityForResult(intent, RequestCodeConstant.REQUEST_PICK_PHOTO);
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        timelineListView.getmHeaderView().setShareCommodityOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null){
                    // Set before the invite check, so actionType becomes "3" even when the check
                    // fails and no store query follows.
                    actionType = "3";
                    if (CircleTimeLineFragment.this.checkInviteCode(0)){
                        // The store query decides whether to open store creation, product
                        // publishing or a status message.
                        getStoreInfo();
                    }
                }
            }
        });

        no_frends_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the invitation-code screen with index 0, the same target as no_inv_img
                // below.
                Intent intent = new Intent(getActivity(), CreateInvitationCodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Rotation played by startRefreshing. The linear interpolator keeps the spin speed
        // constant instead of easing in and out.
        mCirclingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.refreshing_progress_bar_rotate);
        mCirclingAnim.setInterpolator(new LinearInterpolator());
        emptyReLoadingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the reload panel goes through the same fetch as a pull-to-refresh.
                circleControl.updateWave();
            }
        });
        no_inv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateInvitationCodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // First fetch, made only after the adapter and listeners above are in place.
        circleControl.updateWave();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header name comes from the local user record. When it is missing or blank, the info
        // is requested by id instead, and this method does not set the name from that request.
        UserInfo userInfo = UserInfoUtils.getUserInfoFromDB(CircleCookie.getInstance().getUserId());
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserName()))
            timelineListView.getmHeaderView().setNameTextView(userInfo.getUserName());
        else
            UserInfoUtils.getUserInfoById(CircleCookie.getInstance().getUserId());
    }

    /**
     * A non-empty list replaces the adapter contents and hides all three empty panels. An empty
     * list leaves the adapter untouched: with no stored invite code it shows the no-invite panel,
     * otherwise it asks the control for the invited base info. The list must not be null, since
     * size() is called on it.
     */
    public void setAdapterData(List<WaveInfo> waveInfos) {
        if(waveInfos.size()<=0){
            if(StringUtils.isEmpty(CommonSettingProvider.PersonalInfo.getInviteCode(getActivity()))){
                no_invite_ll.setVisibility(View.VISIBLE);
            }else{
                circleControl.getInvitedBaseinfo();
            }
        }else{
            adapter.updateData(waveInfos);
            no_invite_ll.setVisibility(View.GONE);
            no_frends_ll.setVisibility(View.GONE);
            emptyLL.setVisibility(View.GONE);
        }
    }

    /**
     * Disables load-more first, then shows the no-friends panel for an invited user or the general
     * empty panel otherwise.
     */
    public void setInitPage(boolean invited) {
        enableLoad(false);
        if (invited) {
            no_frends_ll.setVisibility(View.VISIBLE);
        } else {
            emptyLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the timeline from the start; onLoadMore below asks the control
        // for the next page.
        circleControl.updateWave();
    }

    @Override
    public void onLoadMore() {
        circleControl.loadWave();
    }

    public void onLoadComplete() {
        // Ends the footer's load-more indicator once a page has been handled.
        timelineListView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same camera-or-gallery dialog as the header's share-post button, but with no invite
            // check and no actionType reset, so the post screen gets whatever action was set last.
            case R.id.iv_edit:
                if(getActivity()!=null) {
                    dialog = DialogManager.getPostWaveDialog(getActivity(), new DialogManager.OnPostWaveItemSelectClickListener() {
                        @Override
                        public void selectWithCamera() {
                            camraPhoto = AppConfig.generateTmFile("img_", ".jpg");
                            if (camraPhoto != null) {
                                startTakePhoto(camraPhoto);
                            }
                        }

                        @Override
                        public void selectFromPick() {
                            Intent intent = new Intent(getActivity(), ActCirclePhotoSelect.class);
                            intent.putExtra("right_btn_text", "确定");
                            startActivityForResult(intent, RequestCodeConstant.REQUEST_PICK_PHOTO);
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full image into outFile, which is why
     * onActivityResult reads the file instead of the returned intent.
     */
    public void startTakePhoto(File outFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        startActivityForResult(intent, RequestCodeConstant.REQUEST_TAKE_PHOTO);
    }

    public void jumpToPostWave(PhotoSelectList picList) {
        Intent intent = new Intent(getActivity(), ActCirclePostWave.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", picList);
        // The post screen gets the chosen photos together with the current actionType.
        bundle.putString("action", actionType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles every request code the same way and tells the sources apart by camraPhoto. A
        // camera photo is rewritten in place with its orientation corrected and wrapped as a
        // one-item list with count 1. Otherwise the picker's "list" extra is used.
        if (resultCode == Activity.RESULT_OK) {
            PhotoSelectList picList = new PhotoSelectList();
            if (camraPhoto != null && camraPhoto.exists()) {
               FileUtils.decodeSaveAndAdjustOrientation(getActivity(), camraPhoto, camraPhoto);
                String loacalPath = camraPhoto.getAbsolutePath();
                ArrayList<PhotoSelectBean> lists = new ArrayList<PhotoSelectBean>();
                PhotoSelectBean bean = new PhotoSelectBean();
                bean.setUri(loacalPath);
                lists.add(bean);
                picList.setCount(1);
                picList.setList(lists);
                // Cleared so a later picker result is not taken for this camera photo.
                camraPhoto = null;
            } else if (data != null && data.getSerializableExtra("list") != null) {
                picList = (PhotoSelectList) data.getSerializableExtra("list");
            }
            // Reached even when neither branch matched, in which case the post screen opens with
            // an empty PhotoSelectList.
            jumpToPostWave(picList);
        } else {
            // A cancelled or failed capture drops the pending file so a later result cannot reuse
            // it.
            camraPhoto = null;
        }
    }

    @Override
    public void onPullingProgress(int progress) {
        // Clamps the pull distance, then shows the ring for any positive value and hides it at 0
        // or below. For example, 120 draws as 94, 40 draws as 40, and 0 hides the ring.
        if (progress > MAX_PROGRESSBAR_COUNT) {
            progress = MAX_PROGRESSBAR_COUNT;
        }
        if (progress > 0) {
            circleProgressbar.setVisibility(View.VISIBLE);
            circleProgressbar.setMainProgress(progress);
        } else {
            circleProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the spin and shows the ring. Only the first call fills it to MAX_PROGRESSBAR_COUNT;
     * later calls keep whatever progress the pull gesture left.
     */
    public void startRefreshing() {
        circleProgressbar.startAnimation(mCirclingAnim);
        circleProgressbar.setVisibility(View.VISIBLE);
        if (isFirstRefreshing) {
            circleProgressbar.setMainProgress(MAX_PROGRESSBAR_COUNT);
        }
        isFirstRefreshing = false;
    }

    public void stopRefreshing() {
        // Ends the list's header refresh state, then hides the ring and stops its rotation.
        timelineListView.stopRefresh();
        circleProgressbar.setVisibility(View.GONE);
        circleProgressbar.clearAnimation();
    }

    @Override
    public void onPullingCanceled() {
        // Only the progress is reset; visibility is left to the next onPullingProgress call.
        circleProgressbar.setMainProgress(0);
    }

    public void enableLoad(boolean enable) {
        // firstLoadData is true while the adapter holds no posts, and the list receives it
        // together with the enable flag.
        boolean firstLoadData = adapter.getmData().size() == 0 ? true : false;
        timelineListView.setPullLoadEnable(enable, firstLoadData);
    }

    public void setNotification(int count) {
        // Any positive count is shown as a badge; zero or negative removes it.
        if (count > 0) {
            timelineListView.getmHeaderView().setNotification(count);
        } else {
            timelineListView.getmHeaderView().disableNotification();
        }
    }

    /**
     * Checks connectivity first and otherwise only shows a warning toast. It then sends a GET
     * request with a JSON content type, the stored token header and the member id in the query.
     * The callback dismisses the loading dialog and routes the user according to the response.
     */
    private void getStoreInfo() {
        MyLog.v(TAG, "getCheckingHomework()");
        if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
            CustomToast.show(getActivity(), R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
        } else {
            // A new loading dialog is created only when none is showing, so repeated taps do not
            // stack dialogs.
            if (loadingDialog==null||!loadingDialog.isShowing()){
                loadingDialog = DialogManager.getLoadingDialog(getActivity(), "正在查询店铺信息...");
                loadingDialog.show();
            }

            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(getActivity()));

            String url = "http://203.0.113.10:80/mobile/api/v1/mstore/myStore?memberId=%s";
            // The member id replaces the %s placeholder of the query string.
            url = String.format(url, CommonSettingProvider.MainSet.getMemberId(getActivity()));
            MyLog.v(TAG,"url = "+url);
            XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (loadingDialog!=null){
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                    MyLog.v(TAG, responseInfo.result);
                    // The response is used only while the fragment is still attached, because the
                    // branches below need getActivity.
                    if (getActivity() != null) {
                        String error;
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        // The code accepts "status" either as a string or as a Double, the type it
                        // expects for JSON numbers. A numeric value goes through double and int,
                        // so 1.0 becomes "1".
                        if (resultMap.get("status") instanceof String) {
                            error = (String) resultMap.get("status");
                        } else {
                            error = String.valueOf((int) ((double)(Double)resultMap.get("status")));
                        }
                        MyLog.v(TAG,"error = "+error);
                        if (error.equals("1")){
                            String data = (String) resultMap.get("resultMsg");
                            // "total" is converted the same way, for example 0.0 to "0", and it
                            // must be present and numeric for this cast to succeed.
                            String total = String.valueOf((int) ((double)(Double)resultMap.get("total")));
                            List<Map<String,Object>> dataList = (List<Map<String,Object>>) resultMap.get("data");
                            // Only the first store record is read. When the list is empty,
                            // storeStatus and goodsTotalNum keep the values from any earlier call.
                            if (dataList.size()>0){
                                Map<String,Object> dataMap = dataList.get(0);
                                CommonSettingProvider.MainSet.setValue(getActivity(),"storeNo",(String)dataMap.get("storeNo"));
                                storeStatus = String.valueOf((int) ((double)(Double)dataMap.get("storeStatus")));
                                // The count is truncated to an int, so 12.0 becomes 12.
                                goodsTotalNum = new Double((Double)dataMap.get("goodsTotalNum")).intValue();
                            }
                            // A total of "0" opens the store-agreement screen. Otherwise
                            // storeStatus "1" opens product publishing with the action and product
                            // count.
                            if (total.equals("0")){
                                //没有店铺
                                startActivity(new Intent(getActivity(), CreateStoreAgreementActivity.class));
                            }else{
                                if (storeStatus.equals("1")){
                                    //进入自己店铺
                                    Intent intent = new Intent(getActivity(), MyStorePublishProductActivity.class);
                                    intent.putExtra("action",actionType);
                                    intent.putExtra("goodsTotalNum",goodsTotalNum);
                                    startActivity(intent);
                                }else {
                                    final AlertDialogUI builder = new AlertDialogUI(getActivity());
                                    // The message combines the status label with the suffix
                                    // "cannot share products". For status "0" it reads
                                    // "店铺审核中无法分享商品" (store under review, cannot share products).
                                    builder.setMessage(storeStatusAction(storeStatus) +"无法分享商品");
                                    builder.setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            builder.dismiss();
                                        }
                                    });
                                }
                            }
                        }else {
                            // Any status other than "1" shows the server's resultMsg as a warning
                            // toast.
                            String errorInfo = (String) resultMap.get("resultMsg");
                            CustomToast.show(getActivity(), R.drawable.toast_worning,
                                    errorInfo);
                        }
                    }

                }

                @Override
                public void onStart() {
                    // Only logs the start of the request.
                    MyLog.v(TAG,"onStart()");
                    if (getActivity() == null) {
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request only dismisses the loading dialog while attached, and shows
                    // the user no message.
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (getActivity() != null) {
                        if (loadingDialog!=null){
                            if (loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                    }
                }
            });

        }
    }

    /***
     * 判断是否有邀请码
     */
    private boolean checkInviteCode(final int index) {
        // Returns true when an invite code is stored. Otherwise it shows a prompt whose OK button
        // opens the invitation screen with the given index, and whose cancel button only closes
        // it. It returns false right away, without waiting for the choice.
        boolean bool = true;
        if (CommonSettingProvider.PersonalInfo.getInviteCode(getActivity()).equals("")) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.no_invite_code));
            builder.setPositiveButton(R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), CreateInvitationCodeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("index", index);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // The listeners dismiss through the customDialog field, which is
                            // assigned by create() before show(), so it is set by the time either
                            // button can be pressed.
                            customDialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customDialog.dismiss();
                        }
                    });

            // customDialog is overwritten on each call that finds no invite code.
            customDialog = builder.create();
            customDialog.show();
            bool = false;
        }
        return bool;
    }

    /**
     * Maps status codes "0" to "4" to labels: under review, approved, rejected, frozen and
     * deleted. Any other code returns null, and a null argument is not allowed because equals is
     * called on it.
     */
    private String storeStatusAction(String storeStatus){
        String result = null;

        if (storeStatus.equals("0")){
            result = "店铺审核中";
        }else if (storeStatus.equals("1")){
            result = "店铺审核通过";
        }else if (storeStatus.equals("2")){
            result = "店铺审核未通过";
        }else if (storeStatus.equals("3")){
            result = "店铺冻结";
        }else if (storeStatus.equals("4")){
            result = "店铺被删除";
        }
        return result;
    }
}
