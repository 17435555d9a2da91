/*
 * Shows one post in detail: three inflated header views (author and content, the count and action
 * bar, the liker names) sit above a pull-to-refresh list of comments. The fragment creates a
 * WaveDetailControl, registers it with the base fragment and asks it for comment ids. The public
 * methods displayWaveDetail, displayComments, updateWaveComments, updateLikes, stopLoad,
 * stopRefresh and enableLoad take data to show and need the views that setUpView creates first.
 * The post type chooses the layout: text (1), notice (2), a goods card whose body is JSON (3) or a
 * blessing (5). The goods JSON also drives tap routing, sharing through OnekeyShare, and a repost
 * that is sent back to the circle and stored in CircleWaveTable.
 */
package com.solmeno.circle.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.cn.sharesdk.onekeyshare.OnekeyShare;
import com.google.gson.Gson;
import com.solmeno.circle.bean.db.DBWave;
import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.control.WaveDetailControl;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.ui.activity.ActPersonalHomePage;
import com.solmeno.circle.ui.adapter.WaveCommentListAdapter;
import com.solmeno.circle.ui.adapter.waveitem.WaveImagesDisplayer;
import com.solmeno.circle.ui.fragment.wavedetailheader.WaveDetailHeaderContent;
import com.solmeno.circle.ui.fragment.wavedetailheader.WaveDetailHeaderFactory;
import com.solmeno.circle.ui.widget.ActionItem;
import com.solmeno.circle.ui.widget.CircleUserNameClickableSpan;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.solmeno.circle.ui.widget.LikeAnimationEffect;
import com.solmeno.circle.ui.widget.TitlePopup;
import com.solmeno.circle.ui.widget.WaveCommentInputDialog;
import com.solmeno.circle.utils.ContentBodyUtils;
import com.solmeno.circle.utils.DateFormatUtils;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.circle.utils.UserInfoUtils;
import com.solmeno.circle.utils.Util;
import com.solmeno.frame.constant.CircleCookie;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.ui.CommonDialog;
import com.solmeno.frame.ui.fragment.BaseFragment;
import com.solmeno.frame.ui.pulllistview.ImgLoaderNormalDisplayListener;
import com.solmeno.frame.ui.pulllistview.PullListView;
import com.solmeno.frame.ui.pulllistview.PullableViewListener;
import com.solmeno.frame.util.DialogManager;
import com.solmeno.frame.util.ListUtils;
import com.solmeno.frame.util.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CommonProblemActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingDetailsActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.StoreDetailsActivity;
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

