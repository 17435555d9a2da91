/*
 * Stand-in backend: the personal centre (profile edits, invitation code, delivery addresses, bank card,
 * messages, clean-cache, circle log-out).
 * Tables: members (AccountApi's), addresses, bankCards, messages, address (regions, CommonApi's).
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class PersonalApi {
    private static final String V1 = "/mobile/api/v1";
    private static final Random RANDOM = new Random();

    private PersonalApi() {
    }

    public static void register(Backend b) {
        Data d = b.data;

        // ---- profile ----
        b.route("PUT", V1 + "/profile/real-name", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            String name = text(r.json().get("realName")).trim();
            if (name.isEmpty() || name.length() > 16) {
                return Backend.fail("昵称长度应为1-16个字符");
            }
            m.put("realName", name);
            CircleApi.infoUpdated(m);
            return Backend.ok("message", "昵称修改成功");
        });

        b.route("PUT", V1 + "/profile/email", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            String email = text(r.json().get("email")).trim();
            if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                return failWithError("邮箱格式不正确");
            }
            Map<String, Object> other = d.find("members", "email", email);
            if (other != null && other != m) {
                return failWithError("该邮箱已被其他账号绑定");
            }
            m.put("email", email);
            m.put("emailVerified", 0.0);
            return Backend.ok("message", "邮箱绑定成功");
        });

        // New password after the current one; the session ends (the app logs in again).
        b.route("PUT", V1 + "/profile/password", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            if (!text(m.get("password")).equals(text(body.get("existingPassword")))) {
                return failWithError("当前密码不正确");
            }
            String pwd = text(body.get("newPassword"));
            if (pwd.length() < 6 || pwd.length() > 20) {
                return failWithError("密码长度应为6-20位");
            }
            m.put("password", pwd);
            m.put("token", null);
            return Backend.ok("message", "密码修改成功");
        });

        // Code to the new phone, by SMS or by voice: only for a phone no member holds.
        Backend.Handler phoneCode = r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            String phone = r.param("phone");
            if (!phone.matches("1\\d{10}")) {
                return Backend.fail("手机号码格式不正确");
            }
            if (d.find("members", "cellPhone", phone) != null) {
                return Backend.fail("该手机号码已被使用");
            }
            b.sms(phone);
            return Backend.ok("message", "");
        };
        b.route("GET", V1 + "/profile/{phone}/reset-phone-code/get", phoneCode);
        b.route("GET", V1 + "/profile/{phone}/reset-phone-voice-code/get", phoneCode);

        // New phone with the code sent to it; the session ends (the app clears the member's data).
        b.route("PUT", V1 + "/profile/cell-phone", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            String phone = text(body.get("cellphone"));
            if (!b.checkCode(phone, text(body.get("resetCode")))) {
                return Backend.fail("验证码错误");
            }
            if (d.find("members", "cellPhone", phone) != null) {
                return Backend.fail("该手机号码已被使用");
            }
            d.codes.remove(phone);
            if (text(m.get("username")).equals(text(m.get("cellPhone")))) {
                m.put("username", phone);
            }
            m.put("cellPhone", phone);
            m.put("token", null);
            CircleApi.infoUpdated(m);
            return Backend.ok("message", "手机号码已更换为" + phone + "，请重新登录");
        });

        b.route("PUT", V1 + "/profile/city", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            String province = text(body.get("province"));
            String city = text(body.get("city"));
            if (province.isEmpty() || city.isEmpty()) {
                return Backend.fail("请选择省市");
            }
            m.put("province", Double.parseDouble(province));
            m.put("city", Double.parseDouble(city));
            m.put("type", num(body.get("type")));
            return Backend.ok("message", "修改成功");
        });

        // The member names who invited him (another member's invite code), once; the answer's message is
        // the member's own invite code.
        b.route("PUT", V1 + "/member/inviteCode/add/{code}", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            if (m.get("inviterId") != null) {
                return Backend.fail("您已设置过邀请码");
            }
            Map<String, Object> inviter = d.find("members", "inviteCode", r.param("code"));
            if (inviter == null || inviter == m) {
                return Backend.fail("邀请码不存在");
            }
            m.put("inviterId", inviter.get("memberId"));
            CircleApi.infoUpdated(m);
            if (text(m.get("inviteCode")).isEmpty()) {
                m.put("inviteCode", "ZP" + Data.text(m.get("memberId")));
            }
            return Backend.ok("message", m.get("inviteCode"));
        });

        // ---- delivery addresses (the app sends memberId, no token) ----
        b.route("GET", V1 + "/maddress/receiveAddress", r -> {
            List<Map<String, Object>> mine = d.where("addresses", a -> Data.same(a.get("memberId"), r.q("memberId")));
            mine.sort(Comparator.comparing((Map<String, Object> a) -> -num(a.get("defFlag"))));
            return Backend.ok("isSuccess", true, "total", (double) mine.size(),
                    "data", Data.page(mine, r.qInt("pageNo", 1), r.qInt("pageSize", 10)));
        });

        b.route("POST", V1 + "/maddress/addReceiveAddress", r -> {
            Map<String, Object> body = r.json();
            if (d.find("members", "memberId", body.get("memberId")) == null) {
                return Backend.fail("用户不存在");
            }
            Map<String, Object> a = Data.row("memberId", num(body.get("memberId")),
                    "addressId", String.valueOf(d.nextId("addresses")));
            String error = fillAddress(d, a, body);
            if (error != null) {
                return Backend.fail(error);
            }
            d.insert("addresses", a);
            keepOneDefault(d, a);
            return Backend.ok("isSuccess", true, "message", "地址创建成功");
        });

        b.route("POST", V1 + "/maddress/updateReceiveAddress", r -> {
            Map<String, Object> body = r.json();
            Map<String, Object> a = ownAddress(d, body);
            if (a == null) {
                return Backend.ok("isSuccess", false, "message", "地址不存在");
            }
            String error = fillAddress(d, a, body);
            if (error != null) {
                return Backend.fail(error);
            }
            keepOneDefault(d, a);
            return Backend.ok("isSuccess", true, "message", "地址修改成功");
        });

        b.route("POST", V1 + "/maddress/deleteRecevieAddress", r -> {
            Map<String, Object> a = ownAddress(d, r.json());
            if (a == null) {
                return Backend.ok("isSuccess", false, "message", "地址不存在");
            }
            d.table("addresses").remove(a);
            return Backend.ok("isSuccess", true, "message", "删除成功");
        });

        // ---- bank card: one per member, bound or edited with a code got by the log-in password (read: WealthApi) ----
        b.route("POST", V1 + "/bank-card/verify-user", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            if (!text(m.get("password")).equals(text(r.json().get("password")))) {
                return Backend.fail("密码错误");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            m.put("bankVerifyCode", code);
            return Backend.ok("verifyCode", code, "message", "");
        });

        Backend.Handler saveCard = r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            String code = text(body.get("verifyCode"));
            if (code.isEmpty() || !code.equals(m.get("bankVerifyCode"))) {
                return Backend.fail("身份验证已失效，请重新输入密码");
            }
            String number = text(body.get("bankNumber")).replace(" ", "");
            if (!number.matches("\\d{16,25}")) {
                return Backend.fail("银行卡号格式不正确");
            }
            String name = text(body.get("realName")).trim();
            if (name.isEmpty()) {
                return Backend.fail("请输入开户姓名");
            }
            Map<String, Object> card = d.find("bankCards", "memberId", m.get("memberId"));
            if (r.method.equals("POST")) {
                if (card != null) {
                    return Backend.fail("您已绑定银行卡");
                }
                card = d.insert("bankCards", Data.row("memberId", m.get("memberId")));
            } else if (card == null || !Data.same(card.get("id"), text(body.get("id")))) {
                return Backend.fail("银行卡不存在");
            }
            card.put("realName", name);
            card.put("bankID", num(body.get("bankID")));
            card.put("bankName", text(body.get("bankName")));
            card.put("bankNumber", number);
            card.put("phoneNumber", text(body.get("phoneNumber")));
            m.remove("bankVerifyCode");
            return Backend.ok("message", "银行卡绑定成功");
        };
        b.route("POST", V1 + "/bank-card", saveCard);
        b.route("PUT", V1 + "/bank-card", saveCard);

        // ---- messages per member: msgType system / delivery / market; listing marks them read ----
        b.route("GET", V1 + "/messages/pager", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            String type = r.q("msgType");
            List<Map<String, Object>> mine = d.where("messages", x -> Data.same(x.get("memberId"), m.get("memberId"))
                    && x.get("msgType").equals(type));
            mine.sort(Comparator.comparing((Map<String, Object> x) -> text(x.get("sentDate"))).reversed());
            List<Map<String, Object>> page = Data.page(mine, r.qInt("page", 1), r.qInt("pageSize", 20));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> x : page) {
                x.put("read", true);
                out.add(Data.row("id", x.get("id"), "subject", x.get("subject"), "body", x.get("body"),
                        "sentDate", x.get("sentDate"), "marketingType", x.get("marketingType"),
                        "relatedInfo", x.get("relatedInfo")));
            }
            return Backend.ok("totalCount", (double) mine.size(), "messageList", out);
        });

        b.route("DELETE", V1 + "/messages/{id}", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> x = d.find("messages", "id", r.param("id"));
            if (x == null || !Data.same(x.get("memberId"), m.get("memberId"))) {
                return Backend.fail("消息不存在");
            }
            d.table("messages").remove(x);
            return Backend.ok("message", "删除成功");
        });

        // ---- settings ----
        b.route("GET", V1 + "/members/cleanCache", r -> {
            if (r.member() == null && r.header("token") != null && !r.header("token").isEmpty()) {
                return Backend.expired();
            }
            // the settings screen reads the outcome from "error" (1 = done) and a refusal's reason from "errno"
            return Backend.ok("error", 1, "message", "缓存已清除");
        });

        // Circle log-out: the circle token in the path ends.
        b.route("POST", V1 + "/pyq/logout/{token}", r -> {
            Map<String, Object> m = d.find("members", "circleToken", r.param("token"));
            if (m == null) {
                return Backend.fail("未登录朋友圈");
            }
            m.put("circleToken", null);
            return Backend.ok("message", "已退出");
        });
    }

    /** The address of body.addressId if it belongs to body.memberId, else null. */
    private static Map<String, Object> ownAddress(Data d, Map<String, Object> body) {
        Map<String, Object> a = d.find("addresses", "addressId", text(body.get("addressId")));
        return a != null && Data.same(a.get("memberId"), body.get("memberId")) ? a : null;
    }

    /** Copies the form into the address row; the region names come from the region table. */
    private static String fillAddress(Data d, Map<String, Object> a, Map<String, Object> body) {
        String name = text(body.get("contactsName")).trim();
        String phone = text(body.get("contactsPhone")).trim();
        String address = text(body.get("address")).trim();
        String zip = text(body.get("zipCode")).trim();
        if (name.length() < 2 || name.length() > 12) {
            return "收货人名字长度是2-12位";
        }
        if (!phone.matches("\\d{11}")) {
            return "请输入正确的手机号码";
        }
        if (address.isEmpty() || address.length() > 50) {
            return "请输入详细地址";
        }
        if (!zip.matches("\\d{6}")) {
            return "邮编长度应为六位";
        }
        Map<String, Object> prov = region(d, body.get("provinceId"), 1);
        Map<String, Object> city = region(d, body.get("cityId"), 2);
        Map<String, Object> dist = region(d, body.get("districtId"), 3);
        if (prov == null || city == null || !Data.same(city.get("parentId"), prov.get("addressId"))
                || (dist != null && !Data.same(dist.get("parentId"), city.get("addressId")))) {
            return "请选择省市区";
        }
        a.put("contactsName", name);
        a.put("contactsPhone", phone);
        a.put("provinceId", num(prov.get("addressId")));
        a.put("cityId", num(city.get("addressId")));
        a.put("districtId", dist == null ? 0.0 : num(dist.get("addressId")));
        a.put("provinceName", prov.get("addressName"));
        a.put("cityName", city.get("addressName"));
        a.put("districtName", dist == null ? "" : dist.get("addressName"));
        a.put("address", address);
        a.put("fullAddress", text(prov.get("addressName")) + city.get("addressName")
                + (dist == null ? "" : dist.get("addressName")) + address);
        a.put("zipCode", zip);
        a.put("defFlag", num(body.get("defFlag")) == 1 ? 1.0 : 0.0);
        return null;
    }

    private static Map<String, Object> region(Data d, Object id, int type) {
        for (Map<String, Object> x : d.where("address", x -> Data.same(x.get("addressType"), type))) {
            if (Data.same(x.get("addressId"), text(id))) {
                return x;
            }
        }
        return null;
    }

    /** A new default address takes the flag from the member's others; a member's only address is the default. */
    private static void keepOneDefault(Data d, Map<String, Object> a) {
        List<Map<String, Object>> mine = d.where("addresses", x -> Data.same(x.get("memberId"), a.get("memberId")));
        if (num(a.get("defFlag")) == 1) {
            for (Map<String, Object> x : mine) {
                if (x != a) {
                    x.put("defFlag", 0.0);
                }
            }
        } else if (mine.size() == 1) {
            a.put("defFlag", 1.0);
        }
    }

    /** A refusal for screens that read the reason from error.message. */
    static Map<String, Object> failWithError(String message) {
        Map<String, Object> f = Backend.fail(message);
        f.put("error", Data.row("message", message));
        return f;
    }

    static String text(Object v) {
        String s = Data.text(v);
        return s == null ? "" : s;
    }

    static double num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
