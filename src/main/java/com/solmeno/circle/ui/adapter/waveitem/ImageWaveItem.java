/*
 * Builds and fills one list row for a wave that carries text and images, reusing a recycled row
 * when one is passed in. getView either takes the ViewsHolder stored in the row's tag and resets
 * its comment views with clearViewCache, or inflates the layout, looks up each child once and
 * attaches a three-entry popup. It then fills the time, author, text, images, like state and up to
 * three comment previews from the waveInfo held by the parent class. Tapping the comment-or-like
 * button opens the popup, which sends position 0 to onClickComment and position 1 to onClickLike.
 * Deleting a comment calls the server, and on a parsed success reply removes the deleted ids from
 * the wave and comment tables and notifies four content URIs.
 */
package com.solmeno.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pb.circle.Circle;

import pb_global.Global;

/**
 * <pre>
 * <p/>
 *                             text_content
 * +------------------------------------------------------------------------+
 * |  + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +  |
 * |  +             Write a little bit content                          +  |
 * |  +              /  /  /  /  /  /  /  /  /  /  /  /  / /            +  |
 * |  + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +  |
 * |                                                                        |
 * |+----------+ +----------+ +----------+                                   |
 * +|          | |          | |          | +----------+ +----------+         |
 * +|          | |          | |          | |          | +----------+         |
 * +|          | |          | |          | |          | |          |         |
 * +------------------------------------------------------------------------+
 * <p/>
 * <br/>
 * <br/>
 * <br/>
 * <br/>
 * <br/>
 * <p/>
 * <p/>
 * </pre>
 */

public class ImageWaveItem extends CommonWaveItem {

    /**
     * Hands the wave and context to the parent, which owns the waveInfo and context fields that
     * every method below reads.
     */
    public ImageWaveItem(WaveInfo info, Context context) {
        super(info, context);
    }

