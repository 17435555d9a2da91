/*
 * Adds the like, comment, share and blessing actions that every wave item in the feed has on top
 * of WaveItem, using its `context` field. A like or unlike tap updates the icon at once and sends
 * a request whose response handler writes the result into CircleCommentTable and CircleWaveTable
 * and notifies the listed content URIs so observers reload. Sharing builds a share panel from the
 * goods map made by parseGoodsInfo; when the wave is someone else's, it adds a button that reposts
 * the goods as a new wave. The blessing action posts to a REST endpoint behind a loading dialog
 * kept in a field.
 */
package com.solmeno.circle.ui.adapter.waveitem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.cn.sharesdk.onekeyshare.OnekeyShare;
import com.google.gson.Gson;
import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.db.CircleCommentTable;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.ui.widget.CircleUserNameClickableSpan;
import com.solmeno.circle.ui.widget.LikeAnimationEffect;
import com.solmeno.circle.ui.widget.VerticalImageSpan;
import com.solmeno.circle.ui.widget.WaveCommentInputDialog;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.circle.utils.UserInfoUtils;
import com.solmeno.frame.constant.CircleCookie;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.util.DialogManager;
import com.solmeno.frame.util.ListUtils;
import com.solmeno.frame.util.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import pb.circle.Circle;

import pb_global.Global;

/**
 * 公共的Wave 包含赞、评论、分享等功能
 */
public abstract class CommonWaveItem extends WaveItem {

    private static final String TAG = CommonWaveItem.class.getSimpleName();

    public static int MAX_COMMENT_COUNT = 3;

    // 分享
    private String shareString;

    public CommonWaveItem(WaveInfo waveInfo, Context context) {
        super(waveInfo, context);

    }

    /**
     * 评论的点击事件
     *
     * @param waveInfo
     */
    protected void onClickComment(final WaveInfo waveInfo) {
        showCommentInputDialog(waveInfo);
    }

    /**
     * Opens the comment input dialog for this wave's id; when the wave, its DB record or its basic
     * info is missing, nothing is shown and the tap does nothing.
     */
    protected void showCommentInputDialog(WaveInfo waveInfo) {
        if (waveInfo != null && waveInfo.getDBWave() != null && waveInfo.getDBWave().getBasicInfo() != null) {
            long waveId = waveInfo.getDBWave().getBasicInfo().getWaveId();
            WaveCommentInputDialog makeCommentDialog = new WaveCommentInputDialog(context, waveId, null);
            makeCommentDialog.show();
        }
    }

    /**
     * 赞的点击事件
     *
     * @param likeTagView
     * @param like
     */
    protected void onClickLike(final WaveInfo waveInfo, final ImageView likeTagView, TextView like) {
        // The view's tag must already hold a Boolean like state, or unboxing fails. The icon and
        // tag flip before any request, so the button responds even on a slow network.
        final boolean isLiked = (Boolean) likeTagView.getTag();
        // 改变赞
        if (!isLiked)
            likeTagView.setImageResource(R.drawable.ic_liked_count_tag);
        else
            likeTagView.setImageResource(R.drawable.ic_like_hollow_tag);

        likeTagView.setTag(!isLiked);

        // 对按钮进行动画处理
        new LikeAnimationEffect(1.0f, 1.2f, likeTagView).startAnim();

        // 发送请求
        if (!waveInfo.isLiked(CircleCookie.getInstance().getUserId())) {
            // The request depends on waveInfo.isLiked for the logged-in user, not on the view tag.
            // A like is stored on the server as a comment, so the comment-posting handler also
            // handles the like response.
            CircleHttpClinet.likeWave(waveInfo.getDBWave().getPBWave().getId(), new PostCommentResponseHandler());
        } else {
            // Unliking deletes the user's own like record by its id. If no positive like id is
            // known, no request is sent, although the icon has already flipped.
            if (waveInfo.getDBWave() != null && waveInfo.getDBWave().getBasicInfo() != null && waveInfo.getDBWave().getBasicInfo().getYouLikeCommentId() > 0) {
                long likeId = waveInfo.getDBWave().getBasicInfo().getYouLikeCommentId();
                List<Long> likeIds = new ArrayList<Long>();
                likeIds.add(likeId);
                // The wave id is captured in the handler because the response arrives later, when
                // it marks the wave as unliked in the local table.
                CircleHttpClinet.deleteWaveAndComments(null, likeIds, new UnlikeWaveResponseHandler(waveInfo.getDBWave().getBasicInfo().getWaveId()));
            }
        }
    }

