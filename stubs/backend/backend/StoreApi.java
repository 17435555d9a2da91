/*
 * Stand-in routes of the member's own micro-store (the seller side): the store (table mstores, shared with
 * ShoppingApi: storeLogo/storeIcon hold picture URLs, storeLogoToken/storeIconToken/memberCardIconToken the upload
 * tokens of OrderApi's table files), its goods (mgoods: goodsStatus 0 on sale, 1 off sale; goodsDetailIcon the
 * picture URLs, goodsDetailIconToken their upload token), shares, file deletion, and the seller's view of the goods
 * orders in table orders (type "goods", sellerId): summary per status, lists, detail, ship, refund, reprice, delete.
 * Order status: 0 待付款, 1 待发货, 2 待收货, 3/4 已完成, 5 已退货, 6 已退款, 7 已取消.
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreApi {
    private static final String V1 = "/mobile/api/v1";
    private static final String HOST = "http://203.0.113.10:80";
    static final double NEED_FREEZE_CREDIT = 500;

    private StoreApi() {
    }

    public static void register(Backend b) {
        Data d = b.data;

        // ---- the store ----
        b.route("GET", V1 + "/mstore/myStore", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> s = d.find("mstores", "memberId", m.get("memberId"));
            return result("total", s == null ? 0 : 1, "data", s == null ? new ArrayList<>() : List.of(storeView(d, s)));
        });
        b.route("GET", V1 + "/mstore/storeDetail", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> s = d.find("mstores", "storeNo", r.q("storeNo"));
            if (s == null || !Data.same(s.get("memberId"), m.get("memberId"))) {
                return result("total", 0, "data", new ArrayList<>());
            }
            return result("total", 1, "data", List.of(storeView(d, s)));
        });
        b.route("GET", V1 + "/mstore/needFreezeCredit", r -> r.member() == null ? Backend.expired()
                : result("properties", Data.row("NeedFreezeCredit", NEED_FREEZE_CREDIT)));
        b.route("POST", V1 + "/mstore/createStore", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            if (d.find("mstores", "memberId", m.get("memberId")) != null) {
                return failure("您已经有店铺了");
            }
            Map<String, Object> body = r.json();
            String missing = missing(body);
            if (missing != null) {
                return failure(missing);
            }
            String storeNo = "S" + Data.text(m.get("memberId"));
            Map<String, Object> s = d.insert("mstores", Data.row("storeNo", storeNo, "memberId", m.get("memberId"),
                    "storeUrl", HOST + "/mobile/wap/mstore.html?storeNo=" + storeNo, "storeStatus", 0.0,
                    "statusReason", "", "freezeCredit", NEED_FREEZE_CREDIT, "browseNum", 0.0, "forwardNum", 0.0,
                    "createDt", WealthApi.now()));
            apply(d, s, body);
            return result("storeNo", storeNo);
        });
        b.route("POST", V1 + "/mstore/updateMyStore", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            Map<String, Object> s = d.find("mstores", "storeNo", text(body.get("storeNo")));
            if (s == null || !Data.same(s.get("memberId"), m.get("memberId"))) {
                return failure("店铺不存在");
            }
            String missing = missing(body);
            if (missing != null) {
                return failure(missing);
            }
            apply(d, s, body);
            if (WealthApi.num(s.get("storeStatus")) == 2) {
                s.put("storeStatus", 0.0);
            }
            return result();
        });
        b.route("POST", V1 + "/mstore/forwardStore", r -> {
            if (r.member() == null) {
                return Backend.expired();
            }
            Map<String, Object> s = d.find("mstores", "storeNo", text(r.json().get("storeNo")));
            if (s == null) {
                return failure("店铺不存在");
            }
            s.put("forwardNum", WealthApi.num(s.get("forwardNum")) + 1);
            return result();
        });

        // the page behind the frozen-store bar: the reason the store was frozen
        b.route("GET", "/mobile/html/mstore/freeze.html", r -> {
            Map<String, Object> s = d.find("mstores", "storeNo", r.q("storeNo"));
            String reason = s == null ? "店铺不存在" : text(s.get("statusReason"));
            return new Backend.Raw("text/html; charset=utf-8", "<html><body><h3>冻结原因</h3><p>"
                    + reason.replace("<", "&lt;") + "</p></body></html>");
        });

        // ---- goods ----
        b.route("GET", V1 + "/mgoods/storeGoodsByStatus", r -> {
            if (r.member() == null) {
                return Backend.expired();
            }
            int status = r.qInt("goodsStatus", 0);
            List<Map<String, Object>> rows = d.where("mgoods", g -> Data.same(g.get("storeNo"), r.q("storeNo"))
                    && WealthApi.num(g.get("goodsStatus")) == status);
            rows.sort(Comparator.comparing((Map<String, Object> g) -> text(g.get("createDt"))).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : Data.page(rows, r.qInt("pageNo", 1), r.qInt("pageSize", 20))) {
                out.add(Data.row("goodsNo", g.get("goodsNo"), "storeNo", g.get("storeNo"), "goodsStatus", g.get("goodsStatus"),
                        "goodsName", g.get("goodsName"), "goodsCurrentPrice", g.get("goodsCurrentPrice"),
                        "createDt", g.get("createDt"), "goodsIconUrl", g.get("goodsIconUrl"), "goodsUrl", g.get("goodsUrl"),
                        "commentNum", (double) d.where("mcomments", c -> Data.same(c.get("goodsNo"), g.get("goodsNo"))).size(),
                        "goodsNum", WealthApi.num(g.get("goodsNum")), "soldNum", WealthApi.num(g.get("soldNum")),
                        "browseNum", WealthApi.num(g.get("browseNum")), "forwardNum", WealthApi.num(g.get("forwardNum"))));
            }
            return result("total", rows.size(), "data", out);
        });
        b.route("GET", V1 + "/mgoods/goodsDetail", r -> {
            if (r.member() == null) {
                return Backend.expired();
            }
            Map<String, Object> g = d.find("mgoods", "goodsNo", r.q("goodsNo"));
            if (g == null) {
                return failure("商品不存在");
            }
            List<Map<String, Object>> icons = new ArrayList<>();
            String token = text(g.get("goodsDetailIconToken"));
            for (Map<String, Object> f : files(d, token)) {
                icons.add(Data.row("iconUrl", f.get("fileUrl"), "iconId", Data.text(f.get("id"))));
            }
            Map<String, Object> type = d.find("gtypes", "typeId", g.get("goodsType"));
            return result("data", List.of(Data.row("goodsNo", g.get("goodsNo"), "goodsName", g.get("goodsName"),
                    "goodsTypeName", type == null ? "" : type.get("typeName"), "goodsDesc", text(g.get("goodsDesc")),
                    "goodsCurrentPrice", g.get("goodsCurrentPrice"), "goodsOrgPrice", g.get("goodsOrgPrice"),
                    "goodsNum", g.get("goodsNum"), "deliveryFee", g.get("deliveryFee"), "goodsDetailIcon", token,
                    "goodsDetailIconInfo", icons, "goodsTags", g.get("goodsTags") == null ? new ArrayList<>() : g.get("goodsTags"),
                    "provinceId", g.get("provinceId"), "cityId", g.get("cityId"), "districtId", g.get("districtId"),
                    "provinceName", text(g.get("provinceName")), "cityName", text(g.get("cityName")),
                    "districtName", text(g.get("districtName")), "address", text(g.get("address")))));
        });
        b.route("POST", V1 + "/mgoods/addGoods", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            Map<String, Object> s = d.find("mstores", "storeNo", text(body.get("storeNo")));
            if (s == null || !Data.same(s.get("memberId"), m.get("memberId"))) {
                return failure("店铺不存在");
            }
            if (WealthApi.num(s.get("storeStatus")) != 1) {
                return failure("店铺还没有通过审核");
            }
            String bad = badGoods(body);
            if (bad != null) {
                return failure(bad);
            }
            String goodsNo = "G" + (2000 + d.table("mgoods").size() + 1);
            Map<String, Object> g = d.insert("mgoods", Data.row("goodsNo", goodsNo, "storeNo", s.get("storeNo"),
                    "memberId", m.get("memberId"), "goodsStatus", 0.0, "soldNum", 0.0, "browseNum", 0.0,
                    "forwardNum", 0.0, "goodsUrl", HOST + "/mobile/wap/goods.html?goodsNo=" + goodsNo,
                    "createDt", WealthApi.now()));
            applyGoods(d, g, body);
            Map<String, Object> out = result();
            out.put("properties", Data.row("GoodsNo", goodsNo, "GoodsUrl", g.get("goodsUrl")));
            return out;
        });
        b.route("POST", V1 + "/mgoods/updateMyGoods", r -> updateGoods(d, r, null));
        b.route("POST", V1 + "/mgoods/soldGoods", r -> updateGoods(d, r, 0.0));
        b.route("POST", V1 + "/mgoods/shelvesGoods", r -> {
            Map<String, Object> g = ownGoods(d, r);
            if (g == null) {
                return r.member() == null ? Backend.expired() : failure("商品不存在");
            }
            g.put("goodsStatus", 1.0);
            return result();
        });
        b.route("POST", V1 + "/mgoods/deleteGoods", r -> {
            Map<String, Object> g = ownGoods(d, r);
            if (g == null) {
                return r.member() == null ? Backend.expired() : failure("商品不存在");
            }
            d.table("mgoods").remove(g);
            return result();
        });
        b.route("POST", V1 + "/mgoods/forwardGoods", r -> {
            if (r.member() == null) {
                return Backend.expired();
            }
            Map<String, Object> g = d.find("mgoods", "goodsNo", text(r.json().get("goodsNo")));
            if (g == null) {
                return failure("商品不存在");
            }
            g.put("forwardNum", WealthApi.num(g.get("forwardNum")) + 1);
            return result();
        });
        b.route("POST", V1 + "/common/file/delete", r -> {
            if (r.member() == null) {
                return Backend.expired();
            }
            Map<String, Object> f = d.find("files", "id", text(r.json().get("fileId")));
            if (f == null) {
                return failure("文件不存在");
            }
            d.table("files").remove(f);
            return result();
        });

        // ---- seller orders ----
        b.route("GET", V1 + "/morder/sellerOrderSummary", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            double[] n = new double[8];
            for (Map<String, Object> o : sellerOrders(d, m)) {
                n[(int) WealthApi.num(o.get("orderStatus"))]++;
            }
            return result("properties", Data.row("ToPayment", n[0], "ToDelivery", n[1], "ToReceive", n[2],
                    "Finish", n[3] + n[4] + n[6]));
        });
        b.route("GET", V1 + "/morder/sellerOrder", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            String status = r.q("orderStatus");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : sellerOrders(d, m)) {
                double st = WealthApi.num(o.get("orderStatus"));
                if (status == null || status.isEmpty() || st == Double.parseDouble(status)
                        || ("3".equals(status) && (st == 4 || st == 6))) {
                    rows.add(orderView(o));
                }
            }
            return result("total", rows.size(), "data", Data.page(rows, r.qInt("pageNo", 1), r.qInt("pageSize", 10)));
        });
        b.route("GET", V1 + "/morder/sellerOrderDetail", r -> {
            Map<String, Object> o = ownOrder(d, r.member(), r.q("orderNo"));
            if (o == null) {
                return r.member() == null ? Backend.expired() : failure("订单不存在");
            }
            return result("data", List.of(orderView(o)));
        });
        b.route("POST", V1 + "/morder/delivery", r -> {
            Map<String, Object> body = r.json();
            Map<String, Object> o = ownOrder(d, r.member(), text(body.get("orderNo")));
            if (o == null) {
                return r.member() == null ? Backend.expired() : failure("订单不存在");
            }
            if (WealthApi.num(o.get("orderStatus")) != 1) {
                return failure("该订单不是待发货状态");
            }
            if (text(body.get("logistics")).isEmpty() || text(body.get("logisticsNo")).isEmpty()) {
                return failure("请填写物流公司和运单号");
            }
            o.put("logistics", text(body.get("logistics")));
            o.put("logisticsNo", text(body.get("logisticsNo")));
            o.put("orderStatus", 2.0);
            return result("resultMsg", "发货成功");
        });
        b.route("POST", V1 + "/morder/refund", r -> {
            Map<String, Object> o = ownOrder(d, r.member(), text(r.json().get("orderNo")));
            if (o == null) {
                return r.member() == null ? Backend.expired() : failure("订单不存在");
            }
            double st = WealthApi.num(o.get("orderStatus"));
            if (st != 1 && st != 2 && st != 5) {
                return failure("该订单不能退款");
            }
            Map<String, Object> buyer = d.find("members", "memberId", o.get("memberId"));
            double back = WealthApi.num(o.get("credit"));
            if (buyer != null && back > 0) {
                WealthApi.addCredit(d, buyer, back, 2);
            }
            o.put("orderStatus", 6.0);
            return result("resultMsg", "退款成功");
        });
        b.route("POST", V1 + "/morder/orderPrice", r -> {
            Map<String, Object> body = r.json();
            Map<String, Object> o = ownOrder(d, r.member(), text(body.get("orderNo")));
            if (o == null) {
                return r.member() == null ? Backend.expired() : failure("订单不存在");
            }
            double price = WealthApi.parse(body.get("orderPrice"));
            if (WealthApi.num(o.get("orderStatus")) != 0) {
                return failure("只能修改待付款订单的价格");
            }
            if (!(price > 0)) {
                return failure("价格不正确");
            }
            o.put("orderPrice", price);
            o.put("paymentAmount", WealthApi.round(Math.max(0, price - WealthApi.num(o.get("credit")))));
            return result("resultMsg", "修改成功");
        });
        b.route("POST", V1 + "/morder/deleteSellerOrder", r -> {
            Map<String, Object> o = ownOrder(d, r.member(), text(r.json().get("orderNo")));
            if (o == null) {
                return r.member() == null ? Backend.expired() : failure("订单不存在");
            }
            double st = WealthApi.num(o.get("orderStatus"));
            if (st != 3 && st != 4 && st != 6) {
                return failure("只能删除已完成的订单");
            }
            o.put("sellerDeleted", true);
            return result("resultMsg", "删除成功");
        });
    }

    // ---- answers: these screens read status and resultMsg ----

    static Map<String, Object> result(Object... kv) {
        Map<String, Object> m = Backend.ok(kv);
        m.putIfAbsent("resultMsg", "操作成功");
        return m;
    }

    static Map<String, Object> failure(String message) {
        Map<String, Object> m = Backend.fail(message);
        m.put("resultMsg", message);
        return m;
    }

    // ---- store ----

    static String missing(Map<String, Object> body) {
        String[][] required = {{"storeLogo", "请设置店铺图标"}, {"storeName", "请设置店铺名称"}, {"storeIcon", "请设置店铺封面"},
                {"storeNotice", "请设置店铺公告"}, {"fullAddress", "请设置货源地"}, {"memberName", "真实姓名不能为空"},
                {"memberCardNo", "身份证号不能为空"}, {"memberCardIcon", "身份证图片不能为空"}};
        for (String[] r : required) {
            if (text(body.get(r[0])).trim().isEmpty()) {
                return r[1];
            }
        }
        return null;
    }

    static void apply(Data d, Map<String, Object> s, Map<String, Object> body) {
        for (String k : new String[]{"storeName", "storeNotice", "memberName", "memberPhone", "memberWeChat",
                "memberCardNo", "fullAddress", "deliveryDesc"}) {
            if (body.containsKey(k)) {
                s.put(k, text(body.get(k)));
            }
        }
        if (text(s.get("inviteCode")).isEmpty() && !text(body.get("inviteCode")).isEmpty()) {
            s.put("inviteCode", text(body.get("inviteCode")));
        }
        for (String k : new String[]{"provinceId", "cityId", "districtId"}) {
            if (body.containsKey(k)) {
                s.put(k, WealthApi.parse(body.get(k)));
            }
        }
        for (String k : new String[]{"storeLogo", "storeIcon", "memberCardIcon"}) {
            String token = text(body.get(k));
            if (!token.isEmpty() && !token.equals(text(s.get(k + "Token")))) {
                s.put(k + "Token", token);
                List<Map<String, Object>> fs = files(d, token);
                s.put(k, fs.isEmpty() ? "" : fs.get(fs.size() - 1).get("fileUrl"));
            }
        }
    }

    static Map<String, Object> storeView(Data d, Map<String, Object> s) {
        List<Map<String, Object>> goods = d.where("mgoods", g -> Data.same(g.get("storeNo"), s.get("storeNo")));
        double onSale = 0, sold = 0;
        for (Map<String, Object> g : goods) {
            if (WealthApi.num(g.get("goodsStatus")) == 0) {
                onSale++;
            }
            sold += WealthApi.num(g.get("soldNum"));
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("storeNo", s.get("storeNo"));
        v.put("storeName", text(s.get("storeName")));
        v.put("storeNotice", text(s.get("storeNotice")));
        v.put("storeStatus", WealthApi.num(s.get("storeStatus")));
        v.put("statusReason", text(s.get("statusReason")));
        v.put("storeUrl", text(s.get("storeUrl")));
        v.put("fullAddress", text(s.get("fullAddress")));
        v.put("deliveryDesc", text(s.get("deliveryDesc")));
        v.put("memberName", text(s.get("memberName")));
        v.put("memberPhone", text(s.get("memberPhone")));
        v.put("memberWeChat", text(s.get("memberWeChat")));
        v.put("memberCardNo", text(s.get("memberCardNo")));
        v.put("inviteCode", text(s.get("inviteCode")));
        v.put("provinceId", WealthApi.num(s.get("provinceId")));
        v.put("cityId", WealthApi.num(s.get("cityId")));
        v.put("districtId", WealthApi.num(s.get("districtId")));
        v.put("storeLogo", text(s.get("storeLogoToken")));
        v.put("storeIcon", text(s.get("storeIconToken")));
        v.put("memberCardIcon", text(s.get("memberCardIconToken")));
        v.put("storeLogoInfo", Data.row("iconUrl", text(s.get("storeLogo"))));
        v.put("storeIconInfo", Data.row("iconUrl", text(s.get("storeIcon"))));
        v.put("goodsTotalNum", onSale);
        v.put("storeSlodingNum", onSale);
        v.put("storeSlodedNum", sold);
        v.put("browseNum", WealthApi.num(s.get("browseNum")));
        v.put("forwardNum", WealthApi.num(s.get("forwardNum")));
        return v;
    }

    // ---- goods ----

    static String badGoods(Map<String, Object> body) {
        if (text(body.get("goodsName")).trim().isEmpty()) {
            return "请输入商品名称";
        }
        double current = WealthApi.parse(body.get("goodsCurrentPrice"));
        double org = WealthApi.parse(body.get("goodsOrgPrice"));
        if (!(current > 0) || !(org > 0)) {
            return "请输入正确的价格";
        }
        if (current > org) {
            return "现价不能高于原价";
        }
        if (!(WealthApi.parse(body.get("goodsNum")) > 0)) {
            return "请输入库存";
        }
        return null;
    }

    static void applyGoods(Data d, Map<String, Object> g, Map<String, Object> body) {
        g.put("goodsName", text(body.get("goodsName")));
        g.put("goodsType", WealthApi.parse(body.get("goodsType")));
        g.put("goodsDesc", text(body.get("goodsDesc")));
        for (String k : new String[]{"goodsOrgPrice", "goodsCurrentPrice", "deliveryFee", "goodsNum", "provinceId",
                "cityId", "districtId"}) {
            double v = WealthApi.parse(body.get(k));
            g.put(k, Double.isNaN(v) ? 0.0 : v);
        }
        g.put("address", text(body.get("address")));
        g.put("fullAddress", text(body.get("fullAddress")));
        g.put("provinceName", regionName(d, g.get("provinceId")));
        g.put("cityName", regionName(d, g.get("cityId")));
        g.put("districtName", regionName(d, g.get("districtId")));
        g.put("goodsTags", body.get("goodsTags") instanceof List ? body.get("goodsTags") : new ArrayList<>());
        String token = text(body.get("goodsDetailIcon"));
        g.put("goodsDetailIconToken", token);
        List<Object> urls = new ArrayList<>();
        for (Map<String, Object> f : files(d, token)) {
            urls.add(f.get("fileUrl"));
        }
        g.put("goodsDetailIcon", urls);
        g.put("goodsIconUrl", urls.isEmpty() ? "" : urls.get(0));
    }

    static Object updateGoods(Data d, Req r, Double status) {
        Map<String, Object> g = ownGoods(d, r);
        if (g == null) {
            return r.member() == null ? Backend.expired() : failure("商品不存在");
        }
        Map<String, Object> body = r.json();
        String bad = badGoods(body);
        if (bad != null) {
            return failure(bad);
        }
        applyGoods(d, g, body);
        if (status != null) {
            g.put("goodsStatus", status);
        }
        return result();
    }

    static Map<String, Object> ownGoods(Data d, Req r) {
        Map<String, Object> m = r.member();
        Map<String, Object> g = m == null ? null : d.find("mgoods", "goodsNo", text(r.json().get("goodsNo")));
        Map<String, Object> s = g == null ? null : d.find("mstores", "storeNo", g.get("storeNo"));
        return s != null && Data.same(s.get("memberId"), m.get("memberId")) ? g : null;
    }

    static List<Map<String, Object>> files(Data d, String token) {
        return token.isEmpty() ? new ArrayList<>() : d.where("files", f -> token.equals(f.get("fileToken")));
    }

    static String regionName(Data d, Object id) {
        Map<String, Object> a = d.find("address", "addressId", id);
        return a == null ? "" : text(a.get("addressName"));
    }

    // ---- orders ----

    static List<Map<String, Object>> sellerOrders(Data d, Map<String, Object> m) {
        List<Map<String, Object>> rows = d.where("orders", o -> "goods".equals(o.get("type"))
                && Data.same(o.get("sellerId"), m.get("memberId")) && !Boolean.TRUE.equals(o.get("sellerDeleted")));
        rows.sort(Comparator.comparing((Map<String, Object> o) -> text(o.get("createDt"))).reversed());
        return rows;
    }

    static Map<String, Object> ownOrder(Data d, Map<String, Object> m, String orderNo) {
        Map<String, Object> o = m == null ? null : d.find("orders", "orderNo", orderNo);
        return o != null && "goods".equals(o.get("type")) && Data.same(o.get("sellerId"), m.get("memberId"))
                && !Boolean.TRUE.equals(o.get("sellerDeleted")) ? o : null;
    }

    static Map<String, Object> orderView(Map<String, Object> o) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : new String[]{"orderNo", "goodsNo", "goodsName", "goodsIconUrl", "goodsDesc", "contactsName",
                "contactsPhone", "fullAddress", "orderRemark", "logistics", "logisticsNo", "createDt", "storeNo"}) {
            v.put(k, text(o.get(k)));
        }
        for (String k : new String[]{"goodsUnitPrice", "goodsNum", "credit", "paymentAmount", "orderDeliveryFee",
                "orderStatus", "goodsOrgPrice", "goodsCurrentPrice", "orderPrice", "rebates"}) {
            v.put(k, WealthApi.num(o.get(k)));
        }
        return v;
    }

    static String text(Object v) {
        return WealthApi.text(v);
    }
}
