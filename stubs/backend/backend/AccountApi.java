/* Stand-in backend: accounts (log-in, profile, registration, verification codes, password reset, circle log-in). */
package backend;

import java.util.Map;
import java.util.UUID;

public final class AccountApi {
    private AccountApi() {
    }

    public static void register(Backend b) {
        Data d = b.data;

        // Log in with user name or phone and password.
        b.route("POST", "/mobile/api/v1/login", r -> {
            Map<String, Object> body = r.json();
            String name = (String) body.get("username");
            Map<String, Object> m = d.find("members", "username", name);
            if (m == null) {
                m = d.find("members", "cellPhone", name);
            }
            if (m == null || !String.valueOf(m.get("password")).equals(body.get("password"))) {
                return Backend.fail("用户名或密码错误");
            }
            m.put("token", newToken());
            return Backend.ok("token", m.get("token"), "memberId", Data.text(m.get("memberId")), "message", "登录成功");
        });

        // The member's profile.
        b.route("GET", "/mobile/api/v1/me", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> p = Data.row();
            for (String k : new String[] {"username", "email", "emailVerified", "realName", "avatar", "cellPhone",
                    "inviteCode", "shareLevel", "gender", "creditBalance", "province", "birthday", "city", "type"}) {
                p.put(k, m.get(k));
            }
            return Backend.ok("profile", p);
        });

        // Unread messages of the member (table "messages": memberId, read).
        b.route("GET", "/mobile/api/v1/messages/unread", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            int unread = d.where("messages", x -> Data.same(x.get("memberId"), m.get("memberId"))
                    && !Boolean.TRUE.equals(x.get("read"))).size();
            return Backend.ok("unreadMessageCount", unread);
        });

        // Circle log-in of a logged-in member: gives the circle token, the same one until the circle log-out (the
        // wealth centre's circle log-in keeps no token, so the one saved at the app log-in stays in use).
        b.route("POST", "/mobile/api/v1/pyq/login", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            if (m.get("circleToken") == null) {
                m.put("circleToken", newToken());
            }
            return Backend.ok("token", m.get("circleToken"), "resultMsg", "登录成功");
        });

        // Registration codes, by SMS or by voice: only for a phone not yet taken.
        Backend.Handler registerCode = r -> {
            String phone = r.param("phone");
            if (d.find("members", "cellPhone", phone) != null) {
                return Backend.fail("手机号码已存在");
            }
            b.sms(phone);
            return Backend.ok("message", "");
        };
        b.route("POST", "/mobile/api/v1/registrations/{phone}/register-code/get/new", registerCode);
        b.route("POST", "/mobile/api/v1/fastRegistrations/{phone}/register-code/get", registerCode);
        b.route("GET", "/mobile/api/v1/verification/{phone}/register-voice-code/get", registerCode);

        // Reset codes, by SMS or by voice: only for a registered phone.
        Backend.Handler resetCode = r -> {
            String phone = r.param("phone");
            if (d.find("members", "cellPhone", phone) == null) {
                return Backend.fail("手机号码未注册");
            }
            b.sms(phone);
            return Backend.ok("message", "");
        };
        b.route("POST", "/mobile/api/v1/member/{phone}/reset-password-code/get/new", resetCode);
        b.route("GET", "/mobile/api/v1/verification/{phone}/reset-voice-code/get", resetCode);

        // Registration with the code sent to the phone; the new member is logged in. A member gets an own invite code
        // once an inviter is known (here, or later by PUT /member/inviteCode/add).
        b.route("POST", "/mobile/api/v1/registration", r -> {
            Map<String, Object> body = r.json();
            String phone = (String) body.get("cellPhone");
            String invite = (String) body.get("inviteCode");
            if (!b.checkCode(phone, (String) body.get("registerCode"))) {
                return Backend.fail("验证码错误");
            }
            if (d.find("members", "cellPhone", phone) != null) {
                return Backend.fail("手机号码已存在");
            }
            Map<String, Object> inviter = null;
            if (invite != null && !invite.isEmpty()) {
                inviter = d.find("members", "inviteCode", invite);
                if (inviter == null) {
                    return Backend.fail("邀请码不存在");
                }
            }
            d.codes.remove(phone);
            double memberId = 10000 + d.nextId("members");
            Map<String, Object> m = d.insert("members", Data.row(
                    "memberId", memberId, "username", phone, "password", body.get("password"), "cellPhone", phone,
                    "token", newToken(), "inviteCode", inviter == null ? "" : "ZP" + Data.text(memberId),
                    "inviterId", inviter == null ? null : inviter.get("memberId"),
                    "email", "", "emailVerified", 0.0, "realName", "", "avatar", "", "shareLevel", 0.0, "gender", 0.0,
                    "creditBalance", 0.0, "province", 0.0, "birthday", "", "city", 0.0, "type", 0.0,
                    "infoUpdatedAt", (double) System.currentTimeMillis()));
            return Backend.ok("token", m.get("token"), "memberId", Data.text(memberId), "inviteCode", m.get("inviteCode"),
                    "message", "注册成功");
        });

        // New password with the reset code sent to the phone; the old session ends.
        b.route("POST", "/mobile/api/v1/member/{phone}/password/update", r -> {
            String phone = r.param("phone");
            Map<String, Object> body = r.json();
            Map<String, Object> m = d.find("members", "cellPhone", phone);
            if (m == null) {
                return Backend.fail("手机号码未注册");
            }
            if (!b.checkCode(phone, (String) body.get("resetCode"))) {
                return Backend.fail("验证码错误");
            }
            d.codes.remove(phone);
            m.put("password", body.get("password"));
            m.put("token", null);
            return Backend.ok("message", "密码重置成功");
        });
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
