/*
 * Wraps a DBWave, which pairs a decoded wave with its summary row, and adds its author plus
 * derived data: wave type, image count, full and thumbnail image URLs, comments, praises and nick
 * names. makeWaveInfosFromCursor builds one instance per cursor row. Derived values are cached in
 * fields that use -1 or null to mean "not computed yet". The comment and praise lists are
 * transient, so after deserialization they are null and are reloaded from CircleCommentTable on
 * the next access. setDBWave does not clear these caches, so they keep the values computed from
 * the DBWave present when they were first read.
 */
package com.solmeno.circle.bean.ui;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solmeno.circle.bean.db.DBWave;
import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.bean.db.UserNickInfo;
import com.solmeno.circle.db.CircleCommentTable;
import com.solmeno.circle.http.CircleHttpClinet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pb.circle.Circle;

/**
 * 圈子信息，包装DBWave
 *
 */
public class WaveInfo implements Serializable {

    private static final long serialVersionUID = 7448658643334062616L;

    private DBWave dbWabe;
    private UserInfo authorInfo;
    /**
     * -1 means not yet computed. It also stays -1 while there is no decoded wave.
     */
    private int waveType = -1;
    /**
     * Transient, so these lists are not serialized and get requeried after the object is
     * deserialized.
     */
    private transient List<CommentInfo> commentInfos;
    private transient List<CommentInfo> praiseInfos;

    /**
     * -1 means unknown. checkImageCount also returns -1 when there is no wave, so in that case the
     * count is recomputed on every call.
     */
    private int imageCount = -1;
    private List<UserNickInfo> userNickInfoList;

    private ArrayList<String> imageUrls = null;
    private ArrayList<String> imageUrlsThumbnails = null;


    /**
     * -1表示未知类型
     */
    public int getWaveType() {
        // Only the first successful lookup is stored. After that, the protobuf enum's number is
        // returned from the field.
        if (waveType == -1) {
            if (dbWabe != null) {
                if (dbWabe.getPBWave() != null) {
                    waveType = dbWabe.getPBWave().getType().getNumber();
                }
            }
        }
        return waveType;
    }

