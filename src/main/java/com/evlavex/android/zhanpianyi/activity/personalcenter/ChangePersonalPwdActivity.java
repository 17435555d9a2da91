/*
 * Lets a signed-in user change their login password. The screen reads the current password and the
 * new one typed twice, checks them locally, and only then sends a JSON PUT that carries the stored
 * token. The save button leads through onClick to pwdCheck, which stores the three inputs in
 * fields that changePsd reads later, so changePsd relies on pwdCheck running first. The server's
 * status picks the outcome: success clears the token and opens the login screen, -1 clears
 * personal data and closes this and related screens, and any other value shows the server's error
 * message.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ChangePersonalPwdActivity extends BaseBackActivity {
    private EditText currentPwdEdit,newPwdEditFirst,nePpwdEditSec;
    private TextView saveChange;
    /**
     * Static handle to the live screen, set in onCreate and reset to null in onDestroy, so the -1
     * response handler and other screens can finish it while it exists.
     */
    public static ChangePersonalPwdActivity changePersonalPwdActivity;
    private TextView titleText;
    /**
     * Set only in onCreate; the network callbacks return early when it is null.
     */
    Context mContext;
    private ProgressDialog progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changePersonalPwdActivity=this;
        mContext=this;
        setContentView(R.layout.activity_account_change_pwd);
        findView();
    }

    /**
     * Binds the views and sets the title; the back image and the save button both route their
     * clicks to onClick.
     */
    private void findView() {

        titleText= (TextView) findView(R.id.title_text);
        titleText.setText("修改登录密码");
        findView(R.id.left_title_img).setOnClickListener(this);
        saveChange=(TextView)findView(R.id.save_change);
        saveChange.setOnClickListener(this);
        newPwdEditFirst=(EditText)findView(R.id.new_pwd_edit_1);
        nePpwdEditSec=(EditText)findView(R.id.new_pwd_edit_2);
        currentPwdEdit=(EditText)findView(R.id.current_pwd_edit);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_change:
                pwdCheck();
                break;
            case R.id.left_title_img:
                this.finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        changePersonalPwdActivity=null;
        super.onDestroy();
    }
    /**
     * Hold the inputs captured by pwdCheck; changePsd puts curPwd and newPwd in the request body
     * after every check has passed.
     */
    String curPwd;
    String newPwd;
    String newPwdSec;
    /**
     * The checks run in a fixed order, and the first one that fails shows a toast and stops. For
     * example, current "abc123" with new and confirm both "abc1234" passes every check and reaches
     * changePsd. A new password of "abcde" stops at the length check before the ExtUtil.pwdCheck
     * character rule is tried.
     */
    private void pwdCheck(){
        curPwd=currentPwdEdit.getText().toString();
        newPwd=newPwdEditFirst.getText().toString();
        newPwdSec=nePpwdEditSec.getText().toString();
        if(StringUtils.isEmpty(curPwd)){
            CustomToast.show(this,R.drawable.toast_right,"请输入当前密码");
        }else if(StringUtils.isEmpty(newPwd)){
            CustomToast.show(this,R.drawable.toast_right,"请输入新密码");
        }else if(newPwd.length()<6){
            CustomToast.show(this,R.drawable.toast_right,"密码长度不能小于6位");
        }else if(!ExtUtil.pwdCheck(newPwd)){
            CustomToast.show(this,R.drawable.toast_right,"新密码不能含有特殊字符！");
        }else if (StringUtils.isEmpty(newPwdSec)){
            CustomToast.show(this,R.drawable.toast_right,"请输入确认新密码");
        }else if(newPwdSec.length()<6){
            CustomToast.show(this,R.drawable.toast_right,"密码长度不能小于6位");
        }else if(!ExtUtil.pwdCheck(newPwdSec)){
            CustomToast.show(this,R.drawable.toast_right,"新密码不能含有特殊字符！");
        }else if (curPwd.length()<6||newPwd.length()<6){
            CustomToast.show(this,R.drawable.toast_right,"密码长度不能小于6位");
        }else if(!newPwdSec.equals(newPwd)){
            CustomToast.show(this,R.drawable.toast_right,"确认新密码与新密码不一致,请检查");
        }else if(newPwd.equals(curPwd)){
            CustomToast.show(this,R.drawable.toast_right,"当前密码与新密码相同");
        }else {
            changePsd();
        }

    }

    /**
     *修改密码
     */
    private void changePsd(){
        // Checked before the progress dialog is created, so no dialog appears when there is no
        // network.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this,R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            return;
        }

        progress= ProgressDialog.show(this, null, getString(R.string.waiting));
        progress.setCancelable(true);
        RequestParams params = new RequestParams();
        // The body is sent as JSON, and the token saved in CommonSettingProvider goes in its own
        // header.
        params.addHeader("Content-Type", "application/json");
        params.addHeader("token", CommonSettingProvider.MainSet.getToken(mContext));
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("existingPassword", curPwd);
        jsonObject.addProperty("newPassword",newPwd);
        try {
            // Encodes the JSON body with MyConfig's UTF-8 charset constant.
            params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://203.0.113.10:80/mobile/api/v1/profile/password";
        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.PUT, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.v(TAG, responseInfo.result);
                        progress.dismiss();
                        if (mContext == null)
                            return;
                        // Parses the response into a map. A null map skips all status handling, so
                        // the user only sees the progress dialog close.
                        Map<String,Object> resultMap= (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        if(resultMap!=null){
                            String status;
                            // The status may arrive as a string or as a number. A number is read
                            // as a Double and cut to an int, so 1.0 becomes 1 and then "1". Either
                            // form then compares equal to "1".
                            if (resultMap.get("status") instanceof String) {
                                status = (String) resultMap.get("status");
                            }else{
                                status= String.valueOf((int)((Double)resultMap.get("status")).doubleValue());
                            }
                            MyLog.v(TAG, "status = " + status);
                            // On success, the confirm button clears the saved token to an empty
                            // string, opens LoginActivity and finishes this screen, so pressing
                            // back does not return here.
                            if (status.equals("1")) {//密码修改成功
                                final AlertDialogUI builder=new AlertDialogUI(mContext);
                                builder.setMessage("密码修改成功");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        builder.dismiss();
                                        CommonSettingProvider.MainSet.setToken(ChangePersonalPwdActivity.this,"");
                                        loadNext(LoginActivity.class);
                                        finish();
                                    }
                                });
                            }else if (status.equals("-1")) {
                                // For status -1, the confirm button clears personal data and
                                // finishes this screen through its static handle, along with any
                                // open PersonInfoActivity and PersonalCenterActivity, so none of
                                // them stays on the stack.
                                final AlertDialogUI alertDialogUI=new AlertDialogUI(ChangePersonalPwdActivity.this);
                                alertDialogUI.setMessage(getResources().getString(R.string.cleanPerson));
                                alertDialogUI.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick( View v) {
                                        alertDialogUI.dismiss();
                                        ClearPersonalData.clearPersonalData(ChangePersonalPwdActivity.this);
                                        changePersonalPwdActivity.finish();
                                        if (PersonInfoActivity.personInfoActivity!=null) {
                                            PersonInfoActivity.personInfoActivity.finish();
                                        }
                                        if (PersonalCenterActivity.personalCenterActivity!=null) {
                                            PersonalCenterActivity.personalCenterActivity.finish();
                                        }
                                    }
                                });

                            }else{//错误提示
                                // Any other status is expected to carry an error object with a
                                // message, which is shown as a warning toast.
                                String errorInfo=(String)((Map)resultMap.get("error")).get("message");
                                CustomToast.show(ChangePersonalPwdActivity.this,R.drawable.toast_worning, errorInfo);
                            }
                        }
                    }
                    @Override
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");
                        // Shows the dialog that ProgressDialog.show already created in changePsd.
                        progress.show();
                        if (mContext == null)
                            return;
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure only logs the message and closes the dialog; the
                        // user gets no toast.
                        MyLog.v(TAG, "onFailure() : msg = " + msg);
                        progress.dismiss();
                        if (mContext == null)
                            return;
                    }
                });
    }

}
