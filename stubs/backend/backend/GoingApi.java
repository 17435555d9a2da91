/*
 * Stand-in backend: nearby stores (search, categories, districts and business circles, store page, pictures,
 * activities, group buys, vouchers, reviews), favourites, reservations, the member's balance and the orders for
 * activities, free amounts, group buys and vouchers with their pay records. A payment made wholly from the
 * balance settles the order; any other channel leaves it unpaid (the billing stand-ins never pay).
 * Tables: stores, categories, districts, businessCircles, storePictures, activities, groupbuys, vouchers,
 * storeComments, favorites, reserves, orders, payments, creditLogs.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class GoingApi {
    private static final String V1 = "/mobile/api/v1";
    private static final Random RANDOM = new Random();

    private GoingApi() {
    }

    public static void register(Backend b) {
        Data d = b.data;

        b.route("GET", V1 + "/stores/retrieve/new", r -> Backend.ok("stores", searchStores(d, r)));

        b.route("GET", V1 + "/city/{city}/districts-bussiness-circles", r -> {
            String city = r.param("city");
            List<Map<String, Object>> districts = new ArrayList<>();
            for (Map<String, Object> row : d.where("districts", x -> city.equals(x.get("cityName")))) {
                districts.add(Data.row("id", row.get("id"), "name", row.get("name")));
            }
            List<Map<String, Object>> hot = new ArrayList<>();
            for (Map<String, Object> row : d.where("businessCircles",
                    x -> city.equals(x.get("cityName")) && Boolean.TRUE.equals(x.get("hot")))) {
                hot.add(Data.row("id", row.get("id"), "name", row.get("name")));
            }
            return Backend.ok("hotCircles", hot, "districts", districts);
        });

        b.route("GET", V1 + "/categories", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : d.where("categories", x -> x.get("pid") == null)) {
                List<Map<String, Object>> subs = new ArrayList<>();
                for (Map<String, Object> s : d.where("categories", x -> Data.same(x.get("pid"), c.get("id")))) {
                    subs.add(Data.row("id", s.get("id"), "pid", s.get("pid"), "name", s.get("name")));
                }
                out.add(Data.row("id", c.get("id"), "name", c.get("name"), "subCategories", subs));
            }
            return Backend.ok("categories", out);
        });

        b.route("GET", V1 + "/store/{id}", r -> {
            Map<String, Object> s = d.find("stores", "id", r.param("id"));
            if (s == null) {
                return Backend.fail("该商家不存在");
            }
            Map<String, Object> m = r.member();
            if (m == null && hasToken(r)) {
                return Backend.expired();
            }
            Map<String, Object> out = new LinkedHashMap<>(s);
            List<Map<String, Object>> tags = new ArrayList<>();
            for (Object t : list(s.get("tags"))) {
                tags.add(Data.row("tag", t));
            }
            out.put("tags", tags);
            out.put("isFavorite", m != null && favorite(d, m, num(s.get("id"))) != null ? 1.0 : 0.0);
            out.put("averageRate", average(d, s.get("id"), "8"));
            double[] dist = distance(s, r);
            out.put("distance", dist == null ? "" : formatDistance(dist[0]));
            return Backend.ok("store", out);
        });

        b.route("GET", V1 + "/store/{id}/pictures", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : d.where("storePictures", x -> Data.same(x.get("storeId"), r.param("id")))) {
                rows.add(Data.row("name", p.get("name"), "path", p.get("path")));
            }
            return Backend.ok("pictures", Data.page(rows, r.qInt("pageIndex", 1), r.qInt("pageSize", 100)));
        });

        b.route("GET", V1 + "/store/{id}/activities/available", r -> {
            Map<String, Object> s = d.find("stores", "id", r.param("id"));
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : d.where("activities", x -> Data.same(x.get("storeId"), r.param("id"))
                    && today.compareTo(String.valueOf(x.get("endDate"))) <= 0)) {
                Map<String, Object> row = new LinkedHashMap<>(a);
                row.put("storeName", s == null ? "" : s.get("name"));
                rows.add(row);
            }
            return Backend.ok("activities", Data.page(rows, r.qInt("pageIndex", 1), r.qInt("pageSize", 10)));
        });

        b.route("GET", V1 + "/store/{id}/groupbuys", r ->
                Backend.ok("groupbuys", d.where("groupbuys", x -> Data.same(x.get("storeId"), r.param("id")))));

        b.route("GET", V1 + "/store/{id}/vouchers", r ->
                Backend.ok("vouchers", d.where("vouchers", x -> Data.same(x.get("storeId"), r.param("id")))));

        b.route("GET", V1 + "/store/{id}/type/{type}/item/{item}/comments", r -> {
            if (r.member() == null && hasToken(r)) {
                return Backend.expired();
            }
            List<Map<String, Object>> all = comments(d, r.param("id"), r.param("type"), r.param("item"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : Data.page(all, r.qInt("page", 1), r.qInt("pageSize", 10))) {
                rows.add(Data.row("memberName", c.get("memberName"), "createdDate", c.get("createdDate"),
                        "comment", c.get("comment"), "averageRate", c.get("averageRate"), "picture", c.get("picture")));
            }
            return Backend.ok("totalCount", (double) all.size(), "comments", rows);
        });

        b.route("PUT", V1 + "/favorite/store/{id}/add", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            double id = Double.parseDouble(r.param("id"));
            if (d.find("stores", "id", id) == null) {
                return Backend.fail("该商家不存在");
            }
            if (favorite(d, m, id) != null) {
                return Backend.fail("您已经收藏过该商家");
            }
            d.insert("favorites", Data.row("memberId", m.get("memberId"), "storeId", id));
            return Backend.ok("message", "收藏成功");
        });

        b.route("PUT", V1 + "/favorite/store/{id}/cancel", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> f = favorite(d, m, Double.parseDouble(r.param("id")));
            if (f == null) {
                return Backend.fail("您还没有收藏该商家");
            }
            d.table("favorites").remove(f);
            return Backend.ok("message", "已取消收藏");
        });

        b.route("POST", V1 + "/reserve/add", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            Map<String, Object> a = d.find("activities", "id", num(body.get("activityId")));
            int persons = (int) num(body.get("personCount"));
            String time = text(body.get("reserveTime")).replaceAll("\\s+", " ").trim();
            if (a == null || !Data.same(a.get("storeId"), num(body.get("storeId")))) {
                return Backend.fail("该活动不存在");
            }
            if (persons < 1) {
                return Backend.fail("请选择预约人数");
            }
            try {
                new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
            } catch (java.text.ParseException e) {
                return Backend.fail("预约时间有误");
            }
            Map<String, Object> s = d.find("stores", "id", a.get("storeId"));
            List<?> images = list(a.get("images"));
            d.insert("reserves", Data.row("memberId", m.get("memberId"), "storeId", s.get("id"),
                    "storeName", s.get("name"), "storeAddress", s.get("address"), "storePhone", s.get("phoneNumber"),
                    "activityId", a.get("id"), "activityName", a.get("name"),
                    "activityThumbnail", images.isEmpty() ? a.get("picture") : ((Map<?, ?>) images.get(0)).get("path"),
                    "personCount", (double) persons, "reserveTime", time, "extraRequest", text(body.get("extraRequest")),
                    "reserveCode", code(d), "status", 0.0, "responseText", ""));
            return Backend.ok("message", "预约成功，请等待商家确认");
        });

        b.route("GET", V1 + "/credits/{store}", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            return Backend.ok("balance", balance(m), "voucherList", voucherList(d, m, r.param("store")));
        });

        b.route("POST", V1 + "/me/generateConsumptions", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            Map<String, Object> s = d.find("stores", "id", num(body.get("storeId")));
            Map<String, Object> a = d.find("activities", "id", num(body.get("activityId")));
            double amount = num(body.get("amount"));
            double credit = num(body.get("memberCredit"));
            String error = null;
            if (s == null || a == null || !Data.same(a.get("storeId"), s.get("id"))) {
                error = "该活动不存在";
            } else if (amount <= 0) {
                error = "请输入支付金额";
            } else if (credit > balance(m) || credit > amount) {
                error = "使用的余额有误";
            }
            if (error != null) {
                Map<String, Object> f = Backend.fail(error);
                f.put("error", error);
                return f;
            }
            Map<String, Object> o = newOrder(d, m, "activity", s, amount, credit);
            o.put("activityId", a.get("id"));
            o.put("activityName", a.get("name"));
            o.put("activityPicture", a.get("picture"));
            o.put("activityDescription", a.get("description"));
            return Backend.ok("consumptionID", o.get("id"), "confirmationCode", o.get("confirmationCode"));
        });

        b.route("POST", V1 + "/me/commonConsumptions", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> body = r.json();
            Map<String, Object> s = d.find("stores", "id", num(body.get("storeId")));
            double amount = num(body.get("amount"));
            if (s == null) {
                return Backend.fail("该商家不存在");
            }
            if (amount <= 0) {
                return Backend.fail("请输入支付金额");
            }
            Map<String, Object> o = newOrder(d, m, "common", s, amount, 0);
            o.put("voucherCount", 0.0);
            o.put("voucherAmount", 0.0);
            return Backend.ok("consumptionID", o.get("id"), "confirmationCode", o.get("confirmationCode"));
        });

        b.route("POST", V1 + "/consumption/generate-pay-record", r -> payRecord(d, r));

        b.route("POST", V1 + "/coupon/order/{kind}/generate", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            String kind = r.param("kind");
            if (!kind.equals("groupbuy") && !kind.equals("voucher")) {
                return Backend.fail("no such coupon");
            }
            Map<String, Object> body = r.json();
            Map<String, Object> c = d.find(kind.equals("groupbuy") ? "groupbuys" : "vouchers", "id",
                    num(body.get("couponId")));
            int count = (int) num(body.get("count"));
            if (c == null) {
                return Backend.fail("该商品已下架");
            }
            int limit = (int) num(c.get("singleLimit"));
            if (count < 1 || (limit > 0 && count > limit)) {
                return Backend.fail("购买数量有误");
            }
            Map<String, Object> s = d.find("stores", "id", c.get("storeId"));
            double price = num(c.get("currentPrice"));
            Map<String, Object> o = newOrder(d, m, kind, s, round(price * count), 0);
            o.remove("confirmationCode");
            o.put("couponId", c.get("id"));
            o.put("refTitle", c.get("name"));
            o.put("thumbnail", c.get("thumbnail") != null ? c.get("thumbnail") : s.get("logoThumbnail"));
            o.put("currentPrice", Data.text(c.get("currentPrice")));
            o.put("originalPrice", Data.text(c.get("originalPrice")));
            o.put("count", (double) count);
            o.put("startDate", c.get("startDate"));
            o.put("endDate", c.get("endDate"));
            o.put("storeCommitments", c.get("storeCommitments"));
            o.put("credit", 0.0);
            o.put("number", Data.text(o.get("id")) + String.format("%08d", RANDOM.nextInt(100000000)));
            o.put("statusDesc", "待付款");
            o.put("codes", new ArrayList<>());
            return Backend.ok("orderId", o.get("id"));
        });

        b.route("POST", V1 + "/generate/pay-record", r -> payRecord(d, r));
    }

    /** Pay record for an order (orderType 9 activity, 8 free amount, 6 group buy/voucher); channel 3 settles it. */
    private static Object payRecord(Data d, Req r) {
        Map<String, Object> m = r.member();
        if (m == null) {
            return Backend.expired();
        }
        Map<String, Object> body = r.json();
        String orderType = text(body.get("orderType"));
        Map<String, Object> o = d.find("orders", "id", num(body.get("orderId")));
        if (o == null || !Data.same(o.get("memberId"), m.get("memberId")) || !orderType.equals(orderTypeOf(o))) {
            return Backend.fail("订单不存在");
        }
        if (num(o.get("status")) != 0) {
            return Backend.fail("该订单已支付");
        }
        String channel = text(body.get("channel"));
        double need = num(body.get("amount"));
        double credit = num(body.get("userCredit"));
        double total = num(o.get("amount"));
        if (credit < 0 || credit > balance(m) || credit > total) {
            return Backend.fail("您帐号余额不足！");
        }
        // vouchers the member hands in ("n-face,n-face"), checked against the unused codes he holds at this store
        List<double[]> used = new ArrayList<>();
        double voucherValue = 0;
        String spec = text(body.get("storeCouponParamListStr"));
        if ("8".equals(orderType) && !spec.isEmpty()) {
            for (String part : spec.split(",")) {
                String[] nf = part.split("-");
                double n = Double.parseDouble(nf[0]);
                double face = Double.parseDouble(nf[1]);
                if (unusedCodes(d, m, o.get("storeId"), face).size() < n) {
                    return Backend.fail("代金券数量不足");
                }
                used.add(new double[] {n, face});
                voucherValue += n * face;
            }
        }
        Map<String, Object> p = d.insert("payments", Data.row("memberId", m.get("memberId"), "orderType", orderType,
                "orderId", o.get("id"), "sellerId", text(body.get("sellerId")), "amount", need, "channel", channel,
                "userCredit", credit, "status", 0.0));
        o.put("paymentId", p.get("id"));
        o.put("channel", channel);
        o.put("memberCredit", credit);
        o.put("credit", credit);
        o.put("cash", need);
        if ("3".equals(channel)) {
            if (need != 0 || credit + voucherValue < total - 0.001) {
                return Backend.fail("余额支付金额不足");
            }
            for (double[] u : used) {
                List<Map<String, Object>> codes = unusedCodes(d, m, o.get("storeId"), u[1]);
                for (int i = 0; i < (int) u[0]; i++) {
                    codes.get(i).put("status", 1.0);
                    codes.get(i).put("statusDesc", "已使用");
                }
            }
            o.put("voucherCount", voucherCount(used));
            o.put("voucherAmount", voucherValue);
            settle(d, m, o, credit);
            p.put("status", 1.0);
        }
        Map<String, Object> s = d.find("stores", "id", o.get("storeId"));
        double rate = s == null ? 0 : num(s.get("rebateRate"));
        String canGet = String.format("%.2f", total * rate);
        o.put("memberCanGetMoney", canGet);
        return Backend.ok("paymentId", p.get("id"), "memberCanGetMoney", canGet);
    }

    private static double voucherCount(List<double[]> used) {
        double n = 0;
        for (double[] u : used) {
            n += u[0];
        }
        return n;
    }

    /** Marks an order paid: the balance used is taken from the member and logged; coupons get their codes. */
    static void settle(Data d, Map<String, Object> m, Map<String, Object> o, double credit) {
        if (credit > 0) {
            m.put("creditBalance", round(balance(m) - credit));
            d.insert("creditLogs", Data.row("memberId", m.get("memberId"), "timestamp", now(), "type", 2.0,
                    "credit", -credit));
        }
        o.put("status", 1.0);
        o.put("statusDesc", "已付款");
        String type = String.valueOf(o.get("type"));
        if (type.equals("groupbuy") || type.equals("voucher")) {
            List<Map<String, Object>> codes = new ArrayList<>();
            for (int i = 0; i < (int) num(o.get("count")); i++) {
                codes.add(Data.row("code", code(d), "status", 0.0, "statusDesc", "未使用"));
            }
            o.put("codes", codes);
            Map<String, Object> c = d.find(type.equals("groupbuy") ? "groupbuys" : "vouchers", "id", o.get("couponId"));
            if (c != null && c.get("soldCount") != null) {
                c.put("soldCount", num(c.get("soldCount")) + num(o.get("count")));
            }
        }
    }

    private static Map<String, Object> newOrder(Data d, Map<String, Object> m, String type, Map<String, Object> s,
                                                double amount, double credit) {
        Map<String, Object> o = Data.row("type", type, "memberId", m.get("memberId"), "storeId", s.get("id"),
                "storeName", s.get("name"), "storeAddress", s.get("address"), "storePhone", s.get("phoneNumber"),
                "storelogo", s.get("logoThumbnail"), "storeLogo", s.get("logoThumbnail"), "status", 0.0,
                "amount", amount, "consumeAmount", amount, "memberCredit", credit, "cash", round(amount - credit),
                "createdDate", (double) System.currentTimeMillis(), "createdTime", now(),
                "confirmationCode", code(d));
        return d.insert("orders", o);
    }

    private static String orderTypeOf(Map<String, Object> o) {
        switch (String.valueOf(o.get("type"))) {
            case "activity":
                return "9";
            case "common":
                return "8";
            case "groupbuy":
            case "voucher":
                return "6";
            default:
                return "";
        }
    }

    /** The member's unused voucher codes of one face value at a store. */
    private static List<Map<String, Object>> unusedCodes(Data d, Map<String, Object> m, Object storeId, double face) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : d.where("orders", x -> "voucher".equals(x.get("type"))
                && Data.same(x.get("memberId"), m.get("memberId")) && Data.same(x.get("storeId"), storeId)
                && num(x.get("status")) == 1)) {
            Map<String, Object> v = d.find("vouchers", "id", o.get("couponId"));
            if (v == null || num(v.get("originalPrice")) != face) {
                continue;
            }
            for (Object c : list(o.get("codes"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> code = (Map<String, Object>) c;
                if (num(code.get("status")) == 0) {
                    out.add(code);
                }
            }
        }
        return out;
    }

    private static List<Map<String, Object>> voucherList(Data d, Map<String, Object> m, String store) {
        Map<Double, Integer> byFace = new LinkedHashMap<>();
        for (Map<String, Object> v : d.where("vouchers", x -> Data.same(x.get("storeId"), store))) {
            double face = num(v.get("originalPrice"));
            if (!byFace.containsKey(face)) {
                byFace.put(face, unusedCodes(d, m, v.get("storeId"), face).size());
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        byFace.forEach((face, n) -> {
            if (n > 0) {
                out.add(Data.row("originalPrice", face, "count", (double) n));
            }
        });
        return out;
    }

    private static List<Map<String, Object>> searchStores(Data d, Req r) {
        String city = r.q("cityName");
        int district = r.qInt("districtID", -1);
        int circle = r.qInt("businessCircleID", -1);
        int category = r.qInt("categoryID", -1);
        int industry = r.qInt("industryID", -1);
        int range = r.qInt("range", 0);
        String text = r.q("searchText") == null ? "" : r.q("searchText").trim();
        String orderBy = r.q("orderBy") == null ? "" : r.q("orderBy");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : d.table("stores")) {
            double[] dist = distance(s, r);
            if (city != null && !city.isEmpty() && !city.equals("null") && !city.equals(s.get("cityName"))) {
                continue;
            }
            if ((district > 0 && num(s.get("districtID")) != district)
                    || (circle > 0 && num(s.get("businessCircleID")) != circle)
                    || (category > 0 && num(s.get("categoryID")) != category)
                    || (industry > 0 && num(s.get("industryID")) != industry)
                    || (range > 0 && dist != null && dist[0] > range * 1000)) {
                continue;
            }
            if (!text.isEmpty() && !String.valueOf(s.get("name")).contains(text)
                    && !String.valueOf(s.get("industry_name")).contains(text)) {
                continue;
            }
            Map<String, Object> row = Data.row("id", s.get("id"), "name", s.get("name"), "logo", s.get("logo"),
                    "industry_name", s.get("industry_name"), "business_circle_name", s.get("business_circle_name"),
                    "consumption_count", (double) d.where("orders", x -> Data.same(x.get("storeId"), s.get("id"))
                            && num(x.get("status")) == 1 && !"goods".equals(x.get("type"))).size(),
                    "score", average(d, s.get("id"), "8"),
                    "score_count", (double) comments(d, Data.text(s.get("id")), "8", "0").size(),
                    "distance", dist == null ? "" : formatDistance(dist[0]),
                    "has_group_buy", d.where("groupbuys", x -> Data.same(x.get("storeId"), s.get("id"))).isEmpty() ? 0.0 : 1.0,
                    "has_voucher", d.where("vouchers", x -> Data.same(x.get("storeId"), s.get("id"))).isEmpty() ? 0.0 : 1.0,
                    "has_activity", d.where("activities", x -> Data.same(x.get("storeId"), s.get("id"))).isEmpty() ? 0.0 : 1.0,
                    "isMember", s.get("isMember"), "address", s.get("address"),
                    "latitude", s.get("latitude"), "longitude", s.get("longitude"));
            row.put("_dist", dist == null ? Double.MAX_VALUE : dist[0]);
            rows.add(row);
        }
        if (orderBy.equals("newdesc")) {
            rows.sort(Comparator.comparingDouble((Map<String, Object> x) -> -num(x.get("id"))));
        } else if (orderBy.equals("scoredesc")) {
            rows.sort(Comparator.comparingDouble((Map<String, Object> x) -> -num(x.get("score"))));
        } else if (orderBy.equals("distanceasc")) {
            rows.sort(Comparator.comparingDouble((Map<String, Object> x) -> num(x.get("_dist"))));
        }
        rows.forEach(x -> x.remove("_dist"));
        return Data.page(rows, r.qInt("page", 1), r.qInt("pageSize", 10));
    }

    /** Store comments of a type ("8" store, "9" activity, "6" group buy) for an item ("0" = the store), newest first. */
    private static List<Map<String, Object>> comments(Data d, String storeId, String type, String item) {
        List<Map<String, Object>> rows = d.where("storeComments", x -> Data.same(x.get("storeId"), storeId)
                && type.equals(Data.text(x.get("type"))) && ("0".equals(item) || Data.same(x.get("itemId"), item)));
        rows.sort(Comparator.comparing((Map<String, Object> x) -> String.valueOf(x.get("createdDate"))).reversed());
        return rows;
    }

    /** Average rate (0-100) of a store's comments of a type, 0 if none. */
    private static double average(Data d, Object storeId, String type) {
        List<Map<String, Object>> rows = comments(d, Data.text(storeId), type, "0");
        double sum = 0;
        for (Map<String, Object> c : rows) {
            sum += num(c.get("averageRate"));
        }
        return rows.isEmpty() ? 0.0 : Math.round(sum / rows.size() * 10) / 10.0;
    }

    private static Map<String, Object> favorite(Data d, Map<String, Object> m, double storeId) {
        for (Map<String, Object> f : d.table("favorites")) {
            if (Data.same(f.get("memberId"), m.get("memberId")) && num(f.get("storeId")) == storeId) {
                return f;
            }
        }
        return null;
    }

    /** Metres from the request's longitude/latitude to the store, or null when the request has no position. */
    private static double[] distance(Map<String, Object> s, Req r) {
        double lon = parse(r.q("longitude"));
        double lat = parse(r.q("latitude"));
        if (lon == 0 && lat == 0) {
            return null;
        }
        double la1 = Math.toRadians(lat);
        double la2 = Math.toRadians(num(s.get("latitude")));
        double dLa = la2 - la1;
        double dLo = Math.toRadians(num(s.get("longitude")) - lon);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return new double[] {6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))};
    }

    private static String formatDistance(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
    }

    static double balance(Map<String, Object> m) {
        return num(m.get("creditBalance"));
    }

    private static boolean hasToken(Req r) {
        return r.header("token") != null && !r.header("token").isEmpty();
    }

    /** A 12-digit confirmation / reservation code not used yet. */
    static String code(Data d) {
        while (true) {
            String c = String.format("%06d%06d", RANDOM.nextInt(1000000), RANDOM.nextInt(1000000));
            if (d.find("orders", "confirmationCode", c) == null && d.find("reserves", "reserveCode", c) == null) {
                return c;
            }
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return parse(v == null ? null : String.valueOf(v));
    }

    private static double parse(String v) {
        try {
            return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String text(Object v) {
        return v == null ? "" : Data.text(v);
    }

    static List<?> list(Object v) {
        return v instanceof List ? (List<?>) v : new ArrayList<>();
    }
}