    /**
     * 解析商品的String
     */
    protected Map<String, Object> parseGoodsInfo(String jsonString) {

        Map<String, Object> map = null;
        try {
            // Only the six known goods keys are copied, and their values keep their JSON types, so
            // a number stays an Integer or Long. For example,
            // {"goodsNo":5,"goodsName":"cup","extra":1} gives {goodsNo=5, goodsName=cup}. Absent
            // keys are simply missing from the map rather than mapped to null.
            map = new HashMap<String, Object>();

            JSONObject jsonObj = new JSONObject(jsonString);

            if (jsonObj.has("goodsNo")) {
                map.put("goodsNo", jsonObj.get("goodsNo"));
            }
            if (jsonObj.has("goodsName")) {
                map.put("goodsName", jsonObj.get("goodsName"));
            }
            if (jsonObj.has("goodsDescribe")) {
                map.put("goodsDescribe", jsonObj.get("goodsDescribe"));
            }
            if (jsonObj.has("goodsPic")) {
                map.put("goodsPic", jsonObj.get("goodsPic"));
            }
            if (jsonObj.has("goodsLink")) {
                map.put("goodsLink", jsonObj.get("goodsLink"));
            }
            if (jsonObj.has("goodsType")) {
                map.put("goodsType", jsonObj.get("goodsType"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON, including an empty string, returns null instead of a partial map, so
            // callers must check for null before using the result.
            map = null;
        }

        return map;
    }

    /**
     * Toggles the comment/like action panel with a horizontal scale. The X scale runs between 0
     * and 1, the Y scale stays at 1, and the pivot sits at the view's right edge, so the panel
     * grows or shrinks toward that edge over 500 ms.
     */
    protected void onClickCircleAction(final LinearLayout actionTagView) {
        // 新建缩放动画
        ScaleAnimation commentOrLikeAnimationVisible = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF,
                1f, Animation.RELATIVE_TO_SELF, 1f);
        commentOrLikeAnimationVisible.setDuration(500);

        ScaleAnimation commentOrLikeAnimationGone = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF,
                1f, Animation.RELATIVE_TO_SELF, 1f);
        commentOrLikeAnimationGone.setDuration(500);

        // When showing, the view is made VISIBLE first, because a GONE view does not draw its
        // animation.
        if (actionTagView.getVisibility() == View.GONE) {
            actionTagView.setVisibility(View.VISIBLE);
            actionTagView.startAnimation(commentOrLikeAnimationVisible);

        } else {
            // When hiding, the view stays visible while the animation plays and becomes GONE only
            // in onAnimationEnd. Setting GONE at once would cut the shrink short. The listener is
            // attached before the end callback can fire.
            actionTagView.startAnimation(commentOrLikeAnimationGone);
            commentOrLikeAnimationGone.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    actionTagView.setVisibility(View.GONE);
                }
            });
        }


    }

    /**
     * 更新点赞
     */
    protected void updateLikes(TextView likeInfo, ImageView likeTagView, TextView currentLike, List<CommentInfo> likeInfos) {

        // Builds the liker line as an image span followed by names joined with "、", for example
        // "[icon]Ann、Bob". Each name is a clickable span that opens that user. An empty or null
        // list clears the line.
        if (!ListUtils.isEmpty(likeInfos)) {

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            // 赞的小图标
            VerticalImageSpan likeTag = new VerticalImageSpan(context, R.drawable.ic_liked_count_tag_xe);
            // A single space character carries the like icon span, which is why the name parsing
            // below skips the first character.
            SpannableString spanStr = new SpannableString(" ");
            spanStr.setSpan(likeTag, 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(spanStr);

            // 如果赞的人就是当前登录人，赞-图标要变
            int i = 0;
            for (CommentInfo like : likeInfos) {
                if (like.getPbComment() != null) {
                    // If any like comes from the logged-in user, the text and icon switch to the
                    // liked state. Nothing here switches them back when no such like is found.
                    if (like.getPbComment().getFromPassportId() == CircleCookie.getInstance().getUserId()) {
                        currentLike.setText("已赞");
                        likeTagView.setImageResource(R.drawable.ic_liked_count_tag);
                    }

                    // 处理用户名的点击事件
                    if (like.getUserInfo() != null && !TextUtils.isEmpty(like.getUserInfo().getUserName())) {
                        String authroName = like.getUserInfo().getUserName();
                        SpannableString ss = new SpannableString(authroName);

                        ss.setSpan(new CircleUserNameClickableSpan(like.getPbComment().getFromPassportId(), context), 0, authroName.length(),
                                0);

                        // `i` counts every like, including likes with no comment or no user name,
                        // so the first-name branch applies only to the first element of the list.
                        if (i == 0) {
                            ssb.append(ss);
                        } else {
                            // Duplicate names are dropped by re-reading the built text. With "
                            // Ann、Bob" built, substring(1) gives "Ann、Bob" and the split gives
                            // [Ann, Bob], so a second "Ann" is skipped. This compares by name, not
                            // by user id.
                            String[] sa = ssb.toString().substring(1).split("、");
                            List<String> sl = Arrays.asList(sa);

                            if (!sl.contains(ss.toString())) {
                                ssb.append("、");
                                ssb.append(ss);
                            }
                        }
                    } else {
                        // 获取用户信息
                        UserInfoUtils.getUserInfoById(like.getPbComment().getFromPassportId());
                    }

                }
                i++;
            }

            // The SPANNABLE buffer and LinkMovementMethod are both needed for the name spans to
            // receive clicks.
            likeInfo.setText(ssb, TextView.BufferType.SPANNABLE);
            likeInfo.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            // 置空赞的信息
            likeInfo.setText("");
        }
    }

    protected void getUserInfoBySocket(long uid) {
    }

    private Dialog loadingDialog;
    /**
     * Sends a blessing for personId. The context must be an Activity, because it is cast for the
     * network check and for the toasts. The loading dialog is held in a field so the response
     * callbacks can dismiss it.
     */
    protected void putCandle(final Context context, long personId) {

        MyLog.v(TAG, "getCheckingHomework()");

        // With no network, only a warning toast is shown and no request is made.
        if (!XutilsHttpClient.isNetWorkAvaiable((Activity)context)) {
            CustomToast.show((Activity) context, R.drawable.toast_worning, context.getResources().getString(R.string.please_check_network));
        } else {

            // A new loading dialog is created only if none is showing, so a repeated tap does not
            // stack dialogs. Both callbacks then dismiss the one in the field.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = DialogManager.getLoadingDialog(context, "祝福发送中...");
                loadingDialog.show();
            }

            // 得到请求路径
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            // The request sends a token header and no body. The target person is carried only in
            // the path.
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(context));

            String url = "http://203.0.113.10:80/mobile/api/v1/pyq/candle/%s";
            // %s takes the long personId, so for example 42 ends the path with "/candle/42".
            url = String.format(url, personId);
            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(context).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    MyLog.v(TAG, responseInfo.result);
                    if (context != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {

                            String error;

                            // The status field may arrive as a String or, when the JSON parser
                            // maps numbers to Double, as 1.0. The Double is cast to int so it
                            // compares as "1" rather than "1.0".
                            if (resultMap.get("status") instanceof String) {
                                error = (String) resultMap.get("status");
                            } else
                                error = String.valueOf((int) ((double) ((Double) resultMap.get("status"))));

                            MyLog.v(TAG, "error = " + error);
                            // Status "1" means success. Any other status shows the server's
                            // message in a warning toast.
                            if (error.equals("1")) {
                                Toast.makeText(context, context.getResources().getString(R.string.circle_candle), Toast.LENGTH_SHORT).show();
                            } else {
                                // 显示toast出错信息
                                String errorInfo = (String) resultMap.get("message");
                                CustomToast.show((Activity) context, R.drawable.toast_worning, errorInfo);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (context == null) ;
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network or HTTP failure dismisses the dialog and shows the library's message
                    // text.
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (context != null) {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        CustomToast.show((Activity) context, R.drawable.toast_worning, msg);
                    }
                }
            });
        }
    }

    /**
     * Shows the share panel with shareUrl as the link. `result` must be non-null, normally the map
     * from parseGoodsInfo. The image URL and site fields are fixed.
     */
    protected void showShare(final String shareUrl, final Circle.PBWave pbwave, final Map<String, Object> result) {

        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitleUrl(shareUrl);

        // A goods description becomes both the title and the text, with the URL appended to the
        // text. Otherwise fixed default wording is used.
        if (result.containsKey("goodsDescribe")) {
            oks.setTitle(result.get("goodsDescribe").toString());
            // text是分享文本，所有平台都需要这个字段
            oks.setText(result.get("goodsDescribe").toString() + " " + shareUrl);
        } else {
            // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
            oks.setTitle("乐分享");
            // text是分享文本，所有平台都需要这个字段
            oks.setText("快来一起乐分享吧！");
        }
        // imageUrl：网络图片
        String imgUrl = "http://203.0.113.10:80/wealth_list.png";
        oks.setImageUrl(imgUrl);
        // 分享链接
        oks.setUrl(shareUrl);
        // comment：我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("一起乐分享");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("乐分享");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(shareUrl);

        // 分享回调
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {

            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

            }

            @Override
            public void onCancel(Platform arg0, int arg1) {

            }
        });

        // The extra repost button is added only when the wave was sent by someone other than the
        // logged-in user, so users cannot repost their own waves. The same icon is used for the
        // enabled and disabled states.
        if (pbwave.getSenderPassportId() != CircleCookie.getInstance().getUserId()) {
            // 自定义分享到人脉圈的按钮
            Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
            Bitmap disableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
            String label = context.getResources().getString(R.string.wealth_center_perfectlight);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On click, the same six goods keys are copied from `result`, and keys that
                    // are absent stay absent. The map is sent as JSON to create a new wave, and
                    // SendWaveHandler stores that wave.
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    if (result.containsKey("goodsDescribe")) {
                        paramMap.put("goodsDescribe", result.get("goodsDescribe"));
                    }
                    if (result.containsKey("goodsLink")) {
                        paramMap.put("goodsLink", result.get("goodsLink"));
                    }
                    if (result.containsKey("goodsType")) {
                        paramMap.put("goodsType", result.get("goodsType"));
                    }
                    if (result.containsKey("goodsNo")) {
                        paramMap.put("goodsNo", result.get("goodsNo"));
                    }
                    if (result.containsKey("goodsName")) {
                        paramMap.put("goodsName", result.get("goodsName"));
                    }
                    if (result.containsKey("goodsPic")) {
                        paramMap.put("goodsPic", result.get("goodsPic"));
                    }

                    CircleHttpClinet.sendWaveCommodity(new Gson().toJson(paramMap).toString(), null, new SendWaveHandler());
                }
            };
            oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
        }

        // Everything above must be configured before show, which opens the panel.
        oks.show(context);
    }

    /**
     * Handles responses to like requests, which return the created comment. A null body is
     * ignored. A payload that cannot be parsed, or one without extension data, shows a
     * submit-error toast. A sub-object that cannot be parsed is ignored without a message.
     */
    protected class PostCommentResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {

                Global.Payload respPayload = ProtobufUtils.parseResponseToPayload(responseBody);
                if (respPayload != null) {
                    LogUtil.v("TW", "PostComment-onSuccess:" + respPayload.toString());
                    if (respPayload.getExtentionData() != null) {
                        // The extension data is decoded as a send-comment response to get the
                        // created comment.
                        Circle.PBRespSendWaveComment res = ProtobufUtils.parseResponseToSubObj(
                                respPayload.getExtentionData(), Circle.PBRespSendWaveComment.class);
                        if (res != null && res.getComment() != null) {
                            List<Circle.PBWaveComment> pbComments = new ArrayList<Circle.PBWaveComment>();
                            pbComments.add(res.getComment());

                            List<Uri> notifyUris = new ArrayList<Uri>();
                            notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                            notifyUris.add(CircleUris.URI_WAVE);

                            // The comment is written first, then the wave's basic info is updated
                            // for the new comment. Both notify the wave and wave-user-info URIs so
                            // lists bound to them refresh.
                            CircleCommentTable.updateCommentsAndNotify(pbComments, notifyUris);
                            CircleWaveTable.updateBasicInfoForPostComment(res.getComment(), notifyUris);

                        }
                    } else {
                        Toast.makeText(context, "提交错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "提交错误", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(context, "提交错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 取消赞 处理类
     */
    protected class UnlikeWaveResponseHandler extends AsyncHttpResponseHandler {
        /**
         * The wave id given at construction, used when the deleted ids come back.
         */
        private long waveId;

        public UnlikeWaveResponseHandler(long waveId) {
            this.waveId = waveId;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            Global.Payload respPayload = ProtobufUtils
                    .parseResponseToPayload(responseBody);
            if (respPayload != null) {
                LogUtil.v("TW", "UnlikeWaveResponseHandler-onSuccess:"+ respPayload.toString());

                if (respPayload.getExtentionData() != null) {
                    Circle.PBRespDeleteWavesAndComments res = ProtobufUtils
                            .parseResponseToSubObj(
                                    respPayload.getExtentionData(),
                                    Circle.PBRespDeleteWavesAndComments.class);
                    // Local state changes only if the server reports at least one deleted comment
                    // id. An empty list leaves the tables unchanged and shows no message.
                    if (res != null
                            && !ListUtils.isEmpty(res
                            .getDeletedCommentIdsList())) {
                        List<Long> commentIds = res.getDeletedCommentIdsList();

                        List<Uri> notifyUris = new ArrayList<Uri>();
                        notifyUris.add(CircleUris.URI_COMMENT);
                        notifyUris.add(CircleUris.URI_COMMENT_USERINFO);
                        notifyUris.add(CircleUris.URI_WAVE);
                        notifyUris.add(CircleUris.URI_WAVE_USERINFO);

                        // The deleted like comments are removed, then the wave is marked unliked.
                        // The four URIs cover the comment and wave views and their user-info
                        // joins, so every screen showing them reloads.
                        CircleCommentTable
                                .deleteWaveCommentsAndNotify(commentIds,
                                        notifyUris);
                        CircleWaveTable.unlikeAndNotify(waveId, notifyUris);
                    }
                } else {
                    Toast.makeText(context, "提交错误", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "提交错误", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            if (error != null)
                LogUtil.i("Tomas CircleTimeLineFragment", error.getMessage());
            Toast.makeText(context, "提交错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the response to a repost from the share panel. The returned wave is inserted or
     * updated locally, and a success toast is shown.
     */
    public class SendWaveHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            if (responseBody != null) {
                Global.Payload respPayload = ProtobufUtils
                        .parseResponseToPayload(responseBody);
                if (respPayload != null)
                    if (respPayload.getExtentionData() != null) {
                        LogUtil.v("TW","SendWaveHandler:success   " + respPayload.toString());
                        // A null body, an unparsable payload or missing extension data produces
                        // neither a toast nor a local change.
                        Circle.PBRespSendWave res = ProtobufUtils.parseResponseToSubObj(
                                respPayload.getExtentionData(), Circle.PBRespSendWave.class);
                        if (res != null) {
                            List<Circle.PBWave> waves = new ArrayList<Circle.PBWave>();
                            // The single returned wave is wrapped in a list because the table
                            // method takes a batch.
                            waves.add(res.getWave());

                            List<Uri> notifyUris = new ArrayList<Uri>();
                            notifyUris.add(CircleUris.URI_WAVE);
                            notifyUris.add(CircleUris.URI_WAVE_USERINFO);

                            CircleWaveTable.insertOrUpdateWavesAndNotify(waves,
                                    notifyUris);

                            Toast.makeText(context, "分享人脉圈成功！", Toast.LENGTH_SHORT).show();
                        }

                    }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            if (error != null)
                LogUtil.i("Tomas CircleReleaseDynamicFragment",
                        error.getMessage());
            // Any HTTP or network failure shows the repost-failed toast. The error message, when
            // present, is only logged.
            Toast.makeText(context, "分享人脉圈失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
