/*
 * Stand-in routes of the wealth centre: the member's credit balance (members[].creditBalance) and its ledger
 * (creditLogs), recharge orders, withdrawals to the bound bank card, red packets, rankings computed from the
 * ledger, angel-shareholder stores and their rebates, inviters/invitees (from members[].inviterId) and
 * birthday candles. Tables: creditTypes, creditLogs, rechargeOrders, withdrawals, bankCards, redEnvelopes,
 * redEnvelopeGrabs, angelStores, angelRebates, candles.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WealthApi {
    private static final String V1 = "/mobile/api/v1";
    static final double RECHARGE = 9, WITHDRAW = 3, SEND_RED = 4, GRAB_RED = 5;

    private WealthApi() {
    }

    public static void register(Backend b) {
        Data d = b.data;

        // ---- ledger ----
        b.route("GET", V1 + "/credit/types", r -> r.member() == null ? Backend.expired()
                : Backend.ok("creditTypes", d.table("creditTypes")));
        b.route("GET", V1 + "/credits/type/{type}/logs", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            int type = (int) Double.parseDouble(r.param("type"));
            List<Map<String, Object>> logs = new ArrayList<>();
            double sum = 0;
            for (Map<String, Object> log : logsOf(d, m)) {
                if (type == -1 || num(log.get("type")) == type) {
                    logs.add(Data.row("timestamp", log.get("timestamp"), "type", typeName(d, log.get("type")),
                            "credit", log.get("credit")));
                    sum += num(log.get("credit"));
                }
            }
            return Backend.ok("logs", Data.page(logs, r.qInt("page", 1), r.qInt("pageSize", 20)),
                    "logsSum", round(sum), "totalCount", logs.size());
        });
        // ---- recharge ----
        b.route("POST", V1 + "/member/recharging/recharging", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            double money = parse(body.get("money"));
            if (!(money > 0)) {
                return Backend.fail("充值金额不正确");
            }
            Map<String, Object> order = d.insert("rechargeOrders", Data.row("memberId", m.get("memberId"),
                    "money", money, "payType", String.valueOf(body.get("payType")), "status", 0.0,
                    "createdDate", now()));
            return Backend.ok("cashRechargingId", order.get("id"));
        });

        // ---- bank card and withdrawal ----
        b.route("GET", V1 + "/bank-card", r -> {
            Map<String, Object> m = r.member();
            return m == null ? Backend.expired() : Backend.ok("bankCard", bankCard(d, m));
        });
        b.route("POST", V1 + "/credits/withdraw", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            double credits = parse(body.get("credits"));
            if (bankCard(d, m) == null) {
                return error("请先绑定银行卡");
            }
            if (!String.valueOf(body.get("password")).equals(String.valueOf(m.get("password")))) {
                return error("密码错误");
            }
            if (!(credits > 0)) {
                return error("提现金额不正确");
            }
            if (credits > num(m.get("creditBalance"))) {
                return error("余额不足");
            }
            double balance = addCredit(d, m, -credits, WITHDRAW);
            d.insert("withdrawals", Data.row("memberId", m.get("memberId"), "credits", credits,
                    "bankNumber", bankCard(d, m).get("bankNumber"), "status", 0.0, "createdDate", now()));
            return Backend.ok("balance", balance);
        });

        // ---- red packets ----
        b.route("POST", V1 + "/member/send-red-envelope", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            int total = (int) parse(body.get("totalNum"));
            double each = parse(body.get("everyCredit"));
            if (total <= 0 || !(each > 0)) {
                return Backend.fail("红包个数和积分必须大于0");
            }
            if (text(m.get("inviteCode")).isEmpty()) {
                return Backend.fail("请先领取邀请码");
            }
            double all = total * each;
            if (all > num(m.get("creditBalance"))) {
                return Backend.fail("余额不足");
            }
            addCredit(d, m, -all, SEND_RED);
            Map<String, Object> env = d.insert("redEnvelopes", Data.row("memberId", m.get("memberId"),
                    "title", "乐分享红包", "totalCount", (double) total, "everyCredit", each, "allCredit", all,
                    "status", 0.0, "createdDate", now()));
            return Backend.ok("message", "红包发送成功", "url", envelopeUrl(env));
        });
        b.route("GET", V1 + "/red-envelope/all-my-Info", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            List<Map<String, Object>> mine = envelopesOf(d, m);
            double used = 0;
            for (Map<String, Object> env : mine) {
                used += num(env.get("allCredit"));
            }
            return Backend.ok("totalCount", mine.size(), "useCredit", round(used));
        });
        b.route("GET", V1 + "/red-envelope/stat-list", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> env : envelopesOf(d, m)) {
                int grabbed = d.where("redEnvelopeGrabs", g -> Data.same(g.get("redEnvelopeId"), env.get("id"))).size();
                rows.add(Data.row("redEnvelopeId", env.get("id"), "title", env.get("title"),
                        "allCredit", env.get("allCredit"), "createdDate", env.get("createdDate"),
                        "status", grabbed >= num(env.get("totalCount")) ? 1.0 : env.get("status"),
                        "grapCount", grabbed, "totalCount", env.get("totalCount")));
            }
            return Backend.ok("redEnvelopeStatList", Data.page(rows, r.qInt("page", 1), r.qInt("pageSize", 10)),
                    "totalCount", rows.size());
        });
        b.route("GET", V1 + "/red-envelope/{id}/register-info", r -> {
            Map<String, Object> env = ownEnvelope(d, r);
            if (env == null) {
                return r.member() == null ? Backend.expired() : Backend.fail("红包不存在");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : d.where("redEnvelopeGrabs", g -> Data.same(g.get("redEnvelopeId"), env.get("id")))) {
                rows.add(Data.row("showName", g.get("showName"), "redCredit", g.get("redCredit"),
                        "createdDate", g.get("createdDate")));
            }
            return Backend.ok("redEnvelopeRegisterInfos", rows);
        });
        b.route("GET", V1 + "/red-envelope/{id}/url", r -> {
            Map<String, Object> env = ownEnvelope(d, r);
            if (env == null) {
                return r.member() == null ? Backend.expired() : Backend.fail("红包不存在");
            }
            return Backend.ok("url", envelopeUrl(env));
        });

        // ---- rankings ----
        b.route("GET", V1 + "/credit/total/rank", r -> rank(d, r, null));
        b.route("GET", V1 + "/credit/day/rank", r -> rank(d, r, yesterday()));
        b.route("GET", V1 + "/credit/ranking/total/share/url", r -> r.member() == null ? Backend.expired()
                : Backend.ok("url", "http://203.0.113.10:80/mobile/html/ranking.html?type=total&memberId="
                + Data.text(r.member().get("memberId"))));
        b.route("GET", V1 + "/credit/ranking/day/share/url", r -> r.member() == null ? Backend.expired()
                : Backend.ok("url", "http://203.0.113.10:80/mobile/html/ranking.html?type=day&memberId="
                + Data.text(r.member().get("memberId"))));

        // ---- angel-shareholder stores ----
        b.route("GET", V1 + "/angel/invited/stores/summary", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            double total = 0;
            for (Map<String, Object> reb : d.where("angelRebates", x -> Data.same(x.get("memberId"), m.get("memberId")))) {
                total += num(reb.get("rebate"));
            }
            return Backend.ok("summary", Data.row("totalCount", angelStores(d, m).size(),
                    "totalRebate", String.format("%,.3f", total)));
        });
        b.route("GET", V1 + "/angel/invited/stores", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : angelStores(d, m)) {
                double total = 0;
                for (Map<String, Object> reb : rebates(d, m, s.get("storeId"), s.get("storeType"))) {
                    total += num(reb.get("rebate"));
                }
                rows.add(Data.row("storeId", s.get("storeId"), "storeName", s.get("storeName"), "logo", s.get("logo"),
                        "storeType", s.get("storeType"), "storeJoinedDate", s.get("storeJoinedDate"),
                        "totalRebate", round(total)));
            }
            return Backend.ok("stores", Data.page(rows, Math.max(1, r.qInt("pageIndex", 1)), r.qInt("pageSize", 10)));
        });
        b.route("GET", V1 + "/angel/invited/store/{storeId}/type/{type}/rebates", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> reb : rebates(d, m, r.param("storeId"), r.param("type"))) {
                rows.add(Data.row("rebateTime", reb.get("rebateTime"), "rebate", reb.get("rebate")));
            }
            return Backend.ok("rebates", Data.page(rows, Math.max(1, r.qInt("pageIndex", 1)), r.qInt("pageSize", 10)));
        });

        // ---- contacts (invitees / inviters) ----
        b.route("GET", V1 + "/member/inviter/summary/info", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            int second = 0;
            List<Map<String, Object>> first = invitees(d, m);
            for (Map<String, Object> f : first) {
                second += invitees(d, f).size();
            }
            return Backend.ok("inviterSummary", Data.row("inviteCode", text(m.get("inviteCode")),
                    "inviteeCount", first.size(), "secondInviteeCount", second));
        });
        b.route("GET", V1 + "/member/invitee/list", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            String inviterId = r.q("inviterId");
            Map<String, Object> inviter = inviterId == null || inviterId.isEmpty() ? m
                    : d.find("members", "memberId", inviterId);
            if (inviter == null) {
                return Backend.fail("邀请人不存在");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> x : invitees(d, inviter)) {
                rows.add(contact(d, x));
            }
            int page = r.qInt("pageIndex", 1);
            List<Map<String, Object>> out = Data.page(rows, page, r.qInt("pageSize", 10));
            if (inviter == m && page <= 1) {
                out.add(0, contact(d, m));
            }
            return Backend.ok("invitees", out);
        });
        b.route("GET", V1 + "/member/inviter/list", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            Map<String, Object> up = inviterOf(d, m);
            if (up != null) {
                Map<String, Object> upUp = inviterOf(d, up);
                if (upUp != null) {
                    rows.add(contact(d, upUp));
                }
                rows.add(contact(d, up));
            }
            return Backend.ok("inviters", rows);
        });
        b.route("GET", V1 + "/friends/{ids}/info", r -> {
            if (r.member() == null) {
                return Backend.expired();
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String id : r.param("ids").split(",")) {
                Map<String, Object> x = d.find("members", "memberId", id.trim());
                if (x != null) {
                    rows.add(Data.row("id", x.get("memberId"), "avatar", text(x.get("avatar")),
                            "updateTime", num(x.get("infoUpdatedAt")), "nickname", nickname(x), "tag", ""));
                }
            }
            return Backend.ok("friends", rows);
        });

        // ---- birthday candles ----
        b.route("GET", V1 + "/pyq/birth-receive-count/{id}", r -> r.member() == null ? Backend.expired()
                : Backend.ok("receiveCount", candles(d, r.param("id"), null).size()));
        b.route("GET", V1 + "/pyq/birth-receive-this-count/{id}", r -> r.member() == null ? Backend.expired()
                : Backend.ok("receiveCount", candles(d, r.param("id"), r.member().get("memberId")).size()));
        b.route("GET", V1 + "/pyq/birth-receive-detail/{id}", r -> {
            if (r.member() == null) {
                return Backend.expired();
            }
            List<Map<String, Object>> got = candles(d, r.param("id"), null);
            StringBuilder detail = new StringBuilder("共收到" + got.size() + "根生日蜡烛");
            for (Map<String, Object> c : got) {
                Map<String, Object> from = d.find("members", "memberId", c.get("fromMemberId"));
                detail.append("\n").append(from == null ? "" : nickname(from)).append(" ").append(c.get("createdDate"));
            }
            return Backend.ok("detail", detail.toString());
        });
        b.route("POST", V1 + "/pyq/candle/{id}", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> to = d.find("members", "memberId", r.param("id"));
            if (to == null) {
                return Backend.fail("该用户不存在");
            }
            d.insert("candles", Data.row("fromMemberId", m.get("memberId"), "toMemberId", to.get("memberId"),
                    "createdDate", now()));
            return Backend.ok("message", "祝福成功");
        });
    }

    // ---- ledger helpers ----

    /** Adds credit (signed) to the member's balance and logs it; returns the new balance. */
    static double addCredit(Data d, Map<String, Object> m, double credit, double type) {
        double balance = round(num(m.get("creditBalance")) + credit);
        m.put("creditBalance", balance);
        d.insert("creditLogs", Data.row("memberId", m.get("memberId"), "timestamp", now(), "type", type,
                "credit", round(credit)));
        return balance;
    }

    /** The member's logs, newest first. */
    static List<Map<String, Object>> logsOf(Data d, Map<String, Object> m) {
        List<Map<String, Object>> logs = d.where("creditLogs", x -> Data.same(x.get("memberId"), m.get("memberId")));
        logs.sort(Comparator.comparing((Map<String, Object> x) -> text(x.get("timestamp"))).reversed());
        return logs;
    }

    static String typeName(Data d, Object type) {
        Map<String, Object> t = d.find("creditTypes", "value", type);
        return t == null ? text(type) : text(t.get("name"));
    }

    static Map<String, Object> bankCard(Data d, Map<String, Object> m) {
        Map<String, Object> card = d.find("bankCards", "memberId", m.get("memberId"));
        if (card == null) {
            return null;
        }
        return Data.row("id", card.get("id"), "realName", card.get("realName"), "phoneNumber", card.get("phoneNumber"),
                "bankNumber", card.get("bankNumber"), "bankID", card.get("bankID"), "bankName", card.get("bankName"));
    }

    static Map<String, Object> error(String message) {
        return Data.row("status", 0, "error", Data.row("message", message));
    }

    // ---- red packets ----

    static List<Map<String, Object>> envelopesOf(Data d, Map<String, Object> m) {
        List<Map<String, Object>> mine = d.where("redEnvelopes", x -> Data.same(x.get("memberId"), m.get("memberId")));
        mine.sort(Comparator.comparing((Map<String, Object> x) -> num(x.get("id"))).reversed());
        return mine;
    }

    static Map<String, Object> ownEnvelope(Data d, Req r) {
        Map<String, Object> m = r.member();
        Map<String, Object> env = d.find("redEnvelopes", "id", r.param("id"));
        return m == null || env == null || !Data.same(env.get("memberId"), m.get("memberId")) ? null : env;
    }

    static String envelopeUrl(Map<String, Object> env) {
        return "http://203.0.113.10:80/mobile/html/redenvelope.html?id=" + Data.text(env.get("id"));
    }

    // ---- rankings: earnings (positive credits other than recharges), all time or on one day ----

    static Object rank(Data d, Req r, String day) {
        Map<String, Object> m = r.member();
        if (m == null) {
            return Backend.expired();
        }
        Map<String, Double> sums = new LinkedHashMap<>();
        for (Map<String, Object> log : d.table("creditLogs")) {
            double credit = num(log.get("credit"));
            if (credit <= 0 || num(log.get("type")) == RECHARGE
                    || (day != null && !text(log.get("timestamp")).startsWith(day))) {
                continue;
            }
            sums.merge(Data.text(log.get("memberId")), credit, Double::sum);
        }
        List<Map.Entry<String, Double>> order = new ArrayList<>(sums.entrySet());
        order.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        List<Map<String, Object>> rankings = new ArrayList<>();
        Map<String, Object> self = Data.row("memberId", m.get("memberId"), "rank", 0, "avatar", text(m.get("avatar")),
                "sum", 0.0, "nickname", nickname(m));
        for (Map.Entry<String, Double> e : order) {
            Map<String, Object> x = d.find("members", "memberId", e.getKey());
            if (x == null) {
                continue;
            }
            Map<String, Object> row = Data.row("rank", rankings.size() + 1, "avatar", text(x.get("avatar")),
                    "memberId", x.get("memberId"), "nickname", nickname(x), "sum", round(e.getValue()));
            rankings.add(row);
            if (x == m) {
                self.put("rank", row.get("rank"));
                self.put("sum", row.get("sum"));
            }
        }
        return Backend.ok("selfRank", self, "rankings", rankings.size() > 100 ? rankings.subList(0, 100) : rankings);
    }

    // ---- angel-shareholder stores ----

    static List<Map<String, Object>> angelStores(Data d, Map<String, Object> m) {
        return d.where("angelStores", x -> Data.same(x.get("memberId"), m.get("memberId")));
    }

    static List<Map<String, Object>> rebates(Data d, Map<String, Object> m, Object storeId, Object storeType) {
        List<Map<String, Object>> rows = d.where("angelRebates", x -> Data.same(x.get("memberId"), m.get("memberId"))
                && Data.same(x.get("storeId"), storeId) && Data.same(x.get("storeType"), storeType));
        rows.sort(Comparator.comparing((Map<String, Object> x) -> text(x.get("rebateTime"))).reversed());
        return rows;
    }

    // ---- contacts ----

    /** The members who registered with m's invite code (members[].inviterId), newest first. */
    static List<Map<String, Object>> invitees(Data d, Map<String, Object> m) {
        List<Map<String, Object>> rows = d.where("members", x -> x.get("inviterId") != null
                && Data.same(x.get("inviterId"), m.get("memberId")));
        rows.sort(Comparator.comparing((Map<String, Object> x) -> text(x.get("joinedDate"))).reversed());
        return rows;
    }

    static Map<String, Object> inviterOf(Data d, Map<String, Object> m) {
        return m.get("inviterId") == null ? null : d.find("members", "memberId", m.get("inviterId"));
    }

    static Map<String, Object> contact(Data d, Map<String, Object> x) {
        // the app reads the id back with new Long(""+id): it travels as text
        return Data.row("id", Data.text(x.get("memberId")), "type", 4.0, "name", nickname(x), "phoneNumber", text(x.get("cellPhone")),
                "avatar", text(x.get("avatar")), "birthday", text(x.get("birthday")), "joinedDate", text(x.get("joinedDate")),
                "inviteeCount", invitees(d, x).size(), "inviteCode", text(x.get("inviteCode")),
                "cityName", text(x.get("cityName")), "gender", num(x.get("gender")));
    }

    static List<Map<String, Object>> candles(Data d, String toId, Object fromId) {
        return d.where("candles", c -> Data.same(c.get("toMemberId"), toId)
                && (fromId == null || Data.same(c.get("fromMemberId"), fromId)));
    }

    static String nickname(Map<String, Object> x) {
        String name = text(x.get("realName"));
        return name.isEmpty() ? text(x.get("username")) : name;
    }

    // ---- values ----

    static String text(Object v) {
        return v == null ? "" : Data.text(v);
    }

    static double num(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : parse(v);
    }

    static double parse(Object v) {
        try {
            return v == null ? 0 : Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static double round(double v) {
        return Math.round(v * 1000) / 1000.0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String yesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
