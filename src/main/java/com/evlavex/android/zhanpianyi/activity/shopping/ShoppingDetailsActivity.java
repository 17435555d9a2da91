/*
 * Shows one product, looked up by the goods number passed in the launching intent, and lets the
 * user pick a quantity, buy, share or open the store. onCreate starts three requests: product
 * details (POST), the product's overall rating and its first review (GET); only when details
 * arrive is the store's rating fetched and the image banner built. The details map kept in `data`
 * feeds the buy and store actions and also decides when the review callbacks may dismiss the
 * shared progress dialog. Every network callback and the banner timer first check the static
 * instance reference, which onDestroy clears, so they do nothing on a destroyed screen.
 */
package com.evlavex.android.zhanpianyi.activity.shopping;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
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
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.adapter.BinnerGuidePageAdapter;
import com.evlavex.android.zhanpianyi.adapter.ImgAdapter;
import com.evlavex.android.zhanpianyi.adapter.ShoppingDetailsAdapter;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.DipUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.AbGridView;
import com.evlavex.android.zhanpianyi.widget.AbListView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import pb.circle.Circle;

import pb_global.Global;

/**
 * Implements only the ViewPager page listener, for the banner indicator dots; since it passes
 * itself to setOnClickListener and calls super.onClick, BaseBackActivity must itself be a
 * View.OnClickListener.
 */
public class ShoppingDetailsActivity extends BaseBackActivity implements ViewPager.OnPageChangeListener{

    private static final String TAG = ShoppingDetailsActivity.class.getSimpleName();

    /**
     * Points at the live screen: set in onCreate and onResume, cleared in onDestroy. Async
     * callbacks and the banner timer treat null as "screen gone". getFiristAssement and
     * ReminderLogin also use it as their Context.
     */
    public static ShoppingDetailsActivity shoppingDetailsActivity;
    /**
     * Loads banner images (passed to the pager adapter) and the store avatar; its memory cache is
     * cleared in onDestroy.
     */
    public BitmapUtils bitmapUtils;

    /**
     * One dialog shared by the details and first-review requests. The review and rating callbacks
     * dismiss it only once `data` is set, so it stays up until product details have loaded.
     */
    private ProgressDialog progress;
    private Dialog loadingDialog;

    /**
     * Seconds between automatic banner advances, also the delay before the first one; showAdds
     * sets it to 3.
     */
    private int stopTime;
    /**
     * Container for the first review; hidden when the review list comes back empty.
     */
    private LinearLayout includeItemLin;
    private TextView numTV;

    /**
     * Indicator dots under the banner, one per image, in page order; onPageSelected highlights the
     * dot matching the current page.
     */
    private List<ImageView> imageViews;
    private ViewPager binnerViewPager;
    /**
     * Page views handed to the banner adapter; its size is the modulus for the timer's
     * wrap-around.
     */
    private List<ImageView> mImageViews;
    private Timer addsTimer;
    /**
     * True only while the user drags the banner (see onPageScrollStateChanged); the next timer
     * tick clears it instead of advancing, so an auto-scroll never fights a finger.
     */
    private boolean isMoving = false;
    private ViewGroup group;
    private ShoppingDetailsAdapter shoppingDetailsAdapter;
    private String goodsDescribe;
    private String goodsName;
    private String goodsPic;
    private String goodsNo;
    private String goodsLink;
    /**
     * The "goodsInfo" map from the details response, null until that succeeds. Numbers in it are
     * read as Double and prices as Strings. The store and buy clicks return early while it is
     * null.
     */
    private Map<String, Object> data;
    /**
     * Stock count from "goodsNum"; stays 0 until details arrive, so the plus button refuses to
     * increment before then.
     */
    private int storeNum;// 存储库存
    /**
     * Quantity shown in numTV; starts at 1, forced to 0 when stock is 0, and never below 0.
     */
    private int buyNum;// 购买数量
    /**
     * Snapshot taken at creation; the buy action reads the login state again rather than using
     * this.
     */
    private boolean isLogin;
    /**
     * Goods number from the "goodsNo" intent extra; it is the key sent by all three product
     * requests.
     */
    private String goodNo;
    private RatingBar goodsRat;// 评价星级
    private TextView ratTv;// 评价分数
    private TextView greatNumTv;// 点赞人数
    private TextView commentNumTv;// 评价人数
    TextView goodsnameTv;// 商品名称
    RatingBar storeRat;// 商品星级
    TextView createDtTv;// 发表时间
    TextView commentContentTv;// 评论内容
    private TextView zanTv;// 非常棒
    private TextView storeNameTv;// 店铺名称
    private RatingBar shopRat;// 店铺星级
    private TextView shopRatTv;// 店铺分数
    private TextView deliverySpeedTv;// 配送速度
    private TextView ServiceTv;// 服务水平
    private TextView productTv;// 货品质量
    private ImageView storeHeadImg;// 店铺头像
    AbGridView imgGridView;
    private ScrollView scrollView;
    private AbListView mListView;

