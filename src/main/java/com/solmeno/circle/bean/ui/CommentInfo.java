/*
 * Wraps a decoded protobuf wave comment together with its author's UserInfo and display text that
 * is built lazily. readFromCursor decodes the "_comment" blob of the cursor's current row and
 * reads the author from that same row. makeCommentsInfos walks the cursor and collects one
 * instance per row. The spannable text is built on the first request and reused after that.
 */
package com.solmeno.circle.bean.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.utils.ContentBodyUtils;

import java.util.ArrayList;
import java.util.List;

import pb.circle.Circle;

/**
 * 说说的评论
 *
 */
public class CommentInfo {

    private Circle.PBWaveComment pbComment;
    private UserInfo userInfo;
    private SpannableStringBuilder commentStringBuilder;

    public Circle.PBWaveComment getPbComment() {
        return pbComment;
    }

    public void setPbComment(Circle.PBWaveComment pbComment) {
        this.pbComment = pbComment;
    }

    /**
     * Never returns null. If the blob is null, or fails to parse, the result has a null pbComment
     * and a null userInfo. Parse errors are only printed.
     */
    public static CommentInfo readFromCursor(Cursor cursor) {
        CommentInfo commentInfo = new CommentInfo();
        try {
            byte[] waveCommentBlobData = cursor.getBlob(cursor.getColumnIndex("_comment"));
            if (waveCommentBlobData != null) {
                Circle.PBWaveComment pbComment = Circle.PBWaveComment.parseFrom(waveCommentBlobData);
                commentInfo.setPbComment(pbComment);
                // The author is read only when a comment blob exists, so rows without a comment
                // keep userInfo null.
                commentInfo.userInfo = UserInfo.readFromCursor(cursor);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return commentInfo;
    }

    public static List<CommentInfo> makeCommentsInfos(Cursor cursor) {
        List<CommentInfo> result = new ArrayList<CommentInfo>();

        if (cursor != null) {
            // moveToNext starts from the cursor's current position, so rows already passed are not
            // read.
            while (cursor.moveToNext()) {
                CommentInfo commentInfo = readFromCursor(cursor);
                // readFromCursor never yields null, so every row is added, including rows whose
                // comment was missing or malformed.
                if (commentInfo != null) {
                    result.add(commentInfo);
                }
            }
        }
        return result;
    }

    public SpannableStringBuilder getCommentStringBuilder(Context context) {
        // Built once and cached, so later calls with a different Context return the builder made
        // with the first one.
        if (commentStringBuilder == null) {
            commentStringBuilder = ContentBodyUtils.getSpannableBuilderForComment(this, context);
        }
        return commentStringBuilder;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
