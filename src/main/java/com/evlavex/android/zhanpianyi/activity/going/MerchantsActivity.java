/*
 * Shows one store's home screen. The screen has a swipeable banner of store pictures, a favorite
 * toggle, phone and location actions, sharing, and four tabbed fragments, the last of which
 * receives the store's details. onCreate reads the store id and the starting tab from the
 * launching intent and builds the tabs. It then fires two xUtils GET requests whose callbacks fill
 * the header, the tags, the favorite state and the banner. The static merchantsActivity reference
 * is set on creation and cleared on destroy, and the network and timer callbacks check it before
 * touching views. The favorite icon's Boolean tag, written by the message handler, decides whether
 * the next tap calls the add endpoint or the cancel endpoint.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.cn.sharesdk.onekeyshare.OnekeyShare;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.utils.ProtobufUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.util.LogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.adapter.BinnerGuidePageAdapter;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.fragment.merchant.ActivityFragment;
import com.evlavex.android.zhanpianyi.fragment.merchant.CashCouponFragment;
import com.evlavex.android.zhanpianyi.fragment.merchant.DetailsFragment;
import com.evlavex.android.zhanpianyi.fragment.merchant.GroupFragment;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.DipUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.MyImageView;
import com.evlavex.android.zhanpianyi.widget.StickyNavLayout;
import com.evlavex.android.zhanpianyi.widget.SystemStatusManager;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.scrollview.FragmentsAdapter;
import com.evlavex.android.zhanpianyi.widget.scrollview.TabInfo;
import com.evlavex.android.zhanpianyi.widget.scrollview.TitleIndicator;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import pb.circle.Circle;

import pb_global.Global;

/**
 * 商家主页
 */
