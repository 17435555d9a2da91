/*
 * Registers a new account by phone number and then signs the user in. The user first asks for an
 * SMS or voice verification code, then fills in the form, and submitting it starts a chain of four
 * HTTP calls: registration, profile fetch, unread-message count and circle login. Each call is
 * started from the previous call's success handler. Results are stored through
 * CommonSettingProvider, and later steps read the token, member id and password back from there.
 * Every callback checks the static registeruserActivity, which is cleared in onDestroy, so it can
 * skip UI work once the screen is gone.
 */
package com.evlavex.android.zhanpianyi.activity.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.JsonObject;
import com.solmeno.frame.constant.CircleCookie;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.PersonalCenterActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.service.TimerService;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.shareddatasets.ExchangeVariates;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.MyButton;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

/**
 * 功能描述:用户注册页面;
 */
public class RegisteruserActivity extends  BaseBackActivity {
    /**
     * Phone number shared by the verification-code requests, which format it into their URLs, and
     * by the registration body. It is set by getnumber, callphone, the resend listener and
     * checkData.
     */
    private static String PHONENUM;
    private static final String TAG = RegisteruserActivity.class
            .getSimpleName();
    /**
     * Points at the live instance from onCreate until onDestroy sets it to null. Every network
     * callback tests it before touching views, and several callbacks use it as their Context.
     */
    public static RegisteruserActivity registeruserActivity;
    private EditText mphonenumber;//手机号
    private EditText mpassword;//密码
    /**
     * Password read by checkData, sent in the registration body, and saved with setPWD after
     * success so loginCircle can pass it to CircleCookie.
     */
    private String pass = "";
    private EditText minvitiedCode;//邀请码
    private Button  mgetime;
    private  EditText mregcode;
    /**
     * Despite the names, regCode holds the optional invite code and regCode1 holds the SMS or
     * voice verification code; see checkData.
     */
    private  String  regCode;
    private  String  regCode1;
    private Context context;
    /** 正在加载 */
    private ProgressDialog progress;
    private CheckBox agreement;
    private CustomDialog customDialog;
    private TextView titleText;
    private MyButton leftBackBut;
    private View lineView;
    private TextView connectView;
    private TextView speechVerificationView;
    /**
     * Holds the intent that starts TimerService after a voice-code request.
     */
    private Intent VoicecodeIntent  = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Set before any request can be made, so callbacks see a non-null instance while the
        // screen lives.
        registeruserActivity = this;
        setContentView(R.layout.activity_registeruser);
        // Must run before any click or onDestroy, because it also creates the countdown timer that
        // those paths use.
        findView();
    }

    @Override
    protected void onDestroy() {
        registeruserActivity = null;
        // Stops pending ticks so onTick and onFinish do not update views of a destroyed screen;
        // time is never null here because findView created it.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Binds the views and builds the countdown; findView(int) with an id argument is a different,
     * inherited lookup.
     */
    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("注册");
        leftBackBut = (MyButton) findView(R.id.left_title_img);
        // Back clicks go to onClick below, which finishes the screen.
        leftBackBut.setOnClickListener(this);
        // Countdown of 60000 ms in 1000 ms steps; onTick shows the whole seconds left, for example
        // 45000 / 1000 = 45.
        time = new TimeCount(60000, 1000);
        mgetime = (Button) findViewById(R.id.getnumber);
        //邀请码
        minvitiedCode = (EditText) findViewById(R.id.invitiedCode1);
        mphonenumber = (EditText) findViewById(R.id.phonenumber);
        mregcode=(EditText)findViewById(R.id.verificationcode);
        mpassword=(EditText)findViewById(R.id.password);
        agreement = (CheckBox) findViewById(R.id.agreement);
        connectView=(TextView)findViewById(R.id.connect);
        lineView=findViewById(R.id.register_line_view);
        speechVerificationView=(TextView)findViewById(R.id.speech_verification);
    }

    /**
     * Takes a View so it can serve as a click handler for the SMS-code button. It hides the
     * voice-code fallback row before asking, and the row comes back when the server returns no
     * message or when the countdown ends.
     */
    public void  getnumber(View view){
        String phoneNum = UIUtil.getEditTextSafe(mphonenumber).trim();//手机号
        lineView.setVisibility(View.GONE);
        connectView.setVisibility(View.GONE);
        speechVerificationView.setVisibility(View.GONE);
        // VerificationNumber only checks for an empty value and a length of 11; checkData applies
        // the stricter digit test at submit time.
        if (VerificationNumber()) {
            PHONENUM = phoneNum;
            getVerification();
        }
    }
    public  void nextStep(View view){
        checkData();
    }
    //验证输入
    public  void  checkData(){
        // These reads refresh the fields that doRegister puts into the request body, so they must
        // happen before doRegister runs.
        pass=UIUtil.getEditTextSafe(mpassword).trim();
        PHONENUM = UIUtil.getEditTextSafe(mphonenumber).trim();//手机号
        regCode = UIUtil.getEditTextSafe(minvitiedCode).trim();//邀请码
        regCode1=UIUtil.getEditTextSafe(mregcode).trim();//验证码
        if ((!StringUtils.isEmpty(regCode))&&(regCode.length()<6)){
            CustomToast.show(this,R.drawable.toast_worning,"邀请码长度应不小于6位");
        }else   if (StringUtils.isEmpty(PHONENUM)) {
            CustomToast.show(this, R.drawable.toast_worning, getString(R.string.noPhoneNum));
        }else if (!StringUtils.isNumeric(PHONENUM)) {
            CustomToast.show(this, R.drawable.toast_worning, "手机号码应该是数字");
        }else if (PHONENUM.length() != 11 ) {
            CustomToast.show(this, R.drawable.toast_worning, getString(R.string.inputphonenum));
        }else if(StringUtils.isEmpty(regCode1)){
            CustomToast.show(this, R.drawable.toast_worning, getString(R.string.noVerifyCode));
        }else if (regCode1.length() != 6){
            CustomToast.show(this, R.drawable.toast_worning, "请输入6位验证码");
        }else if (StringUtils.isEmpty(pass)) {
            CustomToast.show(this, R.drawable.toast_worning, getString(R.string.noPwd));
        } else if (!(pass.length() >= 6 && pass.length() <= 20)) {
            CustomToast.show(this, R.drawable.toast_worning, "密码应该在6到20位之间！");
        }
        else if(!ExtUtil.pwdCheck(pass)) {
            CustomToast.show(this, R.drawable.toast_worning, "密码不能输入特殊字符！");
        }
        else if (!agreement.isChecked()) {
            CustomToast.show(this, R.drawable.toast_worning, getString(R.string.noArgeement));
        } else {
            doRegister();
        }

    }


    /**
     * 提交注册信息
     */
    public boolean doRegister() {
        MyLog.v(TAG, "getCheckingHomework()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        // Registration body as JSON: phone, verification code, invite code (possibly empty),
        // password, plus device id, type and OS from ExtUtil.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cellPhone",PHONENUM );
        jsonObject.addProperty("registerCode",regCode1 );
        jsonObject.addProperty("inviteCode", regCode);
        jsonObject.addProperty("password", pass);
        jsonObject.addProperty("deviceID", ExtUtil.deviceID(this));
        jsonObject.addProperty("deviceType", ExtUtil.deviceType());
        jsonObject.addProperty("deviceOS", ExtUtil.deviceOS(this));
        try {
            // Encodes the JSON as UTF-8; if the charset is rejected, the exception is only printed
            // and the request goes out without this body.
            params.setBodyEntity(new StringEntity(jsonObject.toString(),MyConfig.CHARSET_UTF8));
            MyLog.v(TAG, "setBodyEntity");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String url = "http://203.0.113.10:80/mobile/api/v1/registration";
        MyLog.v(TAG, "url = " + url);

            // Asynchronous POST; the handlers below run later, possibly after the screen has been
            // closed.
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (registeruserActivity != null) {
                        // The reply is turned into a map; if it cannot be parsed (null map),
                        // nothing happens and no message is shown.
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            String error;
                            // Status may arrive as text or as a number; numbers come out of the
                            // map as Double and are cast through int to text, for example 1.0
                            // becomes 1 and then "1", so both forms compare against "1".
                            if (resultMap.get("status") instanceof String) {
                                error = (String) resultMap.get("status");
                            } else {
                                error = String.valueOf((int) ((double) (Double) resultMap.get("status")));
                            }
                            MyLog.v(TAG, "error = " + error);
                            // Success saves the token, invite code, member id and password before
                            // anything reads them. getUserInfo receives the token directly, and
                            // JPush reads the member id back from settings for its tag.
                            if (error.equals("1")) {
                                CommonSettingProvider.MainSet.setToken(RegisteruserActivity.this,(String)resultMap.get("token"));
                                CommonSettingProvider.MainSet.setValue(RegisteruserActivity.this,
                                        "invitedCode",(String)resultMap.get("inviteCode"));
                                CommonSettingProvider.MainSet.setMemberId(RegisteruserActivity.this,(String)resultMap.get("memberId"));
                                CommonSettingProvider.MainSet.setPWD(RegisteruserActivity.this, pass);
                               getUserInfo((String)resultMap.get("token"));
                                JPush();
                            } else {
                                // On any other status the server's "message" text is shown as a
                                // warning.
                                String errorInfo = (String) resultMap.get("message");

                                CustomToast.show(RegisteruserActivity.this,R.drawable.toast_worning,errorInfo);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (registeruserActivity == null) {
                        return;
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (registeruserActivity == null) {
                        return;
                    }
                    // Transport failures, not server-side rejections, end here with a generic "try
                    // again later" toast.
                    CustomToast.show(RegisteruserActivity.this, R.drawable.toast_worning, "注册失败，请稍后重试");
                }
            });

        }
        return false;
    }

    /**
     * 获取用户（基本）信息
     */
    private void getUserInfo(String token) {
        MyLog.v(TAG, "getCheckingHomework()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
        RequestParams params = new RequestParams();
        params.addHeader("token", token);
        String url = "http://203.0.113.10:80/mobile/api/v1/me";
        MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (registeruserActivity != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            String error;
                            if (resultMap.get("status") instanceof String) {
                                error = (String) resultMap.get("status");
                            } else {
                                error = String.valueOf((int) ((double) (Double) resultMap.get("status")));
                            }
                            MyLog.v(TAG, "error = " + error);
                            if (error.equals("1")) {
                                // Profile fields sit in a nested "profile" map; numeric values are
                                // read as Double and converted like the status.
                                Map<String, Object> profile = (Map<String, Object>) resultMap.get("profile");
                                CommonSettingProvider.PersonalInfo.setAccountName(RegisteruserActivity.this,(String) profile.get("username"));
                                CommonSettingProvider.PersonalInfo.setEmail(RegisteruserActivity.this, (String) profile.get("email"));
                                // Any emailVerified value other than 0 counts as verified, for
                                // example 1.0 becomes "1" and then true.
                                String emailVerified = String.valueOf((int) ((double) (Double) profile.get("emailVerified")));
                                CommonSettingProvider.PersonalInfo.setEmailVerify(RegisteruserActivity.this,!emailVerified.equalsIgnoreCase("0"));
                                CommonSettingProvider.PersonalInfo.setRealName(RegisteruserActivity.this,(String) profile.get("realName"));
                                CommonSettingProvider.PersonalInfo.setHeadRef(RegisteruserActivity.this,(String) profile.get("avatar"));

                                CommonSettingProvider.PersonalInfo.setPhoneNum(RegisteruserActivity.this,(String) profile.get("cellPhone"));
                                CommonSettingProvider.PersonalInfo.setInviteCode(RegisteruserActivity.this,(String) profile.get("inviteCode"));
                                String shareLevel = String.valueOf((int) ((double) (Double) profile.get("shareLevel")));
                                CommonSettingProvider.PersonalInfo.setShareLevel(RegisteruserActivity.this,shareLevel);
                                String gender = String.valueOf((int) ((double) (Double) profile.get("gender")));
                                CommonSettingProvider.PersonalInfo.setGender(RegisteruserActivity.this,gender);
                                // Credit balance is stored as the Double's text, for example 12.5
                                // becomes "12.5" and 3.0 becomes "3.0".
                                CommonSettingProvider.PersonalInfo.setCreditBalance(RegisteruserActivity.this, "" + ((Double) profile.get("creditBalance")));

                                // The username is also stored in MainSet because loginCircle reads
                                // it from there for CircleCookie.
                                CommonSettingProvider.MainSet.setUsername(RegisteruserActivity.this,(String) profile.get("username"));

                                // Continues the sign-in chain only after the profile is saved,
                                // since loginCircle uses the real name and avatar stored above.
                                doCheckUnreadMsg();


                            } else {
                                String errorInfo = (String) resultMap.get("message");
                                CustomToast.show(RegisteruserActivity.this,R.drawable.toast_right,errorInfo);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (registeruserActivity == null) {
                        return;
                    }

                }

                // Failure here only logs, so the chain stops without any message to the user.
                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (registeruserActivity == null) {
                        return;
                    }


                }
            });

        }

    }

    /**
     * 检查是否有未读消息
     */
    private void doCheckUnreadMsg() {
        MyLog.v(TAG, "getCheckingHomework()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
        RequestParams params = new RequestParams();
        params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
        String url = "http://203.0.113.10:80/mobile/api/v1/messages/unread";
        MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (registeruserActivity != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            String error;
                            if (resultMap.get("status") instanceof String) {
                                error = (String) resultMap.get("status");
                            } else {
                                error = String.valueOf((int) ((double) (Double) resultMap.get("status")));
                            }
                            MyLog.v(TAG, "error = " + error);
                            if (error.equals("1")) {
                               // The count arrives as a JSON number (Double) and is truncated to
                               // int before going into the global ExchangeVariates counter.
                               int unReadMsgCount = (int) ((double) (Double) resultMap.get("unreadMessageCount"));
                                ExchangeVariates.g_unread_msg_count = unReadMsgCount;///未读消息数
                                // The login flags are set only at this point, after registration,
                                // profile and unread count have all returned status "1".
                                CommonSettingProvider.MainSet.setIsLogin(RegisteruserActivity.this,true);
                                CommonSettingProvider.MainSet.setChangePwdIsLogin(RegisteruserActivity.this,true);
                                CustomToast.show(RegisteruserActivity.this,R.drawable.toast_right,"注册成功");
                                loginCircle();
                            } else {
                                String errorInfo = (String) resultMap.get("message");
                                CustomToast.show(registeruserActivity,R.drawable.toast_right,errorInfo);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (registeruserActivity == null) {
                        return;
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (registeruserActivity == null) {
                        return;
                    }


                }
            });

        }
    }
    /**
     * Voice-code counterpart of getnumber: validates the number, requests the call, hides the
     * fallback row and starts TimerService. The fallback row is hidden right after the request is
     * queued, before its reply arrives.
     */
    public  void  callphone(View view){
        String phoneNum = UIUtil.getEditTextSafe(mphonenumber).trim();//手机号
        if (VerificationNumber()) {
            PHONENUM = phoneNum;
            getVoiceVerification();
            lineView.setVisibility(View.GONE);
            connectView.setVisibility(View.GONE);
            speechVerificationView.setVisibility(View.GONE);
            startVoiceSendCode();
        }

    }

    /**
     * Keeps the intent in a field; the service is started with no extras.
     */
    private void startVoiceSendCode() {
        VoicecodeIntent=new Intent(RegisteruserActivity.this,TimerService.class);
        startService(VoicecodeIntent);
    }

    //====================================获取验证码=====================================================================
    public void getVerification() {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            JsonObject jsonObject = new JsonObject();
            try {
                params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String urlTemp = "http://203.0.113.10:80/mobile/api/v1/registrations/%s/register-code/get/new";
            String url=String.format(urlTemp,  PHONENUM);
            MyLog.v(TAG, "url = " + url);

            // Uses the static instance as Context, which is this screen while it is alive.
            XutilsHttpClient.getInstance(registeruserActivity).send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (registeruserActivity != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            String error;
                            if (resultMap.get("status") instanceof String) {
                                error = (String) resultMap.get("status");
                            } else {
                                error = String.valueOf((int) ((double) (Double) resultMap.get("status")));
                            }
                            MyLog.v(TAG, "error = " + error);
                            // The back button stays hidden until TimeCount.onFinish shows it
                            // again.
                            if (error.equals("1")) {
                                leftBackBut.setVisibility(View.GONE);
                                time.start();
                                CommonSettingProvider.MainSet.setValue(RegisteruserActivity.this,
                                        "phone", PHONENUM);
                            } else {
                                String errorInfo = (String) resultMap.get("message");
                                // Only this exact server message opens the choice dialog; any
                                // other message goes to the branch below.
                                if ("手机号码已存在".equals(errorInfo)) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(
                                            RegisteruserActivity.this);
                                    builder.setMessage(errorInfo);
                                    builder.setPositiveButton("重填手机号",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // 清空手机号以便重新填写
                                                    customDialog.dismiss();
                                                    mphonenumber.setText("");
                                                }
                                            });
                                    builder.setNegativeButton("忘记密码",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // 跳转到找回密码页面
                                                    registeruserActivity.finish();
                                                    loadNext(ForgetAccountResetPwdActivity.class);
                                                    customDialog.dismiss();
                                                }
                                            });
                                    customDialog = builder.create();
                                    customDialog.show();
                                } else {
                                    // An empty or missing message reveals the voice-code fallback
                                    // with a generic failure toast; a non-empty message is shown
                                    // as-is and the fallback stays hidden.
                                    if (TextUtils.isEmpty(errorInfo)) {
                                        lineView.setVisibility(View.VISIBLE);
                                        connectView.setVisibility(View.VISIBLE);
                                        speechVerificationView.setVisibility(View.VISIBLE);
                                        CustomToast.show(RegisteruserActivity.this,R.drawable.toast_right,
                                                "获取验证码失败");
                                    } else {
                                        CustomToast.show(RegisteruserActivity.this,R.drawable.toast_right,
                                                errorInfo);
                                    }
                                }
                            }
                        }
                    }
                }
                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (registeruserActivity == null) {
                        return;
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (registeruserActivity == null) {
                        return;
                    }


                }
            });

        }
    }
    //====================================获取语音验证码=====================================================================
    public void getVoiceVerification() {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            String urlTemp = "http://203.0.113.10:80/mobile/api/v1/verification/%s/register-voice-code/get";
            String url=String.format(urlTemp, PHONENUM);
            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(registeruserActivity).send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (registeruserActivity != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            String error;
                            if (resultMap.get("status") instanceof String) {
                                error = (String) resultMap.get("status");
                            } else {
                                error = String.valueOf((int) ((double) (Double) resultMap.get("status")));
                            }
                            MyLog.v(TAG, "error = " + error);
                            // On status "1" the user is told to expect a phone call carrying the
                            // code.
                            if (error.equals("1")) {
                                leftBackBut.setVisibility(View.GONE);
                                time.start();
                                CustomToast.show(RegisteruserActivity.this,R.drawable.toast_right,
                                        "将有电话打进，请注意接听验证码");

                            } else {
                                String errorInfo = (String) resultMap.get("message");
                                if (TextUtils.isEmpty(errorInfo)) {
                                    CustomToast.show(RegisteruserActivity.this,R.drawable.toast_right, "获取语音验证码失败");
                                    lineView.setVisibility(View.VISIBLE);
                                    connectView.setVisibility(View.VISIBLE);
                                    speechVerificationView.setVisibility(View.VISIBLE);
                                } else {
                                    CustomToast.show(RegisteruserActivity.this,R.drawable.toast_right,
                                            errorInfo);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (registeruserActivity == null) {
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (registeruserActivity == null) {
                        return;
                    }

                }
            });

        }
    }
    // 登录生活圈
    private void loginCircle() {
        MyLog.v(TAG, "loginCircle()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        }else {
            // ProgressDialog.show already displays the dialog; onStart shows it again only while
            // the activity is not finishing.
            progress = ProgressDialog.show(this, null, getString(R.string.waiting));
            progress.setCancelable(true);
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
            params.addHeader("Accept", "*");
            String url = "http://203.0.113.10:80/mobile/api/v1/pyq/login";
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progress.dismiss();
                    MyLog.v(TAG, responseInfo.result);
                    if (registeruserActivity != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            String error;
                            if (resultMap.get("status") instanceof String) {
                                error = (String) resultMap.get("status");
                            } else {
                                error = String.valueOf((int) ((double) (Double) resultMap.get("status")));
                            }
                            MyLog.v(TAG, "error = " + error);
                            if (error.equals("1")) {
                                // The circle token is read with toString, so a numeric token would
                                // become its Double text.
                                String circleToken = resultMap.get("token").toString();
                                //保存用户授权信息到本地
                                CircleCookie.getInstance().saveUserAccount(new Long(CommonSettingProvider.MainSet.getMemberId
                                        (registeruserActivity)), CommonSettingProvider.MainSet.getUsername
                                        (registeruserActivity), CommonSettingProvider.MainSet.getPWD(registeruserActivity),circleToken);
                                //保存用户基本信息（昵称，头像）
                                CircleCookie.getInstance().saveUserInfo(new Long(CommonSettingProvider.MainSet.getMemberId
                                        (registeruserActivity)), CommonSettingProvider.PersonalInfo.getRealName
                                        (registeruserActivity), CommonSettingProvider.PersonalInfo.getHeadRef
                                        (registeruserActivity));
                                CustomToast.show(registeruserActivity, R.drawable.toast_right,"登录成功");
                                CommonSettingProvider.CircleInfo.setIsLoginCircle(registeruserActivity,true);
                                // Closes the login screen, if it is still open, before closing
                                // this one, so the user returns past both.
                                if (LoginActivity.loginActivity != null) {
                                    LoginActivity.loginActivity.finish();
                                }
                                registeruserActivity.finish();
                            }else if (error.equals("-1")){
                                final AlertDialogUI builder = new AlertDialogUI(registeruserActivity);
                                builder.setMessage(getResources().getString(R.string.cleanPerson));
                                builder.setPositiveButton("确定",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                builder.dismiss();
                                                ClearPersonalData.clearPersonalData(registeruserActivity);
                                                registeruserActivity.finish();
                                                if (PersonalCenterActivity.personalCenterActivity != null) {
                                                    PersonalCenterActivity.personalCenterActivity.finish();
                                                } 
                                            }
                                        });
                            }else{
                                // Other statuses read the text from "resultMsg", unlike the other
                                // calls that use "message"; the circle login flag is set to false
                                // and the screens close.
                                String errorInfo = (String) resultMap.get("resultMsg");
                                CustomToast.show(registeruserActivity, R.drawable.toast_worning,errorInfo);
                                CommonSettingProvider.CircleInfo.setIsLoginCircle(registeruserActivity,false);
                                if (LoginActivity.loginActivity != null) {
                                    LoginActivity.loginActivity.finish();
                                }
                                finish();
                            }
                        }
                    }

                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (registeruserActivity != null && !isFinishing()) {
                        progress.show();
                    }
                }

                // On transport failure, registration and the app login are already stored, so this
                // path only records that the circle login did not happen and closes the screens.
                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg + "-->"
                            + error.getExceptionCode());
                    if (registeruserActivity != null) {
                        progress.dismiss();
                        CustomToast.show(registeruserActivity, R.drawable.toast_right,"登录成功");
                        CommonSettingProvider.CircleInfo.setIsLoginCircle(registeruserActivity, false);
                        if (LoginActivity.loginActivity != null) {
                            LoginActivity.loginActivity.finish();
                        }
                        registeruserActivity.finish();

                    }
                }
            });

        }
    }
    /**
     * Created in findView and started by the code-request callbacks on status "1".
     */
    private TimeCount time;
    /**
     * Locks the code button while the countdown runs and then turns it into a resend button. On
     * finish it restores the back button and the voice-code row, and installs a click listener
     * that validates the number again, requests a new SMS code and starts TimerService.
     */
    class TimeCount extends CountDownTimer {
        /**
         * Intent for TimerService used by startSendCode on resend.
         */
        private Intent codeIntent = null;
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mgetime.setText("重新验证");
            mgetime.setClickable(true);
            leftBackBut.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            connectView.setVisibility(View.VISIBLE);
            speechVerificationView.setVisibility(View.VISIBLE);
            mgetime.setBackgroundResource(R.drawable.clr_pressed);
            // From now on clicks on mgetime go to this listener, replacing any listener it had
            // before, so resends take this path rather than getnumber.
            mgetime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    lineView.setVisibility(View.GONE);
                    connectView.setVisibility(View.GONE);
                    speechVerificationView.setVisibility(View.GONE);
                    if (VerificationNumber()) {
                        PHONENUM = UIUtil.getEditTextSafe(mphonenumber).trim();
                        getVerification();
                        // Unlike getnumber, the resend also starts TimerService; it is started
                        // whether or not the code request succeeds.
                        startSendCode();
                    }

                }
            });

        }
        private void startSendCode() {
            codeIntent = new Intent(RegisteruserActivity.this,
                    TimerService.class);
            startService(codeIntent);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mgetime.setBackgroundResource(R.drawable.clr_normal);
            mgetime.setClickable(false);
            // Runs about once per second; disabling clicks on every tick keeps the button locked
            // until onFinish enables it.
            mgetime.setText(millisUntilFinished / 1000 + "秒");
        }
    }
    /**
     * Reads the phone field itself rather than using PHONENUM. It returns true only for a
     * non-empty, exactly 11-character value and shows the matching toast otherwise; digits are not
     * checked here.
     */
    public  boolean VerificationNumber() {
        String phoneNum = UIUtil.getEditTextSafe(mphonenumber).trim();
        boolean mrResult = false;
        if (StringUtils.isEmpty(phoneNum)) {
            CustomToast.show(this, R.drawable.toast_worning, "手机号码不能为空！");
        } else if (!(phoneNum.length() == 11)) {
            CustomToast.show(this, R.drawable.toast_worning, "请输入正确的手机号码！");
        } else {
            mrResult = true;
        }
        return mrResult;
    }
    /**
     * Only the title-bar back button is handled; other views with this listener do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_img:
                finish();
                break;
        }
    }
    /**
     * Registers push tags for this device: the member id saved by doRegister, when it is not
     * empty, plus a fixed app tag. init runs before setTags, and the callback only logs the result
     * code.
     */
    private void JPush() {
        Set<String> tag = new HashSet<String>();
        String memberId = CommonSettingProvider.MainSet.getMemberId(this);
        if (!memberId.equals(""))
            tag.add(memberId);
        tag.add("lfxapp");
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPushInterface.setTags(this, tag, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                MyLog.i(TAG, "push setAlias:" + code + " :"
                        + alias + " :" + tags);
                System.out.println("999999999999999999999999" + code);
            }
        });

    }

}
