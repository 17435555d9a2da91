/*
 * Shows a saved bank card read-only and lets the user edit and resubmit it after a server password
 * check. The title-bar text on the right doubles as the mode flag: 修改 means locked, 保存 means
 * editing. verifyUser asks for the account password, posts it, and stores the returned verify code
 * in verifyCode_; only then are the fields unlocked. saveBankCard validates the inputs and sends
 * the card with that code in a PUT. initData must run before findView, which fills the fields from
 * mCurBankCard. The static editebankCardAcitivty is set in onCreate and cleared in onDestroy, and
 * every network callback checks it to skip UI work after the screen is gone.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.evlavex.android.zhanpianyi.models.mine.BankCard;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.MyTextWatcher;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Also acts as the click listener for the back arrow and, until initUiAction replaces it, for the
 * right title text.
 */
public class EditebankCardAcitivty extends BaseBackActivity {
    private String bankName;
    private EditText mEditRealName;
    private EditText mEditCardNum;
    /**
     * Card passed in under the "mCurBankCard" extra; it supplies the shown values, the record id
     * and the phone number that is sent back unchanged.
     */
    private BankCard mCurBankCard;
    /**
     * Built from the edited fields on each save; its getters feed the PUT request body.
     */
    private BankCard mTmpBankCard;
    /**
     * Bank id sent as bankID. It starts from the current card and is replaced by the bank picker's
     * result.
     */
    private String id;
    private MyTextWatcher mTextWatcher;
    private LinearLayout linerBankname;
    private TextView bankNameText;
    private TextView rightText;
    private Context context;
    private EditText passwordEd;
    /**
     * Holds whichever dialog was created last: the password prompt or the leave-confirmation
     * prompt. Their button handlers dismiss through this field, not through the dialog argument.
     */
    private CustomDialog customDialog;
    /**
     * Filled only by a successful verify-user response and sent with the save request. Until then
     * it stays empty.
     */
    private String verifyCode_ = "";
    private TextView titleText;
    /**
     * Set in onCreate and nulled in onDestroy; async callbacks test it to tell whether the screen
     * is still alive.
     */
    public static EditebankCardAcitivty editebankCardAcitivty;
    private static final String TAG = EditebankCardAcitivty.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        editebankCardAcitivty=this;
        setContentView(R.layout.activity_add_bank_card);
        // Order matters: initData loads the card, findView fills the views from it, and
        // initUiAction attaches listeners to views that findView looked up.
        initData();
        findView();
        initUiAction();
    }


    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("银行卡");
        findView(R.id.left_title_img).setOnClickListener(this);
        rightText = (TextView) findView(R.id.right_title_text);
        // The label set here is what initUiAction, onClick and onKeyDown compare against to decide
        // between verifying and saving.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("修改");
        rightText.setOnClickListener(this);
        mEditRealName = (EditText) findViewById(R.id.more_binding_bankcard_info_realname);
        mEditCardNum = (EditText) findViewById(R.id.more_binding_bankcard_info_cardnum);
        mEditCardNum.getSelectionStart();
        mTextWatcher = new MyTextWatcher(mEditCardNum);
        // 卡号每4位插入一个空格
        mEditCardNum.addTextChangedListener(new TextWatcher() {

            // State shared by the three callbacks of one edit. isChanged marks that
            // afterTextChanged must reformat, and it also stops the reformatting setText from
            // reformatting again.
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;//记录光标的位置
            private char[] tempChar;
            // Receives a copy of the text after the change; beforeTextChanged empties it first, so
            // it never keeps text from an earlier edit.
            private StringBuffer buffer = new StringBuffer();
            // Number of spaces before the edit, used later to tell how many separators the
            // reformatting added ahead of the cursor.
            int konggeNumberB = 0;

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Skips reformatting when the length did not change, when the text is three
                // characters or fewer (no separator is needed yet), or when this call comes from
                // the watcher's own setText. In that last case isChanged is also reset.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                // Counts spaces in the pre-edit text, e.g. "1234 5678" gives 1.
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }
            }


            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    // Cursor position before the reformatting, taken at the end of the selection.
                    location = mEditCardNum.getSelectionEnd();
                    int index = 0;
                    // Strips every space so the digits can be regrouped from scratch. The index
                    // advances only when nothing is deleted, so adjacent spaces are also removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    // Inserts a space wherever index % 5 == 4, giving blocks of four. For example,
                    // buffer "12345" gets a space at index 4 and becomes "1234 5". The loop then
                    // stops, because index 5 equals the new length 6 minus one and 5 % 5 is 0.
                    while (index < buffer.length()) {
                        if (index % 5 == 4) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }
                    // The cursor moves right by the number of spaces gained. Typing the fifth
                    // digit after "1234" gives C=1 and B=0, so the cursor goes from 5 to 6, just
                    // after "5". Losing spaces never moves it left here; the clamp below handles
                    // that.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }
                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Keeps the cursor inside the new text. Deleting "5" from "1234 5" leaves
                    // "1234" with the cursor at 5, which is clamped to 4.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    // This setText runs the watcher again. isChanged is still true, so the nested
                    // onTextChanged resets it and returns, and the nested afterTextChanged does
                    // nothing.
                    mEditCardNum.setText(str);
                    Editable etable = mEditCardNum.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        });

        linerBankname = (LinearLayout) findViewById(R.id.liner_bankname);
        bankNameText = (TextView) findViewById(R.id.bank_name);
        // The screen opens locked. Editing is enabled only after verifyUser gets a verify code.
        mEditRealName.setEnabled(false);
        mEditCardNum.setEnabled(false);
        linerBankname.setClickable(false);
        linerBankname.setEnabled(false);
        if (mCurBankCard != null) {
            mEditRealName.setText(mCurBankCard.getRealname());
            // The watcher is already attached, so this setText also passes through it and regroups
            // any number longer than three characters.
            mEditCardNum.setText(StringUtils.splitby4(mCurBankCard.getCardnum()));
            bankNameText.setText(mCurBankCard.getBankname());
        }
    }

    private void initData() {
        // Seeds bankName and id from the passed card, so saving without choosing a new bank
        // resends the current bank.
        mCurBankCard = (BankCard) getIntent().getSerializableExtra("mCurBankCard");
        bankName=mCurBankCard.getBankname();
        id=mCurBankCard.getBankid();
    }

    private void initUiAction() {
        // Request code 0 is the one onActivityResult checks for the picked bank. The row is
        // disabled until editing is unlocked.
        linerBankname.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(EditebankCardAcitivty.this, SelectBankCardActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        // Replaces the listener set in findView, so taps on the right title text come here and
        // branch on its current label.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightText.getText().toString().equals("修改")) {
                    verifyUser();
                } else {
                    saveBankCard();
                }
            }
        });
    }

    private void verifyUser() {
        // Builds the password prompt and, on a good server reply, switches the screen into edit
        // mode. The dialog stays open on a bad password, an empty or failed code, or a network
        // error, so the user can retry or cancel.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        View view = LayoutInflater.from(context).inflate(R.layout.banckcard_verif_dialog, null);
        builder.setContentView(view);
        builder.setTitle(R.string.dialog_add_bankcard_title);
        passwordEd = (EditText) view.findViewById(R.id.passwordEd);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, int which) {
                        // 阻止对话框在点击后自动关闭
                        try {
                            // The field is looked up on the dialog's superclass; any reflection
                            // failure is only printed.
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String password = passwordEd.getText().toString().trim();
                        // The password is trimmed first and must be 6 to 20 characters, e.g.
                        // "12345" is rejected without a request.
                        if (password.length() < 6 || password.length() > 20) {
                            CustomToast.show(EditebankCardAcitivty.this,
                                    R.drawable.toast_worning,
                                    "密码长度应在6到20位之间");
                            return;
                        }
                        if (!XutilsHttpClient.isNetWorkAvaiable(EditebankCardAcitivty.this)) {
                            CustomToast.show(EditebankCardAcitivty.this,
                                    R.drawable.toast_worning, getResources()
                                            .getString(R.string.please_check_network));
                        } else {
                            RequestParams params = new RequestParams();
                            // Authenticates with the stored token and sends the password as a JSON
                            // body, e.g. {"password":"secret1"}.
                            params.addHeader("token", CommonSettingProvider.MainSet.getToken(EditebankCardAcitivty.this.context));
                            params.addHeader("Content-Type", "application/json");
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("password", password);
                            try {
                                params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String url = "http://203.0.113.1:80/mobile/api/v1/bank-card/verify-user";
                            MyLog.v(TAG, "url = " + url);
                            XutilsHttpClient.getInstance(EditebankCardAcitivty.this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    //获取验证码
                                    String error;
                                    String errorInfo;
                                    MyLog.v(TAG, "onSuccess()");
                                    // Ignores the reply if the activity has been destroyed in the
                                    // meantime.
                                    if (editebankCardAcitivty == null) {
                                        return;
                                    }
                                    Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                    if (resultMap != null) {
                                        // status may come back either as a string or as a number.
                                        // A number arrives as a Double and is cut to an int
                                        // string, e.g. 1.0 becomes "1" and -1.0 becomes "-1".
                                        if (resultMap.get("status") instanceof String) {
                                            error = (String) resultMap.get("status");
                                        } else {
                                            error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                                        }
                                        MyLog.v(TAG, "error = " + error);
                                        if (error.equals("1")) {
                                            String verifyCode = (String) resultMap.get("verifyCode");
                                            String s = (String) resultMap.get("message");
                                            // Kept for saveBankCard, which sends it with the
                                            // edited card.
                                            verifyCode_ = verifyCode;
                                            if (verifyCode_.equals("")) {
                                                CustomToast.show(EditebankCardAcitivty.this,
                                                        R.drawable.toast_error,
                                                        "获取临时身份验证码失败");
                                                return;
                                            } else {
                                                try {
                                                    // Sets the flag back to true so the dismiss below
                                                    // actually closes the prompt.
                                                    Field field = dialog.getClass().getSuperclass()
                                                            .getDeclaredField("mShowing");
                                                    field.setAccessible(true);
                                                    field.set(dialog, true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                                customDialog.dismiss();
                                                // Unlocks the name, the number and the bank row, and
                                                // relabels the title and button, so the next tap on
                                                // the right text saves.
                                                mEditRealName.setEnabled(true);
                                                mEditCardNum.setEnabled(true);
                                                linerBankname.setClickable(true);
                                                linerBankname.setEnabled(true);
                                                titleText.setText("修改银行卡");
                                                rightText.setText("保存");
                                            }
                                        } else if (error.equals("-1")) {
                                            //清除个人数据并关闭相关页面
                                            final AlertDialogUI builder = new AlertDialogUI(EditebankCardAcitivty.this);
                                            builder.setMessage(EditebankCardAcitivty.this.getResources().getString(R.string.cleanPerson));
                                            builder.setPositiveButton("确定", new android.view.View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    builder.dismiss();
                                                    ClearPersonalData.clearPersonalData(editebankCardAcitivty);
                                                    editebankCardAcitivty.finish();
                                                    if (MybankCardActivity.mybankCardActivity != null) {
                                                        MybankCardActivity.mybankCardActivity.finish();
                                                    }
                                                    if (PersonalCenterActivity.personalCenterActivity != null) {
                                                        PersonalCenterActivity.personalCenterActivity.finish();
                                                    }
                                                }
                                            });
                                            return;
                                        } else {
                                            // Any other status shows the server's message text,
                                            // and the prompt stays open.
                                            errorInfo = (String) resultMap.get("message");
                                            CustomToast.show(editebankCardAcitivty,
                                                    R.drawable.toast_error,
                                                    errorInfo);
                                            return;
                                        }
                                    } else {
                                        // An unparsable reply is dropped with no message to the
                                        // user.
                                        return;
                                    }
                                }

                                @Override
                                public void onStart() {
                                    MyLog.v(TAG, "onStart()");
                                    if (editebankCardAcitivty == null) {
                                        return;
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                                    if (editebankCardAcitivty == null) {
                                        return;
                                    }
                                    // Transport failures show a generic failure toast, and the
                                    // prompt stays open for another try.
                                    CustomToast.show(editebankCardAcitivty,
                                            R.drawable.toast_error,
                                            "获取临时身份验证码失败");
                                }
                            });
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Restores the flag that the positive button may have cleared, so
                            // cancelling closes the prompt.
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        customDialog.dismiss();

                    }
                });
        customDialog = builder.create();
        customDialog.show();
        // Set after show, so neither the back key nor an outside tap closes the prompt; only its
        // buttons do.
        customDialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data, e.g. when the picker is left with back, keeps the previous bank.
        if (data != null) {
            String name = data.getStringExtra("name");
            String id = data.getStringExtra("id");
            if (requestCode == 0) {
                bankNameText.setText(name);
                bankName = name;
                this.id = id;
            }
        }
    }


    /**
     * Validates the fields in order and stops at the first failure with a toast. If all pass and
     * the network is up, it sends the card with PUT.
     */
    private void saveBankCard() {
        String real_name = mEditRealName.getText().toString().trim();
        String cardnum = mEditCardNum.getText().toString().trim();
        // Removes the grouping spaces, so "6222 0000 1111 2222" is checked and sent as 16 digits.
        cardnum = cardnum.replaceAll(" ", "");
        if (StringUtils.isEmpty(real_name)) {
            CustomToast.show(this, R.drawable.toast_worning,
                    "请输入正确的开户姓名\n开户名由2~12位汉字组成");
            return;
        }

        // The name must be 2 to 12 characters after trimming and must also pass
        // StringUtils.checkNameChese.
        if (real_name.length() > 12 || real_name.length() < 2
                || !StringUtils.checkNameChese(real_name)) {
            CustomToast.show(this, R.drawable.toast_worning,
                    "请输入正确的开户姓名\n开户名由2~12位汉字组成");
            return;
        }

        // Only the digit count is checked here: 16 to 25 characters after removing spaces.
        if (StringUtils.isEmpty(cardnum) || cardnum.length() < 16
                || cardnum.length() > 25) {
            CustomToast.show(this, R.drawable.toast_worning,
                    "请重新输入银行卡号\n银行卡号由16到25位数字组成");
            return;
        }
        if (bankName == null || bankName.equals("")) {
            CustomToast.show(this, R.drawable.toast_worning, "请选择银行");
            return;
        }
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(editebankCardAcitivty, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {

            // "-2" is used as the record id when no current card exists; otherwise the existing
            // card's id is sent so the server updates that record.
            String cardid = "-2";
            if (mCurBankCard != null) {
                cardid = mCurBankCard.getId();
            }
            // The phone number is taken from the original card, since this screen has no field for
            // it.
            mTmpBankCard = new BankCard(cardid, real_name,
                    mCurBankCard.getPhonenum(), cardnum, id, bankName, null);
            RequestParams params = new RequestParams();
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
            params.addHeader("Content-Type", "application/json");
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", mTmpBankCard.getId());
            jsonObject.addProperty("realName", mTmpBankCard.getRealname());
            jsonObject.addProperty("bankID", mTmpBankCard.getBankid());
            jsonObject.addProperty("bankName", mTmpBankCard.getBankname());
            jsonObject.addProperty("bankNumber", mTmpBankCard.getCardnum());
            jsonObject.addProperty("phoneNumber", mTmpBankCard.getPhonenum());
            // Sends the code from the last successful verifyUser. It stays empty if verification
            // never succeeded.
            jsonObject.addProperty("verifyCode", verifyCode_);
            try {
                params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = "http://203.0.113.1:80/mobile/api/v1/bank-card";
            MyLog.v(TAG, "url = " + url);
            // Uses PUT with the same token and JSON headers as the verify request.
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (editebankCardAcitivty == null) {
                        return;
                    }
                    Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                    if (resultMap != null) {
                        String error;
                        String errorInfo;
                        if (resultMap.get("status") instanceof String) {
                            error = (String) resultMap.get("status");
                        } else {
                            // Same status handling as in verifyUser: a numeric 1.0 becomes "1".
                            error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                        }
                        MyLog.v(TAG, "error = " + error);
                        if (error.equals("1")) {
                            // On success the fields are locked again and the label goes back to
                            // 修改, then the screen closes when the dialog is confirmed.
                            rightText.setText("修改");
                            mEditRealName.setEnabled(false);
                            mEditCardNum.setEnabled(false);
                            linerBankname.setClickable(false);
                            linerBankname.setEnabled(false);
                            final AlertDialogUI builder =new AlertDialogUI(EditebankCardAcitivty.this);
                            builder.setMessage("银行卡绑定成功");
                            builder.setPositiveButton("确定",new android.view.View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    builder.dismiss();
                                    finish();
                                         }
                            });
                            return;
                        } else if (error.equals("-1")) {
                            //清除个人数据并关闭相关页面
                            final AlertDialogUI builder = new AlertDialogUI(editebankCardAcitivty);
                            builder.setMessage(EditebankCardAcitivty.this.getResources().getString(R.string.cleanPerson));
                            builder.setPositiveButton("确定", new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    builder.dismiss();
                                    ClearPersonalData.clearPersonalData(editebankCardAcitivty);
                                    editebankCardAcitivty.finish();
                                    if (MybankCardActivity.mybankCardActivity != null) {
                                        MybankCardActivity.mybankCardActivity.finish();
                                    }
                                    if (PersonalCenterActivity.personalCenterActivity != null) {
                                        PersonalCenterActivity.personalCenterActivity.finish();
                                    }
                                }
                            });
                            return;
                        } else {
                            // Server-side rejections show the returned message, and the fields
                            // stay editable so the user can correct them.
                            errorInfo = (String) resultMap.get("message");
                            CustomToast.show(editebankCardAcitivty,
                                    R.drawable.toast_error,
                                    errorInfo);
                            return;
                        }

                    } else {
                        return;
                    }
                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (editebankCardAcitivty == null) {
                        return;
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (editebankCardAcitivty == null) {
                        return;
                    }
                    // Network failures keep the edits in place and show a retry message.
                    CustomToast.show(editebankCardAcitivty,
                            R.drawable.toast_error,
                            "银行卡保存失败，请稍后重试");
                }
            });
        }
    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.left_title_img:
                if (rightText.getText().toString().equals("保存")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle(R.string.clean_order_title);
                    builder.setMessage("你确定保存修改信息吗？");
                    builder.setPositiveButton(R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    customDialog.dismiss();
                                    // The prompt is closed first; if validation then fails, the
                                    // user stays on the screen with a warning toast.
                                    saveBankCard();
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    customDialog.dismiss();
                                    // Cancel discards the edits and closes the screen without
                                    // sending anything.
                                    finish();
                                }
                            });
                    customDialog = builder.create();
                    customDialog.show();
                    customDialog.setCancelable(false);
                } else {
                    finish();
                }
                break;
            case R.id.right_title_text:
                saveBankCard();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rightText.getText().toString().equals("保存")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.clean_order_title);
                builder.setMessage("你确定保存修改信息吗？");
                builder.setPositiveButton(R.string.ok,
                        new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                customDialog.dismiss();
                                saveBankCard();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                customDialog.dismiss();
                                finish();

                            }
                        });
                customDialog = builder.create();
                customDialog.show();
                customDialog.setCancelable(false);
            } else {
                // Outside edit mode the back key leaves through onBackPressed, followed by an
                // explicit finish.
                onBackPressed();
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    @Override
    protected void onDestroy() {
        // Cleared before the superclass call, so callbacks that arrive later see null and return
        // early.
        editebankCardAcitivty = null;
        super.onDestroy();
    }
}