    /**
     * Builds the list with its header, binds click handlers and views, then fires the data
     * requests. The header must be inflated and added before setAdapter; binding views before the
     * requests ensures the callbacks find them set.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.v(TAG, "onCreate()");
        // Initialises the sharing SDK before showShare can build a share panel.
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_shopping_details);
        shoppingDetailsActivity = this;
        storeNum = 0;
        buyNum = 1;
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
        isLogin = CommonSettingProvider.MainSet.getIsLogin(ShoppingDetailsActivity.this);
        final Intent intent = getIntent();
        // Without an intent there is no goods number to load, so the screen closes at once.
        if (intent == null) {
            finish();
        } else {
            goodNo = intent.getStringExtra("goodsNo");
            mListView = (AbListView)findViewById(R.id.list);

            // 添加头只能在这里添加不能在xml中添加
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.shopping_details_header,null);
            // Added before setAdapter below; on older Android versions ListView rejects a header
            // added after an adapter is set.
            mListView.addHeaderView(view);
            mListView.setFooterDividersEnabled(false);

            //原价加中线
            ((TextView) findViewById(R.id.old_cost)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // numTV is written by the plus/minus handlers and by the details callback; it must
            // stay in step with buyNum.
            numTV = (TextView) findViewById(R.id.num);
            //分享
            findViewById(R.id.share).setOnClickListener(this);
            //返回键
            findViewById(R.id.back).setOnClickListener(this);
            //查看店铺
            findView(R.id.goto_shop).setOnClickListener(this);
            //立即购买按钮
            findView(R.id.buy_now).setOnClickListener(this);
            //购物加号
            findViewById(R.id.jia_ll).setOnClickListener(this);
            //购物减号
            findViewById(R.id.jian_ll).setOnClickListener(this);
            //商品详情-评价
            findView(R.id.goods_commments_rel).setOnClickListener(this);
            //引导页
            findViewById(R.id.lead_shoping_details_lin).setOnClickListener(this);
            //去顶部
            findViewById(R.id.go_to_top_img).setOnClickListener(this);
            scrollView =(ScrollView) findView(R.id.scrollview);
            goodsRat = (RatingBar)findView(R.id.goods_rat);// 评价星级
            ratTv = (TextView) findView(R.id.rat_tv);// 评价分数
            greatNumTv = (TextView) findView(R.id.greatNum_tv);// 点赞人数
            commentNumTv= (TextView) findView(R.id.commentNum_tv);// 评价人数
            // All of these are looked up before the requests start, since the callbacks write to
            // them without null checks.
            includeItemLin = (LinearLayout)findView(R.id.include_item_lin);
            goodsnameTv = (TextView)findView(R.id.goodsname_tv);// 商品名称
            storeRat = (RatingBar)findView(R.id.store_rat);// 评价星级
            createDtTv = (TextView)findView(R.id.createDt_tv);// 发表时间
            commentContentTv = (TextView)findView(R.id.commentContent_tv);// 发表内容
            imgGridView = (AbGridView)findView(R.id.select_display_img);// 图片展示

            //全部评价
            findViewById(R.id.all_customer_ass_lin).setOnClickListener(this);

            zanTv = (TextView)findView(R.id.zan_tv);// 非常棒
            storeHeadImg = (ImageView)findView(R.id.store_head_img);// 店铺头像
            storeNameTv = (TextView)findView(R.id.store_name_tv);// 店铺名称
            shopRat = (RatingBar)findView(R.id.shop_rat);// 店铺星级
            shopRatTv = (TextView)findView(R.id.shop_rat_tv);// 店铺评分
            deliverySpeedTv = (TextView)findView(R.id.deliverySpeed_tv);// 配送速度
            ServiceTv = (TextView)findView(R.id.Service_tv);// 服务水平
            productTv = (TextView)findView(R.id.product_tv);// 货品质量

            // Both go_store_lin and goto_shop open the same store page, once storeNo is known.
            findViewById(R.id.go_store_lin).setOnClickListener(this);
            //加载商品详情
            getMicroGoodsDetails();
            //加载商品的总体评价
            getmgoodsOverallComment();
            //加载商品的评价信息
            getFiristAssement(1, 1);


            // The adapter starts empty; showAdds later refreshes it with the product's file list.
            List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
            shoppingDetailsAdapter = new ShoppingDetailsAdapter(this, dataList);
            mListView.setAdapter(shoppingDetailsAdapter);

            shoppingDetailsAdapter.notifyDataSetInvalidated();
            // The guide overlay shows until the user taps it once; that tap stores "main_lead_5"
            // as true so later launches keep it hidden.
            if (CommonSettingProvider.PersonalInfo.getBooleanKey(this, "main_lead_5",
                    false) == true) {
                findViewById(R.id.lead_shoping_details_lin).setVisibility(
                        View.GONE);
            } else {
                findViewById(R.id.lead_shoping_details_lin).setVisibility(
                        View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-claims the static reference in case another instance took it over while this one was
        // in the background.
        shoppingDetailsActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only clears the static reference if it still points at this instance, so a newer
        // screen's reference is not wiped by an older one being destroyed.
        if (shoppingDetailsActivity == this) {
            shoppingDetailsActivity = null;
        }
        if (bitmapUtils != null) {
            bitmapUtils.clearMemoryCache();
        }
        // Stops the banner timer; otherwise its ticks would keep posting work to the UI thread
        // after the screen is gone.
        if (addsTimer != null) {
            addsTimer.cancel();
            addsTimer = null;
        }
        if (shoppingDetailsAdapter != null) {
            // The list adapter keeps its own BitmapUtils, so its cache is cleared separately from
            // this screen's.
            shoppingDetailsAdapter.bitmapUtils.clearMemoryCache();
        }
        super.onDestroy();
    }

    /**
     * Handles every bound click. Cases ending in break fall through to super.onClick; cases that
     * return (quantity limits, no data yet) skip the base handler entirely.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.jian_ll:
                // Decrements down to 0 at most, e.g. buyNum 1 becomes 0; buying then stops with
                // the "buy at least one" toast.
                if (buyNum>0) {
                    numTV.setText(String.valueOf(--buyNum));
                }else {
                    return;
                }
                break;
            case R.id.jia_ll:
                // Increments only while below stock, e.g. storeNum 3 and buyNum 3 gives the
                // out-of-stock toast. Before details load, storeNum is 0, so any press shows that
                // toast.
                if (buyNum>=storeNum) {
                    CustomToast.show(this, R.drawable.toast_worning, "库存不足");
                    return;
                }else {
                    numTV.setText(String.valueOf(++buyNum));
                }
                break;
            case R.id.share:
                //分享
                showShare();
                break;
            case R.id.goods_commments_rel:
                // 评价跳转
                Intent intent = new Intent();
                intent.setClass(ShoppingDetailsActivity.this, GoodsAssementActivity.class);
                intent.putExtra("goodNo", goodNo);
                startActivity(intent);
                break;
            // The store page needs storeNo from the details map, so the tap is ignored until
            // details have loaded.
            case R.id.go_store_lin:
                if(data != null){
                    Intent intentLin = new Intent();
                    intentLin.setClass(ShoppingDetailsActivity.this, StoreDetailsActivity.class);
                    intentLin.putExtra("storeNo", (String)data.get("storeNo"));
                    startActivity(intentLin);
                }else{
                    return;
                }
                break;
            case R.id.go_to_top_img:
                // Scrolls the ScrollView that holds the details back to the top.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                break;
            case R.id.buy_now:
                //立即购买
                if(data != null){
                    // Reads the login flag fresh, so a login completed after this screen opened is
                    // honoured.
                    boolean b = CommonSettingProvider.MainSet.getIsLogin(this);
                    if (b) {
                        // The seller id is stored as a Double; truncating to int and then to a
                        // String turns e.g. 1024.0 into "1024" so it can be compared with the
                        // member id string.
                        String sellerId = new StringBuilder(String.valueOf((int) (((double) data.get("selleryId"))))).toString();
                        String memberId = CommonSettingProvider.MainSet.getMemberId(this);
                        if (sellerId.equals(memberId)) {
                            CustomToast.show(this, R.drawable.toast_worning, "自己不能购买自己的商品");
                            // break rather than return, so super.onClick still runs after this
                            // toast.
                            break;
                        }
                        if (buyNum>0) {
                            Intent intentBuy = new Intent();
                            // Locale.US forces a dot as decimal separator, so the formatted fee
                            // can be fed back into Double.parseDouble whatever the device locale.
                            DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));// 格式化小数
                            Double deliveryFee = Double.parseDouble((String)data.get("deliveryFee"));
                            intentBuy.setClass(ShoppingDetailsActivity.this, BuyDetailsActivity.class);
                            intentBuy.putExtra("storeName", (String)data.get("storeName")); //店铺名称
                            intentBuy.putExtra("storeLogo", (String)data.get("storeLogo")); //店铺logo
                            intentBuy.putExtra("buynum", buyNum);
                            // Total = quantity × current price + fee rounded to two decimals.
                            // Example: buyNum 2, price "19.9", fee "5" gives 2 × 19.9 + 5.00 =
                            // 44.8.
                            intentBuy.putExtra("total_price", buyNum*Double.parseDouble((String)data.get("goodsCurrentPrice"))+Double.parseDouble(df.format(deliveryFee)));
                            intentBuy.putExtra("goodsCurrentPrice", Double.parseDouble((String)data.get("goodsCurrentPrice"))); // 商品现价
                            // The fee is passed as its two-decimal String while the unit price is
                            // passed as a double.
                            intentBuy.putExtra("deliveryFee", df.format(deliveryFee)); // 配送费
                            intentBuy.putExtra("goodsIcon", (String)data.get("goodsIcon"));
                            intentBuy.putExtra("goodsName", (String)data.get("goodsName"));
                            intentBuy.putExtra("goodsId", (String)data.get("goodsNo"));
                            intentBuy.putExtra("storeNo", (String)data.get("storeNo")); // 商店Id
                            // Same truncated seller id as computed above, recomputed for the
                            // extra.
                            intentBuy.putExtra("sellerId", new StringBuilder(String.valueOf((int) (((double) data.get("selleryId"))))).toString()); // 卖家Id

                            startActivity(intentBuy);
                        }else {
                            CustomToast.show(this, R.drawable.toast_worning, "请最少购买一件");
                        }
                    }else {
                        ReminderLogin();// 跳转登录
                    }
                }else {
                    return;
                }
                break;
            case R.id.lead_shoping_details_lin:
                // 关闭引导页，之后不再显示
                CommonSettingProvider.PersonalInfo.putBooleanKey(
                        ShoppingDetailsActivity.this, "main_lead_5", true);
                findViewById(R.id.lead_shoping_details_lin).setVisibility(
                        View.GONE);
                break;
            case R.id.goto_shop:

                if(data != null){
                    Intent intent2 = new Intent();
                    intent2.setClass(ShoppingDetailsActivity.this,
                            StoreDetailsActivity.class);
                    intent2.putExtra("storeNo",(String) data.get("storeNo"));

                    startActivity(intent2);
                }else{
                    return;
                }
                break;
            default:
                break;
        }
        // Reached by every case that breaks, including the unmatched default.
        super.onClick(v);
    }

    // 分享
    private void showShare() {
        // Builds and shows the one-key share panel from the goods name, link and icon saved by the
        // details callback; before that callback they are still null. It also adds a custom entry
        // that posts the product to the in-app circle when the user is logged in, and otherwise
        // shows a login prompt.
        String inviteUrl = goodsLink;
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("【"+goodsName+"】大家都在抢，还不快来看看！");
        oks.setTitleUrl(inviteUrl);
        oks.setText("【"+goodsName+"】大家都在抢，还不快来看看！ " + inviteUrl);
        oks.setImageUrl(goodsPic);
        oks.setUrl(inviteUrl);
        oks.setComment("一起乐分享");
        oks.setSite("乐分享");
        oks.setSiteUrl(inviteUrl);
        // Share errors are only printed; completion and cancel need no action.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                System.out.println(throwable);
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });

        // The same icon is used for both the enabled and disabled states of the custom share
        // entry.
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
                R.drawable.share_icon);
        Bitmap disableLogo = BitmapFactory.decodeResource(getResources(),
                R.drawable.share_icon);
        String label = getResources().getString(R.string.wealth_center_perfectlight);
        // Runs when the custom entry is tapped; the login state is checked at tap time, not when
        // the panel was built.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (CommonSettingProvider.MainSet.getIsLogin(ShoppingDetailsActivity.this)) {
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("goodsDescribe", "【"+goodsName+"】大家都在抢，还不快来看看！");
                    paramMap.put("goodsName", goodsName);
                    paramMap.put("goodsNo", goodsNo);
                    paramMap.put("goodsPic", goodsPic);
                    paramMap.put("goodsType", "share_weishang_goods");// 分享商品
                    paramMap.put("goodsLink", goodsLink);
                    // The product is sent as a JSON map; SendWaveHandler stores the returned wave
                    // locally and shows the result.
                    CircleHttpClinet.sendWaveCommodity(new Gson().toJson(paramMap).toString(), null, new SendWaveHandler());
                } else {
                    CustomToast.show(ShoppingDetailsActivity.this, R.drawable.toast_error, "您还未登录,请登录！");
                }
            }
        };
        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);

        oks.show(ShoppingDetailsActivity.this);
    }

    /**
     * 显示轮播
     *
     * @param dataList
     */
    @SuppressWarnings("unchecked")
    protected void showAdds(List<Map<String, Object>> dataList) {
        // Rebuilds the banner from the product's file list: one page and one indicator dot per
        // entry, dot 0 highlighted. It then restarts a timer that advances one page every stopTime
        // seconds, and finally refreshes the list adapter with the same list.
        MyLog.v(TAG, "showAdds()");

        // Returns if the screen has been destroyed, since every step below touches views.
        if (shoppingDetailsActivity != null) {
            // 由于数据在外层已经判断了非空: 该处也需要判断非空, 否则在mImages上初始化会出现空指针异常
            if (dataList == null || dataList.isEmpty() || 0 == dataList.size()) {
                return;
            }

            // The description and URL lists stay empty; only the link list is filled and passed to
            // the adapter.
            List<String> imagesDescs = new ArrayList<String>();
            List<String> imagesUrls = new ArrayList<String>();
            List<String> imagesLink = new ArrayList<String>();

            imageViews = new ArrayList<ImageView>();
            mImageViews = new ArrayList<ImageView>();

            for (int i = 0; i < dataList.size(); i++) {
                if (String.valueOf(dataList.get(i).get("filePath")).startsWith("http://")) {
                    // Index i equals the current list size, so add(i, …) simply appends in order.
                    imagesLink.add(i, (String) dataList.get(i).get("filePath"));
                } else {

                    imagesLink.add(i, ":80" + (String) dataList.get(i).get("filePath"));
                }
            }

            stopTime = 3;

            for (int i = 0; i < dataList.size(); i++) {
                ImageView imageView = new ImageView(this);
                mImageViews.add(imageView);
            }

            group = (ViewGroup) findViewById(R.id.tag_viewGroup);
            // Clears dots from any earlier call so a second load does not duplicate them.
            group.removeAllViews();

            binnerViewPager = (ViewPager) findViewById(R.id.guidePages);
            binnerViewPager.removeAllViews();

            for (int i = 0; i < dataList.size(); i++) {
                ImageView imageView = new ImageView(this);
                // Each dot is a 15dp × 15dp square whose background drawable shows its state.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DipUtil.getIntDip(15),
                        DipUtil.getIntDip(15)));
                imageViews.add(imageView);
                // Page 0 is shown first, so its dot starts highlighted to match.
                if (i == 0) {
                    imageViews.get(i).setBackgroundResource(R.drawable.banner_page_highlight);
                } else {
                    imageViews.get(i).setBackgroundResource(R.drawable.banner_page_normal);
                }
                group.addView(imageViews.get(i));
            }

