/*
 * Binds the comments of one wave into list rows and handles taps on them. Each row shows the
 * author name, plus a reply-target name when one is set, as clickable spans that open a personal
 * home page, along with a relative time, the parsed body and the avatar. Names come from the local
 * database through UserInfoUtils. When a name is not cached yet, UserInfoUtils.getUserInfoById is
 * called and the name is left out of that bind. Tapping your own comment asks to confirm and sends
 * a delete request. Tapping anyone else's comment opens a reply dialog.
 * DeleteCommnetResponseHandler then removes the deleted ids from the wave and comment tables.
 */
package com.solmeno.circle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.db.CircleCommentTable;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.ui.activity.ActPersonalHomePage;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.solmeno.circle.ui.widget.WaveCommentInputDialog;
import com.solmeno.circle.utils.ContentBodyUtils;
import com.solmeno.circle.utils.DateFormatUtils;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.circle.utils.UserInfoUtils;
import com.solmeno.frame.constant.CircleCookie;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.ui.CommonDialog;
import com.solmeno.frame.ui.SingleDataSetListAdapter;
import com.solmeno.frame.ui.pulllistview.ImgLoaderNormalDisplayListener;
import com.solmeno.frame.util.ListUtils;
import com.solmeno.frame.util.LogUtil;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pb.circle.Circle;

import pb_global.Global;

public class WaveCommentListAdapter extends SingleDataSetListAdapter<CommentInfo> {

    /**
     * Replaced each time a row by another user is tapped, so only the most recently built reply
     * dialog is held.
     */
    private WaveCommentInputDialog commentInputDialog;
    /**
     * Used only when a delete succeeds, as the wave whose comment data is updated in
     * CircleWaveTable; the reply dialog takes its wave id from the comment itself.
     */
    private long  waveId;
    public WaveCommentListAdapter(List<CommentInfo> data, Context context,long waveId) {
        super(data, context);
        this.waveId = waveId;
    }

