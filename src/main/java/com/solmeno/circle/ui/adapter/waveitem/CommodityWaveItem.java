/*
 * Binds one circle feed entry (a "wave") that carries a shared commodity, store or ranking link to
 * a recycled list row. getView reuses or inflates the row, caching widget lookups in a ViewsHolder
 * stored as the row's tag. It then fills like and comment counts, author info, a goods card parsed
 * from the wave text, and up to three comment previews. Click handlers on the goods card, share
 * area and action popup all read the parsed goods map captured when the row was bound. Comment
 * deletion runs through a confirmation dialog and an async HTTP call whose handler removes the
 * deleted ids from local tables and notifies content URIs.
 */
package com.solmeno.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.navisdk.R;
import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.db.CircleCommentTable;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.ui.activity.ActPersonalHomePage;
import com.solmeno.circle.ui.widget.ActionItem;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.solmeno.circle.ui.widget.TitlePopup;
import com.solmeno.circle.utils.ContentBodyUtils;
import com.solmeno.circle.utils.DateFormatUtils;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.circle.utils.UserInfoUtils;
import com.solmeno.circle.utils.Util;
import com.solmeno.frame.constant.CircleCookie;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.ui.CommonDialog;
import com.solmeno.frame.ui.pulllistview.ImgLoaderNormalDisplayListener;
import com.solmeno.frame.util.ListUtils;
import com.solmeno.frame.util.LogUtil;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CommonProblemActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingDetailsActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.StoreDetailsActivity;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import pb.circle.Circle;

import pb_global.Global;

/**
 * waveInfo, context, MAX_COMMENT_COUNT and helpers such as parseGoodsInfo, showShare, updateLikes,
 * onClickComment and onClickLike are not declared here and come from the superclass chain.
 */
public class CommodityWaveItem extends CommonWaveItem {
    private static final String TextView = null;

    /**
     * The sharing SDK is initialised with this item's context every time an item is built, so it
     * has been set up before any share action on the row runs.
     */
    public CommodityWaveItem(WaveInfo waveInfo,Context context) {
        super(waveInfo,context);
        //初始化
        ShareSDK.initSDK(context);
    }