@SuppressLint("NewApi")
public class MerchantsActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = MerchantsActivity.class.getSimpleName();

    /**
     * Fragment适配器
     */
    protected FragmentsAdapter adapter;
    /**
     * Tab集合，存放所有的Tab标签
     */
    protected ArrayList<TabInfo> tabs;

    /**
     * Tab strip kept in step with viewPager: PageListener feeds it scroll offsets and selected
     * positions.
     */
    private TitleIndicator title;
    private ViewPager viewPager;
    /**
     * Static handle to the live instance, set in onCreate and nulled in onDestroy. Request
     * callbacks return early when it is null, and the banner timer task reaches the UI thread
     * through it.
     */
    public static MerchantsActivity merchantsActivity;
    /**
     * One dialog shared by the detail and picture requests. Whichever request runs first creates
     * it, the other reuses it, and every success or failure callback of both requests dismisses
     * it.
     */
    private ProgressDialog progress;

    /**
     * Image loader handed to the banner adapter; its memory cache is cleared in onDestroy.
     */
    public BitmapUtils bitmapUtils;
    /**
     * Static so other code can read the current store. Every new instance overwrites it in
     * onCreate, which is why onResume restores it from currentStoreId.
     */
    public static int storeId;
    private int currentStoreId;
    /**
     * Parsed "store" object from the detail response. It is null until that request succeeds and
     * is then passed whole to the location screen and the details tab.
     */
    public Map<String, Object> storeData;
    /**
     * Banner pager of store pictures, advanced automatically by addsTimer.
     */
    private ViewPager binnerViewPager;
    /**
     * Banner interval in seconds; showAdds sets it to 3 and multiplies it by 1000 for the timer.
     */
    private int stopTime;
    /**
     * One ImageView per banner picture, handed to the banner adapter; its size is the modulus used
     * to wrap the auto-scroll.
     */
    private List<ImageView> mImageViews;

    /**
     * Banner container, used only to set the placeholder background when there are no pictures.
     */
    private LinearLayout addsLL;
    /**
     * Set while the user drags the banner. The next timer tick then clears it instead of
     * advancing, so a manual swipe isn't followed at once by an automatic one.
     */
    private boolean isMoving = false;
    /**
     * Repeating banner timer; it is cancelled before being replaced and in onDestroy, so only one
     * task runs and none outlives the screen.
     */
    private Timer addsTimer;
    /**
     * Launch flag forwarded unchanged to the store location screen.
     */
    private boolean isMember;

    /**
     * 经度的整数部分
     */
    private long longitude;

    /**
     * 纬度的整数部分
     */
    private long latitude;

    /**
     * Holder for the indicator dots; showAdds empties and refills it.
     */
    private ViewGroup group;
    /**
     * Indicator dots under the banner, one per picture and indexed like the pages.
     */
    private List<ImageView> imageViews;
    /**
     * Favorite toggle. Its tag holds a Boolean (true means favorited), written by handler and read
     * by the click listener installed once the details load.
     */
    private MyImageView favoriteView;
    private String storeDescribe;
    private String storeName;
    /**
     * Store number used in the share link and the share payload; it is simply storeId as text.
     */
    private String storeNo;
    private String storePic;
    private String storeLink;

    /**
     * Login state captured once in onCreate. It controls the favorite icon's visibility and the
     * share-to-circle button, while the pay button rereads the setting through isLogin().
     */
    private boolean isLogin;
    /**
     * Content container, shown when the detail request returns status 1 and hidden on any other
     * status.
     */
    private StickyNavLayout sticknavll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // ShareSDK is initialised here, before showShare can open the share panel.
        ShareSDK.initSDK(MerchantsActivity.this);
        MyLog.v(TAG, "onCreate() : h = " + DipUtil.getScreenHeight());
        setContentView(R.layout.activity_merchants);
        bitmapUtils = new BitmapUtils(MerchantsActivity.this);
        // Published before the requests start, so their callbacks find a live instance.
        merchantsActivity = this;

        isLogin = CommonSettingProvider.MainSet.getIsLogin(this);
        // The guide overlay stays visible until the user taps it once. That tap stores main_lead_3
        // = true, so later launches start with the overlay hidden.
        if (CommonSettingProvider.PersonalInfo
                .getBooleanKey(MerchantsActivity.this,
                        "main_lead_3", false)) {
            findViewById(R.id.lead_merchant_rel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lead_merchant_rel).setVisibility(View.VISIBLE);
        }

        /**
         * 在这里添加所有的Fragment标签
         */
        tabs = new ArrayList<TabInfo>();

        // Tab order matters. Index 3 must stay the DetailsFragment, because the detail callback
        // casts tabs.get(3) to that type, and the default tab index 3 opens it.
        tabs.add(new TabInfo(0, this.getResources().getString(R.string.activity), new ActivityFragment()));
        tabs.add(new TabInfo(1, this.getResources().getString(R.string.group_buying), new GroupFragment()));
        tabs.add(new TabInfo(2, this.getResources().getString(R.string.cash_coupon), new CashCouponFragment()));
        tabs.add(new TabInfo(3, this.getResources().getString(R.string.merchants_details), new DetailsFragment()));

        // The adapter must exist before initView, which attaches it to viewPager.
        adapter = new FragmentsAdapter(this, getSupportFragmentManager(), tabs);

        Intent intent = getIntent();
        // Without an intent there is no store id to load, so the screen closes.
        if (intent == null) {
            finish();
        } else {
            // A missing storeId becomes -1 and is still used to build the request URLs.
            // currentStoreId keeps this screen's own copy of the static value.
            storeId = intent.getIntExtra("storeId", -1);
            currentStoreId = storeId;
            // The starting tab defaults to 3 (details). initView throws IndexOutOfBoundsException
            // for values outside 0..3.
            defaultTab = intent.getIntExtra("defaultTab", 3);
            isMember = intent.getBooleanExtra("isMember", false);
            // initView must run before the requests, because their callbacks use sticknavll and
            // favoriteView, which it assigns.
            initView();
            getStoreDetails();
            getStorePictures();
            findViewById(R.id.pay).setOnClickListener(this);
            findViewById(R.id.phone_ll).setOnClickListener(this);
            findViewById(R.id.address).setOnClickListener(this);
            findViewById(R.id.share).setOnClickListener(this);
            findViewById(R.id.lead_merchant_rel).setOnClickListener(this);
        }
    }

    /**
     * Makes the status bar translucent on API 19 and later by OR-ing FLAG_TRANSLUCENT_STATUS into
     * the window flags. It then enables the tint overlay with resource id 0.
     */
    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);// 状态栏无背景
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the shared static storeId to this screen's store. Another MerchantsActivity
        // opened on top overwrites it in its own onCreate, and the pay button and the favorite
        // requests read the static value.
        storeId = currentStoreId;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks from posting to the UI. Clearing
        // merchantsActivity makes in-flight request callbacks return without touching the
        // destroyed screen's views.
        bitmapUtils.clearMemoryCache();
        if (addsTimer != null) {
            addsTimer.cancel();
            addsTimer = null;
        }
        merchantsActivity = null;
        super.onDestroy();
    }

    /**
     * Index of the tab shown first; onCreate overwrites it from the intent before initView uses
     * it.
     */
    private int defaultTab = 3;

    private void initView() throws IndexOutOfBoundsException, NullPointerException {
        // Wires the back and favorite buttons, the tab pager with its margin and PageListener, and
        // the tab indicator, then selects defaultTab. Until the detail request succeeds, favorite
        // taps go to onClick, which has no case for them and falls through to default.
        MyLog.v(TAG, "initView()");
        sticknavll = (StickyNavLayout) findViewById(R.id.merchant_lay);
        findViewById(R.id.back).setOnClickListener(this);
        favoriteView = (MyImageView) findViewById(R.id.favorite);

        // The favorite icon is made visible only for users who were logged in at creation;
        // otherwise it keeps its layout visibility.
        if (isLogin) {
            favoriteView.setVisibility(View.VISIBLE);
        }
        favoriteView.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(
                R.dimen.fragment_viewpager_margin));
        viewPager.setPageMarginDrawable(R.color.app_bg);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageListener());

        title = (TitleIndicator) findViewById(R.id.titleIndicator);
        // The indicator receives defaultTab here, before the range check below.
        title.init(tabs, viewPager, defaultTab);

        for (TabInfo tab : tabs) {
        }

        try {
            // The valid range is 0..tabs.size()-1, which is 0..3 with four tabs. For example, a
            // defaultTab of 4 from the intent makes onCreate end with IndexOutOfBoundsException.
            if (defaultTab < 0 || defaultTab >= tabs.size()) {
                MyLog.v("default", String.valueOf(defaultTab));
                throw new IndexOutOfBoundsException();
            } else {
                title.setDefaultTab(defaultTab);
                viewPager.setCurrentItem(defaultTab);
            }
        } catch (NullPointerException e) {
            throw e;
        }
    }

    public void setDefaultTab(int index) {
        // Only stores the index; it moves neither the pager nor the indicator, so it takes effect
        // only if initView reads defaultTab afterwards.
        MyLog.v(TAG, "setDefaultTab() : index = " + index);
        defaultTab = index;
    }

    @Override
    public void onClick(View v) {

        // Dispatches taps for back, address, share, the guide overlay, pay and phone. The favorite
        // icon also lands here until the detail callback replaces its listener, and it then hits
        // default.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.address:
                // Passes the raw store map, cast to Serializable for the extra, together with a
                // fixed storeDetial flag and isMember.
                Intent intent = new Intent();
                intent.setClass(this, StoreLocationActivity.class);
                intent.putExtra("storeInfo",
                        (Serializable) storeData);
                intent.putExtra("storeDetial", true);
                intent.putExtra("isMember", isMember);
                startActivity(intent);
                break;
            case R.id.share:
                showShare();
                break;
            case R.id.lead_merchant_rel:
                // Storing main_lead_3 keeps the guide overlay hidden on later visits, as checked
                // in onCreate.
                CommonSettingProvider.PersonalInfo
                        .putBooleanKey(MerchantsActivity.this,
                                "main_lead_3", true);
                findViewById(R.id.lead_merchant_rel).setVisibility(View.GONE);
                break;
            case R.id.pay:
                // Reads the login setting fresh instead of using the isLogin field, so a login
                // completed after this screen opened is honoured.
                if (isLogin()) {
                    Intent dIntent = new Intent();
                    dIntent.setClass(this, CommonBuyActivity.class);
                    // Sends the static storeId, which onResume keeps in step with this screen's
                    // store.
                    dIntent.putExtra("storeId", storeId);
                    startActivity(dIntent);
                } else {
                    ReminderLogin();
                }
                break;
            case R.id.phone_ll:
                // 获取手机状态信息
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // 获取状态码
                int absent = TelephonyManager.SIM_STATE_ABSENT;
                // With no SIM, only a toast appears. Otherwise, a blank or still-unset phoneNumber
                // (before the details load) does nothing.
                if (manager.getSimState() == absent) {
                    CustomToast.show(MerchantsActivity.this,
                            R.drawable.toast_error,
                            "请确认sim卡是否插入或者sim卡暂时不可用!");
                    break;
                } else {
                    if (phoneNumber == null || "".equals(phoneNumber.trim())) {
                        break;
                    }
                    // ACTION_DIAL only fills the dialer with the number; the user still places the
                    // call.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phoneNumber));
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneIntent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                break;
            default:
                break;
        }
    }

    private void showShare() {
        // Builds a one-key share panel for the store. The title, text and link all carry storeName
        // and a web link built from storeNo, and the store logo serves as the image. A custom
        // button posts the store as a circle wave, whose response SendWaveHandler stores.
        final String inviteUrl = "http://203.0.113.10:80/mobile/wap/shop.html?storeNo=" + storeNo;
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("【" + storeName + "】这家店很有特色，去体验下吧！");
        oks.setTitleUrl(inviteUrl);
        oks.setText("【" + storeName + "】这家店很有特色，去体验下吧！ " + inviteUrl);
        oks.setImageUrl(storePic);
        oks.setUrl(inviteUrl);
        oks.setComment("一起乐分享");
        oks.setSite("乐分享");
        oks.setSiteUrl(inviteUrl);
        // Only errors give feedback; completion and cancellation are ignored.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Posting through mHandler, which was created with the activity on the main
                // thread, lets the toast show even when this callback runs on another thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.show(MerchantsActivity.this,
                                R.drawable.toast_worning,
                                "\u5206\u4eab\u5931\u8d25");
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });

        // The same icon serves as both the enabled and the disabled logo of the custom button.
        Bitmap enableLogo = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.share_icon);
        Bitmap disableLogo = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.share_icon);
        String label = this.getResources().getString(
                R.string.wealth_center_perfectlight);
        oks.setCustomerLogo(enableLogo, disableLogo, label,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Uses the login state captured in onCreate. A logged-out user gets an
                        // error toast instead of a request.
                        if (isLogin) {
                            // The map is serialised with Gson into the wave's JSON body; goodsType
                            // share_signedstore labels it as a shared store.
                            Map<String, Object> paramMap = new HashMap<>();
                            paramMap.put("goodsDescribe", "【" + storeName + "】这家店很有特色，去体验下吧！");
                            paramMap.put("goodsName", storeName);
                            paramMap.put("goodsNo", storeNo);
                            paramMap.put("goodsPic", storePic);
                            paramMap.put("goodsType", "share_signedstore");
                            paramMap.put("goodsLink", storeLink);
                            CircleHttpClinet.sendWaveCommodity(new Gson().toJson(paramMap).toString(), null, new SendWaveHandler());
                        } else {
                            CustomToast.show(MerchantsActivity.this,
                                    R.drawable.toast_error,
                                    "\u60a8\u8fd8\u672a\u767b\u5f55,\u8bf7\u767b\u5f55\uff01");
                        }
                    }
                });
        oks.show(this);
    }

    /**
     * 获取商家详情
     */
    private void getStoreDetails() {
        // GETs the store record for storeId, sending the app-wide longitude and latitude and the
        // saved token header. On status 1 it fills the favorite state, header texts, coordinates,
        // details tab and up to four tag labels. With no network it only shows a toast and sends
        // nothing.
        MyLog.v(TAG, "getStoreDetails()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources()
                    .getString(R.string.please_check_network));
        } else {
            String url = "http://203.0.113.10:80/mobile/api/v1/store/%s?longitude=%s&latitude=%s";
            // The %s slots are filled in order with the store id, then MyApplication.longitude and
            // latitude; for example, store 12 gives .../store/12?longitude=<lng>&latitude=<lat>.
            url = String.format(url, String.valueOf(storeId),
                    MyApplication.longitude, MyApplication.latitude);
            MyLog.v(TAG, "url = " + url);
            // Created only once. getStorePictures reuses the same dialog, and ProgressDialog.show
            // displays it immediately.
            if (progress == null) {
                progress = ProgressDialog.show(this, null,
                        getString(R.string.waiting));
                progress.setCancelable(true);
            }

            com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
            // 添加Header
            params.addHeader("token",
                    CommonSettingProvider.MainSet.getToken(this));
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    // onStart shows the dialog again only while the screen is alive.
                    if (merchantsActivity != null) {
                        progress.show();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (merchantsActivity == null) {
                        return;
                    }
                    progress.dismiss();
                    Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                    // Unparseable JSON leaves the screen unchanged apart from the dismissed
                    // dialog.
                    if (resultMap == null) {
                        return;
                    }
                    // status must arrive as a Double, because the cast throws on any other type.
                    // For example, 1.0 becomes 1 and selects the success branch.
                    int networkStatus = (int) (double) Double
                            .valueOf(((Double) resultMap.get("status"))
                                    .doubleValue());
                    if (networkStatus == 1) {
                        sticknavll.setVisibility(View.VISIBLE);
                        storeData = (Map<String, Object>) resultMap.get("store");
                        // A status-1 response without a store object keeps the content visible but
                        // unfilled.
                        if (storeData == null) {
                            return;
                        }

                        //是否收藏
                        final int isFavourite = (int) Double
                                .parseDouble(storeData.get("isFavorite") + "");
                        // isFavorite is parsed from its text form, so both 1 and 1.0 work; 0 means
                        // not favorited. The handler message sets the icon and the Boolean tag
                        // that the click listener relies on.
                        if (isFavourite == 0) {
                            Message msg = new Message();
                            msg.arg1 = 0;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                        }

                        // Replaces the onClick dispatch for the favorite icon. A true tag
                        // (favorited) calls the cancel endpoint and false calls add; both send a
                        // PUT with the token header and an empty JSON body.
                        favoriteView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if ((boolean) v.getTag()) {
                                    MyLog.v(TAG, "changeGender()");
                                    if (!XutilsHttpClient.isNetWorkAvaiable(MerchantsActivity.this)) {
                                        CustomToast.show(MerchantsActivity.this,
                                                R.drawable.toast_worning, getResources()
                                                        .getString(R.string.please_check_network));
                                    } else {
                                        RequestParams params = new RequestParams();
                                        // 添加Header
                                        params.addHeader("Content-Type", "application/json");
                                        // 添加Header
                                        params.addHeader("token",
                                                CommonSettingProvider.MainSet.getToken(MerchantsActivity.this));
                                        // 设置请求entityBody为json
                                        JsonObject jsonObject = new JsonObject();
                                        try {
                                            // An empty JsonObject serialises to {}, so the store
                                            // id travels only in the path.
                                            params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        String url = "http://203.0.113.10:80/mobile/api/v1/favorite/store/%s/cancel";
                                        // Formatting the int storeId gives, for example,
                                        // .../favorite/store/12/cancel.
                                        url = String.format(url, storeId);
                                        MyLog.v(TAG, "url = " + url);
                                        XutilsHttpClient.getInstance(MerchantsActivity.this).send(HttpRequest.HttpMethod.PUT,url, params, new RequestCallBack<String>() {
                                            @Override
                                            public void onStart() {
                                                MyLog.v(TAG, "onStart()");
                                                if (merchantsActivity == null) {
                                                    return;
                                                }
                                            }

                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                MyLog.v(TAG, responseInfo.result);
                                                if (merchantsActivity == null) {
                                                    return;
                                                }
                                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                                if (resultMap == null) {
                                                    return;
                                                }
                                                String status = null;
                                                // status may arrive as a String or a Double, and
                                                // both are normalised to text. For example, 1.0
                                                // becomes "1" and -1.0 becomes "-1".
                                                if (resultMap.get("status") instanceof String) {
                                                    status = (String) resultMap.get("status");
                                                } else {
                                                    status = String.valueOf((int) (double) Double.valueOf(((Double) resultMap.get("status")).doubleValue()));
                                                }
                                                MyLog.v(TAG, "status = " + status);
                                                if (status.equals("1")) {
                                                    //显示未收藏
                                                    Message msg = new Message();
                                                    msg.arg1 = 0;
                                                    handler.sendMessage(msg);
                                                    CustomToast.show(MerchantsActivity.this, R.drawable.toast_right, "\u60a8\u5df2\u7ecf\u53d6\u6d88\u6536\u85cf");
                                                    // The tag is also set directly here, so the next tap
                                                    // calls add even before the handler message is
                                                    // processed.
                                                    favoriteView.setTag(false);
                                                } else {
                                                    String errorInfo = (String) resultMap.get("message");
                                                    // Any other status shows the server's message text;
                                                    // a failed request is only logged.
                                                    CustomToast.show(MerchantsActivity.this, R.drawable.warning, errorInfo);
                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                MyLog.v(TAG, "onFailure() : msg = " + msg);
                                                if (merchantsActivity == null) {
                                                    return;
                                                }
                                            }
                                        });
                                    }

                                } else {
                                    MyLog.v(TAG, "changeGender()");
                                    if (!XutilsHttpClient.isNetWorkAvaiable(MerchantsActivity.this)) {
                                        CustomToast.show(MerchantsActivity.this,
                                                R.drawable.toast_worning, getResources()
                                                        .getString(R.string.please_check_network));
                                    } else {
                                        RequestParams params = new RequestParams();
                                        // 添加Header
                                        params.addHeader("Content-Type", "application/json");
                                        // 添加Header
                                        params.addHeader("token",
                                                CommonSettingProvider.MainSet.getToken(MerchantsActivity.this));
                                        // 设置请求entityBody为json
                                        JsonObject jsonObject = new JsonObject();
                                        try {
                                            params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        String url = "http://203.0.113.10:80/mobile/api/v1/favorite/store/%s/add";
                                        // Formatting the int storeId gives, for example,
                                        // .../favorite/store/12/add.
                                        url = String.format(url, storeId);
                                        MyLog.v(TAG, "url = " + url);
                                        XutilsHttpClient.getInstance(MerchantsActivity.this).send(HttpRequest.HttpMethod.PUT,url, params, new RequestCallBack<String>() {
                                            @Override
                                            public void onStart() {
                                                MyLog.v(TAG, "onStart()");
                                                if (merchantsActivity == null) {
                                                    return;
                                                }
                                            }

                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                MyLog.v(TAG, responseInfo.result);
                                                if (merchantsActivity == null) {
                                                    return;
                                                }
                                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                                if (resultMap == null) {
                                                    return;
                                                }
                                                String status = null;
                                                if (resultMap.get("status") instanceof String) {
                                                    status = (String) resultMap.get("status");
                                                }else {
                                                    status = String.valueOf((int) (double) Double.valueOf(((Double) resultMap.get("status")).doubleValue()));
                                                }
                                                MyLog.v(TAG, "status = " + status);
                                                if (status.equals("1")) {
                                                    Message msg = new Message();
                                                    // arg1 1 makes the handler show the favorited icon,
                                                    // and the direct setTag(true) makes the next tap
                                                    // cancel.
                                                    msg.arg1 = 1;
                                                    handler.sendMessage(msg);
                                                    CustomToast.show(MerchantsActivity.this, R.drawable.toast_right, "\u6536\u85cf\u6210\u529f\n\u60a8\u53ef\u4ee5\u5728\u6211\u7684\u6536\u85cf\u91cc\u9762\u67e5\u770b");
                                                    favoriteView.setTag(true);
                                                } else if (status.equals("-1")) {
                                                    // A status of -1 leads to a dialog whose confirm
                                                    // button clears personal data and finishes this
                                                    // screen and, when present, GoingActivity.
                                                    final AlertDialogUI builder = new AlertDialogUI(MerchantsActivity.this);
                                                    builder.setMessage(getResources().getString(R.string.cleanPerson));
                                                    builder.setPositiveButton("确定", new View.OnClickListener() {
                                                        public void onClick(View arg0) {
                                                            builder.dismiss();
                                                            ClearPersonalData.clearPersonalData(MerchantsActivity.this);
                                                            merchantsActivity.finish();
                                                            if (GoingActivity.goingActivity != null) {
                                                                GoingActivity.goingActivity.finish();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // Other statuses show the server's message with a
                                                    // warning toast.
                                                    String errorInfo = (String) resultMap.get("message");
                                                    CustomToast.show(MerchantsActivity.this, R.drawable.toast_worning, errorInfo);
                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                MyLog.v(TAG, "onFailure() : msg = " + msg);
                                                if (merchantsActivity == null) {
                                                    return;
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        // Share fields are read from the store map. String concatenation turns a
                        // missing value into the text "null".
                        storeName = storeData.get("name") + "";
                        storeDescribe = storeData.get("depict") + "";
                        storeNo = storeId + "";
                        storePic = storeData.get("logo") + "";
                        ((TextView) findViewById(R.id.title)).setText(storeData.get("name") + "");
                        ((TextView) findViewById(R.id.store_name)).setText(storeData.get("name") + "");
                        ((TextView) findViewById(R.id.address)).setText(storeData.get("address") + "");
                        // phoneNumber feeds the phone button. The next lines truncate the
                        // coordinates to their integer parts (for example, 116.39 becomes 116) and
                        // hand the whole map to the details tab at index 3.
                        phoneNumber = (String) storeData.get("phoneNumber");
                        // 经度
                        longitude = (long) (double) (Double) storeData.get("longitude");
                        // 纬度
                        latitude = (long) (double) (Double) storeData.get("latitude");
                        ((DetailsFragment) tabs.get(3).getFragment()).setDatas(storeData);
                        // The casts require tags to be a list of maps, each holding a String
                        // "tag". Each of the four slots is shown only when the list reaches that
                        // index and its text is non-empty. For example, two tags show slots 0 and
                        // 1 and leave slots 2 and 3 hidden; tags beyond four are ignored.
                        List<Map<String, Object>> tags = (List<Map<String, Object>>) storeData.get("tags");
                        if (tags.size() > 0 && !((String) tags.get(0).get("tag")).equals("")) {
                            findViewById(R.id.pointIV0).setVisibility(View.VISIBLE);
                            findViewById(R.id.facility0).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.facility0)).setText((String) tags.get(0).get("tag"));
                        }
                        if (tags.size() > 1 && !((String) tags.get(1).get("tag")).equals("")) {
                            findViewById(R.id.pointIV1).setVisibility(View.VISIBLE);
                            findViewById(R.id.facility1).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.facility1)).setText((String) tags.get(1).get("tag"));
                        }
                        if (tags.size() > 2 && !((String) tags.get(2).get("tag")).equals("")) {
                            findViewById(R.id.pointIV2).setVisibility(View.VISIBLE);
                            findViewById(R.id.facility2).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.facility2)).setText((String) tags.get(2).get("tag"));
                        }
                        if (tags.size() > 3 && !((String) tags.get(3).get("tag")).equals("")) {
                            findViewById(R.id.pointIV3).setVisibility(View.VISIBLE);
                            findViewById(R.id.facility3).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.facility3)).setText((String) tags.get(3).get("tag"));
                        }
                    } else {
                        // Any status other than 1 hides the content and shows the server's
                        // message.
                        sticknavll.setVisibility(View.GONE);
                        String errorInfo = (String) resultMap.get("message");
                        CustomToast
                                .show(MerchantsActivity.this, R.drawable.toast_error, errorInfo);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (merchantsActivity == null) {
                        return;
                    }
                    // A transport failure only dismisses the dialog; the content keeps its layout
                    // visibility.
                    progress.dismiss();
                }
            });

        }
    }

    /**
     * 获取商家轮播图片
     */
    private void getStorePictures() {
        // Fetches up to 100 pictures (page 1, size 100) for the store and hands the list to
        // showAdds; this request sends no token header. It shares the progress dialog with
        // getStoreDetails, so whichever response arrives first dismisses it.
        MyLog.v(TAG, "getStorePictures()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources()
                    .getString(R.string.please_check_network));
        } else {
            if (progress == null) {
                progress = ProgressDialog.show(this, null,
                        getString(R.string.waiting));
                progress.setCancelable(true);
            }
            String url = "http://203.0.113.10:80/mobile/api/v1/store/%s/pictures?pageIndex=%s&pageSize=%s";
            // For example, store 12 becomes .../store/12/pictures?pageIndex=1&pageSize=100.
            url = String.format(url, String.valueOf(storeId), "1", "100");
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (merchantsActivity != null) {
                        progress.show();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (merchantsActivity == null) {
                        return;
                    }
                    progress.dismiss();
                    Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                    if (resultMap == null) {
                        return;
                    }
                    int networkStatus = (int) (double) Double
                            .valueOf(((Double) resultMap.get("status"))
                                    .doubleValue());
                    if (networkStatus == 1) {
                        List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("pictures");
                        // A missing pictures list leaves the banner untouched, while an empty list
                        // reaches showAdds and gets the placeholder background.
                        if (dataList == null) {
                            return;
                        }
                        showAdds(dataList);
                    } else {
                        // The error toast shows the errno value as text, or null when it is
                        // absent, rather than a message field.
                        String errorInfo = resultMap.get("errno") == null ? null : String.valueOf(resultMap.get("errno"));
                        MyLog.v(TAG, "errorInfo = " + errorInfo);
                        CustomToast
                                .show(MerchantsActivity.this, R.drawable.toast_error, errorInfo);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (merchantsActivity == null) {
                        return;
                    }
                    progress.dismiss();
                }
            });

        }
    }

    private boolean isLogin() {
        // Reads the saved login flag on every call, unlike the isLogin field, which is set once in
        // onCreate.
        return CommonSettingProvider.MainSet.getIsLogin(this);
    }

    private void ReminderLogin() {
        // Opens the login screen without finishing this one, so the user returns here afterwards.
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Store phone number, set by the detail callback and null until then.
     */
    private String phoneNumber;

    protected void showAdds(List<Map<String, Object>> dataList) {
        // Builds the banner from the picture list: one page ImageView and one 15dp indicator dot
        // per picture, an adapter over the titles and links, and a timer that advances the page
        // every stopTime seconds. An empty list only sets a placeholder background and starts no
        // timer.
        MyLog.v(TAG, "showAdds()");
        // Returns if the screen was destroyed while the request ran.
        if (merchantsActivity == null) {
            return;
        }
        List<String> addsTitles = new ArrayList<String>();
        List<String> addsUrls = new ArrayList<String>();
        List<String> addsLinks = new ArrayList<String>();
        if (dataList == null || dataList.isEmpty() || dataList.size() == 0) {

            addsLL = (LinearLayout) findViewById(R.id.banner_layout);
            addsLL.setBackgroundResource(R.drawable.binnerguidepage_bg);
        } else {
            imageViews = new ArrayList<ImageView>();
            mImageViews = new ArrayList<ImageView>();
            // 取出所有的广告图片
            for (int i = 0; i < dataList.size(); i++) {
                addsTitles.add(i, (String) dataList.get(i).get("name"));
                // 非http开头的路径补上端口前缀
                if (String.valueOf(dataList.get(i).get("path")).startsWith("http://")) {
                    addsLinks.add(i, (String) dataList.get(i).get("path"));
                } else {
                    // For example, a path "/img/a.jpg" becomes ":80/img/a.jpg"; the adapter
                    // receives these values as the links.
                    addsLinks.add(i, ":80" + (String) dataList.get(i).get("path"));
                }
            }
            // 自动滚动时间
            stopTime = 3;
            // 图片集合
            ImageView imageView;
            // Page views are created empty here; the adapter receives bitmapUtils along with the
            // lists.
            for (int i = 0; i < dataList.size(); i++) {
                imageView = new ImageView(this);
                mImageViews.add(imageView);
            }

            group = (ViewGroup) findViewById(R.id.tag_viewGroup);
            // Emptying both containers lets a repeated call rebuild the banner without leftover
            // dots or pages.
            group.removeAllViews();
            binnerViewPager = (ViewPager) findViewById(R.id.guidePages);
            binnerViewPager.removeAllViews();
            for (int i = 0; i < dataList.size(); i++) {
                ImageView imageViewPage = new ImageView(this);
                imageViewPage
                        .setLayoutParams(new ViewGroup.LayoutParams(DipUtil.getIntDip(15), DipUtil.getIntDip(15)));
                imageViews.add(imageViewPage);
                // Only the first dot starts highlighted, matching page 0, which is shown first.
                if (i == 0) {
                    imageViews.get(i).setBackgroundResource(
                            R.drawable.banner_page_highlight);
                } else {
                    imageViews.get(i).setBackgroundResource(
                            R.drawable.banner_page_normal);
                }
                group.addView(imageViews.get(i));
            }

            binnerViewPager.setAdapter(new BinnerGuidePageAdapter(this,
                    mImageViews, addsTitles, addsUrls, addsLinks, bitmapUtils));
            // The activity itself listens to the banner pager. onPageSelected moves the
            // highlighted dot, and onPageScrollStateChanged sets isMoving.
            binnerViewPager.setOnPageChangeListener(this);

            MyLog.v(TAG, "addsTimer = " + addsTimer);
            // Any earlier timer is cancelled, so only one auto-scroll task runs.
            if (addsTimer != null) {
                addsTimer.cancel();
                addsTimer = null;
            }
            addsTimer = new Timer();
            // With stopTime 3, the first tick comes after 3000 ms and then every 3000 ms. Timer
            // runs on its own thread, so the page change is posted to the UI thread through the
            // live instance.
            addsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (merchantsActivity != null) {
                        merchantsActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 手动拖动后跳过一次自动翻页
                                if (isMoving) {
                                    isMoving = false;
                                } else {
                                    if (binnerViewPager == null
                                            || mImageViews == null) {
                                        return;
                                    }
                                    // Wraps to the first page: with 3 pictures, index 2 + 1 = 3,
                                    // and 3 % 3 = 0.
                                    binnerViewPager
                                            .setCurrentItem((binnerViewPager
                                                    .getCurrentItem() + 1)
                                                    % mImageViews.size());
                                }
                            }
                        });
                    }
                }
            }, stopTime * 1000, stopTime * 1000);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Applies to the banner pager only. Dragging sets isMoving so the next timer tick is
        // skipped, and any other state (idle or settling) clears it.
        if (ViewPager.SCROLL_STATE_DRAGGING == state) {
            isMoving = true;
        } else {
            isMoving = false;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each pass re-marks the selected dot and resets dot i when it differs, so afterwards only
        // the dot at position is highlighted. For example, moving to page 2 of 3 leaves dots 0 and
        // 1 normal.
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(position).setBackgroundResource(R.drawable.banner_page_highlight);
            if (position != i) {
                imageViews.get(i).setBackgroundResource(R.drawable.banner_page_normal);
            }
        }
    }


    /**
     * Listener for the tab pager that turns its scrolling into the indicator's scroll offset and
     * selection.
     */
    class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Converts the page position to pixels, counting one page as the pager width plus the
            // margin. For example, width 1080, margin 20, position 1 and a 300 px offset give 1100
            // + 300 = 1400.
            title.onScroll((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            title.setCurrentTab(position);
        }

    }

    /**
     * Runs on the main thread, as it is created with the activity. arg1 0 shows the not-favorited
     * icon and sets the tag to false; any other value shows the favorited icon and sets it to
     * true. The favorite click listener branches on that Boolean tag.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                LogUtils.d("handle 关注");
                favoriteView.setBackgroundResource(R.drawable.unattention_icon);
                favoriteView.setTag(false);
            } else {
                LogUtils.d("handle 取消关注");
                favoriteView.setBackgroundResource(R.drawable.attention_icon);
                favoriteView.setTag(true);
            }
        }
    };

    /**
     * Plain handler used to move the share error toast onto the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Handles the protobuf response to the circle wave posted from the share panel. It unwraps the
     * Global payload, extracts the PBRespSendWave and writes its wave into CircleWaveTable, then
     * notifies the wave and wave-user-info URIs and shows a success toast. A null body, payload,
     * extension data or parsed response ends silently without a toast.
     */
    public class SendWaveHandler extends AsyncHttpResponseHandler{

        @Override
        public void onStart() {
            super.onStart();
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responsebody) {
            if(responsebody == null){ return;  }
            Global.Payload payload = ProtobufUtils.parseResponseToPayload(responsebody);
            if(payload == null || payload.getExtentionData() == null) return;
            LogUtil.v("TW", "SendWaveHandler:success   " + payload.toString());
            Circle.PBRespSendWave res = ProtobufUtils.parseResponseToSubObj(payload.getExtentionData(), Circle.PBRespSendWave.class);
            if(res == null) return;
            List<Circle.PBWave> waves = new ArrayList<Circle.PBWave>();
            waves.add(res.getWave());
            List<Uri> notifyUris = new ArrayList<Uri>();
            notifyUris.add(CircleUris.URI_WAVE);
            notifyUris.add(CircleUris.URI_WAVE_USERINFO);
            CircleWaveTable.insertOrUpdateWavesAndNotify(waves, notifyUris);
            CustomToast.show(MerchantsActivity.this, R.drawable.toast_right,
                    "\u5206\u4eab\u4eba\u8109\u5708\u6210\u529f\uff01");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responsebody, Throwable error) {
            // Logs the error message when one exists, then shows an error toast for any failed
            // post.
            if (error != null) {
                LogUtil.i("Kai CircleReleaseDynamicFragment", error.getMessage());
            }
            CustomToast.show(MerchantsActivity.this, R.drawable.toast_error,
                    "\u5206\u4eab\u4eba\u8109\u5708\u5931\u8d25\uff01");
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
