/*
 * Stand-in backend: the goods marketplace of the members' micro-stores (goods search, goods item, micro-store,
 * goods and store reviews, goods types, delivery regions), the default receive address and goods orders per
 * member. An order paid wholly from the balance is settled (stock and sales move, balance lowered); any other
 * channel leaves it unpaid (the billing stand-ins never pay).
 * Tables: mgoods, mstores, gtypes, mcomments, addresses (personal centre), orders (type "goods"), payments.
 */
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShoppingApi {
    private static final String V1 = "/mobile/api/v1";

    private ShoppingApi() {
    }

    public static void register(Backend b) {
        Data d = b.data;

        b.route("POST", V1 + "/microstore/microStoreSearchGoodsList", r -> {
            String name = r.q("goodsName") == null ? "" : r.q("goodsName");
            // the app encodes the name before its HTTP client encodes the query again
            name = URLDecoder.decode(name, StandardCharsets.UTF_8).trim();
            String nameF = name;
            int type = r.qInt("allClassification", -1);
            int place = r.qInt("wholeCityId", -1);
            int deliver = r.qInt("deliverType", 2);
            List<Map<String, Object>> rows = d.where("mgoods", g -> onSale(g)
                    && (nameF.isEmpty() || String.valueOf(g.get("goodsName")).contains(nameF))
                    && (type < 0 || num(g.get("goodsType")) == type)
                    && (place < 0 || num(g.get(deliver == 1 ? "provinceId" : "cityId")) == place));
            int sort = r.qInt("sort", 1);
            Comparator<Map<String, Object>> by;
            if (sort == 2) {
                by = Comparator.comparingDouble(g -> num(g.get("goodsCurrentPrice")));
            } else if (sort == 3) {
                by = Comparator.comparingDouble(g -> -num(g.get("goodsCurrentPrice")));
            } else if (sort == 4) {
                by = Comparator.comparingDouble(g -> -num(g.get("soldNum")));
            } else {
                by = Comparator.comparing((Map<String, Object> g) -> String.valueOf(g.get("createDt"))).reversed();
            }
            rows.sort(by);
            return Backend.ok("goodsList", goodsRows(Data.page(rows, r.qInt("page", 1), r.qInt("pageSize", 10))));
        });

        b.route("GET", V1 + "/common/address/mstoreAddress", r -> {
            Map<String, Map<String, Object>> cities = new LinkedHashMap<>();
            Map<String, Map<String, Object>> provinces = new LinkedHashMap<>();
            for (Map<String, Object> g : d.where("mgoods", ShoppingApi::onSale)) {
                cities.putIfAbsent(Data.text(g.get("cityId")),
                        Data.row("addressId", g.get("cityId"), "addressName", g.get("cityName")));
                provinces.putIfAbsent(Data.text(g.get("provinceId")),
                        Data.row("addressId", g.get("provinceId"), "addressName", g.get("provinceName")));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("resultCode", 1);
            out.put("resultMsg", "");
            out.put("properties", Data.row("CityList", new ArrayList<>(cities.values()),
                    "ProvinceList", new ArrayList<>(provinces.values())));
            return out;
        });

        b.route("GET", V1 + "/common/gtype/all", r -> Backend.ok("data", d.table("gtypes")));

        b.route("POST", V1 + "/microstore/microGoodsDetails", r -> {
            if (r.member() == null && r.header("token") != null && !r.header("token").isEmpty()) {
                return Backend.expired();
            }
            Map<String, Object> g = d.find("mgoods", "goodsNo", GoingApi.text(r.json().get("goodsNo")));
            Map<String, Object> s = g == null ? null : d.find("mstores", "storeNo", g.get("storeNo"));
            if (g == null || s == null || !onSale(g)) {
                return Backend.fail("商品已经不存在啦~~");
            }
            List<Map<String, Object>> files = new ArrayList<>();
            for (Object p : GoingApi.list(g.get("goodsDetailIcon"))) {
                files.add(Data.row("filePath", p));
            }
            return Backend.ok("goodsInfo", Data.row("goodsOrgPrice", money(g.get("goodsOrgPrice")),
                    "goodsCurrentPrice", money(g.get("goodsCurrentPrice")), "soldedNum", g.get("soldNum"),
                    "goodsName", g.get("goodsName"), "goodsDesc", g.get("goodsDesc"), "goodsNo", g.get("goodsNo"),
                    "goodsIcon", g.get("goodsIconUrl"), "goodsUrl", g.get("goodsUrl"), "goodsNum", g.get("goodsNum"),
                    "storeNo", s.get("storeNo"), "storeName", s.get("storeName"), "storeLogo", s.get("storeLogo"),
                    "deliveryFee", money(g.get("deliveryFee")), "selleryId", seller(s), "fileInfoList", files));
        });

        b.route("GET", V1 + "/mcomment/mgoodsOverallComment", r -> {
            List<Map<String, Object>> cs = d.where("mcomments", c -> Data.same(c.get("goodsNo"), r.q("goodsNo")));
            double great = 0;
            for (Map<String, Object> c : cs) {
                if (num(c.get("comprehensive")) != 1 && num(c.get("comprehensive")) != 2) {
                    great++;
                }
            }
            return Backend.ok("obj", Data.row("averageScope", avg(cs, "consistentLevel"), "greatNum", great,
                    "commentNum", (double) cs.size()));
        });

        b.route("GET", V1 + "/mcomment/mgoodsComment", r -> Backend.ok("data", commentRows(d, Data.page(
                newest(d.where("mcomments", c -> Data.same(c.get("goodsNo"), r.q("goodsNo")))),
                r.qInt("pageNo", 1), r.qInt("pageSize", 20)))));

        b.route("GET", V1 + "/mcomment/mstoreOverallComment", r -> {
            Map<String, Object> s = d.find("mstores", "storeNo", r.q("storeNo"));
            if (s == null) {
                Map<String, Object> f = Backend.fail("店铺不存在");
                f.put("resultMsg", "店铺不存在");
                return f;
            }
            List<Map<String, Object>> cs = d.where("mcomments", c -> Data.same(c.get("storeNo"), s.get("storeNo")));
            return Backend.ok("obj", Data.row("commentNum", (double) cs.size(), "averageScope", avg(cs, "consistentLevel"),
                    "deliveryService", avg(cs, "deliveryService"), "productService", avg(cs, "productService"),
                    "wellService", avg(cs, "wellService"), "storeName", s.get("storeName"),
                    "storeIconUrl", s.get("storeLogo")));
        });

        b.route("GET", V1 + "/mcomment/mstoreGoodsComment", r -> {
            if (r.member() == null && r.header("token") != null && !r.header("token").isEmpty()) {
                return Backend.expired();
            }
            return Backend.ok("data", commentRows(d, Data.page(
                    newest(d.where("mcomments", c -> Data.same(c.get("storeNo"), r.q("storeNo")))),
                    r.qInt("pageNo", 1), r.qInt("pageSize", 20))));
        });

        b.route("POST", V1 + "/microstore/microStoreDetails", r -> {
            Map<String, Object> s = d.find("mstores", "storeNo", GoingApi.text(r.json().get("storeNo")));
            if (s == null) {
                return Backend.fail("店铺已经不存在啦~~");
            }
            List<Map<String, Object>> goods = d.where("mgoods", g -> onSale(g) && Data.same(g.get("storeNo"), s.get("storeNo")));
            double sold = 0;
            for (Map<String, Object> g : goods) {
                sold += num(g.get("soldNum"));
            }
            return Backend.ok("microStore", Data.row("icon", s.get("storeIcon"), "logo", s.get("storeLogo"),
                    "goodsNum", (double) goods.size(), "soldedNum", sold, "storeName", s.get("storeName"),
                    "storeUrl", s.get("storeUrl"), "storeNotice", s.get("storeNotice"),
                    "memberPhone", s.get("memberPhone"), "memberWeichat", s.get("memberWeChat"), "sellerId", seller(s)));
        });

        b.route("GET", V1 + "/member/freezeCredit", r -> {
            String id = r.q("memberId");
            Map<String, Object> s = d.find("mstores", "memberId", id);
            Map<String, Object> m = d.find("members", "memberId", id);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("isSuccess", s != null || m != null);
            out.put("resultMsg", s != null || m != null ? "" : "会员不存在");
            out.put("properties", Data.row("freezeCredit", s == null ? 0.0 : num(s.get("freezeCredit")),
                    "lockCredit", m == null ? 0.0 : num(m.get("lockCredit"))));
            return out;
        });

        b.route("POST", V1 + "/microstore/microStoreGoodsList", r -> {
            Map<String, Object> body = r.json();
            List<Map<String, Object>> rows = d.where("mgoods",
                    g -> onSale(g) && Data.same(g.get("storeNo"), GoingApi.text(body.get("storeNo"))));
            rows.sort(Comparator.comparing((Map<String, Object> g) -> String.valueOf(g.get("createDt"))).reversed());
            return Backend.ok("goodsList", goodsRows(Data.page(rows, (int) num(body.get("page")),
                    (int) num(body.get("pageSize")))));
        });

        b.route("GET", V1 + "/maddress/defReceiveAddress", r -> {
            List<Map<String, Object>> mine = d.where("addresses", a -> Data.same(a.get("memberId"), r.q("memberId")));
            List<Map<String, Object>> data = new ArrayList<>();
            Map<String, Object> def = null;
            for (Map<String, Object> a : mine) {
                if (num(a.get("defFlag")) == 1) {
                    def = a;
                }
            }
            if (def == null && !mine.isEmpty()) {
                def = mine.get(0);
            }
            if (def != null) {
                // here fullAddress is the region only: the app shows fullAddress followed by address
                String full = GoingApi.text(def.get("fullAddress"));
                String street = GoingApi.text(def.get("address"));
                if (full.endsWith(street)) {
                    full = full.substring(0, full.length() - street.length());
                }
                data.add(Data.row("addressId", GoingApi.text(def.get("addressId")), "contactsName", def.get("contactsName"),
                        "contactsPhone", def.get("contactsPhone"), "fullAddress", full,
                        "address", street));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("resultCode", 1);
            out.put("resultMsg", "");
            out.put("data", data);
            return out;
        });

        b.route("POST", V1 + "/microstore/comfirmOrderPayment", r -> goodsOrder(d, r, false));
        b.route("POST", V1 + "/microstore/failedToPayComfirmOrderPayment", r -> goodsOrder(d, r, true));
    }

    /** Places (or, again = true, pays again) a goods order; prices come from the goods row, not the app. */
    private static Object goodsOrder(Data d, Req r, boolean again) {
        Map<String, Object> m = r.member();
        if (m == null) {
            return Backend.expired();
        }
        Map<String, Object> body = r.json();
        Map<String, Object> o = null;
        if (again) {
            o = d.find("orders", "orderNo", GoingApi.text(body.get("orderNo")));
            if (o == null || !"goods".equals(o.get("type")) || !Data.same(o.get("memberId"), m.get("memberId"))) {
                return Backend.fail("订单不存在");
            }
            if (num(o.get("orderStatus")) != 0) {
                return Backend.fail("该订单已支付");
            }
        }
        Map<String, Object> g = d.find("mgoods", "goodsNo", again ? o.get("goodsNo") : GoingApi.text(body.get("goodsNo")));
        Map<String, Object> s = g == null ? null : d.find("mstores", "storeNo", g.get("storeNo"));
        if (g == null || s == null || !onSale(g)) {
            return Backend.fail("商品已经不存在啦~~");
        }
        int n = again ? (int) num(o.get("goodsNum")) : (int) num(body.get("num"));
        double credit = num(body.get("integral"));
        Map<String, Object> address = d.find("addresses", "addressId", GoingApi.text(body.get("receiveAddressId")));
        if (n < 1 || n > num(g.get("goodsNum"))) {
            return Backend.fail("库存不足");
        }
        if (address == null || !Data.same(address.get("memberId"), m.get("memberId"))) {
            return Backend.fail("请填写收件地址！");
        }
        if (Data.same(seller(s), m.get("memberId"))) {
            return Backend.fail("不能购买自己店铺的商品");
        }
        double goodsTotal = GoingApi.round(num(g.get("goodsCurrentPrice")) * n);
        double orderPrice = GoingApi.round(goodsTotal + num(g.get("deliveryFee")));
        if (credit < 0 || credit > GoingApi.balance(m) || credit > orderPrice) {
            return Backend.fail("您帐号余额不足！");
        }
        if (o == null) {
            o = d.insert("orders", Data.row("type", "goods", "memberId", m.get("memberId"),
                    "orderNo", "M" + System.currentTimeMillis() + (d.table("orders").size() + 1),
                    "goodsNo", g.get("goodsNo"), "goodsName", g.get("goodsName"), "goodsIconUrl", g.get("goodsIconUrl"),
                    "goodsDesc", g.get("goodsDesc"), "goodsUnitPrice", num(g.get("goodsCurrentPrice")),
                    "goodsCurrentPrice", num(g.get("goodsCurrentPrice")), "goodsOrgPrice", num(g.get("goodsOrgPrice")),
                    "goodsNum", (double) n, "goodsTotalPrice", goodsTotal, "orderDeliveryFee", num(g.get("deliveryFee")),
                    "orderPrice", orderPrice, "storeNo", s.get("storeNo"), "storeName", s.get("storeName"),
                    "storeLogo", s.get("storeLogo"), "storeIconUrl", s.get("storeLogo"), "storePhone", s.get("memberPhone"),
                    "sellerId", seller(s), "orderStatus", 0.0, "status", 0.0, "commentFlag", 0.0,
                    "delayReceiveFlag", "0", "orderRemark", GoingApi.text(body.get("leaveMessage")),
                    "createDt", GoingApi.now(), "createdDate", (double) System.currentTimeMillis(),
                    "logistics", "", "logisticsNo", ""));
        }
        o.put("receiveAddressId", address.get("addressId"));
        o.put("contactsName", address.get("contactsName"));
        o.put("contactsPhone", address.get("contactsPhone"));
        o.put("fullAddress", address.get("fullAddress"));
        String channel = GoingApi.text(body.get("paymentMode"));
        double need = GoingApi.round(orderPrice - credit);
        o.put("credit", credit);
        o.put("memberCredit", credit);
        o.put("paymentAmount", need);
        o.put("amount", orderPrice);
        o.put("channel", channel);
        Map<String, Object> p = d.insert("payments", Data.row("memberId", m.get("memberId"), "orderType", "goods",
                "orderId", o.get("id"), "sellerId", seller(s), "amount", need, "channel", channel, "userCredit", credit,
                "status", 0.0));
        o.put("paymentId", p.get("id"));
        if ("3".equals(channel)) {
            if (need != 0) {
                return Backend.fail("余额支付金额不足");
            }
            GoingApi.settle(d, m, o, credit);
            o.put("orderStatus", 1.0);
            g.put("goodsNum", num(g.get("goodsNum")) - n);
            g.put("soldNum", num(g.get("soldNum")) + n);
            p.put("status", 1.0);
        }
        return Backend.ok("paymentId", p.get("id"), "orderNo", o.get("orderNo"));
    }

    /** goodsStatus 0 = on sale, 1 = off sale (as the seller screens set it). */
    private static boolean onSale(Map<String, Object> g) {
        return num(g.get("goodsStatus")) == 0;
    }

    /** The seller's member id as a number (the app reads it as a Double). */
    private static double seller(Map<String, Object> s) {
        return num(s.get("memberId"));
    }

    private static List<Map<String, Object>> goodsRows(List<Map<String, Object>> goods) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : goods) {
            out.add(Data.row("goodsNo", g.get("goodsNo"), "goodsName", g.get("goodsName"),
                    "goodsCurrentPrice", g.get("goodsCurrentPrice"), "goodsOrgPrice", g.get("goodsOrgPrice"),
                    "soldedNum", g.get("soldNum"), "goodsIcon", g.get("goodsIconUrl")));
        }
        return out;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparing((Map<String, Object> c) -> String.valueOf(c.get("createDt"))).reversed());
        return rows;
    }

    private static List<Map<String, Object>> commentRows(Data d, List<Map<String, Object>> cs) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : cs) {
            Map<String, Object> g = d.find("mgoods", "goodsNo", c.get("goodsNo"));
            out.add(Data.row("memberName", c.get("memberName"), "goodsName", g == null ? "" : g.get("goodsName"),
                    "createDt", c.get("createDt"), "commentContent", c.get("commentContent"),
                    "comprehensive", num(c.get("comprehensive")), "consistentLevel", num(c.get("consistentLevel")),
                    "commentIconUrl", c.get("commentIconUrl") == null ? new ArrayList<>() : c.get("commentIconUrl")));
        }
        return out;
    }

    private static double avg(List<Map<String, Object>> rows, String key) {
        double sum = 0;
        for (Map<String, Object> c : rows) {
            sum += num(c.get(key));
        }
        return rows.isEmpty() ? 0.0 : Math.round(sum / rows.size() * 10) / 10.0;
    }

    private static String money(Object v) {
        return String.format("%.2f", num(v));
    }

    private static double num(Object v) {
        return GoingApi.num(v);
    }
}
