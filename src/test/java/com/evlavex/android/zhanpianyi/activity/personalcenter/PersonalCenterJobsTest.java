/*
 * Drives the personal-centre screens end to end under Robolectric, then checks both what the
 * screens show and what the backend's tables hold afterwards. setUp starts a backend for each
 * test, sets it up as the app's proxy, looks up the seeded member's record and launches the app;
 * tearDown stops that backend, so every test begins logged out. The tests move through the app
 * with the static helpers from PersonalTests: clicking ids, typing, following the activity a click
 * starts, and waiting on toasts and dialogs. Many checks read the member record fetched in setUp
 * after the app has acted, so they expect that record to reflect later backend writes.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.activity.going.GoingTestSupport;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.shareddatasets.ExchangeVariates;
import com.evlavex.android.zhanpianyi.widget.wheel.WheelView;

import backend.Backend;
import backend.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static com.evlavex.android.zhanpianyi.activity.personalcenter.PersonalTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal-centre jobs, each run from the home screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterJobsTest {
    /**
     * Started anew in each setUp and stopped in tearDown; tests also read and write its tables
     * directly through backend.data.
     */
    private Backend backend;
    /**
     * Record of the seeded member with username zhangsan, fetched once per test; tests read it
     * after actions and, in the session test, write its token.
     */
    private Map<String, Object> zhangsan;

    @Before
    public void setUp() throws Exception {
        // The backend is started and made the proxy before startApp, so the app reaches it from
        // its first request.
        backend = Backend.start(0).useAsProxy();
        // The lookup needs the backend just started, so it comes after that line and before the
        // app runs.
        zhangsan = backend.data.find("members", "username", "zhangsan");
        startApp();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's setUp start its own backend.
        backend.stop();
    }

    @Test
    public void hubOffersLogInThenShowsTheMemberAndOpensEachEntry() throws Exception {
        // Before logging in, the hub shows the logged-out text and hides the member line, and a
        // member-only entry leads to LoginActivity instead of its screen.
        PersonalCenterActivity hub = hub();
        assertTrue(shown(hub, R.id.unlogin_text));
        assertFalse(shown(hub, R.id.user_line));
        click(hub, R.id.my_order_rel);
        next(hub, LoginActivity.class);

        // The hub is fetched again after login because the earlier instance was built in the
        // logged-out state.
        logIn("zhangsan", "abc123");
        hub = hub();
        assertFalse(shown(hub, R.id.unlogin_text));
        assertEquals("张三", text(hub, R.id.my_name));
        assertEquals("ZP10001", text(hub, R.id.my_invitation));
        // The avatar reference kept in local settings must equal the one on the backend record.
        assertEquals(zhangsan.get("avatar"), CommonSettingProvider.PersonalInfo.getHeadRef(hub));
        // Each pair is a row id on the hub and the activity its click must start; the loop clicks
        // them in order on the same hub instance.
        Object[][] entries = {{R.id.my_accunt_rel, PersonInfoActivity.class},
                {R.id.my_order_rel, MyOrdersRootActivity2.class}, {R.id.my_reservat_rel, MyReservationActivity.class},
                {R.id.my_cashcoupon_rel, CashCouponActivity.class}, {R.id.my_message_rel, MyMessageActivity.class},
                {R.id.my_collect_rel, MyCollectNewActivity.class}, {R.id.my_address_rel, AddresssActivity.class},
                {R.id.my_bankcard_rel, MybankCardActivity.class}, {R.id.more_rel, MoreActivity.class}};
        for (Object[] e : entries) {
            click(hub, (Integer) e[0]);
            next(hub, (Class<?>) e[1]);
        }
    }

    @Test
    public void nicknameAndEmailAreChangedAndTheInviteQrCodeShows() throws Exception {
        logIn("zhangsan", "abc123");
        PersonInfoActivity info = tap(hub(), R.id.my_accunt_rel, PersonInfoActivity.class);
        assertEquals("张三", text(info, R.id.perinfo_name_txt));

        // The name screen opens filled with the current nickname; saving writes it to the backend
        // record and to local settings alike.
        AccountInfoChangeNamelActivity name = tap(info, R.id.name_rel, AccountInfoChangeNamelActivity.class);
        assertEquals("张三", text(name, R.id.account_info_name_edit));
        type(name, R.id.account_info_name_edit, "张小三");
        click(name, R.id.account_info_name_btn_save);
        waitToast("昵称修改成功");
        assertEquals("张小三", zhangsan.get("realName"));
        assertEquals("张小三", CommonSettingProvider.PersonalInfo.getRealName(name));

        AccountInfoChangeEmailActivity email = tap(info, R.id.email_rel, AccountInfoChangeEmailActivity.class);
        // An address without "@" is refused on the device: the toast is read with toast() right
        // after the click, with no wait, unlike the server replies checked by waitToast.
        type(email, R.id.account_info_email_edit, "zhangsan#example.com");
        click(email, R.id.account_info_email_btn_save);
        assertEquals("请输入正确的邮箱格式", toast());
        type(email, R.id.account_info_email_edit, "zs@mail.example.com");
        click(email, R.id.account_info_email_btn_save);
        waitToast("邮箱绑定成功");
        assertEquals("zs@mail.example.com", zhangsan.get("email"));

        AccountInfoMyQrCodeActivity qr = tap(info, R.id.qrcode_rel, AccountInfoMyQrCodeActivity.class);
        // A bitmap wider than 100 pixels shows that an invite QR code was actually drawn rather
        // than left empty.
        BitmapDrawable code = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.mine_QRcodeimg)).getDrawable();
        assertTrue(code.getBitmap().getWidth() > 100);
    }

    @Test
    public void passwordChangeChecksTheCurrentOneAndTheNewOneLogsIn() throws Exception {
        logIn("zhangsan", "abc123");
        PersonInfoActivity info = tap(hub(), R.id.my_accunt_rel, PersonInfoActivity.class);
        ChangePersonalPwdActivity pwd = tap(info, R.id.pwd_rel, ChangePersonalPwdActivity.class);
        // The new passwords match, so the device's own checks pass and only the wrong current
        // password is left for the backend to refuse.
        type(pwd, R.id.current_pwd_edit, "wrong1");
        type(pwd, R.id.new_pwd_edit_1, "newpw1");
        type(pwd, R.id.new_pwd_edit_2, "newpw1");
        click(pwd, R.id.save_change);
        waitToast("当前密码不正确");

        // Only the current password is retyped; both new-password fields still hold "newpw1" from
        // before.
        type(pwd, R.id.current_pwd_edit, "abc123");
        click(pwd, R.id.save_change);
        // Success shows a dialog rather than a toast; confirming it sends the member back to
        // LoginActivity with the old session ended.
        waitFor(() -> dialog() != null && dialogTexts().contains("密码修改成功"));
        tapDialog("确认");
        next(pwd, LoginActivity.class);
        assertEquals("newpw1", zhangsan.get("password"));
        logIn("zhangsan", "newpw1");
        // After logging in with the new password, the stored token must be the one the backend
        // issued.
        assertEquals(zhangsan.get("token"), CommonSettingProvider.MainSet.getToken(pwd));
    }

    @Test
    public void phoneIsChangedWithTheSmsCodeAndTheMemberLogsInAgain() throws Exception {
        logIn("zhangsan", "abc123");
        PersonInfoActivity info = tap(hub(), R.id.my_accunt_rel, PersonInfoActivity.class);
        ChangePhoneNumberActivity phone = tap(info, R.id.phone_num_rel, ChangePhoneNumberActivity.class);
        type(phone, R.id.phonenumber, "13912345678");
        // getnumber and nextStep are called directly as click handlers; nextStep is handed null in
        // place of a View.
        phone.getnumber(phone.findViewById(R.id.getnumber));
        waitFor(() -> smsCode(backend, "13912345678") != null);
        // The wrong code is chosen so it can never equal the real one: if the backend sent
        // "000000" the test types "111111", otherwise "000000".
        type(phone, R.id.verificationcode, "000000".equals(smsCode(backend, "13912345678")) ? "111111" : "000000");
        phone.nextStep(null);
        waitToast("验证码错误");

        type(phone, R.id.verificationcode, smsCode(backend, "13912345678"));
        phone.nextStep(null);
        // A phone change ends the session: after the dialog the local login flag is cleared and
        // the info screen is closing.
        waitFor(() -> dialog() != null && dialogTexts().contains("请重新登录"));
        tapDialog("确定");
        assertEquals("13912345678", zhangsan.get("cellPhone"));
        assertFalse(CommonSettingProvider.MainSet.getIsLogin(phone));
        assertTrue(info.isFinishing());
    }

    @Test
    public void homeRegionIsPickedProvinceThenCity() throws Exception {
        logIn("zhangsan", "abc123");
        PersonInfoActivity info = tap(hub(), R.id.my_accunt_rel, PersonInfoActivity.class);
        ProvinceActivity province = tap(info, R.id.region_rel, ProvinceActivity.class);
        ListView provinces = province.findViewById(R.id.provinceList);
        // Rows are found by their displayed name rather than a fixed index, so the province order
        // can change without breaking the test.
        int jiangsu = positionOf(provinces, R.id.province_item_name, "江苏省");
        clickRow(provinces, jiangsu);
        CityActivity city = follow(province, CityActivity.class);
        ListView cities = city.findViewById(R.id.cityList);
        clickRow(cities, positionOf(cities, R.id.province_item_name, "南京市"));
        assertTrue(dialogTexts().contains("你选择的省市是\n江苏省南京市"));
        tapDialog("确定");
        waitToast("修改成功!");
        // The backend stores the city as the double 3201.0, while local settings keep it as the
        // string "3201".
        assertEquals(3201.0, zhangsan.get("city"));
        assertEquals("3201", CommonSettingProvider.MainSet.getValue(city, "city"));
        assertTrue(province.isFinishing());
    }

    @Test
    public void formsRefuseBadInputWithTheirToastsAndSendNothing() throws Exception {
        logIn("zhangsan", "abc123");
        AddressCreateActivity create = start(AddressCreateActivity.class, null);
        type(create, R.id.nameEd, "李");
        click(create, R.id.right_title_text);
        assertEquals("收货人名字长度是2-12位", toast());
        type(create, R.id.nameEd, "李四");
        type(create, R.id.telEd, "1391111222");
        click(create, R.id.right_title_text);
        assertEquals("手机号码长度为11位", toast());
        type(create, R.id.telEd, "13911112222");
        shadowOf(create).setCurrentFocus(create.findViewById(R.id.telEd));
        click(create, R.id.provEd);
        // The region wheel popup is completed with its starting values, so the only remaining
        // fault is the five-digit postcode typed next.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txt_complete).performClick();
        type(create, R.id.addrEd, "干将路8号");
        type(create, R.id.codeEd, "21500");
        click(create, R.id.right_title_text);
        assertEquals("邮编长度应为六位", toast());

        // Two password rules: the two new entries must match, and the new password must differ
        // from the current one.
        ChangePersonalPwdActivity pwd = start(ChangePersonalPwdActivity.class, null);
        type(pwd, R.id.current_pwd_edit, "abc123");
        type(pwd, R.id.new_pwd_edit_1, "abc124");
        type(pwd, R.id.new_pwd_edit_2, "abc125");
        click(pwd, R.id.save_change);
        assertEquals("确认新密码与新密码不一致,请检查", toast());
        type(pwd, R.id.new_pwd_edit_1, "abc123");
        type(pwd, R.id.new_pwd_edit_2, "abc123");
        click(pwd, R.id.save_change);
        assertEquals("当前密码与新密码相同", toast());

        // The current email arrives under the "email_rel" extra, and saving that same address is
        // refused.
        AccountInfoChangeEmailActivity email = start(AccountInfoChangeEmailActivity.class,
                new Intent().putExtra("email_rel", "zhangsan@example.com"));
        click(email, R.id.account_info_email_btn_save);
        assertEquals("您已绑定此邮箱,无需再次绑定", toast());
        // settle runs before the backend checks so any request that was wrongly sent has landed;
        // the seeded member still has only its one address.
        settle();
        assertEquals(1, backend.data.table("addresses").size());
        assertEquals("abc123", zhangsan.get("password"));
    }

    @Test
    public void anExpiredSessionClearsTheMemberAndClosesTheCentre() throws Exception {
        logIn("zhangsan", "abc123");
        PersonalCenterActivity hub = hub();
        // Replacing the token on the backend makes the app's stored token stale, so the bank-card
        // screen's request is refused.
        zhangsan.put("token", "logged-in-elsewhere");
        MybankCardActivity bank = tap(hub, R.id.my_bankcard_rel, MybankCardActivity.class);
        waitFor(() -> dialog() != null && dialogTexts().contains(hub.getString(R.string.cleanPerson)));
        tapDialog("确定");
        // Confirming the dialog clears the local login flag and token and closes both the
        // bank-card screen and the hub.
        assertFalse(CommonSettingProvider.MainSet.getIsLogin(hub));
        assertEquals("", CommonSettingProvider.MainSet.getToken(hub));
        assertTrue(bank.isFinishing());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void invitationCodeOfAnotherMemberIsSetAndAnUnknownOneRefused() throws Exception {
        logIn("13800000900", "abc123"); // 孙七, a seed member without inviter and invite code
        PersonalCenterActivity hub = hub();
        // This member has no inviter, so the hub offers the entry for setting an invitation code.
        assertTrue(shown(hub, R.id.get_invitecode_tv));
        CreateInvitationCodeActivity invite = tap(hub, R.id.get_invitecode_tv, CreateInvitationCodeActivity.class);
        // A code matching no member is refused by the backend.
        type(invite, R.id.invitatio_code_edit, "ZP99999");
        click(invite, R.id.right_title_text);
        waitToast("邀请码不存在");
        type(invite, R.id.invitatio_code_edit, "ZP10001");
        click(invite, R.id.right_title_text);
        waitFor(invite::isFinishing);
        // The code "ZP10001" links to member 10001; afterwards the hub shows the member's own
        // code, "ZP10900" for member 10900, and hides the invite entry.
        assertEquals(10001.0, backend.data.find("members", "memberId", 10900.0).get("inviterId"));
        hub = hub();
        assertEquals("ZP10900", text(hub, R.id.my_invitation));
        assertFalse(shown(hub, R.id.get_invitecode_tv));
    }

    @Test
    public void addressIsAddedEditedChosenAndDeleted() throws Exception {
        logIn("zhangsan", "abc123");
        AddresssActivity list = tap(hub(), R.id.my_address_rel, AddresssActivity.class);
        ListView rows = list.findViewById(R.id.list_address);
        // The seeded member starts with one address, so the list must show exactly one row before
        // anything is added.
        waitFor(() -> rows(rows) == 1);

        AddressCreateActivity create = tap(list, R.id.add_address_rel, AddressCreateActivity.class);
        type(create, R.id.nameEd, "李四");
        type(create, R.id.telEd, "13911112222");
        click(create, R.id.right_title_text);
        // Name and phone are valid, so the refusal is for the missing region.
        assertEquals("请选择省市区", toast());
        shadowOf(create).setCurrentFocus(create.findViewById(R.id.telEd));
        click(create, R.id.provEd);
        // Completing the wheel popup without moving the wheels fills the region with its starting
        // values.
        PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        wheels.getContentView().findViewById(R.id.txt_complete).performClick();
        type(create, R.id.addrEd, "干将路8号");
        type(create, R.id.codeEd, "215001");
        ((CheckBox) create.findViewById(R.id.agreement)).setChecked(false);
        click(create, R.id.right_title_text);
        waitToast("地址创建成功");
        Map<String, Object> added = backend.data.find("addresses", "contactsName", "李四");
        assertTrue(((String) added.get("fullAddress")).endsWith("干将路8号"));

        // The list is opened again from the hub so it loads the addresses afresh, now two rows.
        list = tap(hub(), R.id.my_address_rel, AddresssActivity.class);
        ListView shown = list.findViewById(R.id.list_address);
        waitFor(() -> rows(shown) == 2);
        int li = positionOf(shown, R.id.nameEd, "李四");
        row(shown, li).findViewById(R.id.consumption_rel).performClick();
        EditAddressActivity edit = follow(list, EditAddressActivity.class);
        assertEquals("干将路8号", text(edit, R.id.addrEd));
        type(edit, R.id.addrEd, "干将路10号");
        click(edit, R.id.provEd);
        // The city wheel is moved before the province wheel; the field must then read "浙江省 杭州市
        // 西湖区" and the record's districtId 330106.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(1);
        picker.findViewById(R.id.txt_complete).performClick();
        assertEquals("浙江省 杭州市 西湖区", text(edit, R.id.provEd));
        click(edit, R.id.right_title_text);
        waitToast("地址修改成功");
        assertEquals("干将路10号", added.get("address"));
        assertEquals(330106.0, ((Number) added.get("districtId")).doubleValue(), 0);
        assertEquals(0.0, added.get("defFlag"));

        // The new address is then chosen at checkout for goods G1001, and the resulting order must
        // name it as the contact.
        Activity goods = GoingTestSupport.goods("G1001");
        Activity checkout = GoingTestSupport.tap(goods, goods.findViewById(R.id.buy_now));
        AddresssActivity chooser = tap(checkout, R.id.has_receiver_info, AddresssActivity.class);
        ListView choices = chooser.findViewById(R.id.list_address);
        waitFor(() -> rows(choices) == 2);
        row(choices, positionOf(choices, R.id.nameEd, "李四")).findViewById(R.id.consumption_rel).performClick();
        // Robolectric does not return activity results by itself, so the chooser's result code and
        // intent are handed to checkout by hand.
        shadowOf(checkout).callOnActivityResult(999, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        assertEquals("收件人：李四", text(checkout, R.id.receiver));
        type(checkout, R.id.input_integral, "78");
        click(checkout, R.id.pay_now);
        tapDialog("确定");
        waitFor(() -> "李四".equals(backend.data.find("orders", "goodsNo", "G1001").get("contactsName")));

        AddresssActivity again = tap(hub(), R.id.my_address_rel, AddresssActivity.class);
        ListView last = again.findViewById(R.id.list_address);
        waitFor(() -> rows(last) == 2);
        // Each row's action button deletes that address, and the backend record is then gone.
        row(last, positionOf(last, R.id.nameEd, "李四")).findViewById(R.id.action).performClick();
        waitToast("删除成功");
        assertNull(backend.data.find("addresses", "contactsName", "李四"));
    }

    @Test
    public void bankCardIsBoundAfterThePasswordThenEdited() throws Exception {
        // A different seeded member, who starts with no bank card, so the add entry is shown.
        logIn("13800000801", "abc123");
        MybankCardActivity mine = tap(hub(), R.id.my_bankcard_rel, MybankCardActivity.class);
        waitFor(() -> shown(mine, R.id.add_cark_line));
        AddbankCardActivity add = tap(mine, R.id.add_cark_line, AddbankCardActivity.class);
        ((EditText) dialog().findViewById(R.id.passwordEd)).setText("abc123");
        // Adding a card first asks for the login password in a dialog; the form is used only after
        // that dialog has closed.
        tapDialog("确定");
        waitFor(() -> !dialog().isShowing());
        type(add, R.id.more_binding_bankcard_info_realname, "赵六");
        // The card number is typed with spaces; the backend record holds it without them.
        type(add, R.id.more_binding_bankcard_info_cardnum, "6222 0210 0111 2223 999");
        click(add, R.id.liner_bankname);
        SelectBankCardActivity banks = follow(add, SelectBankCardActivity.class);
        ListView bankList = banks.findViewById(R.id.list_bank);
        int abc = positionOf(bankList, R.id.bank_name, "中国农业银行");
        row(bankList, abc).performClick();
        // As at checkout, the bank list's result is handed to the add screen by hand.
        shadowOf(add).callOnActivityResult(0, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("中国农业银行", text(add, R.id.bank_name));
        click(add, R.id.right_title_text);
        waitFor(() -> dialogTexts().contains("银行卡绑定成功"));
        Map<String, Object> card = backend.data.find("bankCards", "memberId", 10801.0);
        assertEquals("6222021001112223999", card.get("bankNumber"));
        // Choosing this bank from the list stores bankID 3.0 on the card record.
        assertEquals(3.0, card.get("bankID"));

        MybankCardActivity shows = tap(hub(), R.id.my_bankcard_rel, MybankCardActivity.class);
        waitFor(() -> "中国农业银行".equals(text(shows, R.id.bank_card_name)));
        EditebankCardAcitivty edit = tap(shows, R.id.edit_cark_line, EditebankCardAcitivty.class);
        // On the edit screen the holder's name cannot be changed.
        assertFalse(edit.findViewById(R.id.more_binding_bankcard_info_realname).isEnabled());
        // The first tap on the title button asks for the password; once it is accepted the button
        // reads "保存" and the next tap saves the edited number.
        click(edit, R.id.right_title_text);
        ((EditText) dialog().findViewById(R.id.passwordEd)).setText("abc123");
        tapDialog("确定");
        waitFor(() -> "保存".equals(text(edit, R.id.right_title_text)));
        type(edit, R.id.more_binding_bankcard_info_cardnum, "6222 0210 0111 2223 888");
        click(edit, R.id.right_title_text);
        waitFor(() -> "6222021001112223888".equals(card.get("bankNumber")));
    }

    @Test
    public void cashCouponIsListedAndItsDetailShowsTheCodesAsQrCodes() throws Exception {
        logIn("zhangsan", "abc123");
        // buyCoupon is a PersonalTests helper; after it the member's list holds one coupon whose
        // detail shows two codes and the price 90.0.
        buyCoupon(2, 2, "90");
        CashCouponActivity list = tap(hub(), R.id.my_cashcoupon_rel, CashCouponActivity.class);
        ListView coupons = list.findViewById(R.id.list);
        waitFor(() -> rows(coupons) == 1);
        assertEquals("50元代金券", text(row(coupons, 0), R.id.red_packet_detail_item_type));
        row(coupons, 0).performClick();
        CashCouponDetailActivity detail = follow(list, CashCouponDetailActivity.class);
        ListView qr = detail.findViewById(R.id.list);
        waitFor(() -> rows(qr) == 2);
        assertEquals("90.0", text(detail, R.id.cash_price));
        ImageView code = row(qr, 0).findViewById(R.id.QR2code);
        assertTrue(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() > 100);
        // The confirmed-codes list also has two rows, and the cancel button is shown.
        assertEquals(2, rows(detail.findViewById(R.id.list_confirmed_code)));
        assertTrue(shown(detail, R.id.cancel_order));
    }

    @Test
    public void messagesAreListedByTypeAndOneIsDeleted() throws Exception {
        logIn("zhangsan", "abc123");
        // Logging in sets the global unread-message count to 5 for this member.
        assertEquals(5, ExchangeVariates.g_unread_msg_count);
        MyMessageActivity centre = tap(hub(), R.id.my_message_rel, MyMessageActivity.class);
        waitFor(() -> text(centre, R.id.sys_msg_content).equals("7月10日凌晨系统维护两小时。")
                && text(centre, R.id.shop_msg_content).equals("订单 201507050001 已发货，请注意查收。"));
        assertTrue(shown(centre, R.id.favor_meg_line));

        MessageSystemActivity system = tap(centre, R.id.sys_meg_line, MessageSystemActivity.class);
        ListView sys = system.findViewById(R.id.list_msg_system);
        waitFor(() -> rows(sys) == 2);
        MessageShipActivity ship = tap(centre, R.id.shop_meg_line, MessageShipActivity.class);
        ListView shipList = ship.findViewById(R.id.list_msg_system);
        waitFor(() -> rows(shipList) == 1);
        // Deleting the only shipping message removes message 3 from the backend.
        row(shipList, 0).findViewById(R.id.action).performClick();
        waitToast("删除成功");
        assertNull(backend.data.find("messages", "id", 3.0));
        MessageFavorableActivity market = tap(centre, R.id.favor_meg_line, MessageFavorableActivity.class);
        ListView marketList = market.findViewById(R.id.list);
        waitFor(() -> rows(marketList) > 0);
        // Once all three lists have been opened, none of member 10001's messages remains unread.
        assertTrue(backend.data.where("messages", x -> Data.same(x.get("memberId"), 10001.0)
                && !Boolean.TRUE.equals(x.get("read"))).isEmpty());
    }

    @Test
    public void settingsHelpPushCacheUpdateAboutAndLogOut() throws Exception {
        logIn("zhangsan", "abc123");
        PersonalCenterActivity hub = hub();
        MoreActivity more = tap(hub, R.id.more_rel, MoreActivity.class);
        CommonProblemActivity faq = tap(more, R.id.question_rel, CommonProblemActivity.class);
        assertEquals("常见问题指南", text(faq, R.id.title_text));
        click(more, R.id.pay_help_rel);
        assertEquals("支付帮助", next(more, CommonProblemActivity.class).getStringExtra("title"));

        CheckBox push = more.findViewById(R.id.push_check);
        // setChecked fires its listener only on a real change, so toggling first makes sure the
        // box ends unchecked through a change: if it started unchecked, the toggle checks it and
        // the next line unchecks it.
        push.setChecked(!push.isChecked());
        push.setChecked(false);
        assertTrue(JPushInterface.isPushStopped(more));
        push.setChecked(true);
        assertFalse(JPushInterface.isPushStopped(more));

        // A file placed in the cache directory lets the test see that clearing the cache removes
        // it.
        File cached = new File(more.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        click(more, R.id.clean_rel);
        tapDialog("确定");
        assertEquals("缓存已清除", toast());
        assertFalse(cached.exists());

        click(more, R.id.update_rel);
        waitToast("已经是最新版本啦！");

        MoreAboutLfxActivity about = tap(more, R.id.about_lfx_rel, MoreAboutLfxActivity.class);
        tap(about, R.id.rl_useragreement, MoreUserAgreementActivity.class);
        tap(about, R.id.rl_welcome, WelcomePageActivity.class);

        // Logging out closes the settings screen and the hub and clears the local login flag and
        // name; a newly opened hub shows the logged-out text again.
        click(more, R.id.logout_rel);
        waitFor(more::isFinishing);
        assertFalse(CommonSettingProvider.MainSet.getIsLogin(more));
        assertEquals("", CommonSettingProvider.PersonalInfo.getRealName(more));
        assertTrue(hub.isFinishing());
        assertTrue(shown(hub(), R.id.unlogin_text));
    }
}
