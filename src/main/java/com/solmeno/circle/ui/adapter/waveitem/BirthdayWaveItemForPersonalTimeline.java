/*
 * Builds and fills the list row for a birthday wave on a personal timeline, and reuses a recycled
 * row when one is passed in. getView inflates the layout once and keeps its child views in a
 * ViewsHolder stored as the row's tag. When a row is reused, clearViewCache first hides every
 * comment row and divider. It then fills the like and comment counters from the wave's basic info,
 * and the time, author and link content from the protobuf wave, skipping each step whose source is
 * null. Avatar and name clicks open the author's home page, while like and comment clicks go to
 * the inherited onClickLike and onClickComment handlers.
 */
package com.solmeno.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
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
import com.solmeno.circle.ui.activity.ActPersonalHomePage;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.solmeno.circle.utils.ContentBodyUtils;
import com.solmeno.circle.utils.DateFormatUtils;
import com.solmeno.frame.constant.CircleCookie;
import com.solmeno.frame.ui.pulllistview.ImgLoaderNormalDisplayListener;

import java.util.List;

import pb.circle.Circle;

/**
 * One row item per WaveInfo. The constructor passes the wave and context to the superclass, and
 * every method here reads them back through the inherited fields waveInfo and context.
 */
public class BirthdayWaveItemForPersonalTimeline extends CommonWaveItem {

    public BirthdayWaveItemForPersonalTimeline(WaveInfo intoWaveInfo, Context context) {
        super(intoWaveInfo, context);
    }

