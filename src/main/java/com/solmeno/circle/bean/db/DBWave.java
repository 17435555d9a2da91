/*
 * Pairs a protobuf wave with its summary (like and comment counts, comment ids, the viewer's like
 * id) and converts both to and from database rows. Reading walks a cursor, parses the `_wave` blob
 * and rebuilds the summary from its own columns. Writing flattens both into one ContentValues,
 * where the summary's `_wave_id` overwrites the wave's. The wave's body items can also be
 * classified into a display type, which is remembered until a new wave is set.
 */
package com.solmeno.circle.bean.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pb.circle.Circle;

public class DBWave implements Serializable{
    private static final long serialVersionUID = 9023356852587999140L;
    private Circle.PBWave pbWave;
    private Circle.PBRespFetchWaveIDs.PBAbstract basicInfo;

    /**
     * Return values of checkWaveBodyConstruction, which also returns -1 when there is no wave.
     */
    public static int WAVE_TYPE_NONE = 0;
    public static int WAVE_TYPE_IMAGE = 1;
    public static int WAVE_TYPE_LINK = 2;// 外连

    /**
     * Values for `_is_sended_by_system`; getContentValues always writes NOT_SENDED_BY_SYSTEM.
     */
    public static int NOT_SENDED_BY_SYSTEM = 0;
    public static int SENDED_BY_SYSTEM = 1;