    /**
     * A non-null convertView must be a row this method returned earlier, because its tag under the
     * container id is cast straight to ViewsHolder.
     */
    @Override
    public View getView(View convertView) {
        final ViewsHolder viewsHolder;
        if (convertView != null) {
            viewsHolder = (ViewsHolder) convertView.getTag(R.id.bnav_rg_ui_container);
            // initCommentList only switches comment views on, never off, so a reused row is reset
            // first; otherwise a row that showed three comments would keep stale ones for a wave
            // with fewer.
            clearViewCache(viewsHolder);

        } else {
            convertView = LayoutInflater.from(context).inflate(com.evlavex.android.zhanpianyi.R.layout.circle_view_image_wave_item, null);

            viewsHolder = new ViewsHolder();
            viewsHolder.authorName = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.author_name);
            viewsHolder.avatar = (ImageView) convertView.findViewById(R.id.nav_hud_ui);
            viewsHolder.commentCount = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_count);
            viewsHolder.createTime = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.wave_time);
            viewsHolder.likeCount = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.like_count);
            viewsHolder.commentList = (LinearLayout) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_listview);
            viewsHolder.textContent = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.text_content);
            viewsHolder.likeTagView = (ImageView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.like_tag);
            viewsHolder.likeContainer = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.like_container);
            viewsHolder.imagesDisplayer = (WaveImagesDisplayer) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.image_displayer);
            viewsHolder.makeCommentContainer = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_container);
            viewsHolder.firstCommentView = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_1);
            viewsHolder.secondCommentView = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_2);
            viewsHolder.thirdCommentView = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_3);

            viewsHolder.commentMoreView = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_more);

            viewsHolder.dividerViewFir = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_1);
            viewsHolder.dividerViewSec = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_2);
            viewsHolder.dividerViewThir = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_3);

            viewsHolder.make_comment_or_like_img = (ImageView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_or_like_img);
            viewsHolder.make_comment_or_like_ll = (LinearLayout) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_or_like_ll);
            viewsHolder.display_like_count = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.display_like_count);

            //启动链接;
            viewsHolder.firstCommentView.setMovementMethod(LinkMovementMethod.getInstance());
            viewsHolder.secondCommentView.setMovementMethod(LinkMovementMethod.getInstance());
            viewsHolder.thirdCommentView.setMovementMethod(LinkMovementMethod.getInstance());

            // The popup is sized as 165 by 40 dp converted to pixels. Entry order matters: index 0
            // is comment, 1 is like and 2 is share, and initCommentLikeCount and the item click
            // handler address the entries by these indices.
            viewsHolder.titlePopup = new TitlePopup(context, Util.dip2px(context, 165.0F), Util.dip2px(context, 40.0F));
            //给标题栏弹窗添加子类
            viewsHolder.titlePopup.addAction(new ActionItem("评"));
            viewsHolder.titlePopup.addAction(new ActionItem("赞"));
            viewsHolder.titlePopup.addAction(new ActionItem("分享"));
            // The holder is stored under an id key, so it is read back with the same key in the
            // recycle branch.
            convertView.setTag(R.id.bnav_rg_ui_container, viewsHolder);
        }

        // Each block needs its own source: basic info gives the counts and like state, the PB wave
        // gives time, author and content, and the comment list needs both. If the DB wave is
        // missing, a reused row keeps its earlier text and images and only the comment views are
        // cleared.
        if (waveInfo.getDBWave() != null) {
            if (waveInfo.getDBWave().getBasicInfo() != null) {
                initCommentLikeCount(viewsHolder, waveInfo.getDBWave().getBasicInfo());

                updateLikes(viewsHolder.display_like_count, viewsHolder.likeTagView, viewsHolder.likeCount, waveInfo.getPraiseInfos());

            }

            if (waveInfo.getDBWave().getPBWave() != null) {
                viewsHolder.createTime.setText(DateFormatUtils.getCircleDate(waveInfo.getDBWave().getPBWave().getCreatedAt()));
                // About User.
                initUserInfo(viewsHolder, waveInfo);
                // About Content.
                initContent(viewsHolder, waveInfo.getDBWave().getPBWave());
                // About comment.
                if (waveInfo.getDBWave().getBasicInfo() != null) {
                    // Passes the total text comment count separately from the loaded comment list,
                    // so the view can tell whether more comments exist than the previews show.
                    initCommentList(viewsHolder, waveInfo.getCommentInfos(), waveInfo.getDBWave().getBasicInfo().getTextCommentCount());
                }
            }
        }

        return convertView;
    }

    /**
     * Parses the body items into styled text. Empty text hides the text view so it leaves no gap,
     * while the images are handed to the displayer in every case.
     */
    private void initContent(ViewsHolder viewsHolder, Circle.PBWave pbWave) {

        SpannableStringBuilder textContent = ContentBodyUtils.parseTextContent(pbWave.getBody().getItemsList());

        if (!TextUtils.isEmpty(textContent)) {
            viewsHolder.textContent.setVisibility(View.VISIBLE);
            viewsHolder.textContent.setText(textContent);
        } else {
            viewsHolder.textContent.setVisibility(View.GONE);
        }
        viewsHolder.imagesDisplayer.showImages(waveInfo.getImageThumbnailUrls(), waveInfo.getImageUrls());
    }

    /**
     * Uses the cached user info only when it has a non-empty name. Otherwise it asks UserInfoUtils
     * about the sender's passport id, and this pass shows the default avatar and an empty name.
     */
    private void initUserInfo(ViewsHolder viewsHolder, WaveInfo info) {
        String avatarStr = "";
        String userNameStr = "";
        if (info.getUserInfo() != null && !TextUtils.isEmpty(info.getUserInfo().getUserName())) {
            avatarStr = info.getUserInfo().getAvatar();
            userNameStr = info.getUserInfo().getUserName();
        } else if (info.getDBWave() != null && info.getDBWave().getPBWave() != null) {
            UserInfoUtils.getUserInfoById(info.getDBWave().getPBWave().getSenderPassportId());
        }

        // With no avatar URL, a fixed drawable is still loaded through the image loader, so a
        // recycled ImageView does not keep the previous author's picture.
        if (!TextUtils.isEmpty(avatarStr)) {
            GImageLoader.getInstance().getImageLoader().displayImage(avatarStr, viewsHolder.avatar, GImageLoader.getInstance().getAvatarOptions(), new ImgLoaderNormalDisplayListener());
        } else {
            GImageLoader.getInstance().getImageLoader().displayImage("drawable://2130837790", viewsHolder.avatar, GImageLoader.getInstance().getAvatarOptions(), new ImgLoaderNormalDisplayListener());
        }

        if (userNameStr != null) {
            viewsHolder.authorName.setText(userNameStr);
        } else {
            viewsHolder.authorName.setText("");
        }

        // Both the avatar and the name open the personal home page with the sender's passport id
        // under "author_id". The id is read from waveInfo at click time, and the listeners are
        // replaced on every bind.
        viewsHolder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        context,
                        ActPersonalHomePage.class);
                intent.putExtra("author_id",
                        waveInfo.getDBWave().getPBWave()
                                .getSenderPassportId());
                context.startActivity(intent);
            }
        });
        viewsHolder.authorName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        context,
                        ActPersonalHomePage.class);
                intent.putExtra("author_id",
                        waveInfo.getDBWave().getPBWave()
                                .getSenderPassportId());
                context.startActivity(intent);
            }
        });


    }


    /**
     * Asks waveInfo whether the current user's id has liked the wave. It stores that Boolean as
     * the tag of likeTagView and picks the icon, the like label and the label of popup entry 1
     * from it.
     */
    private void initCommentLikeCount(final ViewsHolder viewsHolder, Circle.PBRespFetchWaveIDs.PBAbstract info) {

        info.getLikeCommentCount();

        viewsHolder.likeTagView.setTag(waveInfo.isLiked(CircleCookie.getInstance().getUserId()));
        if (waveInfo.isLiked(CircleCookie.getInstance().getUserId())) {
            viewsHolder.likeTagView.setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_liked_count_tag);
            viewsHolder.likeCount.setText("已赞");

            viewsHolder.titlePopup.getAction(1).setItemTv("已赞");
        } else {
            viewsHolder.likeTagView.setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_like_hollow_tag);
            viewsHolder.likeCount.setText("赞");

            viewsHolder.titlePopup.getAction(1).setItemTv("赞");
        }

        // A positive count shows its number, for example 5 shows "5". Zero or less shows the
        // comment label instead, and only this branch also relabels popup entry 0.
        if(info.getTextCommentCount()>0){
            viewsHolder.commentCount.setText(String.valueOf(info.getTextCommentCount()));
        }else {
            viewsHolder.commentCount.setText("评");
            viewsHolder.titlePopup.getAction(0).setItemTv("评");
        }

        // Set on every bind. The share entry (index 2) is hidden before each show, and the item
        // listener is set again each time, so it always acts on this row's holder and wave.
        viewsHolder.make_comment_or_like_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewsHolder.titlePopup.setAnimationStyle(com.evlavex.android.zhanpianyi.R.style.cricleBottomAnimation);
                //把分享隐藏
                final TextView tv = (TextView) viewsHolder.titlePopup.getActionView(2);
                tv.setVisibility(View.GONE);
                viewsHolder.titlePopup.show(view);
                viewsHolder.titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(ActionItem item, int position) {
                        if (position == 0) {
                            onClickComment(waveInfo);
                        } else if (1 == position) {
                            // Passes the popup's like entry view so onClickLike receives the label
                            // shown for the like action along with the like icon.
                            onClickLike(waveInfo, viewsHolder.likeTagView, (TextView) viewsHolder.titlePopup.getActionView(position));
                        }
                    }
                });
            }
        });
    }




    /**
     * Shows up to three comment previews. A null list or a total of zero or less hides the whole
     * block. If the total is positive but the list is empty, the block is visible with no rows.
     * For example, two loaded comments show the first two rows and the first divider. The last
     * branch reads indices 0, 1 and 2, so it needs MAX_COMMENT_COUNT to be at least three.
     */
    private void initCommentList(final ViewsHolder viewsHolder, List<CommentInfo> comments, int allCommentCount) {
        if (comments == null) {
            viewsHolder.commentList.setVisibility(View.GONE);
        } else {
            if (allCommentCount <= 0) {
                viewsHolder.commentList.setVisibility(View.GONE);
            } else {
                viewsHolder.commentList.setVisibility(View.VISIBLE);
                if (comments.size() == 1) {
                    viewsHolder.firstCommentView.setVisibility(View.VISIBLE);
                    // SPANNABLE buffers keep the clickable spans that LinkMovementMethod, set when
                    // the row was created, needs to handle taps.
                    viewsHolder.firstCommentView.setText(comments.get(0).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                } else if (comments.size() == 2) {
                    viewsHolder.firstCommentView.setVisibility(View.VISIBLE);
                    viewsHolder.secondCommentView.setVisibility(View.VISIBLE);
                    viewsHolder.dividerViewFir.setVisibility(View.VISIBLE);
                    viewsHolder.firstCommentView.setText(comments.get(0).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                    viewsHolder.secondCommentView.setText(comments.get(1).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                } else if (comments.size() >= MAX_COMMENT_COUNT) {
                    viewsHolder.firstCommentView.setVisibility(View.VISIBLE);
                    viewsHolder.secondCommentView.setVisibility(View.VISIBLE);
                    viewsHolder.thirdCommentView.setVisibility(View.VISIBLE);

                    viewsHolder.dividerViewFir.setVisibility(View.VISIBLE);
                    viewsHolder.dividerViewSec.setVisibility(View.VISIBLE);

                    // The third divider and the more flag appear only when the server total
                    // exceeds MAX_COMMENT_COUNT, not merely when the list is full.
                    if (allCommentCount > MAX_COMMENT_COUNT) {
                        viewsHolder.dividerViewThir.setVisibility(View.VISIBLE);
                        viewsHolder.commentMoreView.setVisibility(View.VISIBLE);
                    }

                    viewsHolder.firstCommentView.setText(comments.get(0).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                    viewsHolder.secondCommentView.setText(comments.get(1).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                    viewsHolder.thirdCommentView.setText(comments.get(2).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                }

            }
        }
    }

    /**
     * 删除评论
     *
     * @param view
     * @param commentInfo
     */
    private void CommentDelete(View view, final CommentInfo commentInfo) {

        // Only a comment whose sender id equals the current user id opens the confirm dialog; a
        // tap on anyone else's comment does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentInfo.getPbComment().getFromPassportId() == CircleCookie.getInstance().getUserId()
                        ) {
                    CommonDialog commonDialog = new CommonDialog(context,
                            new CommonDialog.ShowInfoDialogListener() {

                                @Override
                                public void refresh() {
                                    List<Long> deleteCommentIds = new ArrayList<Long>();
                                    deleteCommentIds.add(commentInfo.getPbComment().getId());
                                    // Sends no wave ids and a single comment id, so only that
                                    // comment is deleted. The reply is handled by
                                    // DeleteCommnetResponseHandler.
                                    CircleHttpClinet.deleteWaveAndComments(null, deleteCommentIds,
                                            new DeleteCommnetResponseHandler());
                                }
                            }, "是否删除该条评论", null, "取消", "删除", false);
                    commonDialog.showdialog();

                }
            }
        });


    }


    /**
     * Acts only when the body parses to a payload with extension data and the reply lists deleted
     * comment ids; any other reply changes nothing locally.
     */
    private class DeleteCommnetResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            if (responseBody != null) {
                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
                if (payload != null) {
                    LogUtil.v("TW", "UnlikeWaveResponseHandler-onSuccess:" + payload.toString());
                    if (payload.getExtentionData() != null) {
                        Circle.PBRespDeleteWavesAndComments res = ProtobufUtils.parseResponseToSubObj(
                                payload.getExtentionData(),
                                Circle.PBRespDeleteWavesAndComments.class);
                        if (res != null && !ListUtils.isEmpty(res
                                .getDeletedCommentIdsList())) {
                            List<Long> deleteCommentIds = res.getDeletedCommentIdsList();
                            // db
                            List<Uri> needNotifyUris = new ArrayList<Uri>();
                            needNotifyUris.add(CircleUris.URI_COMMENT);
                            needNotifyUris.add(CircleUris.URI_COMMENT_USERINFO);
                            needNotifyUris.add(CircleUris.URI_WAVE);
                            needNotifyUris.add(CircleUris.URI_WAVE_USERINFO);

                            // Builds the ids of the comments still loaded after the delete. For
                            // example, loaded 11, 12 and 13 with 12 deleted leaves 11 and 13,
                            // which are stored with the wave id.
                            List<Long> topCommentIds = new ArrayList<Long>();
                            // Requires getCommentInfos to be non-null here, because the loop reads
                            // it without a check.
                            for (CommentInfo commentInfo : waveInfo.getCommentInfos()) {
                                if (commentInfo.getPbComment() != null) {
                                    topCommentIds.add(commentInfo.getPbComment().getId());
                                }
                            }
                            topCommentIds.removeAll(deleteCommentIds);

                            // The wave table is updated first, then the comment rows are removed.
                            // Both calls share the same URI list for their change notifications.
                            CircleWaveTable.deleteWaveComments(deleteCommentIds, waveInfo.getDBWave().getBasicInfo()
                                    .getWaveId(), topCommentIds, needNotifyUris);
                            CircleCommentTable.deleteWaveCommentsAndNotify(deleteCommentIds, needNotifyUris);


                        }
                    }
                }
            }


        }


        /**
         * A failed request only logs the error message. The row and the local tables stay
         * unchanged.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            if (error != null) {
                LogUtil.i("Bob CircleTimeLineFragment", error.getMessage());
            }
        }
    }


    /**
     * Resets only the views that initCommentList turns on conditionally; the comment block itself,
     * the text and the counts are set again on every bind.
     */
    private void clearViewCache(ViewsHolder viewsHolder) {
        viewsHolder.firstCommentView.setVisibility(View.GONE);
        viewsHolder.secondCommentView.setVisibility(View.GONE);
        viewsHolder.commentMoreView.setVisibility(View.GONE);
        viewsHolder.thirdCommentView.setVisibility(View.GONE);

        viewsHolder.dividerViewFir.setVisibility(View.GONE);
        viewsHolder.dividerViewSec.setVisibility(View.GONE);
        viewsHolder.dividerViewThir.setVisibility(View.GONE);
    }

    /**
     * One holder exists per inflated row and lives in the row's tag, so the findViewById lookups
     * run once per row instead of on every bind.
     */
    private class ViewsHolder {
        TextView authorName;
        View makeCommentContainer;          // the button use to make comment container
        TextView textContent;
        ImageView avatar;
        TextView createTime;
        LinearLayout commentList;
        WaveImagesDisplayer imagesDisplayer;
        View likeContainer;
        ImageView likeTagView;
        TextView likeCount;
        TextView commentCount;

        TextView display_like_count;//显示：已赞!列表

        View commentMoreView;               // the flag of comment more content.
        LinearLayout make_comment_or_like_ll;
        ImageView make_comment_or_like_img;
        TextView firstCommentView;
        TextView secondCommentView;
        TextView thirdCommentView;

        View dividerViewFir;
        View dividerViewSec;
        View dividerViewThir;

        /**
         * Each row owns its own popup, so a label change made for one wave's like state stays in
         * that row.
         */
        TitlePopup titlePopup;
    }

}
