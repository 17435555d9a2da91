/*
 * Binds a list of product records, each a map from string keys to values, into the rows of a store
 * product list and wires up each row's actions. getView reads the map for the row's position and
 * formats its price, date and counts into a recycled Holder. It also attaches click handlers that
 * open the edit screen (only when the saved shop status allows it), open the reviews screen, offer
 * to copy the product link, or start a share. Tapping share opens a OnekeyShare panel and posts a
 * forward count through forwardGoods; the panel's custom button posts the product to the circle
 * feed, and SendWaveHandler stores the reply.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.shopping.GoodsAssementActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.MyStoreActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.MyStorePublishEditActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.WealthCenterActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.ActionSheetDialog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import pb.circle.Circle;

import pb_global.Global;

/**
 * 功能:店铺商品列表适配器
 */
public class StoreProductAdapter extends BaseAdapter {
    private String TAG = StoreProductAdapter.class.getSimpleName();

    /**
     * Host activity, used for inflating nothing but needed for starting screens, showing toasts
     * and dialogs, reading settings and as the context for network and share calls.
     */
    private Activity activity;
    /**
     * Each map is one product row; getView reads the keys goodsName, goodsCurrentPrice, createDt,
     * commentNum, goodsNum, soldNum, browseNum, forwardNum, goodsIconUrl, goodsUrl and goodsNo.
     */
    private List<Map<String, Object>> datas;
    public BitmapUtils bitmapUtils;
    /**
     * Snapshot of datas.size() taken in the constructor and in refreshData; getCount returns this,
     * so a list changed in place without calling refreshData leaves the count stale.
     */
    private int size;
    /**
     * Re-read from settings on every row click, so the edit check always uses the current stored
     * shop status rather than the one at construction.
     */
    private String mYstoreStatus;


