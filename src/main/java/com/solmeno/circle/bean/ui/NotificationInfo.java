/*
 * Holds one notification for display: the wave it concerns, the comment behind it, the row's id
 * and a read flag. NotificationControl sets the comment and the wave only when both decoded from
 * the row.
 */
package com.solmeno.circle.bean.ui;

import pb.circle.Circle;

public class NotificationInfo {

    private Circle.PBWave pbWave;
    /**
     * Set from the "_is_readed" column, which is true only when that column is 1.
     */
    private boolean isReaded;
    private long notificationId;
    private CommentInfo commentInfo;

    public Circle.PBWave getPbWave() {
        return pbWave;
    }

    public void setPbWave(Circle.PBWave pbWave) {
        this.pbWave = pbWave;
    }

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }


}