    @SuppressWarnings("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final CommentInfo commentInfo = getItem(position);
        Circle.PBWaveComment comment = commentInfo.getPbComment();

        // View-holder pattern: child views are looked up once per inflated row and stored in the
        // view's tag, then reused when convertView comes back.
        final ViewsHolder viewsHolder;
        if (convertView == null) {

            view = LayoutInflater.from(getContext()).inflate(R.layout.circle_view_comment_item,
                    null);
            viewsHolder = new ViewsHolder();

            viewsHolder.authorNameView = (TextView) view.findViewById(R.id.author_name);
            viewsHolder.createTimeView = (TextView) view.findViewById(R.id.create_time);
            viewsHolder.commentContentView = (TextView) view.findViewById(R.id.comment_content);
            viewsHolder.avatarView = (ImageView) view.findViewById(com.baidu.navisdk.R.id.nav_hud_ui);
            viewsHolder.textTagView =  view.findViewById(R.id.text_tag);
            // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan
            // set on the names, so tapping a name would do nothing.
            viewsHolder.authorNameView.setMovementMethod(LinkMovementMethod.getInstance());
            view.setTag(viewsHolder);
        } else {
            view = convertView;
            viewsHolder = (ViewsHolder) view.getTag();
        }

        // Set on every bind because rows are recycled; INVISIBLE keeps the tag's space in the
        // layout, so only the first row shows the tag while the other rows stay aligned.
        if(position == 0){
            viewsHolder.textTagView.setVisibility(View.VISIBLE);
        }else{
            viewsHolder.textTagView.setVisibility(View.INVISIBLE);
        }
        //set author
        SpannableStringBuilder authorPartBuilder = new SpannableStringBuilder();

        // The author span covers the whole name (0 to its length), so a tap anywhere on the name
        // opens that user's page.
        if (commentInfo.getUserInfo() != null && !TextUtils.isEmpty(commentInfo.getUserInfo()
                .getUserName())) {
            SpannableString s = new SpannableString(commentInfo.getUserInfo()
                    .getUserName());
            s.setSpan(new UserNameSpan(commentInfo.getUserInfo(), getContext()), 0,
                    commentInfo.getUserInfo()
                            .getUserName().length(), 0);
            authorPartBuilder.append(s);

        } else {
            //fetch
            UserInfoUtils.getUserInfoById(comment.getFromPassportId());
        }

        // A reply target is shown only for a positive id. If the author name is missing but the
        // target's name is known, the text starts with the separator, for example " 回复 Bob" with
        // no author before it.
        if (comment.getToPassportId() > 0) {
            UserInfo  cur = UserInfoUtils.getUserInfoFromDB(comment
                    .getToPassportId());
            if (cur != null && !TextUtils.isEmpty(cur.getUserName())) {
                SpannableString s = new SpannableString(cur.getUserName
                        ());
                s.setSpan(new UserNameSpan(cur, getContext()), 0,
                        cur.getUserName().length(), 0);
                authorPartBuilder.append(" 回复 ");
                authorPartBuilder.append(s);
            } else {
                //fetch
                UserInfoUtils.getUserInfoById(comment.getToPassportId());
            }
        }
        // BufferType.SPANNABLE keeps the spans attached, which the click handling needs.
        viewsHolder.authorNameView.setText(authorPartBuilder, TextView.BufferType.SPANNABLE);

        //end of set author

        viewsHolder.createTimeView.setText(DateFormatUtils.getCircleDate(comment.getCreatedAt()));

        //parse comment
        SpannableStringBuilder text = ContentBodyUtils.parseTextContent(comment.getBody().getItemsList());
        viewsHolder.commentContentView.setText(text);
        // Re-set on every bind so a recycled row opens the current comment's author; it does
        // nothing when the comment has no UserInfo.
        viewsHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(commentInfo.getUserInfo() != null) {
                    Intent personalHomePage = new Intent(getContext(), ActPersonalHomePage.class);
                    personalHomePage.putExtra("author_id", commentInfo.getUserInfo().getUserId());
                    getContext().startActivity(personalHomePage);
                }
            }
        });

        // If there is no avatar URL, no image load runs and the avatar view is cleared so a
        // reused row does not keep the image it last showed.
        if (commentInfo.getUserInfo() != null && !TextUtils.isEmpty(commentInfo.getUserInfo().getAvatar())) {
            GImageLoader.getInstance().getImageLoader().displayImage(commentInfo.getUserInfo().getAvatar(),
                    viewsHolder.avatarView, GImageLoader.getInstance()
                    .getAvatarOptions(), new ImgLoaderNormalDisplayListener());
        } else {
            GImageLoader.getInstance().getImageLoader().cancelDisplayTask(viewsHolder.avatarView);
            viewsHolder.avatarView.setImageDrawable(null);
        }

        // The row's action depends on whether the comment's sender id equals the signed-in user id
        // from CircleCookie.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(comment.getFromPassportId()==CircleCookie.getInstance().getUserId()){
                      // The dialog's refresh callback sends the delete: null for the wave list and
                      // a one-element list holding this comment's id. The result is handled by
                      // DeleteCommnetResponseHandler.
                      CommonDialog dialog = new CommonDialog(getContext(), new CommonDialog.ShowInfoDialogListener() {
                        @Override
                        public void refresh() {
                            List<Long> commentIds = new ArrayList<Long>();
                            commentIds.add(comment.getId());
                            CircleHttpClinet.deleteWaveAndComments(null,commentIds, new DeleteCommnetResponseHandler());
                        }
                    },"是否删除该条评论",null,"取消","删除",false);
                    dialog.showdialog();
                }else {
                    // The reply dialog is built first but shown only when the sender's name is in
                    // the database. Otherwise a user-info request is made and the tap shows
                    // nothing until the name is cached.
                    commentInputDialog = new WaveCommentInputDialog(getContext(), commentInfo.getPbComment().getWaveId(), commentInfo.getPbComment().getFromPassportId());
                    final UserInfo userInfo = UserInfoUtils.getUserInfoFromDB(comment.getFromPassportId());
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())) {
                        commentInputDialog.setEditTextHint("回复:" + userInfo.getUserName());
                        commentInputDialog.show();
                    }else{
                        UserInfoUtils.getUserInfoById(comment.getFromPassportId());
                    }
                }
            }
        });

        return view;
    }

    /**
     * Builds a single "author, optional reply target, then ': ' and body" line. It uses the same
     * name rules as getView, but looks the author up in the database by a positive fromPassportId.
     * Example: Ann replying to Bob with "hi" gives "Ann 回复 Bob: hi". If neither name is cached,
     * the result starts with ": ".
     */
    public static SpannableStringBuilder getSpannableBuilderForComment(CommentInfo commentInfo,Context context) {
        Circle.PBWaveComment pbComment = commentInfo.getPbComment();
        SpannableStringBuilder authorPartBuilder = new SpannableStringBuilder();
        if (pbComment.getFromPassportId() > 0) {
            UserInfo author = UserInfoUtils.getUserInfoFromDB(pbComment
                    .getFromPassportId());
            if (author != null && !TextUtils.isEmpty(author.getUserName())) {
                SpannableString s = new SpannableString(author.getUserName
                        ());
                s.setSpan(new UserNameSpan(author, context), 0,
                        author.getUserName().length(), 0);
                authorPartBuilder.append(s);
            } else {
                //fetch
                UserInfoUtils.getUserInfoById(pbComment
                        .getFromPassportId());
            }
        }

        if (pbComment.getToPassportId() > 0) {
            UserInfo  cur = UserInfoUtils.getUserInfoFromDB(pbComment
                    .getToPassportId());
            if (cur != null && !TextUtils.isEmpty(cur.getUserName())) {
                SpannableString s = new SpannableString(cur.getUserName
                        ());
                s.setSpan(new UserNameSpan(cur, context), 0,
                        cur.getUserName().length(), 0);
                authorPartBuilder.append(" 回复 ");
                authorPartBuilder.append(s);
            } else {
                //fetch
                UserInfoUtils.getUserInfoById(pbComment
                        .getToPassportId());
            }
        }

        SpannableStringBuilder contentBuilder = ContentBodyUtils.parseTextContent(pbComment.getBody().getItemsList());
        // The colon is added even when no name was appended, so the body always follows ": ".
        authorPartBuilder.append(": ");
        authorPartBuilder.append(contentBuilder);
        return authorPartBuilder;
    }

    /**
     * Holds a row's child views once they have been found; it is stored as the row view's tag.
     */
    private class ViewsHolder {
        TextView authorNameView;
        TextView createTimeView;
        TextView commentContentView;
        ImageView avatarView;
        View textTagView;
    }

    /**
     * Clickable name text that opens ActPersonalHomePage with the span's user id as "author_id";
     * it keeps the Context it was given in order to start the activity.
     */
    public static class UserNameSpan extends ClickableSpan {
        UserInfo  userInfo;
        Context context;

        public UserNameSpan(UserInfo userInfo1, Context context1) {
            userInfo = userInfo1;
            context = context1;
        }

        @Override
        public void onClick(View widget) {
                Intent personalHomePage = new Intent(context, ActPersonalHomePage.class);
                personalHomePage.putExtra("author_id", userInfo.getUserId());
                context.startActivity(personalHomePage);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#586c93"));
            ds.setUnderlineText(false);
        }
    }


    /**
     * Handles the server reply to a comment delete and applies the deletion locally only for the
     * ids the server reports as deleted.
     */
    private class DeleteCommnetResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Each step is checked for null, and the lists are tested for emptiness; if any check
            // fails, the local tables are left unchanged.
            if(responseBody!= null) {
                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
                if(payload != null) {
                    LogUtil.v("TW", "UnlikeWaveResponseHandler-onSuccess:" + payload.toString());
                    if(payload.getExtentionData() != null) {
                        Circle.PBRespDeleteWavesAndComments res = ProtobufUtils.parseResponseToSubObj(
                                payload.getExtentionData(), Circle.PBRespDeleteWavesAndComments.class
                        );
                        if(res != null &&!ListUtils.isEmpty(res.getDeletedCommentIdsList())) {
                            List<Long> commentIds = res.getDeletedCommentIdsList();

                            //更新提醒
                            List<Uri> notifyUris = new ArrayList<Uri>();
                            notifyUris.add(CircleUris.URI_COMMENT);
                            notifyUris.add(CircleUris.URI_COMMENT_USERINFO);
                            notifyUris.add(CircleUris.URI_WAVE);
                            notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                            // Ids of all comments currently in the adapter, minus the deleted
                            // ones. Example: the adapter holds 4, 7 and 9 and the server deleted
                            // 7, so [4, 9] is passed as the remaining comments.
                            List<Long> topCommentIds  = new ArrayList<Long>();
                            for(CommentInfo commentInfo: getmData()){
                                if(commentInfo.getPbComment() != null)
                                    topCommentIds.add(commentInfo.getPbComment().getId());
                            }
                            topCommentIds.removeAll(commentIds);
                            // The wave table is updated before the comment rows are deleted, and
                            // it receives the wave id held by this adapter.
                            CircleWaveTable.deleteWaveComments(commentIds, waveId, topCommentIds, notifyUris);
                            CircleCommentTable.deleteWaveCommentsAndNotify(commentIds, notifyUris);
                        }
                    }
                }
            }
        }

        /**
         * On failure only the error message is logged; nothing is retried and the table data is
         * unchanged.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            if (error != null) {
                LogUtil.i("Alan CircleTimeLineFragment", error.getMessage());
            }
        }

    }




}