            binnerViewPager.setAdapter(new BinnerGuidePageAdapter(this, mImageViews,
                    imagesDescs, imagesUrls, imagesLink, bitmapUtils));
            binnerViewPager.setOnPageChangeListener(this);
            MyLog.v(TAG, "addsTimer = " + addsTimer);
            // Cancels any earlier timer so two timers never advance the banner at once.
            if (addsTimer != null) {
                addsTimer.cancel();
                addsTimer = null;
            }
            addsTimer = new Timer(); // stopTime秒后启动，每隔stopTime秒执行一次
            // Runs on the timer's background thread, so the page change is posted to the UI
            // thread; the static check skips ticks once the screen is destroyed.
            addsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (shoppingDetailsActivity != null) {
                        shoppingDetailsActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A tick during or just after a drag only clears the flag,
                                // skipping one automatic advance.
                                if (isMoving) {
                                    isMoving = false;
                                } else {
                                    if (binnerViewPager != null && mImageViews != null) {
                                        // Wraps around after the last page, e.g. 4 pages with
                                        // current 3 gives (3 + 1) % 4 = 0.
                                        binnerViewPager.setCurrentItem((binnerViewPager.getCurrentItem() + 1) % mImageViews.size());
                                    }
                                }
                            }
                        });
                    }
                }
            }, stopTime * 1000, stopTime * 1000);
            shoppingDetailsAdapter.refreshData(dataList);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the dragging state sets the flag; settling and idle clear it, so the timer pauses
        // only while a finger is on the banner.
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
        // Leaves exactly one dot highlighted, the one at position, and resets all others to
        // normal.
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(position).setBackgroundResource(R.drawable.banner_page_highlight);
            if (position != i) {
                imageViews.get(i).setBackgroundResource(R.drawable.banner_page_normal);
            }
        }
    }

    /**
     *
     * Title: getMicroGoodsDetails Description: 加载商品的详情
     */
    private void getMicroGoodsDetails() {
        // Posts {"goodsNo": goodNo} with the saved token and fills the price, sales, name,
        // description and quantity views from the "goodsInfo" reply. It keeps the map in `data`,
        // then chains the store rating request and the banner. Status -1 offers to clear personal
        // data and close; any other non-1 status shows "goods no longer exists" and leaves.
        MyLog.v(TAG, "getMicroGoodsDetails()");
        // Offline: only a toast, no request and no progress dialog, so `data` stays null and the
        // buy and store actions remain disabled.
        if (!XutilsHttpClient.isNetWorkAvaiable(ShoppingDetailsActivity.this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(ShoppingDetailsActivity.this));
            MyLog.v(TAG, "token = " + CommonSettingProvider.MainSet.getToken(ShoppingDetailsActivity.this));

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("goodsNo", goodNo);

            try {
                // If encoding fails the trace is printed and the request is sent without a body.
                params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            MyLog.v(TAG, "params = " + jsonObject.toString());
            String url = "http://203.0.113.10:80/mobile/api/v1/microstore/microGoodsDetails";
            MyLog.v(TAG, "url = " + url);
            // ProgressDialog.show displays the dialog immediately; cancelable so the user can
            // dismiss it if the reply never comes.
            progress = ProgressDialog.show(ShoppingDetailsActivity.this, null, getString(R.string.waiting));
            progress.setCancelable(true);
            XutilsHttpClient.getInstance(ShoppingDetailsActivity.this).send(
                    HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            // Skips all UI work if the screen has been destroyed while the request
                            // was in flight.
                            if (shoppingDetailsActivity != null) {
                                progress.dismiss();
                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                        .jsonToMap(responseInfo.result);
                                MyLog.v(TAG, "resultMap = " + resultMap);

                                if (resultMap != null) {

                                    // Numeric fields arrive as Double, so "status" is cast to
                                    // double and then to int before comparing, e.g. 1.0 becomes 1.
                                    if ((int) ((double) resultMap.get("status")) == 1) {
                                        data = (Map<String, Object>) resultMap.get("goodsInfo");
                                        if (data != null) {
                                            // 原价
                                            DecimalFormat df = new DecimalFormat(
                                                    "0.0");// 格式化小数
                                            Double goodsOrgPrice = new Double(
                                                    (String) data.get("goodsOrgPrice"));
                                            ((TextView) findViewById(R.id.old_cost)).setText("￥"
                                                    + df.format(goodsOrgPrice));
                                            Double goodsCurrentPrice = new Double(
                                                    (String) data.get("goodsCurrentPrice"));
                                            ((TextView) findViewById(R.id.cost)).setText("￥"
                                                    + df.format(goodsCurrentPrice));
                                            ((TextView) findViewById(R.id.sold)).setText("已售"+(int)((double)data.get("soldedNum")));
                                            ((TextView) findViewById(R.id.content)).setText(""
                                                    + String.valueOf(data.get("goodsName")));
                                            ((TextView) findViewById(R.id.introduce_info)).setText(""
                                                    + String.valueOf(data.get("goodsDesc")));
                                            goodsDescribe = ""
                                                    + String.valueOf(data.get("goodsDesc"));
                                            goodsName = ""
                                                    + String.valueOf(data.get("goodsName"));
                                            goodsNo = ""
                                                    + String.valueOf(data.get("goodsNo"));
                                            goodsPic = ""
                                                    + String.valueOf(data.get("goodsIcon"));

                                            // These fields feed showShare and the circle-share
                                            // payload; String.valueOf turns a missing value into
                                            // "null".
                                            goodsLink = ""
                                                    + String.valueOf(data.get("goodsUrl"));
                                            String goodsLink = (String) data.get("goodsUrl");
                                            String goodsIcon = (String) data.get("goodsIcon");

                                            // The stock is optional; when it is absent, storeNum
                                            // keeps its previous value, 0 on first load.
                                            if (data.get("goodsNum")!= null) {
                                                storeNum = (int) ((double)data.get("goodsNum"));
                                            }
                                            // With no stock, the quantity is forced to 0, so
                                            // buy_now shows "buy at least one" and plus shows
                                            // out-of-stock. Otherwise buyNum keeps its value and 1
                                            // is displayed.
                                            if (storeNum == 0) {
                                                numTV.setText("0");
                                                buyNum =0;
                                            }else {
                                                numTV.setText("1");
                                            }

                                            String storeNo = (String) data
                                                    .get("storeNo");
                                            if (storeNo != null) {
                                                // The store rating can only be requested once the
                                                // product reply names its store.
                                                getmstoreOverallComment(storeNo);
                                            }

                                            // The banner is built from the product's file list;
                                            // showAdds returns early on null or empty.
                                            showAdds((List<Map<String, Object>>) data
                                                    .get("fileInfoList"));

                                        }
                                    } else {
                                        // Status -1 builds a confirm dialog whose button clears
                                        // personal data and finishes both this screen and the
                                        // shopping list screen.
                                        if ((int) ((double) resultMap.get("status")) == -1) {
                                            final AlertDialogUI builder = new AlertDialogUI(shoppingDetailsActivity);
                                            builder.setMessage(getResources().getString(R.string.cleanPerson));
                                            builder.setPositiveButton("确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    builder.dismiss();
                                                    ClearPersonalData.clearPersonalData(shoppingDetailsActivity);
                                                    shoppingDetailsActivity.finish();
                                                    if (ShoppingListActivity.shoppingListActivity != null) {
                                                        ShoppingListActivity.shoppingListActivity.finish();
                                                    }
                                                }
                                            });
                                        } else {
                                            // Any other status shows a fixed "goods no longer
                                            // exists" toast, not the server message, and leaves
                                            // the screen.
                                            String errorInfo = (String) resultMap.get("message");
                                            MyLog.v(TAG, "errorInfo = " + errorInfo);
                                            CustomToast.show(ShoppingDetailsActivity.this,
                                                    R.drawable.toast_error, "商品已经不存在啦~~");
                                            jumpBack1Second();
                                        }
                                    }
                                }
                            }
                        }

                        // Shows the dialog again at request start unless the activity is already
                        // finishing.
                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (shoppingDetailsActivity != null
                                    && !ShoppingDetailsActivity.this.isFinishing()) {
                                progress.show();
                            }
                        }

                        // Failure only dismisses the dialog; no toast is shown and `data` stays
                        // null.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (shoppingDetailsActivity != null) {
                                progress.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     *
     * Title: getmgoodsOverallComment Description: 商品的总评价
     */
    private void getmgoodsOverallComment() {
        // GETs the product's overall rating by goods number and fills the star bar, score, like
        // count and comment count. With zero comments it shows a full 5.0 rating, a "no reviews
        // yet" message, hides the comment count and disables the all-reviews entry.
        MyLog.v(TAG, "getmgoodsOverallComment()");
        if (!XutilsHttpClient.isNetWorkAvaiable(ShoppingDetailsActivity.this)) {
            CustomToast.show(this, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            String url = "http://203.0.113.10:80/mobile/api/v1/mcomment/mgoodsOverallComment?goodsNo=%s";
            url = String.format(url, goodNo);
            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(ShoppingDetailsActivity.this).send(
                    HttpRequest.HttpMethod.GET, url, params,
                    new RequestCallBack<String>() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (shoppingDetailsActivity != null) {
                                // Dismisses the shared dialog only if details already arrived;
                                // otherwise the details callback dismisses it later.
                                if (data != null) {
                                    progress.dismiss();
                                }
                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                        .jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    if ((int) ((double) resultMap.get("status")) == 1) {

                                        Map<String, Object> dataObj = (Map<String, Object>) resultMap
                                                .get("obj");
                                        if (dataObj != null) {

                                            double averageScope = (double) dataObj
                                                    .get("averageScope");
                                            int greatNum = (int) ((double) dataObj
                                                    .get("greatNum"));
                                            int commentNum = (int) ((double) dataObj
                                                    .get("commentNum"));
                                            // No reviews: the score defaults to 5.0 and the
                                            // all-reviews entry is disabled so it cannot open an
                                            // empty list.
                                            if (commentNum == 0) {
                                                averageScope = 5.0;
                                                // 没有评价时禁用全部评价入口
                                                findViewById(
                                                        R.id.all_customer_ass_lin)
                                                        .setEnabled(false);

                                                greatNumTv.setText("暂无用户评价");
                                                commentNumTv
                                                        .setVisibility(View.GONE);
                                            } else {
                                                greatNumTv
                                                        .setText(
                                                                new StringBuilder(
                                                                        String.valueOf(greatNum))
                                                                        .append("人赞")
                                                                        .toString());
                                                commentNumTv
                                                        .setText(
                                                                new StringBuilder(
                                                                        String.valueOf(commentNum))
                                                                        .append("人评论")
                                                                        .toString());
                                            }
                                            // Stars are rounded up to a half step while the text
                                            // shows the raw score, e.g. 4.3 gives 4.5 stars and
                                            // "4.3".
                                            goodsRat.setRating(starnumber((float) averageScope));
                                            ratTv.setText(new StringBuilder(
                                                    String.valueOf(averageScope))
                                                    .toString());
                                        }
                                    } else {
                                        // This endpoint's error text is read from "resultMsg",
                                        // unlike the details and review replies, which use
                                        // "message".
                                        String errorInfo = (String) resultMap
                                                .get("resultMsg");
                                        MyLog.v(TAG, "errorInfo = " + errorInfo);
                                        CustomToast.show(ShoppingDetailsActivity.this,
                                                R.drawable.toast_error,
                                                errorInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (shoppingDetailsActivity == null) {
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (shoppingDetailsActivity == null) {
                            }
                        }
                    });
        }
    }

    /**
     *
     * Title: 商品第一条评价信息 Description:
     */
    private void getFiristAssement(int from, int limit) {
        // Fetches one page of reviews (called with page 1, size 1) and fills the preview block
        // from the first entry: member name, date, text, rating stars, verdict word and image
        // grid. An empty list hides the block. Uses the static instance as Context, which onCreate
        // sets before calling this.
        if (!XutilsHttpClient.isNetWorkAvaiable(shoppingDetailsActivity)) {
            CustomToast.show(shoppingDetailsActivity, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
        } else {
            // Reuses the dialog the details request created; creates one only if that request
            // never ran, e.g. when the network check failed there.
            if (progress == null) {
                progress = ProgressDialog.show(shoppingDetailsActivity, null,
                        getString(R.string.waiting));
            }
            progress.setCancelable(true);
            RequestParams params = new RequestParams();
            String url = "http://203.0.113.10:80/mobile/api/v1/mcomment/mgoodsComment?goodsNo=%s&pageNo=%s&pageSize=%s";
            url = String.format(url, goodNo, from, limit);
            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(shoppingDetailsActivity).send(
                    HttpRequest.HttpMethod.GET, url, params,
                    new RequestCallBack<String>() {

                        @SuppressWarnings({"unchecked", "unchecked"})
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (shoppingDetailsActivity != null) {
                                if (data != null) {
                                    progress.dismiss();
                                }
                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                        .jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    MyLog.v(TAG, "resultMap = " + resultMap);
                                    String error = null;
                                    int status;
                                    // The reply may carry a String "error" or a numeric "status";
                                    // both are reduced to a String and compared with "1", e.g.
                                    // status 1.0 becomes "1".
                                    if (resultMap.get("error") instanceof String) {
                                        error = (String) resultMap.get("error");
                                    }
                                    else {
                                        status = (int) (double) resultMap.get("status"); // status
                                        error = String.valueOf(status);
                                    }
                                    if (error.equals("" + 1 + "")) {

                                        List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
                                        if (dataList != null) {
                                            // No reviews: hides the whole preview block.
                                            if (dataList.size() == 0) {
                                                includeItemLin
                                                        .setVisibility(View.GONE);
                                            } else {

                                                includeItemLin
                                                        .setVisibility(View.VISIBLE);
                                                Map<String, Object> dataMap = dataList
                                                        .get(0);
                                                goodsnameTv
                                                        .setText((String) dataMap
                                                                .get("goodsName"));
                                                // Only the date part is parsed; trailing text is
                                                // ignored, so a value like "yyyy-MM-dd HH:mm:ss" is
                                                // shown as just the date. On a parse error the field
                                                // keeps its layout text.
                                                SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                                        "yyyy-MM-dd");
                                                Date date = null;
                                                try {
                                                    date = sDateFormat
                                                            .parse((String) dataMap
                                                                    .get("createDt"));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                if (date != null) {
                                                    createDtTv.setText(sDateFormat
                                                            .format(date));
                                                }
                                                commentContentTv
                                                        .setText((String) dataMap
                                                                .get("commentContent"));
                                                ((TextView) findViewById(R.id.customer_name_tv)).setText((String)dataMap.get("memberName"));
                                                // Maps the overall verdict: 1 shows "差评", 2 shows
                                                // "一般", any other value shows "赞".
                                                double comprehensive = (double) dataMap
                                                        .get("comprehensive");// 赞的状态
                                                double consistentLevel = (double) dataMap
                                                        .get("consistentLevel");
                                                // The review's "consistentLevel" drives its star
                                                // bar, rounded up to a half star by starnumber.
                                                storeRat.setRating(starnumber((float) consistentLevel));
                                                List<String> commentIconUrl = (List<String>) dataMap
                                                        .get("commentIconUrl");
                                                if (comprehensive == 1) {
                                                    zanTv.setText("差评");
                                                } else if (comprehensive == 2) {
                                                    zanTv.setText("一般");
                                                } else {
                                                    zanTv.setText("赞");
                                                }
                                                // The goods name is set and then hidden, so it never
                                                // shows in this preview.
                                                goodsnameTv.setVisibility(View.GONE);

                                                // The grid shows the review's attached image URLs
                                                // through ImgAdapter.
                                                imgGridView
                                                        .setAdapter(new ImgAdapter(
                                                                shoppingDetailsActivity,
                                                                commentIconUrl));

                                            }
                                        }

                                    } else {
                                        String errorInfo = (String) resultMap
                                                .get("message");
                                        CustomToast.show(shoppingDetailsActivity, R.drawable.toast_worning, errorInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (shoppingDetailsActivity != null
                                    && !ShoppingDetailsActivity.this.isFinishing()) {
                                progress.show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            // On failure the dialog is dismissed only if details have already
                            // arrived; otherwise the details callbacks handle it.
                            if (shoppingDetailsActivity != null && data != null)
                            {
                                progress.dismiss();
                            }
                        }
                    });
        }

    }

    /**
     *
     * Title: getmstoreOverallComment Description: 店铺总评信息
     */
    private void getmstoreOverallComment(String storeNo) {
        // GETs the store's rating for the given store number and fills the name, avatar, overall
        // stars and score, and the delivery, service and product scores. A store with no comments
        // shows 5.0 for all four scores.
        MyLog.v(TAG, "getMicroStoreDetails()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");

            String url = "http://203.0.113.10:80/mobile/api/v1/mcomment/mstoreOverallComment?storeNo=%s";
            url = String.format(url, storeNo);
            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(this).send(
                    HttpRequest.HttpMethod.GET, url, params,
                    new RequestCallBack<String>() {
                        @SuppressWarnings({"unchecked"})
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (shoppingDetailsActivity != null) {
                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                        .jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    if ((int) ((double) resultMap.get("status")) == 1) {
                                        Map<String, Object> dataObj = (Map<String, Object>) resultMap
                                                .get("obj");
                                        if (dataObj != null) {
                                            int commentNum = (int) ((double) dataObj.get("commentNum"));// 店铺的评论数量
                                            double averageScope = (double) dataObj.get("averageScope");// 店铺的评分
                                            double deliveryService = (double) dataObj.get("deliveryService");// 配送速度得分
                                            double productService = (double) dataObj.get("productService");// 货品质量得分
                                            double wellService = (double) dataObj.get("wellService");// 服务水平得分
                                            String storeName = (String) dataObj.get("storeName");// 店铺名称
                                            String storeIconUrl = (String) dataObj.get("storeIconUrl");// 店铺图片
                                            // Zero comments: all four scores default to 5.0
                                            // instead of whatever the server sent.
                                            if (commentNum == 0) {
                                                averageScope = 5.0;
                                                deliveryService = 5.0;
                                                productService = 5.0;
                                                wellService = 5.0;
                                            }
                                            storeNameTv.setText(storeName);
                                            shopRat.setRating(starnumber((float) averageScope));
                                            shopRatTv.setText(new StringBuilder(String.valueOf(averageScope)).toString());
                                            deliverySpeedTv.setText(new StringBuilder(String.valueOf(deliveryService)).toString());
                                            ServiceTv.setText(new StringBuilder(String.valueOf(wellService)).toString());
                                            productTv.setText(new StringBuilder(String.valueOf(productService)).toString());
                                            // Loads the store avatar asynchronously through this
                                            // screen's BitmapUtils.
                                            bitmapUtils.display(storeHeadImg, storeIconUrl);

                                        }
                                    } else {
                                        String errorInfo = (String) resultMap.get("resultMsg");
                                        MyLog.v(TAG, "errorInfo = " + errorInfo);
                                        CustomToast.show(shoppingDetailsActivity, R.drawable.toast_error, errorInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (shoppingDetailsActivity == null) {
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (shoppingDetailsActivity == null) {
                            }
                        }
                    });
        }
    }

    // 星级评分的适配
    public float starnumber(float score) {
        // Rounds a score up to the next half star in (0, 5], e.g. 3.2 gives 3.5 and 4.0 stays 4.0.
        // Scores of 0 or below, above 5, or NaN all give 0, because every range comparison fails
        // and the final else is taken.
        float numberStar;
        if (score <= 0) {
            numberStar = 0;
        } else if (score > 0 && score <= 0.5) {
            numberStar = (float) 0.5;
        } else if (score > 0.5 && score <= 1.0) {
            numberStar = (float) 1.0;
        } else if (score > 1.0 && score <= 1.5) {
            numberStar = (float) 1.5;
        } else if (score > 1.5 && score <= 2.0) {
            numberStar = (float) 2.0;
        } else if (score > 2.0 && score <= 2.5) {
            numberStar = (float) 2.5;
        } else if (score > 2.5 && score <= 3.0) {
            numberStar = (float) 3.0;
        } else if (score > 3.0 && score <= 3.5) {
            numberStar = (float) 3.5;
        } else if (score > 3.5 && score <= 4.0) {
            numberStar = (float) 4.0;
        } else if (score > 4.0 && score <= 4.5) {
            numberStar = (float) 4.5;
        } else if (score > 4.5 && score <= 5.0) {
            numberStar = (float) 5.0;
        } else {
            numberStar = 0;
        }
        return numberStar;
    }

    /*
     * 未登录时跳转登录页 Title: ReminderLogin
     */
    private void ReminderLogin() {
        // Opens the login screen without waiting for a result; the buy action checks the login
        // state again on the next tap.
        Intent intent2 = new Intent();
        intent2.setClass(shoppingDetailsActivity, LoginActivity.class);
        startActivity(intent2);
    }

    /**
     * Handles the reply to the circle-share post sent from showShare. It decodes a protobuf
     * payload, saves the returned wave locally and shows a success or failure toast.
     */
    public class SendWaveHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                Global.Payload payload = ProtobufUtils
                        .parseResponseToPayload(responseBody);
                if (payload != null
                        && payload.getExtentionData() != null) {
                    LogUtil.v("TW", "SendWaveHandler:success   "
                            + payload.toString());
                    Circle.PBRespSendWave res = ProtobufUtils
                            .parseResponseToSubObj(
                                    payload.getExtentionData(),
                                    Circle.PBRespSendWave.class);
                    if (res != null) {
                        List<Circle.PBWave> sendWaves = new ArrayList<Circle.PBWave>();
                        sendWaves.add(res.getWave());
                        List<Uri> notifyUris = new ArrayList<Uri>();
                        notifyUris.add(CircleUris.URI_WAVE);
                        notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                        // Stores the new wave and notifies both wave URIs so any screen observing
                        // them reloads.
                        CircleWaveTable.insertOrUpdateWavesAndNotify(
                                sendWaves, notifyUris);
                        CustomToast.show(ShoppingDetailsActivity.this, R.drawable.toast_right, "分享人脉圈成功！");
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Both branches show the same failure toast; only a non-null error is logged.
            if (error != null) {
                LogUtil.i("Sam CircleReleaseDynamicFragment", error.getMessage());
                CustomToast.show(ShoppingDetailsActivity.this, R.drawable.toast_error, "分享人脉圈失败");
            } else {
                CustomToast.show(ShoppingDetailsActivity.this, R.drawable.toast_error, "分享人脉圈失败");
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
