/*
 * Wraps one protobuf wave comment and flattens it into ContentValues keyed by underscore-prefixed
 * column names for a database row. The full message is also stored serialized, so it can be
 * rebuilt later.
 */
package com.solmeno.circle.bean.db;

import android.content.ContentValues;

import pb.circle.Circle;

public class DBComment {
    private Circle.PBWaveComment pbComment;
    public DBComment(Circle.PBWaveComment pbComment) {
        this.pbComment = pbComment;
    }

    public Circle.PBWaveComment getPbComment() {
        return pbComment;
    }

    public void setPbComment(Circle.PBWaveComment pbComment) {
        this.pbComment = pbComment;
    }
    /**
     * Returns an empty ContentValues when no comment is set. The comment type is stored as its
     * protobuf enum number, and _updated_at is always an empty string rather than a value from the
     * message.
     */
    public ContentValues getContentValues(){
        ContentValues values=new ContentValues();
        if(pbComment!=null){
            Circle.PBWaveCommentType type=pbComment.getType();
            values.put("_comment_id",pbComment.getId());
            values.put("_comment_type",type.getNumber());
            values.put("_created_at",pbComment.getCreatedAt());
            values.put("_deleted_at",pbComment.getDeletedAt());
            values.put("_from_passport_id",pbComment.getFromPassportId());
            values.put("_to_passport_id",pbComment.getToPassportId());
            values.put("_updated_at","");
            values.put("_wave_id",pbComment.getWaveId());
            // The whole message goes in as a byte blob next to the separate fields.
            values.put("_comment",pbComment.toByteArray());
        }
        return values;
    }
}