    public StoreProductAdapter(Activity activity,
                                 List<Map<String, Object>> datas) {
        MyLog.v(TAG, "ProductAdapter()");
        this.activity = activity;
        this.datas = datas;
        this.size = datas.size();
        // The same drawable serves as both the placeholder while an icon downloads and the image
        // shown when the download fails.
        bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.store_goods_icon);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.store_goods_icon);
    }

    /**
     * 修改数据并刷新
     */
    public void refreshData(List<Map<String, Object>> datas) {
        // The list and its cached size are replaced together so getCount and getView agree before
        // the list view redraws.
        this.datas = datas;
        this.size = datas.size();
        notifyDataSetChanged();//通知系统修改数据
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
        // The row position doubles as the id, so ids are only stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MyLog.v(TAG, "getView() : position = " + position + ", convertView = "
                + view);
        // The map is captured as final so that the share listener created below works on this
        // row's data even after the view is recycled.
        final Map<String, Object> mDataMap = datas.get(position);
        Holder holder;
        // View holder pattern: the child views are looked up once when a row is first inflated and
        // cached in the tag; recycled rows reuse them.
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.store_product_item,
                    null);
            holder = new Holder();
            holder.imageIV = (ImageView) view.findViewById(R.id.image);
            holder.titleTV = (TextView) view.findViewById(R.id.title);
            holder.goodsCurrentPriceTv = (TextView) view.findViewById(R.id.goodsCurrentPrice_tv);
            holder.createDtTv = (TextView) view.findViewById(R.id.createDt_tv);

            holder.soldNumTv = (TextView) view.findViewById(R.id.soldNum_tv);
            holder.goodsNumTv = (TextView) view.findViewById(R.id.goodsNum_tv);
            holder.browseNumTv = (TextView) view.findViewById(R.id.browseNum_tv);
            holder.forwardNumTvTv = (TextView) view.findViewById(R.id.forwardNum_tv);

            holder.assCountTv = (TextView) view.findViewById(R.id.ass_count_tv);
            holder.goToAssementRel=(RelativeLayout) view.findViewById(R.id.go_to_assement_rel);

            holder.copyLin=(LinearLayout) view.findViewById(R.id.copy_lin);
            holder.shareLin=(LinearLayout) view.findViewById(R.id.share_lin);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.titleTV.setText((String) mDataMap.get("goodsName"));

        // The value is parsed from its string form, so both a number and a numeric string work;
        // for example 19.9 shows as "￥19.9", while a stored 20.0 shows as "￥20.0".
        double goodsPrice= new Double(mDataMap.get("goodsCurrentPrice")+"").doubleValue();
        holder.goodsCurrentPriceTv.setText("￥"+goodsPrice);

        // Keeps only the text before the first space, such as the day part of a "day time" value;
        // a value with no space is shown whole.
        holder.createDtTv.setText(((String) mDataMap.get("createDt")).split(" ")[0]);

        // The count fields are cast to Double and truncated to int for display, e.g. 12.0 becomes
        // "12"; a value stored as any other type would throw ClassCastException here.
        double commentNumDouble= ((Double)mDataMap.get("commentNum")).doubleValue();
        String commentNum=String.valueOf((int)commentNumDouble);
        holder.assCountTv.setText("查看用户"+commentNum+"条评论");


        double goodsNumDouble= ((Double) mDataMap.get("goodsNum")).doubleValue();
        int goodsNumInt=(int)goodsNumDouble;
        String goodsNum=String.valueOf(goodsNumInt);//库存

        holder.goodsNumTv.setText(goodsNum);

        double soldNumDouble= ((Double) mDataMap.get("soldNum")).doubleValue();
        int soldNumInt=(int)soldNumDouble;
        String soldNum=String.valueOf(soldNumInt);

        // String.valueOf of an int is never empty, so the inner check always runs; a negative sold
        // count such as -3 is shown as "0".
        if(!StringUtils.isEmpty(soldNum)){
            if(new Integer(soldNum).intValue()<0){
                holder.soldNumTv.setText("0");
            }else {
                holder.soldNumTv.setText(soldNum);
            }

        }

        double browseNumDouble= ((Double) mDataMap.get("browseNum")).doubleValue();
        int browseNumInt=(int)browseNumDouble;
        String browseNum=String.valueOf(browseNumInt);
        holder.browseNumTv.setText(browseNum);


        double forwardNumDouble= ((Double) mDataMap.get("forwardNum")).doubleValue();
        int forwardNumInt=(int)forwardNumDouble;
        String forwardNum=String.valueOf(forwardNumInt);
        holder.forwardNumTvTv.setText(forwardNum);

        String url = (String) mDataMap.get("goodsIconUrl");
        bitmapUtils.display(holder.imageIV, url);

        final String goodsUrl= (String) mDataMap.get("goodsUrl");

        final String goodsNo= (String) mDataMap.get("goodsNo");

        // Listeners are reattached on every bind because the row view may be recycled from another
        // position; each closure captures this call's position and values.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mYstoreStatus = CommonSettingProvider.MainSet.getStoreStatus(activity);
                // Only shop status "1" or "3" lets the item be edited; any other value, including
                // an empty one, shows the stored status message instead.
                if (!StringUtils.isEmpty(mYstoreStatus) && (mYstoreStatus.equals("1") || mYstoreStatus.equals("3"))) {
                    Intent intent = new Intent(activity,MyStorePublishEditActivity.class);
                    // The edit screen receives a one-element list holding this row's map;
                    // ArrayList is Serializable, and the cast selects the Serializable overload of
                    // putExtra.
                    List<Map<String, Object>> listData = new ArrayList<>();
                    listData.add(datas.get(position));
                    intent.putExtra("mapList", (Serializable)listData);
                    activity.startActivity(intent);
                }else {
                    CustomToast.show(activity, R.drawable.toast_right, CommonSettingProvider.MainSet.getStoreStatusInfo(activity));
                }
            }
        });

        holder.goToAssementRel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(activity,GoodsAssementActivity.class);
                // The extra key is "goodNo", so the reviews screen must read that exact key.
                intent.putExtra("goodNo",goodsNo);
                activity.startActivity(intent);
            }
        });

        holder.copyLin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialogIphone(goodsUrl);

            }
        });

        holder.shareLin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The share panel opens without blocking, and the forward count is posted right
                // after, so the server count grows on every tap whether or not the user finishes
                // sharing.
                showShare(mDataMap);//弹出分享

                forwardGoods((String) mDataMap.get("goodsNo"));//分享商品统计
            }
        });

        return view;
    }


    private String storeStatusAction(String id) {
        String action = "";
        // Maps a shop status code to its display label; a code outside "0" to "4" yields an empty
        // string, and a null id throws.
        if (id.equals("0")) {//0-待审核,1-审核通过,2-审核未通过,3-冻结,4-被删除
            action = "店铺审核中";
        } else if (id.equals("1")) {
            action = "店铺审核通过";
        } else if (id.equals("2")) {
            action = "店铺审核未通过";
        }
        else if (id.equals("3")) {
            action = "店铺冻结";
        }
        else if (id.equals("4")) {
            action = "店铺被删除";
        }
        return action;
    }

    /**
     * Per-row cache of child views, stored as the row view's tag and filled once when the row is
     * inflated.
     */
    private final class Holder {
        ImageView imageIV;
        TextView titleTV;
        TextView goodsCurrentPriceTv;
        TextView createDtTv;
        TextView soldNumTv;
        TextView goodsNumTv;
        TextView browseNumTv;
        TextView forwardNumTvTv;
        TextView distanceTV;
        Button statusTV;
        TextView assCountTv;
        RelativeLayout goToAssementRel;
        LinearLayout copyLin;
        LinearLayout shareLin;


    }

    /**
     * 将商品链接复制到手机的剪切板上
     *
     * @param text 商品链接
     */
    private void dialogIphone(final String text) {
        // Shows a cancelable bottom sheet with a single copy item; nothing is copied until that
        // item is tapped.
        new ActionSheetDialog(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("复制商品链接",
                        ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(int which) {

                                ClipboardManager clip = (ClipboardManager) activity
                                        .getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器：
                                // Places the product link on the system clipboard as plain text,
                                // replacing whatever was there.
                                clip.setText(text); // 复制

                                CustomToast.show(activity, R.drawable.toast_right, "已复制");
                            }
                        }).show();
    }

    /**
     * 一键分享商品到其他第三方平台
     */
    private void showShare(final Map<String, Object> mDataMap) {

        String inviteUrl = (String) mDataMap.get("goodsUrl");

        // The share SDK is initialised on each call, before the panel object is built.
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle("【" + (String) mDataMap.get("goodsName") + "】大家都在抢，还不快来看看！");
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(inviteUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText("【" + (String) mDataMap.get("goodsName") + "】大家都在抢，还不快来看看！ " + inviteUrl);
        oks.setImageUrl((String) mDataMap.get("goodsIconUrl"));
        oks.setUrl(inviteUrl);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("一起乐分享");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("乐分享");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(inviteUrl);

            // All three share callbacks are empty, so success, failure and cancel in the share
            // panel have no effect on this adapter.
            oks.setCallback(new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    // 分享失败的回调

                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                                       HashMap<String, Object> arg2) {
                    // 分享成功的回调

                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 取消分享的回调
                }

            });


            // The same icon is decoded for both the enabled and disabled states of the custom
            // share button.
            Bitmap enableLogo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon);
            Bitmap disableLogo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon);
            String label = activity.getResources().getString(R.string.wealth_center_perfectlight);
            // Runs when the custom button in the share panel is tapped: builds the product payload
            // and posts it to the circle feed, with SendWaveHandler handling the reply.
            View.OnClickListener listenerOK = new View.OnClickListener() {
                public void onClick(View v) {


                        Map<String, Object> paramMap = new HashMap<String, Object>();
                        paramMap.put("goodsDescribe", "【" + (String) mDataMap.get("goodsName") + "】大家都在抢，还不快来看看！");
                        paramMap.put("goodsName", (String) mDataMap.get("goodsName"));
                        paramMap.put("goodsNo", (String) mDataMap.get("goodsNo"));
                        paramMap.put("goodsPic", (String) mDataMap.get("goodsIconUrl"));
                        // The type value marks the post as a shared store product for the circle
                        // service.
                        paramMap.put("goodsType", "share_weishang_goods");//表示分享微商商品
                        paramMap.put("goodsLink", (String) mDataMap.get("goodsUrl"));


                        //分享到人脉圈
                        CircleHttpClinet.sendWaveCommodity(new Gson().toJson(paramMap).toString(),null,new SendWaveHandler());

                    }


            };
            //自定义分享按钮
            oks.setCustomerLogo(enableLogo, disableLogo, label, listenerOK);


        // 启动分享GUI
        oks.show(activity);

    }


    /**
     * 统计商品的转发次数
     */
    private void forwardGoods(String goodsNo) {
        MyLog.v(TAG, "getCheckingHomework()");

        // With no network, a warning toast is shown and no request is made.
        if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {

            CustomToast.show(
                    activity,
                    R.drawable.toast_worning,
                    activity.getResources().getString(
                            R.string.please_check_network));

        } else {

            // The request body is JSON and the saved login token travels in a header, so the
            // server can tie the forward to the current user.
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(activity));

            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("goodsNo", goodsNo);

            // If encoding fails, only the stack trace is printed and the request is still sent,
            // with no body set.
            try {

                params.setBodyEntity(new StringEntity(jsonObject.toString(),
                        MyConfig.CHARSET_UTF8));

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            String url = "http://203.0.113.10:80/mobile/api/v1/mgoods/forwardGoods";
            url = String.format(url, CommonSettingProvider.MainSet.getMemberId(activity));
            MyLog.v(TAG, "url = " + url);

            // POSTs {"goodsNo": ...} and interprets the reply's status field in onSuccess.
            XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.POST,
                    url, params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);

                            if (activity == null) {

                            } else {

                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                        .jsonToMap(responseInfo.result);
                                if (resultMap == null) {

                                } else {

                                    String error = "";
                                    // The status may arrive as a string or as a number; a numeric
                                    // 1.0 becomes "1" after truncation, so both forms compare the
                                    // same way below.
                                    if (resultMap.get("status") instanceof String) {
                                        error = (String) resultMap.get("status");
                                    } else {
                                        double errorDouble = ((Double) resultMap.get("status"))
                                                .doubleValue();
                                        error = String.valueOf((int) errorDouble);
                                    }
                                    MyLog.v(TAG, "error = " + error);

                                    // Status "1" means the forward was counted; nothing is shown
                                    // to the user.
                                    if (error.equals("1")) {
                                        String token = (String) resultMap.get("resultMsg");

                                    } else if (error.equals("-1")) {
                                        final AlertDialogUI builder = new AlertDialogUI(activity);
                                        builder.setMessage(activity.getResources().getString(R.string.cleanPerson));
                                        builder.setPositiveButton("确定", new View.OnClickListener() {
                                            public void onClick(View v) {
                                                builder.dismiss();
                                                ClearPersonalData.clearPersonalData(activity);//清除个人所有数据
                                                MyStoreActivity.mystoreActivity.finish();
                                                WealthCenterActivity.wealthCenterActivity.finish();//关闭财富中心
                                            }
                                        });

                                    } else {
                                        // Any other status shows the server's resultMsg as a
                                        // warning toast.
                                        String errorInfo = (String) resultMap.get("resultMsg");
                                        CustomToast.show(activity, R.drawable.toast_worning,errorInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");

                            if (activity == null) {

                            } else {

                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);

                            if (activity == null) {

                            } else {

                            }
                        }
                    });
        }
    }

    /**
     * Handles the circle service reply for a shared product: the response bytes are parsed as a
     * protobuf payload whose extension data holds the send-wave response.
     */
    public class SendWaveHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            // An empty body, an unparsable payload, missing extension data or an unparsable
            // response each end silently, with no toast.
            if (responseBody != null) {
                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
                if (payload != null) {
                    if (payload.getExtentionData() != null) {

                        LogUtil.v("TW", "SendWaveHandler:success   " + payload.toString());
                        Circle.PBRespSendWave res =
                                (Circle.PBRespSendWave) ProtobufUtils.parseResponseToSubObj(
                                        payload.getExtentionData(),
                                        Circle.PBRespSendWave.class
                                );

                        if (res != null) {
                            // The returned wave is written to the local wave table, and both the
                            // wave and wave-user-info URIs are notified so observing screens
                            // refresh.
                            List<Circle.PBWave> waves = new ArrayList<Circle.PBWave>();
                            waves.add(res.getWave());
                            List<Uri> notifyUris = new ArrayList<Uri>();
                            notifyUris.add(CircleUris.URI_WAVE);
                            notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                            CircleWaveTable.insertOrUpdateWavesAndNotify(waves, notifyUris);


                            CustomToast.show(
                                    activity,
                                    R.drawable.toast_right,
                                    "分享人脉圈成功！");

                        }
                    }
                } else {
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {

            // The error is logged only when present, but the failure toast is shown in every case.
            if (error != null) {

                LogUtil.i("Orin CircleReleaseDynamicFragment", error.getMessage());
            }

            CustomToast.show(
                    activity,
                    R.drawable.toast_error,
                    "分享人脉圈失败");
        }


        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

}
