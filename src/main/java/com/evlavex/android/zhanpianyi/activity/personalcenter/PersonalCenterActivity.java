/*
 * Shows the user's personal center and routes taps on its menu rows. Each time the screen resumes,
 * it reads the login flag and profile values from CommonSettingProvider. It then switches between
 * a logged-in header (avatar, name, invite code, QR icon) and a not-logged-in prompt. The menu
 * rows send clicks to onClick, which checks the login flag again on every tap and either moves to
 * the matching screen or opens LoginActivity. The more row and the back image have their own
 * listeners with no login check, and a static field exposes the instance between onCreate and
 * onDestroy.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.widget.RoundAngleImageView;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

public class PersonalCenterActivity extends BaseBackActivity {
    /**
     * Holds the most recently created instance; onCreate sets it and onDestroy sets it back to
     * null.
     */
    public static PersonalCenterActivity personalCenterActivity;
    private static final String TAG        = PersonalCenterActivity.class
                                                   .getSimpleName();
    private TextView                   getInvitecodeTv;
    private TextView                   titleText;
    private RelativeLayout             myAccuntRel, myOrderRel, myReservatRel,
            moreRel, myCashcouponRel, myCollectRel, myAddressRel, myBankcardRel,
            myMessageRel;
    private Context                    context;
    private RoundAngleImageView        myHeaderImg;
    private LinearLayout               userLine, getInvitecodeLin;
    private ImageView                  userQRcode;
    private TextView                   unloginText;
    private CustomDialog               customDialog;
    private TextView myName, myInvitation;

    /**
     * Configured in onCreate with default_face as both the loading and the failure image, so the
     * avatar shows that picture while the head image loads and if loading fails.
     */
    public BitmapUtils                 bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personalCenterActivity = this;
        context = this;
        // Created in onCreate, before onResume calls display on it, so it is already set when the
        // avatar is drawn.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_face);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_face);
        setContentView(R.layout.activity_personal_center);
        // findView must run first: the lookups need the layout set on the previous line, and
        // addOnclickListener reads moreRel, which findView assigns.
        findView();
        addOnclickListener();
    }

    /**
     * Looks up the widgets and sends clicks on the eight menu rows and the invite-code text to
     * this activity's onClick; the more row is left out here and gets its own listener in
     * addOnclickListener.
     */
    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("个人中心");
        myAccuntRel = (RelativeLayout) findView(R.id.my_accunt_rel);
        myOrderRel = (RelativeLayout) findView(R.id.my_order_rel);
        myReservatRel = (RelativeLayout) findView(R.id.my_reservat_rel);
        myCashcouponRel = (RelativeLayout) findView(R.id.my_cashcoupon_rel);
        myMessageRel = (RelativeLayout) findView(R.id.my_message_rel);
        myCollectRel = (RelativeLayout) findView(R.id.my_collect_rel);
        myAddressRel = (RelativeLayout) findView(R.id.my_address_rel);
        myBankcardRel = (RelativeLayout) findView(R.id.my_bankcard_rel);
        moreRel = (RelativeLayout) findView(R.id.more_rel);
        myHeaderImg = (RoundAngleImageView) findView(R.id.my_header_img);
        userLine = (LinearLayout) findView(R.id.user_line);
        unloginText = (TextView) findView(R.id.unlogin_text);
        userQRcode = (ImageView) findView(R.id.user_qrcode);
        myName = (TextView) findView(R.id.my_name);
        myInvitation = (TextView) findView(R.id.my_invitation);
        getInvitecodeTv=(TextView) findView(R.id.get_invitecode_tv);
        getInvitecodeLin=(LinearLayout) findView(R.id.get_invitecode_lin);
        myAccuntRel.setOnClickListener(this);
        myOrderRel.setOnClickListener(this);
        myReservatRel.setOnClickListener(this);
        myCashcouponRel.setOnClickListener(this);
        myMessageRel.setOnClickListener(this);
        myCollectRel.setOnClickListener(this);
        myAddressRel.setOnClickListener(this);
        myBankcardRel.setOnClickListener(this);
        getInvitecodeTv.setOnClickListener(this);
    }

    /**
     * These two listeners bypass onClick, so the more screen and the back action work whether or
     * not the user is logged in.
     */
    private void addOnclickListener() {
        moreRel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNext(MoreActivity.class);
            }
        });
        findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on first display and on every return, so after LoginActivity or a profile screen
        // closes, the header shows the current stored values.
        super.onResume();
        if (CommonSettingProvider.MainSet.getIsLogin(this)) {
            bitmapUtils.display(myHeaderImg, CommonSettingProvider.PersonalInfo.getHeadRef(context));
            userLine.setVisibility(View.VISIBLE);
            userQRcode.setVisibility(View.VISIBLE);
            unloginText.setVisibility(View.GONE);
            myName.setText(CommonSettingProvider.PersonalInfo.getRealName(context));
            myInvitation.setText(CommonSettingProvider.PersonalInfo.getInviteCode(context));
            try {
                // An empty invite code hides the code line and shows the text that leads to
                // CreateInvitationCodeActivity; any other value shows the code line and hides that
                // text. For example, "" gives getInvitecodeLin GONE and getInvitecodeTv VISIBLE.
                if (CommonSettingProvider.PersonalInfo.getInviteCode(this).equals("")) {
                    getInvitecodeLin.setVisibility(View.GONE);
                    getInvitecodeTv.setVisibility(View.VISIBLE);
                }else {
                    getInvitecodeLin.setVisibility(View.VISIBLE);
                    getInvitecodeTv.setVisibility(View.GONE);
                }
            } catch (Exception e){}
        } else {
            userLine.setVisibility(View.GONE);
            userQRcode.setVisibility(View.GONE);
            unloginText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        personalCenterActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The login flag is read at tap time rather than cached, so a logout done elsewhere takes
        // effect at once; while logged out, every click that reaches here, whatever its id, opens
        // LoginActivity.
        if(CommonSettingProvider.MainSet.getIsLogin(context)){
            switch (v.getId()) {
                case R.id.my_accunt_rel:
                    loadNext(PersonInfoActivity.class);
                    break;
                case R.id.my_order_rel:
                    loadNext(MyOrdersRootActivity2.class);
                    break;
                case R.id.my_reservat_rel:
                    loadNext(MyReservationActivity.class);
                    break;
                case R.id.my_cashcoupon_rel:
                    loadNext(CashCouponActivity.class);
                    break;
                case R.id.get_invitecode_tv:
                    // Built by hand rather than through loadNext because it has to carry the extra
                    // "index" set to 0.
                    Intent intent = new Intent(context,CreateInvitationCodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.my_message_rel:
                    loadNext(MyMessageActivity.class);
                    break;
                case R.id.my_collect_rel:
                    loadNext(MyCollectNewActivity.class);
                    break;
                case R.id.my_address_rel:
                    loadNext(AddresssActivity.class);
                    break;
                case R.id.my_bankcard_rel:
                    loadNext(MybankCardActivity.class);
                    break;
                default:
                    break;
            }
        }else{
            ReminderLogin();
        }
    }

    /**
     * Starts LoginActivity without asking for a result; onResume refreshes the header when the
     * user comes back.
     */
    private void ReminderLogin() {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);
    }
}
