/*
 * Holds a user's id, account, display name and avatar. Maps them to and from a database row whose
 * columns are `_id`, `_name`, `_account` and `_avatar`.
 */
package com.solmeno.circle.bean.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class UserInfo implements Serializable{
    private static final long serialVersionUID = 1937987684395149630L;
    private long userId;
    private String account;
    private String userName;
    private String avatar;
    public long getUserId() {
        return userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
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

    /**
     * Reads only the cursor's current row and does not move the cursor. Any of the four columns
     * the cursor lacks (index -1) leaves that field at its default, 0 or null, instead of failing.
     */
    public static UserInfo readFromCursor(Cursor cursor){
        UserInfo userinfo=new UserInfo();
        int idx=cursor.getColumnIndex("_id");
        if(idx!=-1){
            userinfo.setUserId(cursor.getLong(idx));
        }
        idx=cursor.getColumnIndex("_name");
        if(idx!=-1){
            userinfo.setUserName(cursor.getString(idx));
        }
        idx=cursor.getColumnIndex("_account");
        if(idx!=-1){
            userinfo.setAccount(cursor.getString(idx));
        }
        idx=cursor.getColumnIndex("_avatar");
        if(idx!=-1){
            userinfo.setAvatar(cursor.getString(idx));
        }
        return userinfo;
    }
    /**
     * Writes nothing unless userId is positive, so a user left at the default id 0 yields an empty
     * ContentValues. Null strings are put as null column values.
     */
    public ContentValues getContentValues(){
        ContentValues values=new ContentValues();
        if(userId>0){
            values.put("_id",userId);
            values.put("_name",userName);
            values.put("_account",account);
            values.put("_avatar",avatar);
        }
        return values;
    }
}
