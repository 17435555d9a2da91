/*
 * Binds a generic wave row in a timeline list, for content shown as a link: author avatar and
 * name, post time, link title and thumbnail, like and comment counts, and up to three preview
 * comments. getView inflates or recycles the row, then calls the init methods, each behind null
 * checks on the wave's database record, its summary info and its protobuf wave. Taps on the like
 * and comment areas go to onClickLike and onClickComment from the base class, and taps on the
 * avatar or the name open the author's home page. When the wave carries no usable user info,
 * getUserInfoBySocket is called with the sender id and the author fields are left blank for this
 * bind.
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

//头像 作者 波发表时间
//标题 （缩略图）
public class NonTypeWaveItem extends CommonWaveItem {

    /**
     * Holds the row's child views; the three comment text views, their three dividers and the more
     * row form a fixed set of preview slots rather than a nested list.
     */
    private class ViewsHolder {
        ImageView avatar;
        TextView authorName;
        TextView createTime;
        TextView titleView;
        ImageView linkImage; // 链接的缩略图
        TextView textContent;
        ImageView likeTagView;
        TextView likeCount;
        View likeContainer;
        TextView commentCount;
        View makeCommentContainer;
        LinearLayout commentList;
        TextView tvCommentFir, tvCommentSec, tvCommentThird;
        View tvCommentMore;
        View dividerViewFir, dividerViewSec, dividerViewThir;
    }

    public NonTypeWaveItem(WaveInfo waveInfo, Context context) {
        super(waveInfo, context);
    }

    @Override
    public View getView(View convertView) {
        ViewsHolder viewsHolder;
        // A recycled row carries its holder under a keyed tag, so it must be read back with the
        // same key that the inflation branch uses to store it.
        if (convertView != null ) {
            viewsHolder = (ViewsHolder) convertView.getTag(R.id.bnav_rg_ui_container);
            // Hides every comment slot, divider and the more row left from the previous wave, so
            // initCommentList only has to show the ones it fills.
            clearViewCache(viewsHolder);
        } else {
            convertView = LayoutInflater.from(context).inflate(com.evlavex.android.zhanpianyi.R.layout.circle_view_non_type_wave_item, null);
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
            viewsHolder.makeCommentContainer = convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_container);
            viewsHolder.tvCommentFir = (TextView)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_1);
            viewsHolder.tvCommentSec = (TextView)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_2);
            viewsHolder.tvCommentThird = (TextView)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_3);
            viewsHolder.tvCommentMore = (View)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_more);
            viewsHolder.dividerViewFir = (View)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_1);
            viewsHolder.dividerViewSec = (View)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_2);
            viewsHolder.dividerViewThir = (View)convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_3);
            // LinkMovementMethod lets clickable spans in the comment text receive taps; it is set
            // once at inflation because it stays on the view when the row is reused.
            viewsHolder.tvCommentFir.setMovementMethod(LinkMovementMethod.getInstance());
            viewsHolder.tvCommentSec.setMovementMethod(LinkMovementMethod.getInstance());
            viewsHolder.tvCommentThird.setMovementMethod(LinkMovementMethod.getInstance());
            convertView.setTag(R.id.bnav_rg_ui_container, viewsHolder);
        }

        // Without the database record nothing is bound, and a recycled row keeps the text and
        // images of its previous wave apart from the cleared comment slots.
        if (waveInfo.getDBWave() != null) {
            if (waveInfo.getDBWave().getBasicInfo() != null) {
                // Counts, like state and the two tap handlers come from the summary info alone, so
                // they are bound even when the protobuf wave is missing.
                initCommentLikeCount(viewsHolder, waveInfo.getDBWave().getBasicInfo());
            }
            if (waveInfo.getDBWave().getPBWave() != null) {
                // Time, author, content and the comment preview all need the protobuf wave; the
                // preview also needs the summary info for the server's total comment count.
                viewsHolder.createTime.setText(DateFormatUtils.getCircleDate(waveInfo.getDBWave().getPBWave().getCreatedAt()));
                initUserInfo(viewsHolder, waveInfo);
                initContent(viewsHolder, waveInfo);
                if(waveInfo.getDBWave().getBasicInfo()!=null){
                    initCommentList(viewsHolder, waveInfo.getCommentInfos(), waveInfo.getDBWave().getBasicInfo().getTextCommentCount());
                }
            }
        }
        // The row is made visible on every bind, whatever visibility it had when it was recycled.
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Resets only the comment preview slots; the visibility of commentList itself is decided in
     * initCommentList.
     */
    public void clearViewCache(ViewsHolder viewsHolder){
        viewsHolder.tvCommentFir.setVisibility(View.GONE);
        viewsHolder.tvCommentSec.setVisibility(View.GONE);
        viewsHolder.tvCommentMore.setVisibility(View.GONE);
        viewsHolder.tvCommentThird.setVisibility(View.GONE);
        viewsHolder.dividerViewFir.setVisibility(View.GONE);
        viewsHolder.dividerViewSec.setVisibility(View.GONE);
        viewsHolder.dividerViewThir.setVisibility(View.GONE);
    }

    private void initContent(ViewsHolder viewsHolder, WaveInfo waveInfo) {
        // Returns early, leaving the title and thumbnail as they were, when any level down to the
        // wave body is missing.
        if (waveInfo == null || waveInfo.getDBWave() == null || waveInfo.getDBWave().getPBWave() == null ||
                waveInfo.getDBWave().getPBWave().getBody() == null) {
            return;
        }
        // getLink picks the link item out of the body items; a null result means the wave carries
        // no link.
        Circle.PBCircleBody.Item.Link link = ContentBodyUtils.getLink(waveInfo.getDBWave().getPBWave().getBody().getItemsList());
        if (link != null) {
            if (link.getTitle() != null) {
                viewsHolder.titleView.setText(link.getTitle());
            }
            if (link.getPictureUrl() != null) {
                GImageLoader
                        .getInstance()
                        .getImageLoader()
                        .displayImage(link.getPictureUrl(), viewsHolder.linkImage,
                                GImageLoader.getInstance().getCirlceLinkImageOptions(),
                                new ImgLoaderNormalDisplayListener());
            }
        } else {
            // Without a link the title and thumbnail are cleared, so a recycled row shows none of
            // the previous wave's link.
            viewsHolder.titleView.setText("");
            viewsHolder.linkImage.setImageDrawable(null);
        }
    }

    private void initUserInfo(ViewsHolder viewsHolder, final WaveInfo waveInfo) {
        // Both start empty so that, when no user info is available, the avatar loader gets an
        // empty URL and the name view shows nothing.
        String avatarUrl = "";
        String nameString = "";
        // Cached user info is used only when its user name is non-empty; otherwise the sender id
        // is passed to getUserInfoBySocket, provided the protobuf wave is present.
        if (waveInfo.getUserInfo() != null && !TextUtils.isEmpty(waveInfo.getUserInfo()
                .getUserName())) {
            avatarUrl = waveInfo.getUserInfo().getAvatar();
            nameString = waveInfo.getUserInfo().getUserName();
        } else {
            if (waveInfo.getDBWave() != null && waveInfo.getDBWave().getPBWave() != null) {
                getUserInfoBySocket(waveInfo.getDBWave().getPBWave().getSenderPassportId());
            }
        }
        GImageLoader
                .getInstance()
                .getImageLoader()
                .displayImage(avatarUrl, viewsHolder.avatar,
                        GImageLoader.getInstance().getAvatarOptions(),
                        new ImgLoaderNormalDisplayListener());
        if (nameString != null) {
            viewsHolder.authorName.setText(nameString);
        } else {
            viewsHolder.authorName.setText("");
        }

        // Both listeners read the sender id only when tapped, from the waveInfo captured here, and
        // open the author's home page with it as author_id.
        viewsHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, ActPersonalHomePage.class);
                intent.putExtra("author_id", waveInfo.getDBWave().getPBWave().getSenderPassportId());
                context.startActivity(intent);
            }
        });

        viewsHolder.authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, ActPersonalHomePage.class);
                intent.putExtra("author_id", waveInfo.getDBWave().getPBWave().getSenderPassportId());
                context.startActivity(intent);
            }
        });
    }

    private void initCommentLikeCount(final ViewsHolder viewsHolder, Circle.PBRespFetchWaveIDs.PBAbstract basicInfo) {

        // A positive count is shown as a number; zero or less shows a word label instead of 0. The
        // comment count below follows the same rule.
        if (basicInfo.getLikeCommentCount() > 0) {
            viewsHolder.likeCount.setText(String.valueOf(basicInfo
                    .getLikeCommentCount()));
        } else {
            viewsHolder.likeCount.setText("赞");
        }
        // The current user's liked state is stored as the like icon's tag as well as drawn: liked
        // picks the filled icon, otherwise the hollow one.
        viewsHolder.likeTagView.setTag(waveInfo.isLiked(CircleCookie
                .getInstance().getUserId()));
        if (waveInfo.isLiked(CircleCookie.getInstance().getUserId())) {
            viewsHolder.likeTagView
                    .setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_liked_count_tag);
        } else {
            viewsHolder.likeTagView
                    .setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_like_hollow_tag);
        }

        if (basicInfo.getTextCommentCount() > 0) {
            viewsHolder.commentCount.setText(String.valueOf(basicInfo.getTextCommentCount()));
        } else {
            viewsHolder.commentCount.setText("评");
        }
        // The like tap passes this row's icon and count views to onClickLike, so the handler works
        // on the views bound here.
        viewsHolder.likeContainer
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickLike(waveInfo, viewsHolder.likeTagView,
                                viewsHolder.likeCount);
                    }
                });
        // The comment tap passes only the wave to onClickComment; no view of the row goes with it.
        viewsHolder.makeCommentContainer
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickComment(waveInfo);
                    }
                });
    }

    private void initCommentList(ViewsHolder viewsHolder, List<CommentInfo> comments, int totalCommentCount) {
        // A null or empty comment list hides the whole preview area.
        if (comments == null) {
            viewsHolder.commentList.setVisibility(View.GONE);
        } else {
            if (comments.size() <= 0) {
                viewsHolder.commentList.setVisibility(View.GONE);
            } else {
                viewsHolder.commentList.setVisibility(View.VISIBLE);
                if (comments.size() == 1) {
                    // One comment fills only the first slot, with no divider shown.
                    viewsHolder.tvCommentFir.setVisibility(View.VISIBLE);
                    if(comments.get(0).getCommentStringBuilder(context)!=null)
                        viewsHolder.tvCommentFir.setText(comments.get(0).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                } else if (comments.size() == 2) {
                    viewsHolder.tvCommentFir.setVisibility(View.VISIBLE);
                    viewsHolder.tvCommentSec.setVisibility(View.VISIBLE);
                    // With two comments only the first divider shows, between slot one and slot
                    // two.
                    viewsHolder.dividerViewFir.setVisibility(View.VISIBLE);
                    if(comments.get(0).getCommentStringBuilder(context)!=null)
                        viewsHolder.tvCommentFir.setText(comments.get(0).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                    if(comments.get(1).getCommentStringBuilder(context)!=null)
                        viewsHolder.tvCommentSec.setText(comments.get(1).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                } else if (comments.size() >= MAX_COMMENT_COUNT) {
                    // This branch runs for MAX_COMMENT_COUNT or more fetched comments and fills
                    // exactly three slots, from indices 0 to 2, with the first two dividers
                    // between them.
                    viewsHolder.tvCommentFir.setVisibility(View.VISIBLE);
                    viewsHolder.tvCommentSec.setVisibility(View.VISIBLE);
                    viewsHolder.tvCommentThird.setVisibility(View.VISIBLE);
                    viewsHolder.dividerViewFir.setVisibility(View.VISIBLE);
                    viewsHolder.dividerViewSec.setVisibility(View.VISIBLE);
                    // The more row and its divider follow the server's total, not the fetched
                    // list: with three fetched comments and a total of ten, they show whenever ten
                    // exceeds MAX_COMMENT_COUNT.
                    if(totalCommentCount>MAX_COMMENT_COUNT){
                        viewsHolder.dividerViewThir.setVisibility(View.VISIBLE);
                        viewsHolder.tvCommentMore.setVisibility(View.VISIBLE);
                    }
                    if(comments.get(0).getCommentStringBuilder(context)!=null)
                        viewsHolder.tvCommentFir.setText(comments.get(0).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                    if(comments.get(1).getCommentStringBuilder(context)!=null)
                        viewsHolder.tvCommentSec.setText(comments.get(1).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                    if(comments.get(2).getCommentStringBuilder(context)!=null)
                        viewsHolder.tvCommentThird.setText(comments.get(2).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
                }
            }
        }
    }
}