    public static List<WaveInfo> makeWaveInfosFromCursor(Cursor cursor) {
        List<WaveInfo> waves = new ArrayList<WaveInfo>();
        // Reads every remaining row of the cursor. Each row yields at most one WaveInfo.
        while (cursor.moveToNext()) {
            WaveInfo info = new WaveInfo();
            Circle.PBWave pbWave = null;
            try {

                byte[] pbWaveData = cursor.getBlob(cursor.getColumnIndex("_wave"));

                // A null blob leaves pbWave null, and the row is then dropped at the check below.
                if (pbWaveData != null) {
                    pbWave = Circle.PBWave.parseFrom(pbWaveData);
                }

                info.authorInfo = UserInfo.readFromCursor(cursor);
                Circle.PBRespFetchWaveIDs.PBAbstract basicInfo = DBWave.readBasicInfo(cursor);

                DBWave dbWave = new DBWave(pbWave, basicInfo);
                info.setDBWave(dbWave);

                // Rows without a decoded wave are not added. A row whose blob fails to parse is
                // skipped entirely, and only its stack trace is printed.
                if (dbWave.getPBWave() != null) {
                    waves.add(info);
                }

            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return waves;
    }

    /**
     * Counts every item with a non-empty picture URL, whatever the item's type. It returns -1 when
     * there is no wave or body. Example: items [picture "a", text, picture ""] give 1.
     */
    public static int checkImageCount(DBWave dbWabe) {
        int imgNum = -1;
        if (dbWabe != null) {
            if (dbWabe.getPBWave() != null) {
                Circle.PBCircleBody pbCircleBody = dbWabe.getPBWave().getBody();
                if (pbCircleBody != null) {
                    imgNum = 0;
                    for (Circle.PBCircleBody.Item item : pbCircleBody.getItemsList()) {
                        if (!TextUtils.isEmpty(item.getPicture().getUrl())) {
                            imgNum++;
                        }
                    }
                }
            }
        }
        return imgNum;
    }

    /**
     * Returns null rather than an empty list when the wave or body is absent. It returns an empty
     * list when there are no picture items with a URL.
     */
    public static ArrayList<String> checkOutImageUrls(DBWave dbWabe, boolean isThumbnail) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (dbWabe == null) {
            return null;
        }
        if (dbWabe.getPBWave() == null) {
            return null;
        }
        Circle.PBCircleBody pbCircleBody = dbWabe.getPBWave().getBody();
        if (pbCircleBody == null) {
            return null;
        }
        for (Circle.PBCircleBody.Item item : pbCircleBody.getItemsList()) {
            if (item.getType() == Circle.PBCircleBody.Item.Type.Type_Picture) {
                if (!TextUtils.isEmpty(item.getPicture().getUrl())) {
                    if (isThumbnail) {
                        // Thumbnails append a width query. For example, the stored URL "x.jpg"
                        // becomes CIRCLE_FILE_UPLOAD_URL followed by "x.jpg?w=200".
                        imageUrls.add(new StringBuilder(String.valueOf(CircleHttpClinet.CIRCLE_FILE_UPLOAD_URL)).append(item.getPicture().getUrl()).append("?w=200").toString());
                    } else {
                        imageUrls.add(new StringBuilder(String.valueOf(CircleHttpClinet.CIRCLE_FILE_UPLOAD_URL)).append(item.getPicture().getUrl()).toString());
                    }
                }
            }
        }
        return imageUrls;
    }

    public int getImageCount() {
        if (imageCount == -1) {
            imageCount = checkImageCount(this.dbWabe);
        }
        return imageCount;
    }

    public ArrayList<String> getImageUrls() {
        // When checkOutImageUrls yields null, the cache stays null and the lookup runs again on
        // the next call.
        if (imageUrls == null) {
            imageUrls = checkOutImageUrls(this.dbWabe, false);
        }
        return imageUrls;
    }

    public ArrayList<String> getImageThumbnailUrls() {
        if (imageUrlsThumbnails == null) {
            imageUrlsThumbnails = checkOutImageUrls(this.dbWabe, true);
        }
        return imageUrlsThumbnails;
    }


    /**
     * The result depends only on the summary's getYouLikeCommentId being greater than zero. With
     * no DBWave or no summary, the result is false.
     */
    public boolean isLiked(long uid) {
        if (getDBWave() != null && getDBWave().getBasicInfo() != null && getDBWave().getBasicInfo().getYouLikeCommentId() > 0) {
            return true;
        }
        return false;
    }

    public DBWave getDBWave() {
        return dbWabe;
    }

    public void setDBWave(DBWave dbWabe) {
        this.dbWabe = dbWabe;
    }

    public UserInfo getUserInfo() {
        return authorInfo;
    }

    public void setUserInfo(UserInfo authorInfo) {
        this.authorInfo = authorInfo;
    }

    public boolean isSendedBySystem() {
        if (dbWabe == null || dbWabe.getPBWave() == null) {
            return false;
        }
        return false;
    }

    public List<CommentInfo> getCommentInfos() {
        // With no summary, an empty list is cached so the query is not repeated. Otherwise the
        // list returned by CircleCommentTable for this wave id is cached.
        if (commentInfos == null) {
            commentInfos = new ArrayList<CommentInfo>();
            if (dbWabe != null && dbWabe.getBasicInfo() != null) {
                Circle.PBRespFetchWaveIDs.PBAbstract basicInfo = dbWabe.getBasicInfo();

                if (basicInfo != null) {
                    commentInfos = CircleCommentTable.queryCommentList(basicInfo.getWaveId());
                }
            }
        }
        return commentInfos;
    }

    public List<CommentInfo> getPraiseInfos() {
        // Same caching as getCommentInfos, but for praise entries, which are also represented as
        // CommentInfo objects.
        if (praiseInfos == null) {
            praiseInfos = new ArrayList<CommentInfo>();
            if (dbWabe != null && dbWabe.getBasicInfo() != null) {
                Circle.PBRespFetchWaveIDs.PBAbstract basicInfo = dbWabe.getBasicInfo();

                if (basicInfo != null) {
                    praiseInfos = CircleCommentTable.queryPraiseList(basicInfo.getWaveId());
                }
            }
        }
        return praiseInfos;
    }

    public List<UserNickInfo> getUserNickInfo() {
        if (userNickInfoList == null) {
            userNickInfoList = new ArrayList<UserNickInfo>();
        }

        // Unlike the other getters, this one reloads the nick list from CircleCommentTable on
        // every call. The empty list created above is always replaced.
        userNickInfoList = CircleCommentTable.queryUserNickInfoList();
        return userNickInfoList;
    }
}