public class WaveDetailFragment extends BaseFragment implements
        PullableViewListener {
    private static final String TAG = WaveDetailFragment.class.getSimpleName();

    //Page Constant
    public static int COMMENT_PAGE_COUNT = 20;

    /**
     * Post being shown. It is set both directly and through the arguments bundle, so a recreated
     * fragment still gets it back in onCreate.
     */
    private long waveId;
    /**
     * Author id given by the caller; setUpView compares it with the logged-in user id to decide
     * whether the delete button is visible.
     */
    private long authorId;
    private WaveDetailControl waveDetailControl;
    private TitlePopup titlePopup;
    private PullListView commentListView;

    private View detailHeaderView;
    private TextView authorName;
    private ImageView avatar;
    private LinearLayout contentContainer;
    private TextView textContentView;
    LinearLayout text_content_ll;
    TextView text_content_type;
    TextView author_lianjie;

    /**
     * Goods card views; displayWaveDetail fills them only for type 3 posts.
     */
    WaveImagesDisplayer wave_goods_image_content;
    TextView wave_goods_text_content;
    LinearLayout wave_goods_content;
    private View commentCountsHeaderView;
    private View commentContainer;
    private TextView commentCountView;
    private View likeContainer;
    /**
     * Share/bless container in the counts header: hidden for text posts, and its first child is
     * relabeled for blessing posts.
     */
    private View shareOrWish;
    private TextView likeCountView;
    /**
     * Its tag holds a Boolean liked flag, written by displayWaveDetail and flipped by onClickLike,
     * which unboxes it, so it must be set before any like tap is handled.
     */
    private ImageView likeTagView;
    private TextView createTime;
    /**
     * Delete button; its click handler checks again that the post's sender is the current user.
     */
    private TextView deleteTV;

    private View likesHeaderView;
    private TextView likesView;

    //Make a Comment
    private WaveCommentInputDialog makeCommentDialog;
    private WaveCommentListAdapter adapter;

    private View topbarMoreView;
    /**
     * Copy of the count bar outside the list; StickyScrollListener shows it once the list has
     * scrolled past the headers.
     */
    private View stickyCommentView;
    private TextView stickyCommentCountView;
    private View stickyCommentContainer;
    private View stickyLikeContainer;
    private TextView stickyLikeCountView;
    private ImageView stickyLikeTag;
    private Animation mCirclingAnim;
    /**
     * Loading dialog for the blessing request, shared between putCandle and its callbacks so
     * either outcome can dismiss it.
     */
    private Dialog loadingDialog;
    private String shareString;
    private static final String ARG_WAVE_ID = "wave_id";
    private static final String ARG_AUTHOR_ID = "author_id";

    /**
     * The ids go into fields for immediate use and into arguments so that onCreate can restore
     * them after the system recreates the fragment.
     */
    public static WaveDetailFragment newInstance(final long waveId, long authorId) {
        final WaveDetailFragment fragment = new WaveDetailFragment();
        fragment.waveId = waveId;
        fragment.authorId = authorId;
        Bundle args = new Bundle();
        args.putLong(ARG_WAVE_ID, waveId);
        args.putLong(ARG_AUTHOR_ID, authorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current field value is the default, so a key missing from the arguments keeps
            // whatever newInstance set.
            waveId = getArguments().getLong(ARG_WAVE_ID, waveId);
            authorId = getArguments().getLong(ARG_AUTHOR_ID, authorId);
        }
        // One control per fragment instance, registered with the base fragment; setUpView,
        // onRefresh, onLoadMore and the click handlers all call this same object.
        waveDetailControl = new WaveDetailControl();
        setControl(waveDetailControl);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.circle_fragment_wave_detail;
    }

    @Override
    protected void setUpView(View view) {
        setBackButton(view.findViewById(com.baidu.navisdk.R.id.bnav_rg_route_info_panel));

        topbarMoreView = view.findViewById(R.id.topbar_more);

        commentListView = (PullListView) view.findViewById(R.id.comment_listview);
        stickyCommentView = view.findViewById(R.id.comments_count_container);
        stickyCommentContainer = view.findViewById(R.id.make_comment_container);
        stickyCommentCountView = (TextView) view.findViewById(R.id.comment_count);
        stickyLikeContainer = view.findViewById(R.id.like_container);
        stickyLikeCountView = (TextView) view.findViewById(R.id.like_count);
        stickyLikeTag = (ImageView) view.findViewById(R.id.like_tag);

        // The popup is sized from 165×40 dp converted to pixels. Its three actions must stay in
        // this order, because positions 0, 1 and 2 are used as comment, like and share/bless by
        // the item click handler, displayComments, onClickLike and the type-specific relabeling in
        // displayWaveDetail.
        titlePopup = new TitlePopup(getActivity(), Util.dip2px(getActivity(), 165), Util.dip2px(getActivity(), 40));
        titlePopup.addAction(new ActionItem("评"));
        titlePopup.addAction(new ActionItem("赞"));
        titlePopup.addAction(new ActionItem("分享"));

        //Create Wave Detail Info View
        detailHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.circle_view_wave_detail_header, null);
        // Views of the first header: author, text, link label and the goods card.
        text_content_ll = (LinearLayout) detailHeaderView.findViewById(R.id.text_content_ll);
        authorName = (TextView) detailHeaderView.findViewById(R.id.author_name);
        text_content_type = (TextView) detailHeaderView.findViewById(R.id.text_content_type);
        avatar = (ImageView) detailHeaderView.findViewById(com.baidu.navisdk.R.id.nav_hud_ui);
        contentContainer = (LinearLayout) detailHeaderView.findViewById(R.id.wave_content);
        textContentView = (TextView) detailHeaderView.findViewById(R.id.text_content);
        author_lianjie = (TextView) detailHeaderView.findViewById(R.id.author_lianjie);

        wave_goods_image_content = (WaveImagesDisplayer) detailHeaderView.findViewById(R.id.wave_goods_image_content);
        wave_goods_text_content = (TextView) detailHeaderView.findViewById(R.id.wave_goods_text_content);
        wave_goods_content = (LinearLayout) detailHeaderView.findViewById(R.id.wave_goods_content);

        // Second header holds the comment/like counts, time, delete button and the popup trigger;
        // the sticky bar outside the list repeats its count views.
        commentCountsHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.circle_view_wave_comment_counts, null);
        commentContainer = commentCountsHeaderView
                .findViewById(R.id.make_comment_container);
        commentCountView = (TextView) commentCountsHeaderView
                .findViewById(R.id.comment_count);
        likeContainer = commentCountsHeaderView
                .findViewById(R.id.like_container);
        shareOrWish = commentCountsHeaderView
                .findViewById(R.id.share_container);
        likeCountView = (TextView) commentCountsHeaderView
                .findViewById(R.id.like_count);
        likeTagView = (ImageView) commentCountsHeaderView
                .findViewById(R.id.like_tag);
        createTime = (TextView) commentCountsHeaderView
                .findViewById(R.id.wave_time);
        deleteTV = (TextView) commentCountsHeaderView
                .findViewById(R.id.delete_tv);

        // These two fields are declared further down, next to onClickCircleAction.
        make_comment_or_like_ll = (LinearLayout) commentCountsHeaderView
                .findViewById(R.id.make_comment_or_like_ll);
        make_comment_or_like_img = (ImageView) commentCountsHeaderView
                .findViewById(R.id.make_comment_or_like_img);

        // Third header lists the names of users who liked the post, as filled in by updateLikes.
        likesHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.circle_view_likes_comments_header, null);
        likesView = (TextView) likesHeaderView.findViewById(R.id.likes);

        // Pull-down refresh and pull-up load are passed to onRefresh and onLoadMore below.
        commentListView.setPullableViewListener(this);

        // The adapter starts empty and is filled later through updateWaveComments.
        adapter = new WaveCommentListAdapter(new ArrayList<CommentInfo>(),
                getActivity(), waveId);
        commentListView.setAdapter(adapter);
        // Headers are added in this order, detail, counts, likes, ahead of the comment rows;
        // StickyScrollListener's threshold depends on this.
        commentListView.addHeaderView(detailHeaderView);
        commentListView.addHeaderView(commentCountsHeaderView);
        commentListView.addHeaderView(likesHeaderView);
        // Load-more stays off until enableLoad(true) turns it on.
        commentListView.setPullLoadEnable(false);
        commentListView.setOnScrollListener(new StickyScrollListener());
        // Only the author of the post, judged by the id given to newInstance, sees the delete
        // button.
        if (authorId != CircleCookie.getInstance().getUserId()) {
            deleteTV.setVisibility(View.GONE);
        } else {
            deleteTV.setVisibility(View.VISIBLE);
        }
        mCirclingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.refreshing_progress_bar_rotate);
        mCirclingAnim.setInterpolator(new LinearInterpolator());

        // First comment fetch is started here; later ones come from onRefresh and onLoadMore.
        waveDetailControl.refreshWaveCommentIds();

        // ShareSDK must be initialised before showShare builds an OnekeyShare panel.
        ShareSDK.initSDK(getActivity());

    }

    /**
     * Fills the headers from one post. Each null level (waveInfo, DBWave, PBWave, basic info)
     * silently skips the parts that need it. Listeners are set anew on every call, so calling it
     * again after new data replaces the old handlers.
     */
    public void displayWaveDetail(final WaveInfo waveInfo) {
        if (waveInfo != null) {
            DBWave dbWave = waveInfo.getDBWave();
            if (dbWave != null) {
                final Circle.PBWave pbWave = dbWave.getPBWave();
                Circle.PBRespFetchWaveIDs.PBAbstract basicInfo = dbWave.getBasicInfo();

                // With no cached user info the name and avatar are left as they are and a lookup
                // by sender id is started instead; the result is not applied in this call.
                if (waveInfo.getUserInfo() != null) {
                    String avatarUrl = waveInfo.getUserInfo().getAvatar();
                    String nameString = waveInfo.getUserInfo().getUserName();
                    if (avatarUrl != null) {
                        GImageLoader.getInstance().getImageLoader().displayImage(avatarUrl,
                                avatar, GImageLoader.getInstance().getAvatarOptions(), new ImgLoaderNormalDisplayListener());
                    }
                    if (nameString != null) {
                        authorName.setText(nameString);
                    }
                } else if (waveInfo.getDBWave() != null
                        && waveInfo.getDBWave().getPBWave() != null) {
                    UserInfoUtils.getUserInfoById(waveInfo.getDBWave()
                            .getPBWave().getSenderPassportId());
                }
                // Both the name and the avatar open the sender's personal home page. The sender id
                // is read again from waveInfo at tap time.
                authorName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ActPersonalHomePage.class);
                        intent.putExtra("author_id", waveInfo.getDBWave().getPBWave().getSenderPassportId());
                        startActivity(intent);
                    }
                });
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ActPersonalHomePage.class);
                        intent.putExtra("author_id", waveInfo.getDBWave().getPBWave().getSenderPassportId());
                        startActivity(intent);
                    }
                });
                // Counts and the like state come from the abstract that came with the post's id
                // list, not from the full post.
                if (basicInfo != null) {
                    int likeCounts = basicInfo.getLikeCommentCount();
                    int commentCounts = basicInfo.getTextCommentCount();
                    // The liked state is written to both like icons and to both tags, so either
                    // bar toggles from the same starting value.
                    boolean isLiked = waveInfo.isLiked(CircleCookie
                            .getInstance().getUserId());
                    if (isLiked) {
                        likeTagView
                                .setImageResource(R.drawable.ic_liked_count_tag);
                        stickyLikeTag
                                .setImageResource(R.drawable.ic_liked_count_tag);
                    } else {
                        likeTagView
                                .setImageResource(R.drawable.ic_like_hollow_tag);
                        stickyLikeTag
                                .setImageResource(R.drawable.ic_like_hollow_tag);
                    }
                    likeTagView.setTag(isLiked);
                    stickyLikeTag.setTag(isLiked);

                    displayComments(likeCounts, commentCounts);

                    // Tapping the comment area opens the input dialog for this post.
                    commentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCommentInputDialog(waveInfo);
                        }
                    });
                    // The item listener is registered again each time the popup opens. Position 0
                    // comments, 1 likes (state is read from the sticky tag and text is written to
                    // the counts header) and 2 shares or blesses depending on the post type.
                    make_comment_or_like_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);

                            titlePopup.show(v);
                            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                                @Override
                                public void onItemClick(ActionItem item, int position) {
                                    if (position == 0) {
                                        showCommentInputDialog(waveInfo);
                                    } else if (1 == position) {
                                        onClickLike(waveInfo, stickyLikeTag, likeCountView);
                                    } else if (2 == position) {
                                        onClickAction(waveInfo);
                                    }
                                }
                            });
                        }
                    });
                }

                if (pbWave != null) {
                    deleteTV.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Acts only when the tap came from the delete button and the post's
                            // own sender is the logged-in user, whatever authorId was given.
                            if (v.getId() == R.id.delete_tv && pbWave.getSenderPassportId() == CircleCookie.getInstance().getUserId()) {
                                // Deletion asks twice. The first dialog's click opens a
                                // CommonDialog, and only its refresh() callback asks the control
                                // to delete the post.
                                DialogManager.getDeleteWaveDialog(getActivity(), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final CommonDialog dialog = new CommonDialog(getActivity(), new CommonDialog.ShowInfoDialogListener() {
                                            @Override
                                            public void refresh() {
                                                // 删除
                                                waveDetailControl.deleteWave();
                                            }
                                        }, "是否删除该条动态?", null,
                                                "取消", "删除", false);
                                        dialog.show();
                                    }
                                }).show();
                            }
                        }
                    });
                    createTime.setText(DateFormatUtils.getCircleDate(pbWave.getCreatedAt()));
                    // Text post: sharing makes no sense, so the share container and popup item 2
                    // are hidden. The text header is shown only when the parsed body is not empty.
                    if (waveInfo.getWaveType() == 1) {//文字
                        shareOrWish.setVisibility(View.GONE);
                        ((TextView) titlePopup.getActionView(2)).setVisibility(View.GONE);
                        SpannableStringBuilder text = ContentBodyUtils
                                .parseTextContent(waveInfo.getDBWave().getPBWave()
                                        .getBody().getItemsList());
                        if (!TextUtils.isEmpty(text)) {
                            text_content_ll.setVisibility(View.VISIBLE);
                            textContentView.setVisibility(View.VISIBLE);
                            textContentView.setText(text);
                            textContentView.setTextColor(Color.parseColor("#333333"));
                        } else {
                            textContentView.setVisibility(View.GONE);
                            text_content_ll.setVisibility(View.GONE);
                        }
                    } else if (waveInfo.getWaveType() == 3) {
                        // Goods post: the body text is a JSON object, not display text.
                        // parseGoodsInfo turns it into fields for the card.
                        author_lianjie.setVisibility(View.VISIBLE);
                        SpannableStringBuilder text = ContentBodyUtils
                                .parseTextContent(waveInfo.getDBWave().getPBWave()
                                        .getBody().getItemsList());
                        if (!TextUtils.isEmpty(text)) {
                            text_content_type.setVisibility(View.VISIBLE);
                            wave_goods_content.setVisibility(View.VISIBLE);
                            final Map<String, Object> result = parseGoodsInfo(text.toString());
                            // Invalid JSON gives null and JSON with none of the known keys gives
                            // an empty map. Either way the method returns here, which also skips
                            // building the header content further down.
                            if (result == null || result.size() == 0) {
                                return;
                            }
                            if (result.containsKey("goodsName"))
                                textContentView.setText(result.get("goodsName").toString());
                            if (result.containsKey("goodsDescribe"))
                                wave_goods_text_content.setText(result.get("goodsDescribe").toString());
                            // At most one picture, from goodsPic; the same list is passed as both
                            // arguments of showImages.
                            ArrayList<String> listUrl = new ArrayList<String>();
                            if (result.containsKey("goodsPic")) {
                                listUrl.add(result.get("goodsPic").toString());
                            }
                            wave_goods_image_content.showImages(listUrl, listUrl);

                            // Routing by fields. Without goodsNo, goodsLink plus a ranking
                            // goodsType opens a web page with a title and that URL. With goodsNo,
                            // goodsType picks the store, goods or signed-store screen. Any other
                            // combination does nothing.
                            wave_goods_content.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!result.containsKey("goodsNo")) {
                                        if (result.containsKey("goodsLink") && result.containsKey("goodsType")) {
                                            if (result.get("goodsType").toString().equals("share_credit_countryrank")) {
                                                Intent intent = new Intent(getActivity(), CommonProblemActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("title", "财富榜 ");
                                                bundle.putString("url", result.get("goodsLink").toString());
                                                intent.putExtras(bundle);
                                                getActivity().startActivity(intent);
                                            } else if (result.get("goodsType").toString().equals("share_credit_dayrank")) {
                                                Intent intent = new Intent(getActivity(), CommonProblemActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("title", "日赚榜 ");
                                                bundle.putString("url", result.get("goodsLink").toString());
                                                intent.putExtras(bundle);
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    } else {
                                        if (result.containsKey("goodsType")) {
                                            if (result.get("goodsType").toString().equals("share_weishang_store")) {
                                                Intent intent = new Intent(getActivity(), StoreDetailsActivity.class);
                                                intent.putExtra("storeNo", result.get("goodsNo").toString());
                                                getActivity().startActivity(intent);
                                            } else if (result.get("goodsType").toString().equals("share_weishang_goods")) {
                                                Intent intent = new Intent(getActivity(), ShoppingDetailsActivity.class);
                                                intent.putExtra("goodsNo", result.get("goodsNo").toString());
                                                getActivity().startActivity(intent);
                                            } else if (result.get("goodsType").toString().equals("share_signedstore")) {
                                                Intent intent = new Intent(getActivity(), MerchantsActivity.class);
                                                // goodsNo must be a decimal integer string here. For
                                                // example "42" becomes Long 42 and then the int 42
                                                // passed as storeId.
                                                intent.putExtra("storeId", new Long(result.get("goodsNo").toString()).intValue());
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            textContentView.setVisibility(View.GONE);
                        }
                    } else if (waveInfo.getWaveType() == 5) {//祝福
                        ((TextView) ((LinearLayout) shareOrWish).getChildAt(0)).setText("祝福");
                        // Blessing post: popup item 2 and the share container's first child are
                        // relabeled, and onClickAction sends a blessing for this type instead of
                        // sharing.
                        titlePopup.getAction(2).setItemTv("祝福");
                        ContentBodyUtils.getLink(waveInfo.getDBWave().getPBWave()
                                .getBody().getItemsList());
                        SpannableStringBuilder text = ContentBodyUtils
                                .parseTextContent(waveInfo.getDBWave().getPBWave()
                                        .getBody().getItemsList());
                        if (!TextUtils.isEmpty(text)) {
                            textContentView.setVisibility(View.VISIBLE);
                            textContentView.setText(text);
                            textContentView.setTextColor(Color.parseColor("#333333"));
                        } else {
                            textContentView.setVisibility(View.GONE);
                        }
                    } else if (waveInfo.getWaveType() == 2) {
                        // Notice post: no body is parsed; a fixed label is shown in grey.
                        textContentView.setVisibility(View.VISIBLE);
                        textContentView.setText("发布了一条公告");
                        textContentView.setTextColor(Color.parseColor("#bdbdbd"));
                    }
                    // Type-specific content from the factory replaces whatever an earlier call had
                    // added, so repeated calls do not stack views.
                    WaveDetailHeaderContent content = WaveDetailHeaderFactory
                            .createWaveDetailHeaderContent(waveInfo,
                                    getActivity());
                    contentContainer.removeAllViews();
                    contentContainer.addView(content.getView());
                }
            }
        }
    }

    //点赞
    private void onClickLike(WaveInfo waveInfo, ImageView likeTagView, TextView likeCountView) {
        // Optimistic toggle. The icon, label and popup text change at once, the tag is flipped so
        // that the next tap reverses this one, and the control is told after the local update. The
        // icon is scaled from 1 to 1.5 as feedback.
        boolean isLiked = (Boolean) likeTagView.getTag();

        if (!isLiked) {
            likeTagView.setImageResource(R.drawable.ic_liked_count_tag);
            likeCountView.setText("已赞");
            titlePopup.getAction(1).setItemTv("已赞");
        } else {
            likeTagView.setImageResource(R.drawable.ic_like_hollow_tag);
            likeCountView.setText("赞");
            titlePopup.getAction(1).setItemTv("赞");
        }
        likeTagView.setTag(!isLiked);
        new LikeAnimationEffect(1f, 1.5f, likeTagView).startAnim();
        waveDetailControl.onClickLike();
    }

    //分享 ，祝福
    private void onClickAction(WaveInfo waveInfo) {
        // Type 5 sends a blessing to the post's sender. Type 3 shares the goods link from the body
        // JSON. Any other type does nothing.
        if (waveInfo.getWaveType() == 5) {//祝福 putCandle
            putCandle(getActivity(), waveInfo.getDBWave().getPBWave().getSenderPassportId());
        } else if (waveInfo.getWaveType() == 3) {//分享
            SpannableStringBuilder text = ContentBodyUtils
                    .parseTextContent(waveInfo.getDBWave().getPBWave()
                            .getBody().getItemsList());
            final Map<String, Object> result = parseGoodsInfo(text.toString());
            // A body that fails to parse, or has no known keys, does nothing. A parsed body
            // without goodsLink only shows a toast, because the share panel needs a URL.
            if (result != null && result.size() != 0) {
                if (result.containsKey("goodsLink")) {
                    showShare(result.get("goodsLink").toString(), result, waveInfo);
                } else {
                    Toast.makeText(getActivity(), "没有分享地址，无法分享！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A like count of 0 leaves the sticky like label unchanged. A comment count of 0 shows the
     * placeholder label in both count views and in popup item 0. Example: (0, 3) puts "3" in both
     * comment counts and does not touch the like label.
     */
    public void displayComments(int likeCounts, int commentCounts) {
        if (likeCounts > 0) {
            stickyLikeCountView.setText(String.valueOf(likeCounts));
        }
        if (commentCounts > 0) {
            commentCountView.setText(String.valueOf(commentCounts));
            stickyCommentCountView.setText(String.valueOf(commentCounts));
        } else {
            commentCountView.setText("评");
            stickyCommentCountView.setText("评");
            titlePopup.getAction(0).setItemTv("评");
        }

    }

    private void showCommentInputDialog(final WaveInfo waveInfo) {
        // The wave id comes from the post's basic info, not from the fragment's field. Without
        // basic info no dialog opens.
        if (waveInfo != null && waveInfo.getDBWave() != null
                && waveInfo.getDBWave().getBasicInfo() != null) {
            long waveId = waveInfo.getDBWave().getBasicInfo().getWaveId();

            makeCommentDialog = new WaveCommentInputDialog(getActivity(),
                    waveId, null);
            makeCommentDialog.show();
        }
    }

    public long getWaveId() {
        return waveId;
    }

    /**
     * Replaces the list contents; paging is driven through onRefresh, onLoadMore and enableLoad.
     */
    public void updateWaveComments(List<CommentInfo> commentInfos) {
        adapter.updateData(commentInfos);
    }

    /**
     * Builds a comma-separated line of clickable liker names. If the current user is among the
     * likers, the icons and labels switch to liked. A null or empty list clears the line.
     */
    public void updateLikes(List<CommentInfo> likeInfos) {
        if (!ListUtils.isEmpty(likeInfos)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int i = 0;
            for (CommentInfo like : likeInfos) {
                // Entries without a comment object are skipped for display but still counted in i.
                if (like.getPbComment() != null) {
                    if (like.getPbComment().getFromPassportId() == CircleCookie
                            .getInstance().getUserId()) {
                        likeTagView
                                .setImageResource(R.drawable.ic_liked_count_tag);
                        stickyLikeTag
                                .setImageResource(R.drawable.ic_liked_count_tag);
                        likeCountView.setText("已赞");
                        titlePopup.getAction(1).setItemTv("已赞");
                    }
                    // A liker with no cached name triggers a lookup by passport id; the name shows
                    // up only when updateLikes is called again.
                    if (like.getUserInfo() != null
                            && !TextUtils.isEmpty(like.getUserInfo()
                            .getUserName())) {
                        String authroName = like.getUserInfo().getUserName();
                        SpannableString ss = new SpannableString(authroName);
                        ss.setSpan(new CircleUserNameClickableSpan(like
                                        .getPbComment().getFromPassportId(), getActivity()), 0,
                                authroName.length(), 0);
                        if (i == 0) {
                            ssb.append(ss);
                        } else {
                            // Duplicates are found by splitting the text built so far on ", ". For
                            // example likes from A, B, A give "A, B", because the third name is
                            // already in the split list.
                            String[] sa = ssb.toString().split(", ");
                            List<String> sl = Arrays.asList(sa);
                            if (!sl.contains(ss.toString())) {
                                ssb.append(", ");
                                ssb.append(ss);
                            }
                        }
                    } else {
                        UserInfoUtils.getUserInfoById(like.getPbComment()
                                .getFromPassportId());
                    }
                }
                i++;
            }
            // The text is set as spannable and LinkMovementMethod is set, so taps reach the
            // CircleUserNameClickableSpan on each name.
            likesView.setText(ssb, TextView.BufferType.SPANNABLE);
            likesView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            likesView.setText("");
        }
    }

    /**
     * Pull-down restarts the comment id fetch from the beginning; pull-up asks the control for the
     * next page.
     */
    @Override
    public void onRefresh() {
        waveDetailControl.refreshWaveCommentIds();
    }

    @Override
    public void onLoadMore() {
        waveDetailControl.loadWaveCommentIds();

    }

    /**
     * End the list's loading indicators once a fetch finishes.
     */
    public void stopLoad() {
        commentListView.stopLoadMore();
    }

    public void stopRefresh() {
        commentListView.stopRefresh();
    }

    public void enableLoad(boolean enable) {
        commentListView.setPullLoadEnable(enable);
    }

    /**
     * Popup trigger in the counts header, looked up in setUpView.
     */
    ImageView make_comment_or_like_img;
    LinearLayout make_comment_or_like_ll;

    /**
     * 仿朋友圈动作（点赞，评论）
     */
    protected void onClickCircleAction(final LinearLayout actionTagView) {

        // Toggles an action strip with a horizontal scale anchored on its right edge (pivot x 1.0
        // of its own width, y fixed), 500 ms each way. To show, it becomes VISIBLE before
        // animating so that it is drawn. To hide, GONE is set only when the shrink animation ends.
        ScaleAnimation commentOrLikeAnimationVisible;
        ScaleAnimation commentOrLikeAnimationGone;
        commentOrLikeAnimationVisible = new ScaleAnimation(0.0f, 1.0f, 1f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 1f);
        commentOrLikeAnimationVisible.setDuration(500);
        commentOrLikeAnimationGone = new ScaleAnimation(1.0f, 0.0f, 1f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 1f);
        commentOrLikeAnimationGone.setDuration(500);
        if (actionTagView.getVisibility() == View.GONE) {
            actionTagView.setVisibility(View.VISIBLE);
            actionTagView.startAnimation(commentOrLikeAnimationVisible);
        } else {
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
     * Copies only the six known keys from the JSON body and ignores any others. Values keep their
     * JSON types, so callers call toString(); for example {"goodsNo":42} stores Integer 42, which
     * reads back as "42". Invalid JSON returns null, and valid JSON with none of the keys returns
     * an empty map.
     */
    protected Map<String, Object> parseGoodsInfo(String jsonString) {
        Map<String, Object> map = null;

        try {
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
            map = null;
        }

        return map;
    }


    /**
     * 发送祝福
     */
    protected void putCandle(Context context, long personId) {
        // Sends a blessing for personId. With no network it only shows a toast. Otherwise it shows
        // a loading dialog, unless one is already showing, and POSTs with the saved token header.
        MyLog.v(TAG, "getCheckingHomework()");
        if (!XutilsHttpClient.isNetWorkAvaiable((Activity) context)) {
            CustomToast.show((Activity) context, R.drawable.toast_worning,
                    context.getResources().getString(R.string.please_check_network));
        } else {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = DialogManager.getLoadingDialog(context, "祝福发送中...");
                loadingDialog.show();
            }

            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");

            params.addHeader("token", CommonSettingProvider.MainSet.getToken(context));

            String url = "http://203.0.113.10:80/mobile/api/v1/pyq/candle/%s";
            // The person id fills the %s placeholder of the URL template.
            url = String.format(url, personId);
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(context).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyLog.v(TAG, responseInfo.result);
                    if (context == null) {
                        return;
                    }
                    // The status field may come back as a String or as a number read as a Double.
                    // For example 1.0 becomes "1", which counts as success; anything else shows
                    // the server's message.
                    Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                    if (resultMap != null) {
                        String error;
                        if (resultMap.get("status") instanceof String) {
                            error = (String) resultMap.get("status");
                        } else {
                            error = (int) (double) ((Double) resultMap.get("status")) + "";
                        }

                        MyLog.v(TAG, "error = " + error);
                        if (error.equals("1")) {// 成功
                            Toast.makeText(context, context.getResources().getString(R.string.circle_candle), Toast.LENGTH_SHORT).show();
                        } else {//失败
                            String errorInfo = (String) resultMap.get("message");
                            CustomToast.show((Activity) context, R.drawable.toast_worning, errorInfo);
                        }
                    }

                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (context == null)
                        return;
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    // Failure dismisses the loading dialog and shows the library's message text in
                    // a warning toast.
                    if (context == null)
                        return;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CustomToast.show((Activity) context, R.drawable.toast_worning, msg);
                }

            });
        }
    }

    /**
     * Opens the OnekeyShare panel for shareUrl. Title and text come from goodsDescribe when it is
     * present; otherwise fixed default wording is used. SSO authorisation is turned off and the
     * platform callbacks do nothing.
     */
    protected void showShare(String shareUrl, final Map<String, Object> result, WaveInfo waveInfo) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitleUrl(shareUrl);
        // text是分享文本，所有平台都需要这个字段
        if (result.containsKey("goodsDescribe")) {
            oks.setTitle(result.get("goodsDescribe").toString());
            oks.setText(result.get("goodsDescribe").toString() + " " + shareUrl);
        } else {
            oks.setTitle("乐分享");
            oks.setText("快来一起乐分享吧！");
        }

        oks.setImageUrl("http://203.0.113.10:80/wealth_list.png");
        oks.setUrl(shareUrl);
        oks.setComment("一起乐分享");
        oks.setSite("乐分享");
        oks.setSiteUrl(shareUrl);

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

        // Only viewers who are not the post's sender get an extra panel entry that reposts the
        // goods into the circle.
        if (waveInfo.getDBWave().getPBWave().getSenderPassportId() != CircleCookie
                .getInstance().getUserId()) {

            Bitmap enableLogo = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.share_icon);
            Bitmap disableLogo = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.share_icon);
            String label = getActivity().getResources().getString(R.string.wealth_center_perfectlight);
            oks.setCustomerLogo(enableLogo, disableLogo, label, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomToast.show(getActivity(), R.drawable.toast_right, "人脉圈");
                    // Copies the parsed goods fields that are present into a new map. Gson turns
                    // it into the JSON body of the repost, and SendWaveHandler handles the reply.
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    if (result.containsKey("goodsDescribe"))
                        paramMap.put("goodsDescribe", result.get("goodsDescribe"));
                    if (result.containsKey("goodsLink"))
                        paramMap.put("goodsLink", result.get("goodsLink"));
                    if (result.containsKey("goodsType"))
                        paramMap.put("goodsType", result.get("goodsType"));
                    if (result.containsKey("goodsNo"))
                        paramMap.put("goodsNo", result.get("goodsNo"));
                    if (result.containsKey("goodsName"))
                        paramMap.put("goodsName", result.get("goodsName"));
                    if (result.containsKey("goodsPic"))
                        paramMap.put("goodsPic", result.get("goodsPic"));

                    CircleHttpClinet.sendWaveCommodity(new Gson().toJson(paramMap).toString(),
                            null, new SendWaveHandler());
                }
            });
        }
        oks.show(getActivity());
    }

    /**
     * 分享人脉圈
     */
    public class SendWaveHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Decodes the protobuf payload and the send-wave response inside it, stores the returned
         * post and notifies both wave URIs so that observers reload. The toast appears only when
         * every step yields a value; an empty or unparsable body shows nothing.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
                if (payload != null && payload.getExtentionData() != null) {
                    LogUtil.v("TW", "SendWaveHandler:success   " + payload.toString());
                    Circle.PBRespSendWave res = ProtobufUtils.parseResponseToSubObj(
                            payload.getExtentionData(),
                            Circle.PBRespSendWave.class);
                    if (res != null) {
                        List<Circle.PBWave> waves = new ArrayList<Circle.PBWave>();
                        waves.add(res.getWave());

                        List<Uri> notifyUris = new ArrayList<>();
                        notifyUris.add(CircleUris.URI_WAVE);
                        notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                        CircleWaveTable.insertOrUpdateWavesAndNotify(waves, notifyUris);
                        Toast.makeText(getActivity(), "分享人脉圈成功!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Any failure shows the failure toast; the throwable's message is logged only when
            // there is one.
            if (error != null) {
                LogUtil.i("Sam CircleReleaseDynamicFragment", error.getMessage());
            }
            Toast.makeText(getActivity(), "分享人脉圈失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Keeps the count bar reachable. The copy outside the list becomes visible once the first
     * visible row index is 2 or more, meaning the first two list rows have scrolled off. It is
     * INVISIBLE rather than GONE otherwise, so the layout does not shift.
     */
    public class StickyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem >= 2) {
                stickyCommentView.setVisibility(View.VISIBLE);
            } else {
                stickyCommentView.setVisibility(View.INVISIBLE);
            }
        }

    }

}