    /**
     * -1 means the body type has not been worked out yet for the current wave.
     */
    private int commonWaveType = -1;
    public DBWave(Circle.PBWave pbWave,Circle.PBRespFetchWaveIDs.PBAbstract basicInfo) {
        this.pbWave = pbWave;
        this.basicInfo=basicInfo;
    }
    public Circle.PBWave getPBWave(){
        return pbWave;
    }
    /**
     * Consumes the cursor from its current position to the end, one DBWave per row. A row with a
     * null `_wave` blob still gives a DBWave with a null wave. A row whose blob fails to parse is
     * skipped entirely, summary included.
     */
    public static List<DBWave> makeDBWaveListFromCursor(Cursor c) {
        List<DBWave> dbWaveLists = new ArrayList<>();
        byte[] waveData;
        Circle.PBRespFetchWaveIDs.PBAbstract basicInfo;
        while (c.moveToNext()) {
            waveData = c.getBlob(c
                    .getColumnIndex("_wave"));
            Circle.PBWave wave = null;
            try {
                if (waveData != null) {
                    wave = Circle.PBWave
                            .parseFrom(waveData);
                }
                basicInfo=readBasicInfo(c);
                dbWaveLists.add(new DBWave(wave,basicInfo));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return dbWaveLists;
    }
    /**
     * Builds the summary from the cursor's current row. `_comment_ids` holds comma-separated ids,
     * so "12,15" becomes [12, 15]; a null or empty string gives an empty list.
     */
    public static Circle.PBRespFetchWaveIDs.PBAbstract readBasicInfo(Cursor c){
        Circle.PBRespFetchWaveIDs.PBAbstract.Builder builder=Circle.PBRespFetchWaveIDs.PBAbstract.newBuilder();
        builder.setLikeCommentCount(c.getInt(c.getColumnIndex("_like_count")));
        builder.setTextCommentCount(c.getInt(c.getColumnIndex("_comment_count")));
        builder.setWaveId(c.getInt(c.getColumnIndex("_wave_id")));
        builder.setYouLikeCommentId(c.getLong(c.getColumnIndex("_your_like_id")));
        String strIds = c.getString(c
                .getColumnIndex("_comment_ids"));
        List<Long> list = new ArrayList<Long>();
        if (!TextUtils.isEmpty(strIds)) {
            String[] ids = strIds.split(",");
            for (String string : ids) {
                list.add(Long.valueOf(string));
            }
        }
        builder.addAllCommentIds(list);
        return builder.build();
    }
    /**
     * @描述 检查WaveBody构成,
     * @返回值 WAVE_TYPE_*,无Wave或Body时返回-1
     */
    public int checkWaveBodyConstruction() {
        // The first result is cached in commonWaveType until setPBWave clears it.
        if (getPBWave() != null) {
            Circle.PBCircleBody body = getPBWave().getBody();
            if (body != null) {
                // It starts as NONE so that an empty body, or one with voice or video, stays NONE.
                if (commonWaveType == -1) {
                    commonWaveType = WAVE_TYPE_NONE;
                    List<Circle.PBCircleBody.Item> itemList = body.getItemsList();
                    boolean hasPicture = false;
                    boolean hasVoice = false;
                    boolean hasText = false;
                    boolean hasLink = false;
                    boolean hasVideo=false;

                    // Each flag latches true once any item has that part, so the order of the
                    // items does not matter.
                    for (Circle.PBCircleBody.Item item : itemList) {
                        if (!hasText) {
                            hasText = item.hasText();
                        }
                        if (!hasPicture) {
                            hasPicture = item.hasPicture();
                        }
                        if(!hasVoice){
                            hasVoice = item.hasVoice();
                        }
                        if(!hasLink){
                            hasLink = item.hasLink();
                        }
                        if(!hasVideo){
                            hasVideo = item.hasVideo();
                        }
                    }
                    // Pictures and/or text with no voice, link or video gives IMAGE; for example,
                    // one text item plus one picture item yields IMAGE.
                    if(!hasVoice&&!hasLink&&!hasVideo){
                        if(hasPicture||hasText){
                            commonWaveType=WAVE_TYPE_IMAGE;
                        }
                    }
                    // A link with no voice or video gives LINK even when pictures or text are also
                    // present. Any voice or video leaves NONE.
                    if(!hasVoice&&hasLink&&!hasVideo){
                        commonWaveType=WAVE_TYPE_LINK;
                    }
                }
                return commonWaveType;
            }
        }
        return -1;
    }

    /**
     * Returns an empty ContentValues when both parts are null. When both are set, the summary's
     * `_wave_id` is put second and replaces the wave's id.
     */
    public ContentValues getContentValues(){
        ContentValues values=new ContentValues();
        if(pbWave!=null){
            values.put("_wave_id",pbWave.getId());
            values.put("_created_at",pbWave.getCreatedAt());
            values.put("_deleted_at",pbWave.getDeletedAt());
            // _updated_at is always written as an empty string.
            values.put("_updated_at","");
            values.put("_wave",pbWave.toByteArray());
            values.put("_is_sended_by_system",NOT_SENDED_BY_SYSTEM);
            values.put("_author_id",pbWave.getSenderPassportId());
        }
        if(basicInfo!=null){
            values.put("_wave_id",basicInfo.getWaveId());
            values.put("_comment_count",basicInfo.getTextCommentCount());
            values.put("_like_count",basicInfo.getLikeCommentCount());
            values.put("_your_like_id",basicInfo.getYouLikeCommentId());
            if(basicInfo.getCommentIdsList()!=null){
                // Joins the ids with commas, the inverse of readBasicInfo's split. For example,
                // [12, 15] becomes "12,15", and an empty list stores an empty string.
                String str="";
                for (long id : basicInfo.getCommentIdsList()) {
                    if(TextUtils.isEmpty(str)){
                        str=String.valueOf(id);
                    }else{
                        str+=","+id;
                    }
                }
                values.put("_comment_ids", str);
            }
        }
        return values;
    }

    public Circle.PBRespFetchWaveIDs.PBAbstract getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(Circle.PBRespFetchWaveIDs.PBAbstract basicInfo) {
        this.basicInfo = basicInfo;
    }

    /**
     * Resets the remembered body type so that the next check recomputes it for the new wave.
     */
    public void setPBWave(Circle.PBWave pbWave) {
        this.pbWave = pbWave;
        this.commonWaveType = -1;
    }
}