    /**
     * A non-null convertView must come from an earlier call of this same item type, because its
     * holder is read back from the tag under the same key and handed straight to clearViewCache.
     */
    @Override
    public View getView(View convertView) {
        ViewsHolder viewsHolder = null;
        // Recycled row: reuse the cached holder and reset the comment area so rows shown for the
        // previous wave do not leak into this one.
        if (convertView != null) {
            viewsHolder = (ViewsHolder) convertView.getTag(R.id.bnav_rg_ui_container);
            clearViewCache(viewsHolder);
        } else {
            // Fresh row: inflate with no parent, then look up every child view once so later binds
            // avoid repeated findViewById calls.
            convertView = LayoutInflater.from(context).inflate(
                    com.evlavex.android.zhanpianyi.R.layout.circle_view_personal_timeline_content_birthday, null);
            viewsHolder = new ViewsHolder();
            viewsHolder.titleView = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.link_title);
            viewsHolder.linkImage = (ImageView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.link_image);
            viewsHolder.authorName = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.author_name);
            viewsHolder.avatar = (ImageView) convertView.findViewById(R.id.nav_hud_ui);
            viewsHolder.commentCount = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_count);
            viewsHolder.createTime = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.wave_time);
            viewsHolder.likeCount = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.like_count);
            viewsHolder.commentList = (LinearLayout) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_listview);
            viewsHolder.textContent = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.text_content);
            viewsHolder.likeTagView = (ImageView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.like_tag);
            viewsHolder.likeContainer = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.like_container);
            viewsHolder.makeCommentContainer = convertView
                    .findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_container);
            // comment view
            viewsHolder.tvCommentFir = (TextView) convertView
                    .findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_1);
            viewsHolder.tvCommentSec = (TextView) convertView
                    .findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_2);
            viewsHolder.tvCommentThird = (TextView) convertView
                    .findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_3);
            viewsHolder.tvCommentMore = convertView
                    .findViewById(com.evlavex.android.zhanpianyi.R.id.comment_more);
            viewsHolder.dividerViewFir = convertView
                    .findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_1);
            viewsHolder.dividerViewSec = convertView
                    .findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_2);
            viewsHolder.dividerViewThir = convertView
                    .findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_3);
            // LinkMovementMethod makes clickable spans in the comment text respond to taps; it is
            // set once here because recycled rows keep it.
            viewsHolder.tvCommentFir.setMovementMethod(LinkMovementMethod
                    .getInstance());
            viewsHolder.tvCommentSec.setMovementMethod(LinkMovementMethod
                    .getInstance());
            viewsHolder.tvCommentThird.setMovementMethod(LinkMovementMethod
                    .getInstance());
            // comment view
            convertView.setTag(R.id.bnav_rg_ui_container, viewsHolder);
        }

        // Each part binds only when its source exists: the counters need the basic info, while the
        // time, author and content need the protobuf wave.
        if (waveInfo.getDBWave() != null) {
            if (waveInfo.getDBWave().getBasicInfo() != null) {
                initCommentLikeCount(viewsHolder, waveInfo.getDBWave().getBasicInfo());
            }

            if (waveInfo.getDBWave().getPBWave() != null) {
                // The wave's createdAt value is turned into display text by
                // DateFormatUtils.getCircleDate.
                viewsHolder.createTime.setText(DateFormatUtils.getCircleDate(waveInfo
                        .getDBWave().getPBWave().getCreatedAt()));
                // initialize avatar & author name
                initUserInfo(viewsHolder, waveInfo);

                initContent(viewsHolder, waveInfo);
            }

        }
        return convertView;
    }

    /**
     * Hides all three comment rows, the "more" label and all three dividers. Every bind therefore
     * starts with none of them showing, and initCommentList only turns on the ones the new list
     * needs.
     */
    public void clearViewCache(ViewsHolder viewsHolder) {
        viewsHolder.tvCommentFir.setVisibility(View.GONE);
        viewsHolder.tvCommentSec.setVisibility(View.GONE);
        viewsHolder.tvCommentMore.setVisibility(View.GONE);
        viewsHolder.tvCommentThird.setVisibility(View.GONE);
        viewsHolder.dividerViewFir.setVisibility(View.GONE);
        viewsHolder.dividerViewSec.setVisibility(View.GONE);
        viewsHolder.dividerViewThir.setVisibility(View.GONE);
    }

    /**
     * Title text is set only when a link item exists and has a non-null title. If no link item is
     * found, the title and image are cleared.
     */
    private void initContent(ViewsHolder viewsHolder,WaveInfo curWaveInfo) {
        // Every step of the chain is checked, so a wave without a body leaves the title and image
        // as they were.
        if (curWaveInfo != null && curWaveInfo.getDBWave() != null &&
                curWaveInfo.getDBWave().getPBWave() != null &&
                curWaveInfo.getDBWave().getPBWave().getBody() != null) {
            Circle.PBCircleBody.Item.Link link = ContentBodyUtils.getLink(curWaveInfo
                    .getDBWave().getPBWave().getBody().getItemsList());
            if (link != null) {
                if (link.getTitle() != null) {
                    viewsHolder.titleView.setText(link.getTitle());
                }
                // The image comes from a fixed drawable URI, not from the link, and is loaded with
                // the link-image display options.
                GImageLoader.getInstance().getImageLoader().displayImage("drawable://2130837581",
                        viewsHolder.linkImage,
                        GImageLoader.getInstance().getCirlceLinkImageOptions(),
                        new ImgLoaderNormalDisplayListener());
            } else {
                // Clearing both views stops a recycled row from showing the previous wave's link.
                viewsHolder.titleView.setText("");
                viewsHolder.linkImage.setImageDrawable(null);
            }
        }
    }

    private void initUserInfo(ViewsHolder viewsHolder,WaveInfo curWaveInfo) {
        // Empty defaults mean a missing profile shows a blank name and an avatar load with an
        // empty URL.
        String avatarUrl = "", nameString = "";
        // Cached user info is used only when it has a non-empty user name; a profile with a blank
        // name counts as missing.
        if (curWaveInfo.getUserInfo() != null && !TextUtils.isEmpty(curWaveInfo.getUserInfo().getUserName())) {
            avatarUrl = curWaveInfo.getUserInfo().getAvatar();
            nameString = curWaveInfo.getUserInfo().getUserName();
        } else if (curWaveInfo.getDBWave() != null &&
                curWaveInfo.getDBWave().getPBWave() != null) {
            // With no usable profile, the sender's passport id is passed to getUserInfoBySocket,
            // and this bind goes on with the empty defaults.
            getUserInfoBySocket(curWaveInfo.getDBWave().getPBWave().getSenderPassportId());
        }

        GImageLoader.getInstance().getImageLoader().displayImage(avatarUrl, viewsHolder.avatar,
                GImageLoader.getInstance().getAvatarOptions(),
                new ImgLoaderNormalDisplayListener());

        // getAvatar may return null, but nameString is either a non-empty name or "", so in
        // practice the first branch runs.
        if (nameString != null) {
            viewsHolder.authorName.setText(nameString);
        } else {
            viewsHolder.authorName.setText("");
        }

        //to personal home page
        viewsHolder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener reads the waveInfo field when it is clicked, not the curWaveInfo
                // argument. The sender's passport id is passed to the home page under "author_id".
                Intent intent = new Intent(context, ActPersonalHomePage.class);
                intent.putExtra("author_id", waveInfo.getDBWave().getPBWave().getSenderPassportId());
                context.startActivity(intent);
            }
        });

        viewsHolder.authorName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same target and extra as the avatar click, so tapping the name or the avatar
                // leads to the same page.
                Intent intent = new Intent(context, ActPersonalHomePage.class);
                intent.putExtra("author_id", waveInfo.getDBWave().getPBWave().getSenderPassportId());
                context.startActivity(intent);
            }
        });
    }

    private void initCommentLikeCount(final ViewsHolder viewsHolder,
            Circle.PBRespFetchWaveIDs.PBAbstract basicInfo) {
        // A positive like count shows the number; zero or a negative value shows the fixed like
        // label instead. For example, 3 shows "3" and 0 shows "赞".
        if (basicInfo.getLikeCommentCount() > 0) {
            viewsHolder.likeCount.setText(String.valueOf(basicInfo
                    .getLikeCommentCount()));
        } else {
            viewsHolder.likeCount.setText("赞");
        }
        // The Boolean tag and the icon both come from the same isLiked check for the current user
        // id, so the tag and the image agree when onClickLike receives the tag view.
        viewsHolder.likeTagView.setTag(Boolean.valueOf(waveInfo.isLiked(CircleCookie.getInstance()
                .getUserId())));
        if (waveInfo.isLiked(CircleCookie.getInstance()
                .getUserId())) {
            viewsHolder.likeTagView.setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_liked_count_tag);
        } else {
            viewsHolder.likeTagView.setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_like_hollow_tag);
        }
        // Same rule as the like count: the number when positive, otherwise the fixed comment label
        // "评".
        if (basicInfo.getTextCommentCount() > 0) {
            viewsHolder.commentCount.setText(String.valueOf(basicInfo
                    .getTextCommentCount()));
        } else {
            viewsHolder.commentCount.setText("评");
        }
        // The holder is final, so each click passes this row's own like icon and count views to
        // onClickLike.
        viewsHolder.likeContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onClickLike(waveInfo, viewsHolder.likeTagView, viewsHolder.likeCount);
            }
        });
        // A tap on the comment area hands the bound wave to the inherited onClickComment.
        viewsHolder.makeCommentContainer
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onClickComment(waveInfo);
                    }
                });
    }

    /**
     * Caches the looked-up child views of one inflated row. It lives as the row's tag for as long
     * as the row is recycled.
     */
    private class ViewsHolder {
        // 链接
        ImageView linkImage;
        TextView titleView;

        ImageView avatar;
        TextView authorName;

        TextView commentCount;
        TextView likeCount;

        View likeContainer;
        View makeCommentContainer;
        TextView createTime;
        LinearLayout commentList;
        ImageView likeTagView;
        TextView textContent;
        // 前3条评论,评论容器
        TextView tvCommentFir, tvCommentSec, tvCommentThird;
        // 分割线
        View dividerViewFir, dividerViewSec, dividerViewThir;
        // 更多Label
        View tvCommentMore;
    }

    /**
     * Lays out the comment area by list size. A null or empty list hides the whole container; one
     * or two comments show that many rows. Rows and dividers not switched on here stay hidden from
     * clearViewCache.
     */
    private void initCommentList(ViewsHolder viewsHolder,List<CommentInfo> commentList,int totalCount) {
        if (commentList == null) {
            viewsHolder.commentList.setVisibility(View.GONE);
        } else if (commentList.size() <= 0) {
            // no comment to show
            viewsHolder.commentList.setVisibility(View.GONE);
        } else {
            viewsHolder.commentList.setVisibility(View.VISIBLE);
            // One comment needs no divider, so only the first row is made visible.
            if (commentList.size() == 1) {
                viewsHolder.tvCommentFir.setVisibility(View.VISIBLE);
                // Text is set only when the builder returns non-null. Otherwise the row is visible
                // but keeps the text from its last bind.
                if (commentList.get(0).getCommentStringBuilder(context) != null) {
                    viewsHolder.tvCommentFir.setText(
                            commentList
                                    .get(0)
                                    .getCommentStringBuilder(context),
                            TextView.BufferType.SPANNABLE);
                }
            } else if (commentList.size() == 2) {
                // Two comments show two rows joined by the first divider.
                viewsHolder.tvCommentFir.setVisibility(View.VISIBLE);
                viewsHolder.tvCommentSec.setVisibility(View.VISIBLE);
                // 分割线
                viewsHolder.dividerViewFir.setVisibility(View.VISIBLE);

                if (commentList.get(0).getCommentStringBuilder(context) != null) {
                    viewsHolder.tvCommentFir.setText(
                            commentList
                                    .get(0)
                                    .getCommentStringBuilder(context),
                            TextView.BufferType.SPANNABLE);
                }
                if (commentList.get(1).getCommentStringBuilder(context) != null) {
                    viewsHolder.tvCommentSec.setText(
                            commentList
                                    .get(1)
                                    .getCommentStringBuilder(context),
                            TextView.BufferType.SPANNABLE);
                }
            } else if (commentList.size() >= MAX_COMMENT_COUNT) {
                // Lists with at least MAX_COMMENT_COUNT entries show three rows joined by two
                // dividers, filled from indices 0, 1 and 2.
                viewsHolder.tvCommentFir.setVisibility(View.VISIBLE);
                viewsHolder.tvCommentSec.setVisibility(View.VISIBLE);
                viewsHolder.tvCommentThird.setVisibility(View.VISIBLE);
                // 分割线
                viewsHolder.dividerViewFir.setVisibility(View.VISIBLE);
                viewsHolder.dividerViewSec.setVisibility(View.VISIBLE);
                // The "more" label and the third divider depend on totalCount, not on the list
                // size. For example, if totalCount is larger than MAX_COMMENT_COUNT, the label
                // appears even though only three rows are filled.
                if (totalCount > MAX_COMMENT_COUNT) {
                    viewsHolder.dividerViewThir.setVisibility(View.VISIBLE);
                    viewsHolder.tvCommentMore
                            .setVisibility(View.VISIBLE);
                }

                if (commentList.get(0).getCommentStringBuilder(context) != null) {
                    viewsHolder.tvCommentFir.setText(
                            commentList
                                    .get(0)
                                    .getCommentStringBuilder(context),
                            TextView.BufferType.SPANNABLE);
                }
                if (commentList.get(1).getCommentStringBuilder(context) != null) {
                    viewsHolder.tvCommentSec.setText(
                            commentList
                                    .get(1)
                                    .getCommentStringBuilder(context),
                            TextView.BufferType.SPANNABLE);
                }
                // The third comment follows the same rule: its text is set only when the builder
                // is non-null.
                if (commentList.get(2).getCommentStringBuilder(context) != null) {
                    viewsHolder.tvCommentThird.setText(
                            commentList
                                    .get(2)
                                    .getCommentStringBuilder(context),
                            TextView.BufferType.SPANNABLE);
                }
            }
        }
    }

}
