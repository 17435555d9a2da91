/*
 * Stand-in backend: the member's orders as the personal centre shows them (activity, pay-at-store, group-buy,
 * voucher and goods orders that GoingApi / ShoppingApi create in table "orders"): lists, details, confirmation
 * codes, cancel, delete, refunds of unused codes, confirm / delay receipt, comments (with uploaded photos),
 * reports, reservations and favourite stores.
 * Tables: orders, reserves, favorites, stores, storeComments, mcomments (shared); refundReasons, complainReasons,
 * complains, storeReports, files (this class).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OrderApi {
    private static final String V1 = "/mobile/api/v1";

    private OrderApi() {
    }

    public static void register(Backend b) {
        Data d = b.data;

        // ---- activity orders (type "activity") and pay-at-store orders (type "common") ----
        b.route("GET", V1 + "/me/activityConsumptions/pager", r -> consumptionPage(d, r, "activity", "consumptions"));
        b.route("GET", V1 + "/me/commonConsumptions/pager", r -> consumptionPage(d, r, "common", "commonConsumptions"));
        b.route("GET", V1 + "/me/activityConsumptions/{id}", r -> consumptionDetail(d, r, "activity"));
        b.route("GET", V1 + "/me/commonConsumptions/{id}", r -> consumptionDetail(d, r, "common"));
        b.route("POST", V1 + "/me/consumptions/{id}/delete", r -> cancelConsumption(d, r, "activity"));
        b.route("POST", V1 + "/me/commonConsumptions/{id}/delete", r -> cancelConsumption(d, r, "common"));

        b.route("GET", V1 + "/order/complain/reasons", r -> Backend.ok("reasons", d.table("complainReasons")));
        b.route("POST", V1 + "/me/consumptions/{id}/complains", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> o = own(d, m, r.param("id"));
            Map<String, Object> body = r.json();
            if (o == null) {
                return PersonalApi.failWithError("订单不存在");
            }
            String comment = text(body.get("comment")).trim();
            String type = text(body.get("complainType"));
            if (comment.isEmpty() && type.isEmpty()) {
                return PersonalApi.failWithError("请选择或填写举报原因");
            }
            d.insert("complains", Data.row("memberId", m.get("memberId"), "orderId", o.get("id"),
                    "orderType", text(body.get("orderType")), "complainType", type, "comment", comment,
                    "createdTime", GoingApi.now()));
            return Backend.ok("message", "举报成功");
        });

        // Comment on a paid activity (9), pay-at-store (8) or group-buy (6) order, once; it shows on the store.
        b.route("POST", V1 + "/order/comment", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            Map<String, Object> o = own(d, m, text(body.get("orderId")));
            if (o == null || !text(body.get("type")).equals(orderType(o))) {
                return Backend.fail("订单不存在");
            }
            if (num(o.get("status")) != 1) {
                return Backend.fail("订单未支付，不能评价");
            }
            if (Boolean.TRUE.equals(o.get("commented"))) {
                return Backend.fail("您已经评价过了");
            }
            String comment = text(body.get("comment")).trim();
            if (comment.isEmpty()) {
                return Backend.fail("评论不能为空");
            }
            double rate = Math.round((num(body.get("environment")) + num(body.get("service"))
                    + num(body.get("taste"))) / 3);
            Object item = o.get("activityId") != null ? o.get("activityId") : o.get("couponId") != null ? o.get("couponId") : 0.0;
            d.insert("storeComments", Data.row("storeId", o.get("storeId"), "type", orderType(o), "itemId", item,
                    "memberName", m.get("realName"), "createdDate", GoingApi.now(), "comment", comment,
                    "averageRate", rate, "picture", ""));
            o.put("commented", true);
            return Backend.ok("message", "评价成功");
        });

        // ---- group-buy and voucher orders ----
        b.route("GET", V1 + "/coupon/order/groupbuy/list", r -> couponPage(d, r, "groupbuy"));
        b.route("GET", V1 + "/coupon/order/voucher/list", r -> couponPage(d, r, "voucher"));

        b.route("GET", V1 + "/coupon/order/{id}", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> o = own(d, m, r.param("id"));
            if (o == null || !isCoupon(o)) {
                return Backend.fail("订单不存在");
            }
            return Backend.ok("order", couponView(d, o));
        });

        b.route("GET", V1 + "/coupon/order/{id}/codes", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> o = own(d, m, r.param("id"));
            if (o == null || !isCoupon(o)) {
                return Backend.fail("订单不存在");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : codes(o)) {
                int st = codeStatus(o, c);
                out.add(Data.row("code", c.get("code"), "status", (double) st, "statusDesc", CODE_DESC[st]));
            }
            return Backend.ok("codes", out);
        });

        // Cancels an unpaid coupon order, or removes a finished one from the list.
        b.route("DELETE", V1 + "/coupon/order/{id}", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> o = own(d, m, r.param("id"));
            if (o == null || !isCoupon(o)) {
                return Backend.fail("订单不存在");
            }
            if (!deletable(o)) {
                return Backend.fail("该订单还有未消费的券，不能删除");
            }
            d.table("orders").remove(o);
            return Backend.ok("message", "删除成功");
        });

        b.route("GET", V1 + "/order/refund/reasons", r -> Backend.ok("reasons", d.table("refundReasons")));

        // Refund of one unused code of a paid coupon order: its price goes back to the member's balance.
        b.route("POST", V1 + "/coupon/refund", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            String code = text(body.get("code"));
            if (text(body.get("reason")).trim().isEmpty()) {
                return Backend.fail("请选择一个退款理由");
            }
            for (Map<String, Object> o : d.where("orders", x -> isCoupon(x) && Data.same(x.get("memberId"), m.get("memberId")))) {
                for (Map<String, Object> c : codes(o)) {
                    if (code.equals(c.get("code"))) {
                        if (codeStatus(o, c) != 0) {
                            return Backend.fail("该券不能退款");
                        }
                        double price = num(o.get("currentPrice"));
                        c.put("status", 2.0);
                        c.put("statusDesc", CODE_DESC[2]);
                        c.put("refundReason", text(body.get("reason")));
                        m.put("creditBalance", GoingApi.round(GoingApi.balance(m) + price));
                        d.insert("creditLogs", Data.row("memberId", m.get("memberId"), "timestamp", GoingApi.now(),
                                "type", 3.0, "credit", price));
                        return Backend.ok("message", "退款成功");
                    }
                }
            }
            return Backend.fail("券码不存在");
        });

        // ---- reservations (table "reserves"); the cancel answers status as text, as the app reads it ----
        b.route("GET", V1 + "/reserves/status/{status}", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            int status = (int) num(r.param("status"));
            List<Map<String, Object>> mine = d.where("reserves", x -> Data.same(x.get("memberId"), m.get("memberId"))
                    && (status == -1 || num(x.get("status")) == status));
            mine.sort(Comparator.comparing((Map<String, Object> x) -> num(x.get("id"))).reversed());
            return Backend.ok("reserves", Data.page(mine, r.qInt("pageIndex", 1), r.qInt("pageSize", 10)));
        });

        b.route("GET", V1 + "/reserve/{id}", r -> {
            Map<String, Object> m = r.member();
            Map<String, Object> x = d.find("reserves", "id", r.param("id"));
            if (m == null) {
                return Backend.expired();
            }
            if (x == null || !Data.same(x.get("memberId"), m.get("memberId"))) {
                return Backend.fail("预约不存在");
            }
            return Backend.ok("reserve", x);
        });

        b.route("DELETE", V1 + "/reserve/{id}/cancel", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return textStatus(Backend.expired());
            }
            Map<String, Object> x = d.find("reserves", "id", r.param("id"));
            if (x == null || !Data.same(x.get("memberId"), m.get("memberId"))) {
                return textStatus(Backend.fail("预约不存在"));
            }
            if (num(x.get("status")) != 0 && num(x.get("status")) != 1) {
                return textStatus(Backend.fail("该预约不能取消"));
            }
            x.put("status", 4.0);
            return textStatus(Backend.ok("message", "预约已取消"));
        });

        // ---- favourite stores (table "favorites"; add / cancel are GoingApi's) ----
        b.route("GET", V1 + "/member/favorite/stores", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            List<Map<String, Object>> stores = new ArrayList<>();
            for (Map<String, Object> f : d.where("favorites", x -> Data.same(x.get("memberId"), m.get("memberId")))) {
                Map<String, Object> s = d.find("stores", "id", f.get("storeId"));
                if (s != null) {
                    stores.add(Data.row("id", s.get("id"), "name", s.get("name"), "logoThumbnail", s.get("logoThumbnail"),
                            "phoneNumber", s.get("phoneNumber"), "address", s.get("address")));
                }
            }
            return Backend.ok("stores", Data.page(stores, r.qInt("pageIndex", 1), r.qInt("pageSize", 10)));
        });

        // ---- goods orders (type "goods", orderStatus 0 待付款 1 待发货 2 待收货 3/4 已完成 5/6 退货 7 已取消) ----
        b.route("GET", V1 + "/morder/buyerOrder", r -> {
            List<Map<String, Object>> mine = goodsOrders(d, r.q("memberId"));
            mine.sort(Comparator.comparing((Map<String, Object> x) -> num(x.get("createdDate"))).reversed());
            return success("data", Data.page(mine, r.qInt("pageNo", 1), r.qInt("pageSize", 10)));
        });

        b.route("GET", V1 + "/morder/buyerOrderDetail", r -> {
            Map<String, Object> o = goodsOrder(d, r.q("memberId"), r.q("orderNo"));
            if (o == null) {
                return failure("订单不存在");
            }
            // the detail screen reads the delay flag as a number
            Map<String, Object> view = new java.util.LinkedHashMap<>(o);
            view.put("delayReceiveFlag", num(o.get("delayReceiveFlag")));
            List<Map<String, Object>> one = new ArrayList<>();
            one.add(view);
            Map<String, Object> out = success("data", one);
            out.put("total", 1.0);
            return out;
        });

        b.route("POST", V1 + "/morder/cancelOrder", r -> {
            Map<String, Object> body = r.json();
            Map<String, Object> o = goodsOrder(d, text(body.get("memberId")), text(body.get("orderNo")));
            if (o == null) {
                return failure("订单不存在");
            }
            if (num(o.get("orderStatus")) != 0) {
                return failure("已付款的订单不能取消");
            }
            o.put("orderStatus", 7.0);
            return success("resultMsg", "订单已取消");
        });

        // The buyer confirms receipt: the order is done and the seller is paid the order price.
        b.route("POST", V1 + "/morder/confirmReceive", r -> {
            Map<String, Object> body = r.json();
            Map<String, Object> o = goodsOrder(d, text(body.get("memberId")), text(body.get("orderNo")));
            if (o == null) {
                return failure("订单不存在");
            }
            if (num(o.get("orderStatus")) != 2) {
                return failure("商家还未发货");
            }
            o.put("orderStatus", 3.0);
            o.put("receiveDt", GoingApi.now());
            Map<String, Object> seller = d.find("members", "memberId", o.get("sellerId"));
            if (seller != null) {
                seller.put("creditBalance", GoingApi.round(GoingApi.balance(seller) + num(o.get("orderPrice"))));
                d.insert("creditLogs", Data.row("memberId", seller.get("memberId"), "timestamp", GoingApi.now(),
                        "type", 4.0, "credit", num(o.get("orderPrice"))));
            }
            return success("resultMsg", "确认收货成功");
        });

        // Receipt may be put off once, while the goods are on their way.
        b.route("POST", V1 + "/morder/delayReceive", r -> {
            Map<String, Object> body = r.json();
            Map<String, Object> o = goodsOrder(d, text(body.get("memberId")), text(body.get("orderNo")));
            if (o == null) {
                return failure("订单不存在");
            }
            if (num(o.get("orderStatus")) != 2) {
                return failure("只有待收货的订单可以延迟收货");
            }
            if (num(o.get("delayReceiveFlag")) != 0) {
                return failure("你已经延迟收货了");
            }
            o.put("delayReceiveFlag", 1.0);
            return success("resultMsg", "已延迟收货5天");
        });

        b.route("POST", V1 + "/morder/deleteBuyerOrder", r -> {
            Map<String, Object> body = r.json();
            Map<String, Object> o = goodsOrder(d, text(body.get("memberId")), text(body.get("orderNo")));
            if (o == null) {
                return failure("订单不存在");
            }
            int st = (int) num(o.get("orderStatus"));
            if (st != 3 && st != 4 && st != 6 && st != 7) {
                return failure("该订单不能删除");
            }
            o.put("buyerDeleted", true);
            return success("resultMsg", "删除成功");
        });

        b.route("POST", V1 + "/mstore/reportStore", r -> {
            Map<String, Object> body = r.json();
            if (d.find("mstores", "storeNo", text(body.get("storeNo"))) == null) {
                return failure("店铺不存在");
            }
            if (d.find("members", "memberId", body.get("memberId")) == null) {
                return failure("用户不存在");
            }
            d.insert("storeReports", Data.row("storeNo", text(body.get("storeNo")), "orderNo", text(body.get("orderNo")),
                    "memberId", body.get("memberId"), "reportType", num(body.get("reportType")),
                    "content", text(body.get("content")), "createDt", GoingApi.now()));
            return success("resultMsg", "举报成功，我们会尽快处理");
        });

        // One photo per call; photos sent with the same fileToken belong together (the token names the group).
        b.route("POST", V1 + "/common/file/upload", r -> {
            if (r.member() == null) {
                return Backend.expired();
            }
            Matcher f = Pattern.compile("name=\"file\"").matcher(r.body);
            if (!f.find()) {
                Map<String, Object> out = Backend.fail("没有收到图片");
                out.put("resultMsg", "没有收到图片");
                return out;
            }
            Matcher t = Pattern.compile("name=\"fileToken\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r\\n]*)").matcher(r.body);
            String token = t.find() ? t.group(1).trim() : "";
            if (token.isEmpty()) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            String url = "http://203.0.113.10:80/images/upload/" + token + "-" + (d.table("files").size() + 1) + ".jpg";
            d.insert("files", Data.row("fileToken", token, "fileUrl", url));
            return Backend.ok("properties", Data.row("fileToken", token, "fileUrl", url));
        });

        // Rates the goods of a received order, once; the photos are those uploaded under commentIcon.
        b.route("POST", V1 + "/mcomment/commentGoods", r -> {
            Map<String, Object> body = r.json();
            Map<String, Object> m = d.find("members", "memberId", body.get("memberId"));
            Map<String, Object> o = goodsOrder(d, text(body.get("memberId")), text(body.get("orderNo")));
            if (m == null || o == null || !text(o.get("goodsNo")).equals(text(body.get("goodsNo")))) {
                return failure("订单不存在");
            }
            int st = (int) num(o.get("orderStatus"));
            if ((st != 3 && st != 4) || num(o.get("commentFlag")) != 0) {
                return failure("该订单不能评价");
            }
            if (text(body.get("commentContent")).trim().isEmpty()) {
                return failure("评论不能为空");
            }
            List<Object> icons = new ArrayList<>();
            String token = text(body.get("commentIcon"));
            for (Map<String, Object> x : d.where("files", x -> !token.isEmpty() && token.equals(x.get("fileToken")))) {
                icons.add(x.get("fileUrl"));
            }
            d.insert("mcomments", Data.row("goodsNo", o.get("goodsNo"), "storeNo", o.get("storeNo"),
                    "memberId", m.get("memberId"), "memberName", m.get("realName"), "createDt", GoingApi.now(),
                    "commentContent", text(body.get("commentContent")).trim(), "comprehensive", num(body.get("comprehensive")),
                    "consistentLevel", num(body.get("consistentLevel")), "deliveryService", num(body.get("deliveryService")),
                    "productService", num(body.get("productService")), "wellService", num(body.get("wellService")),
                    "commentIconUrl", icons));
            o.put("commentFlag", 1.0);
            return success("resultMsg", "评价成功");
        });
    }

    // ------------------------------------------------------------------ activity / pay-at-store orders

    private static Object consumptionPage(Data d, Req r, String type, String key) {
        Map<String, Object> m = r.member();
        if (m == null) {
            return Backend.expired();
        }
        List<Map<String, Object>> mine = d.where("orders", x -> type.equals(x.get("type"))
                && Data.same(x.get("memberId"), m.get("memberId")));
        mine.sort(Comparator.comparing((Map<String, Object> x) -> num(x.get("createdDate"))).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : Data.page(mine, r.qInt("page", 1), r.qInt("pageSize", 20))) {
            list.add(consumptionView(o));
        }
        return Backend.ok("totalCount", (double) mine.size(), key, Data.row("list", list));
    }

    private static Object consumptionDetail(Data d, Req r, String type) {
        Map<String, Object> m = r.member();
        if (m == null) {
            return Backend.expired();
        }
        Map<String, Object> o = own(d, m, r.param("id"));
        if (o == null || !type.equals(o.get("type"))) {
            return Backend.fail("订单不存在");
        }
        return Backend.ok("consumption", consumptionView(o));
    }

    /** An unpaid activity / pay-at-store order is cancelled (removed); a paid one stays. */
    private static Object cancelConsumption(Data d, Req r, String type) {
        Map<String, Object> m = r.member();
        if (m == null) {
            return Backend.expired();
        }
        Map<String, Object> o = own(d, m, r.param("id"));
        if (o == null || !type.equals(o.get("type"))) {
            return Backend.fail("订单不存在");
        }
        if (num(o.get("status")) != 0) {
            return Backend.fail("此订单不能取消");
        }
        d.table("orders").remove(o);
        return Backend.ok("message", "订单取消成功");
    }

    private static Map<String, Object> consumptionView(Map<String, Object> o) {
        Map<String, Object> v = Data.row("id", o.get("id"), "storeId", o.get("storeId"), "storeName", o.get("storeName"),
                "storeAddress", o.get("storeAddress"), "storePhone", o.get("storePhone"), "storelogo", o.get("storelogo"),
                "status", num(o.get("status")), "consumeAmount", num(o.get("consumeAmount")),
                "memberCredit", num(o.get("memberCredit")), "cash", num(o.get("cash")),
                "confirmationCode", o.get("confirmationCode"), "createdDate", num(o.get("createdDate")),
                "createdTime", o.get("createdTime"));
        if ("activity".equals(o.get("type"))) {
            v.put("activityName", o.get("activityName"));
            v.put("activityPicture", o.get("activityPicture"));
            v.put("activityDescription", o.get("activityDescription"));
        } else {
            v.put("voucherCount", num(o.get("voucherCount")));
            v.put("voucherAmount", num(o.get("voucherAmount")));
        }
        return v;
    }

    // ------------------------------------------------------------------ coupon orders

    /** Code states: 0 unused, 1 used, 2 refunded, 3 expired. */
    private static final String[] CODE_DESC = {"未消费", "已消费", "已退款", "已过期"};

    private static Object couponPage(Data d, Req r, String type) {
        Map<String, Object> m = r.member();
        if (m == null) {
            return Backend.expired();
        }
        List<Map<String, Object>> mine = d.where("orders", x -> type.equals(x.get("type"))
                && Data.same(x.get("memberId"), m.get("memberId")));
        mine.sort(Comparator.comparing((Map<String, Object> x) -> num(x.get("createdDate"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : Data.page(mine, r.qInt("pageIndex", 1), r.qInt("pageSize", 10))) {
            out.add(couponView(d, o));
        }
        return Backend.ok("orders", out);
    }

    private static boolean isCoupon(Map<String, Object> o) {
        return "groupbuy".equals(o.get("type")) || "voucher".equals(o.get("type"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> codes(Map<String, Object> o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object c : GoingApi.list(o.get("codes"))) {
            out.add((Map<String, Object>) c);
        }
        return out;
    }

    private static boolean expired(Map<String, Object> o) {
        String end = text(o.get("endDate"));
        return !end.isEmpty() && end.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    private static int codeStatus(Map<String, Object> o, Map<String, Object> c) {
        int st = (int) num(c.get("status"));
        return st == 0 && expired(o) ? 3 : st;
    }

    /**
     * The order's state as the lists show it: 0 unpaid, 1 paid and nothing used yet, 2 partly used,
     * 3 finished (used and refunded), 4 refunded, 5 expired, 7 used.
     */
    private static int couponStatus(Map<String, Object> o) {
        if (num(o.get("status")) == 0) {
            return 0;
        }
        int[] n = new int[4];
        for (Map<String, Object> c : codes(o)) {
            n[codeStatus(o, c)]++;
        }
        if (n[0] > 0) {
            return n[1] + n[2] == 0 ? 1 : 2;
        }
        if (n[3] > 0) {
            return 5;
        }
        if (n[2] > 0) {
            return n[1] > 0 ? 3 : 4;
        }
        return 7;
    }

    private static final String[] ORDER_DESC = {"待付款", "未消费", "部分消费", "已完成", "已退款", "已过期", "已关闭", "已消费"};

    private static boolean deletable(Map<String, Object> o) {
        int st = couponStatus(o);
        return st == 0 || st == 3 || st == 4 || st == 5 || st == 7;
    }

    private static Map<String, Object> couponView(Data d, Map<String, Object> o) {
        int st = couponStatus(o);
        Map<String, Object> s = d.find("stores", "id", o.get("storeId"));
        double count = num(o.get("count"));
        return Data.row("id", o.get("id"), "storeId", num(o.get("storeId")), "storeName", o.get("storeName"),
                "storeCover", s == null ? o.get("thumbnail") : s.get("logoThumbnail"), "thumbnail", o.get("thumbnail"),
                "refTitle", o.get("refTitle"), "currentPrice", text(o.get("currentPrice")),
                "originalPrice", text(o.get("originalPrice")), "count", count,
                "amount", text(GoingApi.round(num(o.get("currentPrice")) * count)),
                "credit", num(o.get("credit")), "startDate", o.get("startDate"), "endDate", o.get("endDate"),
                "storeCommitments", o.get("storeCommitments") == null ? new ArrayList<>() : o.get("storeCommitments"),
                "number", o.get("number"), "createdDate", o.get("createdTime"), "status", (double) st,
                "statusDesc", ORDER_DESC[st], "isPayable", st == 0, "isDeletable", deletable(o),
                "isCommentable", (st == 2 || st == 3 || st == 7) && !Boolean.TRUE.equals(o.get("commented")),
                "isRefundable", st == 1 || st == 2);
    }

    // ------------------------------------------------------------------ goods orders (the app sends memberId)

    private static List<Map<String, Object>> goodsOrders(Data d, String memberId) {
        return d.where("orders", x -> "goods".equals(x.get("type")) && Data.same(x.get("memberId"), memberId)
                && !Boolean.TRUE.equals(x.get("buyerDeleted")));
    }

    private static Map<String, Object> goodsOrder(Data d, String memberId, String orderNo) {
        for (Map<String, Object> o : goodsOrders(d, memberId)) {
            if (text(o.get("orderNo")).equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    private static Map<String, Object> success(String k, Object v) {
        Map<String, Object> out = Data.row("isSuccess", true, "resultMsg", "", "status", 1);
        out.put(k, v);
        return out;
    }

    private static Map<String, Object> failure(String msg) {
        return Data.row("isSuccess", false, "resultMsg", msg, "status", 0, "message", msg);
    }

    // ------------------------------------------------------------------ helpers

    /** The member's order with this id, or null. */
    private static Map<String, Object> own(Data d, Map<String, Object> m, String id) {
        Map<String, Object> o = d.find("orders", "id", id);
        return o != null && Data.same(o.get("memberId"), m.get("memberId")) ? o : null;
    }

    private static String orderType(Map<String, Object> o) {
        switch (text(o.get("type"))) {
            case "activity":
                return "9";
            case "common":
                return "8";
            default:
                return "6";
        }
    }

    private static Map<String, Object> textStatus(Map<String, Object> answer) {
        answer.put("status", text(answer.get("status")));
        return answer;
    }

    private static String text(Object v) {
        return PersonalApi.text(v);
    }

    private static double num(Object v) {
        return PersonalApi.num(v);
    }
}
