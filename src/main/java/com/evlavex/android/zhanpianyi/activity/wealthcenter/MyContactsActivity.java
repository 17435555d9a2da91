/*
 * Shows the signed-in member's invitation network: a summary with first- and second-level invitee
 * counts and the invite code, plus a paged, pull-to-refresh list of invitees. onCreate starts the
 * summary request and the first list page; both go through XutilsHttpClient with the stored token
 * header, parse the JSON reply into maps and update views in their callbacks. The static
 * myContactsActivity is set in onCreate and cleared in onDestroy, and both success callbacks check
 * it so that late replies are ignored after destruction. The page and noMore fields are shared
 * between getDataList and the pull handlers, which either request the next page or reset to page
 * one. Taps in the header open an inviter action sheet, a share sheet, or the invite-code creation
 * screen.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.cn.sharesdk.onekeyshare.OnekeyShare;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CreateInvitationCodeActivity;
import com.evlavex.android.zhanpianyi.adapter.ContactsAdapter;
import com.evlavex.android.zhanpianyi.config.CommonPublicityExpression;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.UriUtil;
import com.evlavex.android.zhanpianyi.widget.ActionSheetDialog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.MyButton;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的人脉
 * @ClassName: MyContactsActivity
 */
public class MyContactsActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Set once a loaded page shows the list is exhausted; onFooterRefresh then shows a toast
     * instead of sending a request, and onHeaderRefresh clears it.
     */
    private boolean noMore = false;// 没有更多
    /**
     * Last page loaded successfully. It is written only in getDataList's success path, so a failed
     * load leaves it unchanged and the next pull retries page + 1.
     */
    private int page = 1;
    /**
     * Rows per request, and also the divisor used to decide noMore.
     */
    private int pageSize = 10;
    /**
     * Sent as the type query parameter of every invitee list request.
     */
    String type = "4";
    /**
     * Points at the live instance from onCreate until onDestroy. The network callbacks and dialogs
     * use it, and test it for null to skip work once the screen is destroyed.
     */
    public static MyContactsActivity myContactsActivity;
    private TextView titleText;
    private MyButton rightBt;
    private RelativeLayout mInviteRelate;
    private ListView contactsLV;
    private ContactsAdapter contactsAdapter;
    private LinearLayout titeLinear;
    private PullToRefreshView mPullToRefreshView;
    private RelativeLayout topSelect;
    private TextView inviteView;
    private TextView topNums_1; //1级
    private TextView topNums_2; //2级
    private TextView topNums_3; //邀请码



    private ImageView noListImg;
    private ImageView noContactsImg;
    private ImageView no_invite_firend;
    private ImageView noInvImg;

    /**
     * Empty list handed to the adapter in findView; list results later reach the adapter through
     * refreshData with dataList.
     */
    private List<Map<String, Object>> workData;
    /**
     * Accumulates invitees across pages; it is cleared when page 1 arrives and appended to for
     * every later page.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Invitees array from the most recent successful list reply.
     */
    private List<Map<String, Object>> dataListTemp;
    /**
     * Created for each list request and dismissed in the success or failure callback.
     */
    private ProgressDialog progress;

    /**
     * Created along with the activity, so runnables posted to it run on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised here, before showShare can build and show an OnekeyShare.
        ShareSDK.initSDK(MyContactsActivity.this);
        setContentView(R.layout.activity_my_contacts);
        // Must be assigned before findView, because the adapter created there is built with this
        // reference.
        myContactsActivity = this;
        findView();
        // Fires the summary request and page 1 of the list; each callback updates its own views.
        initData();
    }

    /**
     * findViews
     */
    private void findView() {
        // Back arrow; onClick finishes the activity for this id.
        findView(R.id.left_title_img).setOnClickListener(this);
        titeLinear = (LinearLayout) findView(R.id.title_linear);
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("我的人脉");


        inviteView = (TextView) findView(R.id.mine_myinvite_panel_person_info_panel_invitefriends);
        topSelect = (RelativeLayout) findView(R.id.top_select_rl);
        rightBt = (MyButton) findView(R.id.right_title_but);
        mInviteRelate = (RelativeLayout) findView(R.id.my_invite_relate);
        noListImg = (ImageView) findView(R.id.no_list_img);
        noContactsImg = (ImageView) findView(R.id.my_contacts_nothing);
        no_invite_firend = (ImageView) findView(R.id.no_invite_firend);
        noInvImg  = (ImageView) findView(R.id.no_inv_img);

        noInvImg.setOnClickListener(this);
        rightBt.setOnClickListener(this);
        inviteView.setOnClickListener(this);

        topNums_1 = (TextView) findView(R.id.my_contacts_invite_nums_1);
        topNums_2 = (TextView) findView(R.id.my_contacts_invite_nums_2);
        topNums_3 = (TextView) findView(R.id.my_contacts_invite_nums);

        contactsLV = (ListView) findView(R.id.my_contacts_invite_lv);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        titeLinear.setOnClickListener(this);
        workData = new ArrayList<Map<String, Object>>();
        contactsAdapter = new ContactsAdapter(myContactsActivity, workData);
        contactsLV.setAdapter(contactsAdapter);
    }

    /**
     * 加载数据
     */
    private void initData(){
        getInvitedBaseinfo();
        getDataList(page);
    }

    /**
     * getInvitedBaseinfo 获取人脉基础信息
     */

    private void getInvitedBaseinfo(){

        MyLog.v(TAG, "getPackageList()");
        // Without a network only a toast is shown, and the counts and invite code keep whatever
        // text they already had.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(myContactsActivity, R.drawable.toast_worning,getResources().getString(R.string.please_check_network));
        } else {
            RequestParams params = new RequestParams();
            // The stored session token is sent as a header; a reply with status -1 leads to the
            // clear-personal-data path below.
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(MyContactsActivity.this));
            String url = "http://203.0.113.1:80/mobile/api/v1/member/inviter/summary/info";

            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
                    url, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            // Skips the reply once onDestroy has cleared the static reference, so
                            // views of a destroyed screen are not touched.
                            if (myContactsActivity != null) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                        .jsonToMap(responseInfo.result);

                                if (resultMap != null) {
                                    MyLog.v(TAG, "resultMap = " + resultMap);
                                    String error;
                                    // status may arrive as a string or as a number. A number must
                                    // be a Double and is truncated to an int, e.g. 1.0 becomes "1"
                                    // and -1.0 becomes "-1".
                                    if (resultMap.get("status") instanceof String) {
                                        error = (String) resultMap.get("status");
                                    } else {
                                        error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                                    }

                                    MyLog.v(TAG, "error = " + error);
                                    if (error.equals("1")) {
                                        @SuppressWarnings("unchecked")
                                        Map<String, Object> dataMap = (Map<String, Object>) resultMap.get("inviterSummary");
                                        // A missing inviteCode becomes the empty string, which
                                        // selects the no-code branch below.
                                        String inviteCode = dataMap.get("inviteCode") == null ? "" : "" + dataMap.get("inviteCode");
                                        // Both counts must be numeric Doubles and are shown as
                                        // whole numbers, e.g. 3.0 is shown as "3".
                                        String inviteeCount = String.valueOf((int) ((Double) dataMap.get("inviteeCount")).doubleValue());
                                        String secondInviteeCount = String.valueOf((int) ((Double) dataMap.get("secondInviteeCount")).doubleValue());

                                        topNums_1.setText(inviteeCount);
                                        topNums_2.setText(secondInviteeCount);
                                        // No code yet: show the create-code image (tapping it
                                        // opens CreateInvitationCodeActivity) and the no-list
                                        // image, and hide the inviter button, the invite panel and
                                        // the no-friends image.
                                        if (inviteCode.equals("")) {
                                            topNums_3.setText("---");
                                            noInvImg.setVisibility(View.VISIBLE);
                                            noListImg.setVisibility(View.VISIBLE);
                                            rightBt.setVisibility(View.GONE);
                                            mInviteRelate.setVisibility(View.GONE);
                                            no_invite_firend.setVisibility(View.GONE);
                                        }else {
                                            // A code with zero invitees at both levels swaps the
                                            // placeholder images for the no-friends image; the
                                            // code itself is shown in either case.
                                            if (inviteeCount.equals("0") && secondInviteeCount.equals("0")) {
                                                topNums_3.setText(inviteCode);
                                                noInvImg.setVisibility(View.GONE);
                                                noListImg.setVisibility(View.GONE);
                                                no_invite_firend.setVisibility(View.VISIBLE);
                                            }
                                            topNums_3.setText(inviteCode);
                                        }

                                    } else if (error.equals("-1")) {
                                        // 清除个人信息
                                        final AlertDialogUI builder = new AlertDialogUI(
                                                myContactsActivity);
                                        // Status -1: the dialog's OK button clears personal data,
                                        // then finishes this screen and the wealth center screen
                                        // if that one is still alive.
                                        builder.setMessage(getResources().getString(R.string.cleanPerson));
                                        builder.setPositiveButton("确定",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        builder.dismiss();
                                                        ClearPersonalData.clearPersonalData(myContactsActivity);
                                                        myContactsActivity.finish();
                                                        if (WealthCenterActivity.wealthCenterActivity != null) {
                                                            WealthCenterActivity.wealthCenterActivity.finish();
                                                        }
                                                    }
                                                });
                                    } else {
                                        // Any other status shows the server's message text in a
                                        // toast.
                                        String errorInfo = (String) resultMap.get("message");
                                        CustomToast.show(MyContactsActivity.this,
                                                R.drawable.toast_right, errorInfo);
                                    }
                                }

                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (myContactsActivity == null) {

                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (myContactsActivity == null) {
                            }
                        }
                    });
        }
    }

    /**
     * 获取列表数据
     * @param page
     */
    private void getDataList(int page) {
        MyLog.v(TAG, "getPackageList()");
        // Offline: show a toast, and show the no-contacts image with the no_wifi_img background in
        // place of a list.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning,getResources().getString(R.string.please_check_network));
            noContactsImg.setVisibility(View.VISIBLE);
            noContactsImg.setBackgroundResource(R.drawable.no_wifi_img);
        } else {
            // Cancelable, so the user can dismiss it with back; dismissing it does not stop the
            // request.
            progress = ProgressDialog.show(this, null, getString(R.string.waiting));
            progress.setCancelable(true);
            RequestParams params = new RequestParams();
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
            String url = "http://203.0.113.1:80/mobile/api/v1/member/invitee/list?inviterId=%s&type=%s&pageIndex=%s&pageSize=%s";
            // inviterId is left empty; for page 2 the query becomes
            // inviterId=&type=4&pageIndex=2&pageSize=10.
            url = String.format(url, "", type, page, pageSize);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
                    url, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (myContactsActivity != null) {
                                // Dismissed before parsing, so it closes whatever status comes
                                // back.
                                progress.dismiss();
                                @SuppressWarnings("unchecked")
                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                        .jsonToMap(responseInfo.result);

                                if (resultMap != null) {
                                    String error;
                                    if (resultMap.get("status") instanceof String) {
                                        error = (String) resultMap.get("status");
                                    } else {
                                        error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                                    }
                                    MyLog.v(TAG, "error = " + error);
                                    if (error.equals("1")) {
                                        // The parameter shadows the field; the field advances only
                                        // here, after a successful reply.
                                        MyContactsActivity.this.page = page;
                                        dataListTemp = (List<Map<String, Object>>) resultMap.get("invitees");
                                        // Page 1 replaces the list instead of appending to it,
                                        // which is how a pull-down refresh drops the old rows.
                                        if (page == 1) {
                                            dataList.clear();
                                            if ((dataListTemp.size() - 1) % pageSize != 0) {
                                                noMore = true;
                                            }
                                        } else {
                                            // For later pages, a short page ends paging. With 7
                                            // rows, 7 % 10 = 7, so noMore is set; with exactly 10
                                            // rows noMore stays false and the next pull requests
                                            // another page.
                                            if (dataListTemp.size() % pageSize != 0) {
                                                noMore = true;
                                            }
                                        }
                                        // dataList is created with the field, so this branch runs,
                                        // and the adapter built in findView is reused through
                                        // refreshData.
                                        if (dataList != null) {
                                            dataList.addAll(dataListTemp);
                                            if (contactsAdapter == null) {
                                                contactsAdapter = new ContactsAdapter(myContactsActivity,dataList);
                                                contactsLV.setAdapter(contactsAdapter);
                                            } else {
                                                contactsAdapter.refreshData(dataList);
                                            }
                                        }
                                    } else if (error.equals("-1")) {
                                        // 清除个人信息
                                        final AlertDialogUI builder = new AlertDialogUI(myContactsActivity);
                                        // Mirrors the status -1 handling in getInvitedBaseinfo.
                                        builder.setMessage(getResources().getString(R.string.cleanPerson));
                                        builder.setPositiveButton("确定",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        builder.dismiss();
                                                        ClearPersonalData.clearPersonalData(myContactsActivity);
                                                        myContactsActivity.finish();
                                                        if (WealthCenterActivity.wealthCenterActivity != null) {
                                                            WealthCenterActivity.wealthCenterActivity.finish();
                                                        }
                                                    }
                                                });
                                    } else {
                                        String errorInfo = (String) resultMap.get("message");
                                        CustomToast.show(MyContactsActivity.this, R.drawable.toast_right, errorInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            // onStart can fire after ProgressDialog.show has already displayed the
                            // dialog; showing it again is skipped once the activity is finishing
                            // or destroyed.
                            if (myContactsActivity != null && !isFinishing()) {
                                progress.show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            // On failure only the progress dialog is closed; page, noMore and the
                            // list stay as they were.
                            if (myContactsActivity != null) {
                                progress.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * "显示邀请人"对话框
     *
     */
    private void dialogIphone() {
        // One-item sheet; choosing the item opens MyContactsInviteActivity through loadNext.
        new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("查看上级邀请人", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                loadNext(MyContactsInviteActivity.class);
                            }
                        }).show();
    }

    /**
     * "排序方式"对话框
     *
     */
    private void dialogContribution() {
        new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("贡献财富由低到高", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                CustomToast.show(myContactsActivity, R.drawable.toast_right, "贡献财富由低到高");
                            }
                        })
                .addSheetItem("贡献财富由高到低", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                CustomToast.show(myContactsActivity, R.drawable.toast_right, "贡献财富由高到低");
                            }
                        })
                .addSheetItem("最近加入时间", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                CustomToast.show(myContactsActivity, R.drawable.toast_right, "最近加入时间");
                            }
                        })
                .addSheetItem("最近生日", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                CustomToast.show(myContactsActivity, R.drawable.toast_right, "最近生日");
                            }
                        })
                .addSheetItem("邀请人数由高到低", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                CustomToast.show(myContactsActivity, R.drawable.toast_right, "邀请人数由高到低");
                            }
                        })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, such as after returning from CreateInvitationCodeActivity, a non-empty
        // locally stored code is shown, reveals the inviter button and invite panel, and hides
        // both placeholder images. A later summary reply with an empty code can still hide them
        // again.
        if(!CommonSettingProvider.PersonalInfo.getInviteCode(MyContactsActivity.this).equals("")){
            topNums_3.setText(CommonSettingProvider.PersonalInfo.getInviteCode(MyContactsActivity.this));
            noInvImg.setVisibility(View.GONE);
            noListImg.setVisibility(View.GONE);
            rightBt.setVisibility(View.VISIBLE);
            mInviteRelate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so callbacks still in flight see null and return without touching views.
        myContactsActivity = null;
        if (contactsAdapter != null) {
            // Releases the bitmaps cached in memory by the adapter's bitmapUtils.
            contactsAdapter.bitmapUtils.clearMemoryCache();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then handles this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_title_img:
                finish();
                break;
            case R.id.right_title_but:
                dialogIphone();
                break;

            case R.id.mine_myinvite_panel_person_info_panel_invitefriends:
                // Shares the invite URL through OnekeyShare.
                showShare();
                break;
            case R.id.no_inv_img:
                Intent intent4 = new Intent(myContactsActivity,
                        CreateInvitationCodeActivity.class);
                Bundle bundle4 = new Bundle();
                // Opens the code-creation screen; onResume picks up the new code when the user
                // comes back.
                bundle4.putInt("index", 0);
                intent4.putExtras(bundle4);
                startActivity(intent4);
                break;
            default:
                break;
        }
    }


    /**
     * 判断是否可用电话功能，不可用时隐藏邀请栏
     *
     * @return true: 手机 false：平板
     */
    public boolean isTabletDevice() {
        TelephonyManager telephony = (TelephonyManager) myContactsActivity.getSystemService(myContactsActivity.TELEPHONY_SERVICE);
        int phoneType = telephony.getPhoneType();
        boolean flag = true;
        // Besides returning the flag, this hides the invite panel whenever the device reports
        // PHONE_TYPE_NONE.
        if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
            mInviteRelate.setVisibility(View.GONE);
            flag = false;
        }
        return flag;
    }

    private void doInviteFriends() {

            if (!isTabletDevice()) {
                return;
            }
            String haveAcceptedPostAddressBook = CommonSettingProvider.MainSet
                    .haveAcceptedPostAddressBook(myContactsActivity);
            if (haveAcceptedPostAddressBook.equalsIgnoreCase("1")) {
                String content = CommonPublicityExpression.getInviteBySMS(topNums_3.getText().toString().trim());
                UriUtil.sendSMSnew(myContactsActivity, content);
            } else {
                CommonSettingProvider.MainSet
                        .setAcceptedPostAddressBook(myContactsActivity, "1");
                String content = CommonPublicityExpression.getInviteBySMS(topNums_3.getText().toString().trim());
                UriUtil.sendSMSnew(myContactsActivity, content);

            }
        }

    /**
     * showShare
     */
   private void showShare() {
        // One invite URL serves as the title link, the page URL and the site URL, and is also
        // appended to the share text.
        String inviteUrl = CommonPublicityExpression.getSharedInviteURL(MyContactsActivity.this);
        OnekeyShare oks = new OnekeyShare();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(CommonSettingProvider.PersonalInfo.getRealName(this)+"分享了全球最好的商品，只要分享就有收益，加入乐分享，创业很简单！");
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(inviteUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(CommonSettingProvider.PersonalInfo.getRealName(this)+"分享了全球最好的商品，只要分享就有收益，加入乐分享，创业很简单！" +" "+inviteUrl);
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl("http://www.sharehost.example/shared-logo.png");
        oks.setUrl(inviteUrl);
        oks.setComment("一起乐分享");
        oks.setSite("乐分享");
       oks.setSiteUrl(inviteUrl);

		// Only errors are reported to the user; completion and cancel do nothing.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// 操作失败的处理代码
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Posted through mHandler so the toast runs on the UI thread, whatever
						// thread delivers the error.
						CustomToast.show(MyContactsActivity.this,
								R.drawable.toast_worning, "分享失败");

					}
				});

			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		// 启动分享GUI
		oks.show(this);
	}


    /*
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Posting with a 1 ms delay runs the work on a later pass of the UI loop, after the
        // refresh view has finished its own handling.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The footer indicator is closed before the decision, so it does not stay spinning
                // while the request runs; the progress dialog shows the load instead.
                mPullToRefreshView.onFooterRefreshComplete();
                if (!noMore) {
                    // Requests page + 1; page itself moves only when that reply succeeds.
                    getDataList(page + 1);
                } else {
                    CustomToast.show(MyContactsActivity.this,
                            R.drawable.toast_worning, getResources()
                                    .getString(R.string.request_data_nomore));
                }
            }
        }, 1);
    }

    /*
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The label carries the current time in seconds, as converted by Const.convert.
                mPullToRefreshView
                        .onHeaderRefreshComplete("更新于:"
                                + Const.convert((System.currentTimeMillis() / 1000)));
                mPullToRefreshView.onHeaderRefreshComplete();
                // Resetting noMore lets footer loads resume after a full refresh; getDataList then
                // clears dataList when page 1 arrives.
                page = 1;
                noMore = false;
                getDataList(page);
            }
        }, 1);
    }

}
