/*
 * Holds a user's id, name, avatar, update time and tag, and maps them to and from database rows.
 * makeUserNickInfos turns a whole cursor into a list by calling readFromCursor on each row.
 */
package com.solmeno.circle.bean.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserNickInfo implements Serializable{

    private static final long serialVersionUID = 980569547020482904L;
    private long userId;
    private String userName;
    private String avatar;
    private long updatetime;
    private String tag;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Reads only the cursor's current row. A column the cursor lacks (index -1) leaves its field
     * at 0 or null instead of failing, so a query selecting just `_id` and `_name` still works.
     */
    public static UserNickInfo readFromCursor(Cursor cursor){
        UserNickInfo userNickInfo=new UserNickInfo();
        int idx=cursor.getColumnIndex("_id");
        if(idx!=-1){
            userNickInfo.setUserId(cursor.getLong(idx));
        }
        idx=cursor.getColumnIndex("_name");
        if(idx!=-1){
            userNickInfo.setUserName(cursor.getString(idx));
        }
        idx=cursor.getColumnIndex("_avatar");
        if(idx!=-1){
            userNickInfo.setAvatar(cursor.getString(idx));
        }
        idx=cursor.getColumnIndex("_updatetime");
        if(idx!=-1){
            userNickInfo.setUpdatetime(cursor.getLong(idx));
        }
        idx=cursor.getColumnIndex("_tag");
        if(idx!=-1){
            userNickInfo.setTag(cursor.getString(idx));
        }
        return userNickInfo;
    }
    /**
     * Empty unless userId is positive. Otherwise all five columns are written, with null strings
     * stored as nulls and updatetime stored as given.
     */
    public ContentValues getContentValues(){
        ContentValues values=new ContentValues();
        if(userId>0){
            values.put("_id",userId);
            values.put("_name",userName);
            values.put("_avatar",avatar);
            values.put("_updatetime",updatetime);
            values.put("_tag",tag);
        }
        return values;
    }
    /**
     * A null cursor gives an empty list. Otherwise rows are read from the cursor's current
     * position onward, so a cursor already moved past some rows returns only the rest. The cursor
     * ends after its last row and is not closed here.
     */
    public static List<UserNickInfo> makeUserNickInfos(Cursor cursor){
        List<UserNickInfo> tempUserResult=new ArrayList<>();
        if(cursor!=null){
            UserNickInfo userNickInfo;
            while (cursor.moveToNext()) {
                userNickInfo=readFromCursor(cursor);
                // readFromCursor always returns a new object, so every row read becomes one list
                // entry.
                if(userNickInfo!=null){
                    tempUserResult.add(userNickInfo);
                }
            }
        }
        return tempUserResult;
    }
}