    @Override
    public View getView(View convertView) {
        ViewsHolder viewHodler;
        // A recycled row already holds a ViewsHolder under the same tag key used at inflate time.
        // It is cleared first because initCommentList only ever switches comment rows and dividers
        // to VISIBLE and never hides them itself.
        if(convertView!=null){
            viewHodler = (ViewsHolder) convertView.getTag(R.id.bnav_rg_ui_container);
            //清空布局数据
            clearViewCache(viewHodler);
        }else{
            // Inflated without a parent, so the row's layout params come from whatever container
            // later adopts it.
            convertView = LayoutInflater.from(context).inflate(
                    com.evlavex.android.zhanpianyi.R.layout.circle_view_commodity_wave_item, null);
            viewHodler = new ViewsHolder();
            viewHodler.authorName = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.author_name);
            viewHodler.avatar = (ImageView) convertView.findViewById(R.id.nav_hud_ui);
            viewHodler.commentCount = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_count);
            viewHodler.createTime = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.wave_time);
            viewHodler.likeCount = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.like_count);
            viewHodler.commentList = (LinearLayout) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_listview);
            viewHodler.textContent = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.text_content);
            viewHodler.likeTagView = (ImageView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.like_tag);
            viewHodler.likeContainer = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.like_container);
            viewHodler.imagesDisplayer = (WaveImagesDisplayer) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.image_displayer);
            viewHodler.makeCommentContainer = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_container);
            viewHodler.firstCommentView = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_1);
            viewHodler.secondCommentView = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_2);
            viewHodler.thirdCommentView = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_3);
            viewHodler.commentMoreView = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_more);
            viewHodler.dividerViewFir = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_1);
            viewHodler.dividerViewSec = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_2);
            viewHodler.dividerViewThir = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_3);
            viewHodler.make_comment_or_like_img=(ImageView)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_or_like_img);
            viewHodler.make_comment_or_like_ll=(LinearLayout)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_or_like_ll);
            viewHodler.share_container=(LinearLayout)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.share_container);
            viewHodler.display_like_count=(TextView)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.display_like_count);
            viewHodler.wave_goods_image_content=(WaveImagesDisplayer)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.wave_goods_image_content);
            viewHodler.wave_goods_text_content=(TextView)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.wave_goods_text_content);
            viewHodler.wave_goods_content=(LinearLayout)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.wave_goods_content);
            //评论特殊格式文本（如根据搜索结果的添加）
            viewHodler.firstCommentView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHodler.secondCommentView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHodler.thirdCommentView.setMovementMethod(LinkMovementMethod.getInstance());

            // The popup is 165 by 40 dp converted to pixels. Its actions are added in a fixed
            // order, so index 0 is comment, 1 is like and 2 is share. onItemClick and the
            // getAction(0)/getAction(1) label updates depend on this order.
            viewHodler.titlePopup = new TitlePopup(context, Util.dip2px(context, 165), Util.dip2px(context, 40));
            // 给标题栏弹窗添加子类
            viewHodler.titlePopup.addAction(new ActionItem("评"));
            viewHodler.titlePopup.addAction(new ActionItem("赞"));
            viewHodler.titlePopup.addAction(new ActionItem("分享"));


            // The tag key here must match the key read back when the row is recycled, otherwise
            // the cast there would get null or a different object.
            convertView.setTag(R.id.bnav_rg_ui_container, viewHodler);
        }
        // With no DB wave nothing is bound, so a recycled row keeps its old text and images apart
        // from the comment rows hidden by clearViewCache.
        if(waveInfo.getDBWave()==null){
            return convertView;
        }
        // Basic info supplies the like and comment counts. When it is missing those views keep
        // whatever they showed before.
        if(waveInfo.getDBWave().getBasicInfo()!=null){
            //初始化评论和点赞数据
            initCommentLikeCount(viewHodler,waveInfo.getDBWave().getBasicInfo());
            updateLikes(viewHodler.display_like_count, viewHodler.likeTagView, viewHodler.likeCount, waveInfo.getPraiseInfos());
        }
        // Without the protobuf wave there is no creation time, sender or body, so the row stops
        // after the counts.
        if(waveInfo.getDBWave().getPBWave()==null){
            return convertView;
        }

        viewHodler.createTime.setText(DateFormatUtils.getCircleDate(waveInfo.getDBWave().getPBWave().getCreatedAt()));
        //初始化用户信息
        initUserInfo(viewHodler,waveInfo);
        //初始化文本和图片
        initContent(viewHodler, waveInfo.getDBWave().getPBWave());
        //初始化评论列表
        if(waveInfo.getDBWave().getBasicInfo()==null){
            return convertView;
        }
        // Basic info is checked again here because the total text comment count used to decide the
        // "more" indicator comes from it.
        initCommentList(viewHodler,waveInfo.getCommentInfos(), waveInfo.getDBWave().getBasicInfo().getTextCommentCount());
        return convertView;
    }

    /**
     * The wave body items are flattened into styled text. Non-empty text is treated as a goods
     * share: the title shows goodsName rather than the raw text, and the description, picture and
     * click routes all come from the parsed map.
     */
    private void initContent(final ViewsHolder viewHodler, final Circle.PBWave md){


        SpannableStringBuilder textContent= ContentBodyUtils.parseTextContent(md.getBody().getItemsList());

        final Map<String, Object> result;
        if(!TextUtils.isEmpty(textContent)){
            viewHodler.textContent.setVisibility(View.VISIBLE);
            // Both text views are blanked before filling, so a recycled row cannot keep an old
            // name or description when the new map lacks that key.
            viewHodler.textContent.setText("");
            viewHodler.wave_goods_text_content.setText("");
            result  = parseGoodsInfo(textContent.toString());
            // A null or empty goods map returns here. The click handlers are cleared and the wave
            // image grid is refreshed before returning.
            if(result==null||result.size()==0){
                viewHodler.wave_goods_content.setOnClickListener(null);
                viewHodler.share_container.setOnClickListener(null);
                viewHodler.make_comment_or_like_img.setOnClickListener(null);
                viewHodler.wave_goods_image_content.showImages(null, null);
                viewHodler.imagesDisplayer.showImages(waveInfo.getImageThumbnailUrls(), waveInfo.getImageUrls());
                return;
            }

            // 商品名称
            if(result.containsKey("goodsName")){
                viewHodler.textContent.setText(result.get("goodsName").toString());
            }
            // 商品描述
            if(result.containsKey("goodsDescribe")){
                viewHodler.wave_goods_text_content.setText(result.get("goodsDescribe").toString());
            }

            // At most one picture is shown. The same list serves as both thumbnails and full
            // images, and an empty list is passed when goodsPic is absent.
            ArrayList<String> list = new ArrayList<String>();
            if(result.containsKey("goodsPic")){
                list.add(result.get("goodsPic").toString());
            }
            viewHodler.wave_goods_image_content.showImages(list, list);
            // The listener captures this binding's result map. Because the map is final and per
            // call, rebinding the row installs a new listener rather than changing what an old one
            // sees.
            viewHodler.wave_goods_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whenever goodsNo is present, routing is by goodsType only. For example,
                    // "share_signedstore" with goodsNo "42" opens MerchantsActivity with storeId
                    // 42 as an int. goodsNo must be a decimal number on that branch, or new Long
                    // throws NumberFormatException. An unknown goodsType does nothing.
                    if (result.containsKey("goodsNo")) {
                            //分享店铺或者商品
                            if(result.containsKey("goodsType")){
                                if(result.get("goodsType").toString().equals("share_weishang_store")){//微商新app店铺
                                    Intent intent = new Intent(context, StoreDetailsActivity.class);
                                    intent.putExtra("storeNo", result.get("goodsNo").toString());
                                    context.startActivity(intent);

                                }else if(result.get("goodsType").toString().equals("share_weishang_goods")){//微商新app商品
                                    Intent intent = new Intent(context, ShoppingDetailsActivity.class);
                                    intent.putExtra("goodsNo", result.get("goodsNo").toString());
                                    context.startActivity(intent);
                                }else if(result.get("goodsType").toString().equals("share_signedstore")){//微商新app入驻商家
                                    Intent intent = new Intent(context, MerchantsActivity.class);
                                    intent.putExtra("storeId", new Long(result.get("goodsNo").toString()).intValue());
                                    context.startActivity(intent);
                                }
                            }
                    }else {
                        // Without goodsNo, only the two ranking types are handled. Both need
                        // goodsLink and open CommonProblemActivity with a fixed title and the link
                        // as "url".
                        if (result.containsKey("goodsLink") && result.containsKey("goodsType")) {
                            if(result.get("goodsType").toString().equals("share_credit_countryrank")){//积分排行榜分享
                                Intent intent = new Intent(context, CommonProblemActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "财富榜 ");
                                bundle.putString("url", result.get("goodsLink").toString());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }else if(result.get("goodsType").toString().equals("share_credit_dayrank")) {//日赚榜分享
                                Intent intent = new Intent(context, CommonProblemActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "日赚榜 ");
                                bundle.putString("url", result.get("goodsLink").toString());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });

            //分享
            viewHodler.share_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(result.containsKey("goodsLink")){
                        showShare(result.get("goodsLink").toString(), md, result);
                    }else {
                        Toast.makeText(context, "没有分享地址，无法分享！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The item listener is reattached on every tap of the image. The popup therefore
            // always calls back with this binding's result map and waveInfo.
            viewHodler.make_comment_or_like_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 显示窗口
                    viewHodler.titlePopup.setAnimationStyle(com.evlavex.android.zhanpianyi.R.style.cricleBottomAnimation);
                    viewHodler.titlePopup.show(v);
                    viewHodler.titlePopup
                            .setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

                                @Override
                                public void onItemClick(ActionItem item,
                                                        int position) {
                                    // Positions follow the order the actions were added in
                                    // getView. The share branch repeats the goodsLink check but
                                    // reports a missing link with CustomToast instead of Toast.
                                    if (2==position) {// 分享

                                        if(result.containsKey("goodsLink")){
                                            showShare(result.get("goodsLink").toString(), md, result);

                                        }else {
                                            CustomToast.show(context,
                                                    com.evlavex.android.zhanpianyi.R.drawable.toast_right,
                                                    "没有分享地址，无法分享！");
                                        }
                                    } else if (position == 0) {// 点击评论，弹出软键盘
                                        onClickComment(waveInfo);
                                    } else if (1==position) {// 点赞
                                        // The popup's own like action view (index 1) is passed
                                        // along with likeTagView, which lets onClickLike work with
                                        // the same views that initCommentLikeCount labelled.
                                        onClickLike(waveInfo, viewHodler.likeTagView,
                                                (TextView) viewHodler.titlePopup
                                                        .getActionView(position));
                                    }
                                }

                            });

                }
            });


        }else {
           // Empty text hides the title and skips the goods card setup, then falls through to show
           // the wave's own images.
           viewHodler.textContent.setVisibility(View.GONE);
        }
        // The wave's own image grid is refreshed on both the goods path and the empty-text path.
        // The empty-map path refreshes it before returning.
        viewHodler.imagesDisplayer.showImages(waveInfo.getImageThumbnailUrls(), waveInfo.getImageUrls());
    }

    /**
     * When user info or its name is missing, UserInfoUtils.getUserInfoById is called with the
     * sender id, and its result is not used here. This binding therefore shows the fallback avatar
     * and an empty name.
     */
    private void initUserInfo(final ViewsHolder viewHodler,final WaveInfo wave) {
        // 头像
        String avatar = "";
        String authorName = "";
        if(wave.getUserInfo() == null || TextUtils.isEmpty(wave.getUserInfo().getUserName())){
            //按发送者ID获取用户信息
            if(wave.getDBWave()!=null&&wave.getDBWave().getPBWave()!=null){
                UserInfoUtils.getUserInfoById(wave.getDBWave().getPBWave().getSenderPassportId());
            }
        }else {
            avatar = wave.getUserInfo().getAvatar();
            authorName = wave.getUserInfo().getUserName();
        }

            if(!TextUtils.isEmpty(avatar)){
                GImageLoader.getInstance()
                        .getImageLoader()
                        .displayImage(
                                avatar,
                                viewHodler.avatar,
                                GImageLoader.getInstance()
                                        .getAvatarOptions(),
                                new ImgLoaderNormalDisplayListener());
            }else{
                GImageLoader.getInstance()
                        .getImageLoader()
                        .displayImage(
                                "drawable://2130837790",
                                viewHodler.avatar,
                                GImageLoader.getInstance().getAvatarOptions(),
                                new ImgLoaderNormalDisplayListener());
            }
            // 发件人名
            if(authorName!=null){
                viewHodler.authorName.setText(authorName);
            }else {
                viewHodler.authorName.setText("");
            }

        // Avatar and name taps both open ActPersonalHomePage with the sender id as "author_id".
        // The id is read at click time, and getView returns before this point whenever the DB wave
        // or protobuf wave is null.
        viewHodler.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent =new Intent(context,
                        ActPersonalHomePage.class);
                intent.putExtra("author_id",wave.getDBWave().getPBWave().getSenderPassportId());
                context.startActivity(intent);

            }
        });

        viewHodler.authorName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent =new Intent(context,
                        ActPersonalHomePage.class);
                intent.putExtra("author_id", wave.getDBWave().getPBWave().getSenderPassportId());
                context.startActivity(intent);

            }
        });

    }

    /**
     * Labels the like and comment indicators from the wave abstract. The like state comes from
     * waveInfo.isLiked for the current cookie user id.
     */
    private void initCommentLikeCount(ViewsHolder viewHodler,Circle.PBRespFetchWaveIDs.PBAbstract md) {

        // 帖子内容下面的点赞/回复个数
        if(md.getLikeCommentCount() <= 0){
            viewHodler.likeCount.setText("赞");
            viewHodler.titlePopup.getAction(1).setItemTv("赞");
        }
        // The Boolean liked state is stored on likeTagView so later handlers can read it from the
        // view. It is computed by the same isLiked call that picks the icon below.
        viewHodler.likeTagView.setTag(waveInfo.isLiked(CircleCookie
                .getInstance().getUserId()));


        // The liked branch always sets the text and the popup's like label, overriding the
        // zero-count "赞" set just above.
        if (waveInfo.isLiked(CircleCookie.getInstance()
                .getUserId())) {

            // 添加已赞

            viewHodler.likeTagView
                    .setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_liked_count_tag);
            viewHodler.likeCount.setText("已赞");
            viewHodler.titlePopup.getAction(1).setItemTv("已赞");
        } else {

            // 添加赞
            viewHodler.likeTagView
                    .setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_like_hollow_tag);
            viewHodler.likeCount.setText("赞");
            viewHodler.titlePopup.getAction(1).setItemTv("赞");

        }

        // A positive count is shown as a number, e.g. 4 shows "4". Zero or less shows "评" and also
        // relabels popup action 0. A positive count leaves the popup label as it was.
        if(md.getTextCommentCount() > 0){
            viewHodler.commentCount.setText(String.valueOf(md.getTextCommentCount()));
        }else {
            viewHodler.commentCount.setText("评");
            viewHodler.titlePopup.getAction(0).setItemTv("评");
        }

    }

    /**
     * Up to three previews are shown, and only when the list is non-null and the total text
     * comment count is positive. Rows not switched on here stay hidden from clearViewCache on
     * recycled rows.
     */
    private void initCommentList(final ViewsHolder viewHodler,List<CommentInfo> commentInfos,int textCommentCount){
        // 帖子内容下面的评论列表
        if(commentInfos==null){
            viewHodler.commentList.setVisibility(View.GONE);
        }else if(textCommentCount<=0){
            viewHodler.commentList.setVisibility(View.GONE);
        }else {
            viewHodler.commentList.setVisibility(View.VISIBLE);

            // One comment fills only the first row, and two comments fill two rows with a single
            // divider between them.
            if(commentInfos.size()==1){
                viewHodler.firstCommentView.setVisibility(View.VISIBLE);
                viewHodler.firstCommentView.setText(commentInfos.get(0)
                                .getCommentStringBuilder(context), android.widget.TextView.BufferType.SPANNABLE
                );
            }else if(commentInfos.size()==2){
                viewHodler.firstCommentView.setVisibility(View.VISIBLE);
                viewHodler.secondCommentView.setVisibility(View.VISIBLE);
                viewHodler.dividerViewFir.setVisibility(View.VISIBLE);
                viewHodler.firstCommentView.setText(commentInfos.get(0)
                                .getCommentStringBuilder(context), android.widget.TextView.BufferType.SPANNABLE
                );
                viewHodler.secondCommentView.setText(commentInfos.get(1)
                                .getCommentStringBuilder(context), android.widget.TextView.BufferType.SPANNABLE
                );
            }else if(commentInfos.size()>=MAX_COMMENT_COUNT){
                viewHodler.firstCommentView.setVisibility(View.VISIBLE);
                viewHodler.secondCommentView.setVisibility(View.VISIBLE);
                viewHodler.thirdCommentView.setVisibility(View.VISIBLE);
                viewHodler.dividerViewFir.setVisibility(View.VISIBLE);
                viewHodler.dividerViewSec.setVisibility(View.VISIBLE);

                // The "more" view and its divider appear only when the server total exceeds
                // MAX_COMMENT_COUNT, meaning there are comments beyond the previews.
                if(textCommentCount>MAX_COMMENT_COUNT){
                    viewHodler.dividerViewThir.setVisibility(View.VISIBLE);
                    viewHodler.commentMoreView.setVisibility(View.VISIBLE);
                }
                viewHodler.firstCommentView.setText(commentInfos.get(0)
                                .getCommentStringBuilder(context), android.widget.TextView.BufferType.SPANNABLE
                );
                viewHodler.secondCommentView.setText(commentInfos.get(1)
                                .getCommentStringBuilder(context), android.widget.TextView.BufferType.SPANNABLE
                );
                viewHodler.thirdCommentView.setText(commentInfos.get(2)
                                .getCommentStringBuilder(context), android.widget.TextView.BufferType.SPANNABLE
                );

            }

        }

    }

    /**
     * Deletion is offered only for comments whose sender passport id equals the logged-in user id.
     * For any other comment the click does nothing.
     */
    private void CommentDelete(View view,
                                      final CommentInfo commentInfo) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentInfo.getPbComment().getFromPassportId() == CircleCookie.getInstance().getUserId()) {
                    //如果是当前用户登录的评论，弹出对话框以方便用户点击删除
                        /*
                         * 弹出是否删除的对话框
						 */
                    CommonDialog commondialog = new CommonDialog(context, new CommonDialog.ShowInfoDialogListener() {
                        @Override
                        public void refresh() {
                            // The dialog's refresh callback sends a single-id list and a null wave
                            // list. The request therefore targets this one comment, and the
                            // response is handled by DeleteCommnetResponseHandler.
                            List<Long> commentIds = new ArrayList<Long>();
                            commentIds.add(commentInfo.getPbComment().getId());
                            CircleHttpClinet.deleteWaveAndComments(null,
                                    commentIds, new DeleteCommnetResponseHandler());
                        }
                    }, "是否删除该条评论", null, "取消", "删除", false);
                    commondialog.showdialog();
                }
            }
        });

    }

    /**
     * Resets only the comment rows, dividers and "more" view. Text, images and counts are
     * overwritten by the later init steps instead.
     */
    private void clearViewCache(final ViewsHolder viewHodler){
        viewHodler.firstCommentView.setVisibility(View.GONE);
        viewHodler.secondCommentView.setVisibility(View.GONE);
        viewHodler.commentMoreView.setVisibility(View.GONE);
        viewHodler.thirdCommentView.setVisibility(View.GONE);
        viewHodler.dividerViewFir.setVisibility(View.GONE);
        viewHodler.dividerViewSec.setVisibility(View.GONE);
        viewHodler.dividerViewThir.setVisibility(View.GONE);
    }
    /**
     * Inner class, so it reads the enclosing item's waveInfo when the response arrives, not when
     * the request was sent.
     */
    private class DeleteCommnetResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Each parsing stage can yield null or empty, and any such stage silently ends
            // handling with no local change.
            if (responseBody != null) {
                Global.Payload payload = ProtobufUtils
                        .parseResponseToPayload(responseBody);
                if (payload != null) {
                    LogUtil.v("TW",
                            "UnlikeWaveResponseHandler-onSuccess:"
                                    + payload.toString()
                    );

                    if (payload.getExtentionData() != null) {
                        Circle.PBRespDeleteWavesAndComments res = ProtobufUtils.parseResponseToSubObj(
                                payload.getExtentionData(), Circle.PBRespDeleteWavesAndComments.class);
                        if (res != null && !ListUtils.isEmpty(res.getDeletedCommentIdsList())) {
                            //删除的评论id
                            List<Long> commentIds = res.getDeletedCommentIdsList();
                            List<Uri> notifyUris = new ArrayList<Uri>();
                            notifyUris.add(CircleUris.URI_COMMENT);
                            notifyUris.add(CircleUris.URI_COMMENT_USERINFO);
                            notifyUris.add(CircleUris.URI_WAVE);
                            notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                            // The remaining preview ids are the wave's current comment ids minus
                            // the deleted ones. For example, previews 7, 8 and 9 with 8 deleted
                            // leave 7 and 9 for the wave row.
                            List<Long> topCommentIds = new ArrayList<Long>();
                            for (CommentInfo commentInfo : waveInfo.getCommentInfos()) {
                                if (commentInfo.getPbComment() != null)
                                    topCommentIds.add(commentInfo.getPbComment().getId());
                            }
                            //踢出已删除的值
                            topCommentIds.removeAll(commentIds);
                            //删除数据库中对应数据
                            CircleWaveTable.deleteWaveComments(
                                    commentIds,
                                    waveInfo.getDBWave().getBasicInfo().getWaveId(),
                                    topCommentIds, notifyUris);
                            CircleCommentTable.deleteWaveCommentsAndNotify(commentIds, notifyUris);


                        }
                    }
                }
            }
        }

        /**
         * A failure is only logged, and the message is logged only when an error object is
         * present. The user gets no feedback and local data is unchanged.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (error != null) {
                LogUtil.i("Robin CircleTimeLineFragment", error.getMessage());
            }

        }

        ;
    }
    /**
     * One holder per inflated row, filled once at inflation and reused across rebinds through the
     * view tag.
     */
    private class ViewsHolder {

        ImageView avatar;
        TextView authorName;
        TextView createTime;
        TextView commentCount;
        TextView likeCount;
        ImageView likeTagView;
        TextView textContent;
        WaveImagesDisplayer imagesDisplayer;
        LinearLayout commentList;
        TextView firstCommentView;
        TextView secondCommentView;
        View commentMoreView;
        TextView display_like_count;
        View dividerViewFir;
        View dividerViewSec;
        TextView thirdCommentView;
        View dividerViewThir;
        View likeContainer;
        View makeCommentContainer;
        ImageView make_comment_or_like_img;
        /**
         * Created once per row in getView. Its action labels are rewritten on each bind by
         * initCommentLikeCount.
         */
        TitlePopup titlePopup;
        LinearLayout make_comment_or_like_ll;

        LinearLayout share_container;
        /**
         * The goods card's picture grid, separate from imagesDisplayer, which shows the wave's own
         * images.
         */
        WaveImagesDisplayer wave_goods_image_content;
        TextView wave_goods_text_content;
        LinearLayout wave_goods_content;

    }
}
