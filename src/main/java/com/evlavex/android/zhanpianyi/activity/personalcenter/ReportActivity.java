/*
 * Lets the user report a store. Radio buttons pick a numeric reason code, and an optional note is
 * typed with emoji blocked. Confirm posts a JSON body with store number, order number, member id
 * and reason to the report endpoint, sending the stored token as a header. storeNo and orderNo
 * come from the launching intent's extras. The reply is parsed into a map: on isSuccess the
 * server's resultMsg is shown and jumpBack1Second is called; otherwise resultMsg is shown as a
 * warning.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

/**
 * @Description 举报
 **/
public class ReportActivity extends BaseBackActivity{
    /**
     * Set in onCreate and nulled in onDestroy; the HTTP callbacks check it before touching the UI,
     * since the screen may be gone by then.
     */
    private ReportActivity reportActivity;
    private RadioButton eroticismBtn;           //黄色低俗
    private RadioButton dummyBtn;               //虚假商家
    private RadioButton badBtn;                 //不良信息
    private RadioButton otherBtn;               //其他
    private RadioGroup reasonGroup;
    private EditText addEdit;                   //补充说明
    private Button confirmBtn;
    /**
     * 100 means no reason has been picked yet, and confirm refuses to send while it stays 100; the
     * radio buttons set 0, 1, 2 or 10.
     */
    private int reportType = 100;
    private ProgressDialog progress;

    private String storeNo = "";
    private String orderNo = "";

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        reportActivity = this;
        findview();
        // findview must run before the filter is attached because it assigns addEdit.
        initData();

        //过滤表情输入
        addEdit.setFilters(new InputFilter[] { new InputFilter() {
            // Matches the surrogate pairs for U+1F000–U+1F3FF and U+1F400–U+1F7FF, plus the BMP
            // range U+2600–U+27FF.
            Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    CustomToast.show(reportActivity, R.drawable.toast_worning, "不支持表情输入！");
                    return "";
                }
                return null;
            }
        }});
    }

    private void findview(){
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("举报");
        findView(R.id.left_title_img).setOnClickListener(this);
        reasonGroup = (RadioGroup) findView(R.id.radioGroup);
        eroticismBtn = (RadioButton) findView(R.id.radio_eroticism);
        dummyBtn = (RadioButton) findView(R.id.radio_dummy);
        badBtn = (RadioButton) findView(R.id.radio_bad);
        confirmBtn = (Button) findView(R.id.confirm_btn);
        otherBtn = (RadioButton) findView(R.id.radio_other);
        addEdit = (EditText) findView(R.id.report_add);
        otherBtn.setOnClickListener(this);
        eroticismBtn.setOnClickListener(this);
        badBtn.setOnClickListener(this);
        dummyBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * Callers must start this screen with an extras bundle, since both values are read from
     * getExtras.
     */
    private void initData(){
        storeNo = getIntent().getExtras().getString("storeNo");
        orderNo = getIntent().getExtras().getString("orderNo");
    }

    /**
     * The radio buttons report through this listener, so the last reason tapped wins: eroticism 0,
     * dummy 1, bad 2, other 10.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirm_btn:
                confirm();
                break;
            case R.id.left_title_img:
                finish();
                break;
            case R.id.radio_eroticism:
                reportType = 0;
                break;
            case R.id.radio_dummy:
                reportType = 1;
                break;
            case R.id.radio_bad:
                reportType = 2;
                break;
            case R.id.radio_other:
                reportType = 10;
                break;
        }
    }

    private void confirm(){

        // Reached only from the confirm button; with no reason picked it just shows a warning
        // toast and sends nothing.
        if(reportType == 100){
            CustomToast.show(reportActivity,R.drawable.toast_worning,"请选择举报原因");
        }else{
            String content = addEdit.getText().toString();

            // The offline check comes first, so without a network no dialog is shown and no
            // request is built.
            if(!XutilsHttpClient.isNetWorkAvaiable(this)){
                CustomToast.show(reportActivity,R.drawable.toast_worning,
                        getResources().getString(R.string.please_check_network));
            }else{
                //加载动画
                if(progress == null){
                    progress = ProgressDialog.show(this,null, getString(R.string.waiting));
                    progress.setCancelable(true);
                }
                String token = CommonSettingProvider.MainSet.getToken(reportActivity);
                String memberId = CommonSettingProvider.MainSet.getMemberId(reportActivity);
                RequestParams params = new RequestParams();
                // The body is sent as JSON, and the token header carries the value stored by
                // CommonSettingProvider.
                params.addHeader("Content-Type", "application/json");
                params.addHeader("token", token);
                StringEntity stringEntity = null;

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("storeNo",storeNo);
                jsonObject.addProperty("orderNo",orderNo);
                jsonObject.addProperty("memberId",memberId);
                jsonObject.addProperty("reportType",reportType);
                // An empty note leaves out the content key, so a blank field sends only storeNo,
                // orderNo, memberId and reportType.
                if(!content.equals("")){
                    jsonObject.addProperty("content", content);
                }

                try {
                    stringEntity = new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8);

                    params.setBodyEntity(stringEntity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String url = "http://203.0.113.10:80/mobile/api/v1/mstore/reportStore";
                MyLog.v(TAG, "url = " + url);
                XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                MyLog.v(TAG, responseInfo.result);
                                // The dialog is dismissed before parsing. The reply is read as a
                                // JSON object with a boolean isSuccess and a string resultMsg, and
                                // resultMsg becomes the toast text in both branches.
                                progress.dismiss();
                                if (reportActivity != null) {
                                    Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                    if (resultMap != null){
                                        boolean isSuccess = (Boolean) resultMap.get("isSuccess");
                                        if(isSuccess){
                                            String resultMsg = (String) resultMap.get("resultMsg");
                                            CustomToast.show(reportActivity,R.drawable.toast_right,resultMsg);
                                            jumpBack1Second();
                                        }else{
                                            String errorInfo = (String) resultMap.get("resultMsg");
                                            CustomToast.show(reportActivity,R.drawable.toast_worning,errorInfo);
                                        }
                                    }
                                }
                            }
                            @Override
                            public void onStart() {
                                super.onStart();
                                progress.show();
                            }
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Failure only logs the message and closes the dialog; no toast is
                                // shown to the user.
                                MyLog.v(TAG, "onFailure() : msg = " + msg);
                                if (reportActivity != null) {
                                    progress.dismiss();
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        reportActivity = null;
        super.onDestroy();
    }
}
