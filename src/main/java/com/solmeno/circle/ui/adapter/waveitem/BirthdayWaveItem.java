/*
 * Binds a birthday-type wave to a recycled list row. getView inflates the row layout once, then
 * caches its child views and a three-entry action popup in a ViewsHolder stored on the row. Each
 * bind fills in the time, author, link, like and comment labels and up to three comment previews
 * from the WaveInfo kept by the superclass. The row's action button opens the popup, whose entries
 * in order (comment, like, blessing) call onClickComment, onClickLike and putCandle. A response
 * handler for comment deletion updates the local wave and comment tables once the server reports
 * which comments it deleted.
 */
package com.solmeno.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
 * Row renderer for birthday waves; it reuses the superclass's waveInfo, context, MAX_COMMENT_COUNT
 * and action helpers and adds its own layout, a fixed link image and a blessing action in the
 * popup.
 */
public class BirthdayWaveItem extends CommonWaveItem {
	
	
	public BirthdayWaveItem(WaveInfo waveInfo, Context context) {
		super(waveInfo, context);
	}
	
	/**
	 * Follows the list view-holder pattern: a non-null convertView already carries a holder under
	 * the same tag key, so only its comment rows are reset; a null one is inflated and wired up
	 * once. Either way the holder is then rebound to this item's data and the same view is
	 * returned.
	 */
	@Override
	public View getView(View convertView) {
		final ViewsHolder viewsHolder;
		if (convertView != null) {
			viewsHolder = (ViewsHolder) convertView
					.getTag(R.id.bnav_rg_ui_container);
			// initCommentList only makes comment rows and dividers visible, so a reused row must
			// first hide the ones the previous item turned on.
			clearViewCache(viewsHolder);
		} else {
			convertView = LayoutInflater.from(context).inflate(com.evlavex.android.zhanpianyi.R.layout.circle_view_birthday_type_wave_item, null);
			
			viewsHolder = new ViewsHolder();

			viewsHolder.titleView = (TextView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.link_title);
			viewsHolder.linkImage = (ImageView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.link_image);
			viewsHolder.authorName = (TextView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.author_name);
			viewsHolder.avatar = (ImageView) convertView
					.findViewById(R.id.nav_hud_ui);
			viewsHolder.commentCount = (TextView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_count);
			viewsHolder.createTime = (TextView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.wave_time);
			viewsHolder.likeCount = (TextView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.like_count);
			viewsHolder.commentList = (LinearLayout) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_listview);
			viewsHolder.textContent = (TextView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.text_content);
			viewsHolder.likeTagView = (ImageView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.like_tag);
			viewsHolder.likeContainer = (View) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.like_container);
			viewsHolder.makeCommentContainer = (View) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_container);
			viewsHolder.tvCommentFir = (TextView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_1);
			viewsHolder.tvCommentSec = (TextView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_2);
			viewsHolder.tvCommentThird = (TextView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_content_3);
			viewsHolder.tvCommentMore = (View) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.comment_more);
			viewsHolder.dividerViewFir = (View) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_1);
			viewsHolder.dividerViewSec = (View) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_2);
			viewsHolder.dividerViewThir = (View) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.iv_divider_3);
			viewsHolder.make_comment_or_like_img = (ImageView) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_or_like_img);
			viewsHolder.make_comment_or_like_ll = (LinearLayout) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.make_comment_or_like_ll);
			viewsHolder.share_container = (LinearLayout) convertView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.share_container);
			viewsHolder.display_like_count = (TextView) convertView.findViewById(com.evlavex.android.zhanpianyi.R.id.display_like_count);
			// LinkMovementMethod lets clickable spans inside the comment text react to taps.
			viewsHolder.tvCommentFir.setMovementMethod(LinkMovementMethod.getInstance());
			viewsHolder.tvCommentSec.setMovementMethod(LinkMovementMethod.getInstance());
			viewsHolder.tvCommentThird.setMovementMethod(LinkMovementMethod.getInstance());
			
			// The popup is sized from 165 by 40 dp converted to pixels. Its entries are added in a
			// fixed order, and the code elsewhere relies on that order: index 0 is comment, 1 is
			// like and 2 is blessing (getAction(0), getAction(1) and the position checks in
			// onItemClick).
			viewsHolder.titlePopup = new TitlePopup(context,
					Util.dip2px(context, 165), Util.dip2px(context, 40));
			// 给标题栏弹窗添加子类
			viewsHolder.titlePopup.addAction(new ActionItem("评"));
			viewsHolder.titlePopup.addAction(new ActionItem("赞"));
			viewsHolder.titlePopup.addAction(new ActionItem("祝福"));
			
			// The holder is stored under a resource id key, so the getTag call for reused rows
			// must use the same key to find it.
			convertView.setTag(R.id.bnav_rg_ui_container, viewsHolder);
		}
		
		
		// Each part is bound only when the data it reads is present. Like and comment labels need
		// the basic info, while the time, author and link need the protobuf wave. The comment list
		// needs both, because its total count comes from the basic info.
		if (waveInfo.getDBWave() != null) {
			if (waveInfo.getDBWave().getBasicInfo() != null) {
				initCommentLikeCount(viewsHolder, waveInfo.getDBWave()
						.getBasicInfo());
				
				// Passes the like count text, the like icon, the like label and the current praise
				// list to the superclass's updateLikes.
				updateLikes(viewsHolder.display_like_count, viewsHolder.likeTagView, viewsHolder.likeCount,
						waveInfo.getPraiseInfos());
			}
			if (waveInfo.getDBWave().getPBWave() != null) {
				viewsHolder.createTime.setText(DateFormatUtils
						.getCircleDate(waveInfo.getDBWave().getPBWave()
								.getCreatedAt()));
				initUserInfo(viewsHolder, waveInfo);
				initContent(viewsHolder, waveInfo);
				
				if (waveInfo.getDBWave().getBasicInfo() != null) { // 评论
					initCommentList(viewsHolder, waveInfo.getCommentInfos(),
							waveInfo.getDBWave().getBasicInfo().getTextCommentCount());
				}
			}
		}
		return convertView;
	}

	/**
	 * Hides all three comment rows, all three dividers and the "more" entry, so the next bind
	 * starts from an empty comment area.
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
	
	/*************************************************************************************************
	 * private operation
	 *************************************************************************************************/
	/**
	 * 初始化Wave的内容：链接标题与图片
	 * 
	 * @param viewsHolder
	 * @param waveInfo
	 */
	private void initContent(ViewsHolder viewsHolder, WaveInfo waveInfo) {

		// Any missing link in the chain ends the method early and leaves the title and image as
		// they were.
		if (waveInfo == null 
				|| waveInfo.getDBWave() == null 
				|| waveInfo.getDBWave().getPBWave() == null
				|| waveInfo.getDBWave().getPBWave().getBody() == null)
			return;
		// If no link item is found, the title and image are cleared. When a link exists, the image
		// shown is the same fixed drawable for every link.
		Circle.PBCircleBody.Item.Link link = ContentBodyUtils.getLink(waveInfo.getDBWave().getPBWave().getBody().getItemsList());
		if (link != null) {
			if (link.getTitle() != null) {
				viewsHolder.titleView.setText(link.getTitle());
			}
			GImageLoader.getInstance()
					.getImageLoader()
					.displayImage("drawable://2130837581",
							viewsHolder.linkImage,
							GImageLoader.getInstance().getCirlceLinkImageOptions(),
							new ImgLoaderNormalDisplayListener());
		} else {
			viewsHolder.titleView.setText("");
			viewsHolder.linkImage.setImageDrawable(null);
		}
	}

	/**
	 * 头像，昵称等信息
	 * 
	 * @param viewsHolder
	 * @param waveInfo
	 */
	private void initUserInfo(ViewsHolder viewsHolder, final WaveInfo waveInfo) {
		// The avatar URL and name start out empty, so an author that is not yet known is drawn
		// with an empty URL and an empty name.
		String avatarUrl = "";
		String nameString = "";
		// TextUtils.isEmpty treats a null name the same as an empty one, so either case starts a
		// socket lookup by the sender's passport id. The loaded data is expected to arrive through
		// a later bind.
		if (waveInfo.getUserInfo() == null
				|| TextUtils.isEmpty(waveInfo.getUserInfo().getUserName())) {
			// 用户信息获取不到时，进行socket查询
			if (waveInfo.getDBWave() != null
					&& waveInfo.getDBWave().getPBWave() != null) {
				this.getUserInfoBySocket(waveInfo.getDBWave().getPBWave()
						.getSenderPassportId());
			}
		} else {
			nameString = waveInfo.getUserInfo().getUserName();
			avatarUrl = waveInfo.getUserInfo().getAvatar();
		}
		GImageLoader.getInstance()
				.getImageLoader()
				.displayImage(avatarUrl, viewsHolder.avatar,
						GImageLoader.getInstance().getAvatarOptions(),
						new ImgLoaderNormalDisplayListener());

		if (nameString != null) {
			viewsHolder.authorName.setText(nameString);
		} else {
			viewsHolder.authorName.setText("");
		}

		// The avatar and the name open the same personal home page and pass the sender passport id
		// as "author_id". The wave is read when the tap happens, so it reflects this item's
		// waveInfo at that moment.
		viewsHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ActPersonalHomePage.class);
				intent.putExtra("author_id", waveInfo.getDBWave()
						.getPBWave().getSenderPassportId());
				context.startActivity(intent);
			}
		});
		
		viewsHolder.authorName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ActPersonalHomePage.class);
				intent.putExtra("author_id", waveInfo.getDBWave()
						.getPBWave().getSenderPassportId());
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 处理赞数和评论数字
	 * 
	 * @param viewsHolder
	 * @param abstractWave
	 */
	private void initCommentLikeCount(final ViewsHolder viewsHolder,
			Circle.PBRespFetchWaveIDs.PBAbstract abstractWave) {

		// The like label depends only on whether the current user id is in the wave's likes. The
		// icon, the row label and the popup's like entry all switch together between "已赞" (liked)
		// and "赞".
		if (abstractWave.getLikeCommentCount() <= 0) {// 赞数
			viewsHolder.likeCount.setText("赞");
			viewsHolder.titlePopup.getAction(1).setItemTv("赞");
		}
		// Along with the icon, the liked state is stored as a Boolean in the like icon's tag.
		viewsHolder.likeTagView.setTag(Boolean.valueOf(waveInfo.isLiked(CircleCookie.getInstance().getUserId())));
		if (waveInfo.isLiked(CircleCookie.getInstance().getUserId())) {
			viewsHolder.likeTagView
					.setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_liked_count_tag);
			viewsHolder.likeCount.setText("已赞");
			viewsHolder.titlePopup.getAction(1).setItemTv("已赞");
		} else {
			viewsHolder.likeTagView
					.setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_like_hollow_tag);
			viewsHolder.likeCount.setText("赞");
			viewsHolder.titlePopup.getAction(1).setItemTv("赞");
		}

		// A positive text comment count is shown as the number, e.g. 4 shows "4". Zero or less
		// shows the "评" label and also sets that label on the popup's comment entry.
		if (abstractWave.getTextCommentCount() > 0) {
			viewsHolder.commentCount.setText(String.valueOf(abstractWave
					.getTextCommentCount()));
		} else {
			viewsHolder.commentCount.setText("评");
			viewsHolder.titlePopup.getAction(0).setItemTv("评");
		}

		/*** 弹出标题栏弹出框 */
		viewsHolder.make_comment_or_like_img
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The item listener is set again on every tap. Because the holder and its
						// popup are shared by whichever item last bound the row, each tap is
						// routed to the current item.
						viewsHolder.titlePopup
								.setAnimationStyle(com.evlavex.android.zhanpianyi.R.style.cricleBottomAnimation);
						viewsHolder.titlePopup.show(view);
						viewsHolder.titlePopup
								.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

									@Override
									public void onItemClick(ActionItem item,
											int position) {

										if (position == 0) {// 评
											onClickComment(waveInfo);
										} else if (1 == position) {// 赞
											// The like entry's own view in the popup is passed
											// along with the like icon, so onClickLike receives
											// both places that show the liked state.
											onClickLike(waveInfo,
													viewsHolder.likeTagView,
													(TextView) viewsHolder.titlePopup
															.getActionView(position));
										}else if( 2 == position) {//祝福
	                                        // The blessing entry sends the wave sender's passport
	                                        // id to the superclass's putCandle.
	                                        putCandle(context, waveInfo.getDBWave().getPBWave().getSenderPassportId());
										}
									}
								});
					}
				});

	}

	/**
	 * 普通评论列表
	 * 
	 * @param viewsHolder
	 * @param commentInfos
	 * @param commentCount
	 */
	private void initCommentList(ViewsHolder viewsHolder,
			final List<CommentInfo> commentInfos, int commentCount) {
		// A null or empty list hides the whole comment block; the individual rows were already
		// hidden by clearViewCache.
		if (commentInfos == null) {
			viewsHolder.commentList.setVisibility(View.GONE);
			return;
		} else if (commentInfos.size() <= 0) {
			viewsHolder.commentList.setVisibility(View.GONE);
			return;
		} else { // 显示评论
			viewsHolder.commentList.setVisibility(View.VISIBLE);
		}

		// One comment shows only the first row; two comments show two rows and the first divider.
		// Text is set only when the comment builds a non-null spannable, otherwise the row stays
		// visible with its old text.
		if (commentInfos.size() == 1) {
			viewsHolder.tvCommentFir.setVisibility(View.VISIBLE);
			if (commentInfos.get(0).getCommentStringBuilder(context) != null) {
				viewsHolder.tvCommentFir.setText(commentInfos.get(0).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
			}
		} else if (commentInfos.size() == 2) {
			viewsHolder.tvCommentFir.setVisibility(View.VISIBLE);
			viewsHolder.tvCommentSec.setVisibility(View.VISIBLE);
			viewsHolder.dividerViewFir.setVisibility(View.VISIBLE);
			if (commentInfos.get(0).getCommentStringBuilder(context) != null) {
				viewsHolder.tvCommentFir.setText(commentInfos.get(0).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
			}
			if (commentInfos.get(1).getCommentStringBuilder(context) != null) {
				viewsHolder.tvCommentSec.setText(commentInfos.get(1).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
			}
		} else if (commentInfos.size() >= MAX_COMMENT_COUNT) {
			viewsHolder.tvCommentFir.setVisibility(View.VISIBLE);
			viewsHolder.tvCommentSec.setVisibility(View.VISIBLE);
			viewsHolder.tvCommentThird.setVisibility(View.VISIBLE);
			viewsHolder.dividerViewFir.setVisibility(View.VISIBLE);
			viewsHolder.dividerViewSec.setVisibility(View.VISIBLE);
			if (commentCount > MAX_COMMENT_COUNT) { // 评论数超过上限时显示更多评论
				viewsHolder.dividerViewThir.setVisibility(View.VISIBLE);
				viewsHolder.tvCommentMore.setVisibility(View.VISIBLE);
			}
			if (commentInfos.get(0).getCommentStringBuilder(context) != null) {
				viewsHolder.tvCommentFir.setText(commentInfos.get(0).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
			}
			if (commentInfos.get(1).getCommentStringBuilder(context) != null) {
				viewsHolder.tvCommentSec.setText(commentInfos.get(1).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
			}
			if (commentInfos.get(2).getCommentStringBuilder(context) != null) {
				viewsHolder.tvCommentThird.setText(commentInfos.get(2).getCommentStringBuilder(context), TextView.BufferType.SPANNABLE);
			}
		}
	}

	/**
	 * 删除评论
	 */
	@SuppressWarnings("unused")
	private void CommentDelete(View view, final CommentInfo commentInfo) {
		view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentInfo.getPbComment().getFromPassportId() == CircleCookie
                        .getInstance().getUserId()) {

                    CommonDialog dialog = new CommonDialog(context,
                            new CommonDialog.ShowInfoDialogListener() {

                                @Override
                                public void refresh() {
                                    List<Long> commentIds = new ArrayList<Long>();
                                    commentIds.add(commentInfo.getPbComment()
                                            .getId());
                                    CircleHttpClinet.deleteWaveAndComments(null,
                                            commentIds,
                                            new DeleteCommnetResponseHandler());
                                }
                            }, "是否删除该条评论", null, "取消", "删除", false);
                    dialog.showdialog();

                }
            }
        });
	}

	/**
	 * Handles the server reply to a comment deletion. It changes nothing on the screen directly;
	 * it rewrites the local tables and passes them URIs to notify, so observers of those URIs can
	 * refresh.
	 */
	private class DeleteCommnetResponseHandler extends
			AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// A reply is parsed in stages: raw bytes into a payload, then the payload's extension
			// data into PBRespDeleteWavesAndComments. A null result at any stage ends the handler
			// with no local change.
			if (responseBody != null) {
				Global.Payload payload = ProtobufUtils
						.parseResponseToPayload(responseBody);
				if (payload != null) {
					LogUtil.v("TW",
							"UnlikeWaveResponseHandler-onSuccess:"
									+ payload.toString());
					if (payload.getExtentionData() != null) {
						Circle.PBRespDeleteWavesAndComments res = ProtobufUtils
								.parseResponseToSubObj(
										payload.getExtentionData(),
										Circle.PBRespDeleteWavesAndComments.class);
						// 更新本地缓存
						if (res != null && !ListUtils.isEmpty(res.getDeletedCommentIdsList())) {
							List<Long> commentIds = res.getDeletedCommentIdsList();
							// The comment, comment-with-user, wave and wave-with-user URIs are all
							// notified, so both comment views and wave views built on these tables
							// are told about the change.
							List<Uri> notifyUris = new ArrayList<Uri>();
							notifyUris.add(CircleUris.URI_COMMENT);
							notifyUris.add(CircleUris.URI_COMMENT_USERINFO);
							notifyUris.add(CircleUris.URI_WAVE);
							notifyUris.add(CircleUris.URI_WAVE_USERINFO);

							// Collects the ids of the comments currently held for this wave and
							// removes the deleted ones, e.g. held [11, 12, 13] minus deleted [12]
							// leaves [11, 13]. These remaining ids are passed with the wave id to
							// the wave table.
							List<Long> topCommentIds = new ArrayList<Long>();
							for (CommentInfo commentInfo : waveInfo
									.getCommentInfos()) {
								if (commentInfo.getPbComment() != null) {
									topCommentIds.add(commentInfo
											.getPbComment().getId());
								}
							}
							topCommentIds.removeAll(commentIds);

							// 数据库缓存
							CircleWaveTable.deleteWaveComments(commentIds,
									waveInfo.getDBWave().getBasicInfo()
											.getWaveId(), topCommentIds, notifyUris);
							// After the wave row is updated, the deleted comments themselves are
							// removed from the comment table with the same ids and notify URIs.
							CircleCommentTable.deleteWaveCommentsAndNotify(
									commentIds, notifyUris);
						}
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// A failure is only logged, and only when an error object is present; no local data is
			// touched.
			if (error != null) {
				LogUtil.i("Kai CircleTimeLineFragment", error.getMessage());
			}
		}
	}
	
	/**
	 * Cached child views for one inflated row, stored on the row so rebinding skips findViewById.
	 * The titlePopup belongs to the row, not to an item, so whichever item binds the row last
	 * drives it.
	 */
	private class ViewsHolder {
		TextView titleView;
		ImageView linkImage;
		TextView authorName;
		ImageView avatar;
		TextView commentCount;
		TextView createTime;
		TextView likeCount;
		LinearLayout commentList;
		TextView textContent;
		ImageView likeTagView;
		View likeContainer;
		View makeCommentContainer;
		TextView tvCommentFir;
		TextView tvCommentSec;
		TextView tvCommentThird;
		View tvCommentMore;
		View dividerViewFir;
		View dividerViewSec;
		View dividerViewThir;
		ImageView make_comment_or_like_img;
		LinearLayout make_comment_or_like_ll;
		LinearLayout share_container;
		TextView display_like_count;
		TitlePopup titlePopup;
	}
}
