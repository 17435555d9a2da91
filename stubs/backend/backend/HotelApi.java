/*
 * Stand-in backend: the hotel endpoints (search, nearby, rooms and prices, photos, reviews, information,
 * reservation, orders per member). Tables in seed.json: hotels, hotelRooms, hotelPlans, hotelPrices,
 * hotelPhotos, hotelReviews, hotelInfo, hotelTags; orders placed go to hotelOrders.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class HotelApi {
    private static final String P = "/mobile/api/v1/hotel";
    private static final int COMMENT_PAGE_SIZE = 10;
    private static final double NEARBY_KM = 50;
    /** Order states: 1 submitted (cancellable), 3 cancelled. */
    private static final int STATUS_SUBMITTED = 1;
    private static final int STATUS_CANCELLED = 3;

    private HotelApi() {
    }

    public static void register(Backend b) {
        Data d = b.data;

        b.route("POST", P + "/list", r -> {
            Map<String, Object> q = r.json();
            String city = cityName(str(q.get("city")));
            String key = str(q.get("key")).isEmpty() ? str(q.get("hn")) : str(q.get("key"));
            String star = str(q.get("star"));
            String min = str(q.get("minprice"));
            String max = str(q.get("maxprice"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> h : d.table("hotels")) {
                // a district picked on the list screen arrives as the city name
                if (!city.isEmpty() && !city.equals(cityName(str(h.get("CityName")))) && !city.equals(h.get("area"))) {
                    continue;
                }
                if (!key.isEmpty() && !str(h.get("Name")).contains(key) && !str(h.get("Address")).contains(key)) {
                    continue;
                }
                if (!star.isEmpty() && !starMatches(num(h.get("Star")), num(star))) {
                    continue;
                }
                double price = lowestPrice(d, h);
                if (!min.isEmpty() && price < num(min) || !max.isEmpty() && price > num(max)) {
                    continue;
                }
                found.add(h);
            }
            int page = (int) num(q.get("pgindex"));
            int size = (int) num(q.get("pgsize"));
            return Backend.ok("hotelList", listAnswer(d, found, page, size, null));
        });

        b.route("GET", P + "/nearby/{lng}/{lat}/{page}/{size}", r -> {
            double lng = num(r.param("lng"));
            double lat = num(r.param("lat"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> h : d.table("hotels")) {
                if (km(lat, lng, num(h.get("Y")), num(h.get("X"))) <= NEARBY_KM) {
                    found.add(h);
                }
            }
            found.sort(Comparator.comparingDouble(h -> km(lat, lng, num(h.get("Y")), num(h.get("X")))));
            return Backend.ok("nearbyHotels", listAnswer(d, found, (int) num(r.param("page")),
                    (int) num(r.param("size")), new double[]{lat, lng}));
        });

        b.route("GET", P + "/room/type/{hid}/{tm1}/{tm2}", r -> {
            Map<String, Object> h = d.find("hotels", "ID", r.param("hid"));
            if (h == null) {
                return Backend.fail("酒店不存在");
            }
            List<String> nights = nights(r.param("tm1"), r.param("tm2"));
            if (nights.isEmpty()) {
                return Backend.fail("离店日期须晚于入住日期");
            }
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (Map<String, Object> room : d.where("hotelRooms", x -> Data.same(x.get("hid"), h.get("ID")))) {
                List<Map<String, Object>> plans = new ArrayList<>();
                for (Map<String, Object> plan : d.where("hotelPlans", x -> Data.same(x.get("rid"), room.get("rid")))) {
                    double total = total(d, plan, nights);
                    plans.add(Data.row("planid", plan.get("planid"), "planname", plan.get("planname"),
                            "breakfast", plan.get("breakfast"), "avgprice", money(total / nights.size()),
                            "totalprice", money(total)));
                }
                rooms.add(Data.row("rid", room.get("rid"), "name", room.get("name"), "bed", room.get("bed"),
                        "area", room.get("area"), "hotelsupplier", h.get("hotelsupplier"), "plans", plans));
            }
            List<Map<String, Object>> types = new ArrayList<>();
            types.add(Data.row("hotelid", h.get("ID"), "hotelsupplier", h.get("hotelsupplier"),
                    "tm1", r.param("tm1"), "tm2", r.param("tm2"), "rooms", rooms));
            return Backend.ok("roomType", types);
        });

        b.route("GET", P + "/picture/{hid}", r -> {
            List<Map<String, Object>> pics = new ArrayList<>();
            for (Map<String, Object> p : d.where("hotelPhotos", x -> Data.same(x.get("hid"), r.param("hid")))) {
                pics.add(Data.row("title", p.get("title"), "pic500", p.get("pic500")));
            }
            return Backend.ok("hotelPictures", pics);
        });

        // the review list lives on the host 42.120.60.141 in the app; the stand-in answers it like the rest
        b.route("GET", P + "/comment/{hid}/{page}/{type}", r -> {
            List<Map<String, Object>> all = d.where("hotelReviews",
                    x -> Data.same(x.get("hid"), r.param("hid")) && Data.same(x.get("type"), r.param("type")));
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> c : Data.page(all, (int) num(r.param("page")), COMMENT_PAGE_SIZE)) {
                comments.add(Data.row("haoping", reviewLabel(num(c.get("type"))), "content", c.get("content"),
                        "username", c.get("username"), "time", c.get("time")));
            }
            return Backend.ok("hotelComments", Data.row("comment", comments));
        });

        b.route("GET", P + "/info/{hid}", r -> {
            Map<String, Object> h = d.find("hotels", "ID", r.param("hid"));
            if (h == null) {
                return Backend.fail("酒店不存在");
            }
            Map<String, Object> info = d.find("hotelInfo", "hid", h.get("ID"));
            List<String> tags = new ArrayList<>();
            for (Map<String, Object> t : d.where("hotelTags", x -> Data.same(x.get("hid"), h.get("ID")))) {
                tags.add(str(t.get("tag")));
            }
            return Backend.ok("hotelinfo", Data.row("hotelname", h.get("Name"),
                    "service", info == null ? "" : info.get("service"),
                    "content", info == null ? "" : info.get("content"), "tags", String.join(",", tags)));
        });

        b.route("POST", P + "/rooms/reservate", r -> {
            Map<String, Object> q = r.json();
            Object[] sel = selection(d, str(q.get("hid")), str(q.get("rid")), str(q.get("pid")));
            if (sel == null) {
                return Backend.fail("房型信息错误");
            }
            Map<String, Object> h = (Map<String, Object>) sel[0];
            Map<String, Object> room = (Map<String, Object>) sel[1];
            Map<String, Object> plan = (Map<String, Object>) sel[2];
            List<String> nights = nights(str(q.get("tm1")), str(q.get("tm2")));
            if (nights.isEmpty()) {
                return Backend.fail("离店日期须晚于入住日期");
            }
            int rooms = Math.max(1, (int) num(q.get("rooms")));
            List<String> rates = new ArrayList<>();
            while (rates.size() < nights.size()) {
                rates.add(money(nightPrice(d, plan)));
            }
            return Backend.ok("hotelReservates", Data.row("HotelName", h.get("Name"), "RoomName", room.get("name"),
                    "roomtype", "0", "GaranteeRule", Data.row("stattime", "18:00", "endtime", "23:59"),
                    "prices", Data.row("TotalPrice", money(total(d, plan, nights) * rooms)),
                    "hid", h.get("ID"), "tm1", q.get("tm1"), "tm2", q.get("tm2"),
                    "allrate", String.join(",", rates), "RatePlanName", plan.get("planname")));
        });

        b.route("POST", P + "/order", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> q = r.json();
            Object[] sel = selection(d, str(q.get("hid")), str(q.get("rid")), str(q.get("pid")));
            if (sel == null) {
                return Backend.fail("房型信息错误");
            }
            List<String> nights = nights(str(q.get("tm1")), str(q.get("tm2")));
            if (nights.isEmpty()) {
                return Backend.fail("离店日期须晚于入住日期");
            }
            int rooms = (int) num(q.get("rooms"));
            String passenger = str(q.get("passenger"));
            if (rooms < 1 || rooms > 5 || passenger.isEmpty() || passenger.split(",").length != rooms) {
                return Backend.fail("请为每间房填写一位入住人");
            }
            if (str(q.get("contacts")).isEmpty() || !str(q.get("phone")).matches("1\\d{10}")) {
                return Backend.fail("请填写联系人和手机号码");
            }
            Map<String, Object> h = (Map<String, Object>) sel[0];
            Map<String, Object> room = (Map<String, Object>) sel[1];
            Map<String, Object> plan = (Map<String, Object>) sel[2];
            double amount = total(d, plan, nights) * rooms;
            long now = System.currentTimeMillis();
            Map<String, Object> order = d.insert("hotelOrders", Data.row(
                    "memberId", m.get("memberId"), "orderId", "H" + now, "hid", h.get("ID"), "hname", h.get("Name"),
                    "rid", room.get("rid"), "rname", room.get("name"), "pid", plan.get("planid"),
                    "rooms", (double) rooms, "passenger", passenger, "contacts", q.get("contacts"),
                    "phone", q.get("phone"), "invoicePhone", str(q.get("invoicePhone")).isEmpty()
                            ? q.get("phone") : q.get("invoicePhone"),
                    "isInvoice", q.get("isInvoice"), "invoiceTitle", q.get("invoiceTitle"),
                    "lasttime", q.get("lasttime"), "orderAmount", amount,
                    "checkInTime", (double) day(str(q.get("tm1"))).getTime(),
                    "checkOutTime", (double) day(str(q.get("tm2"))).getTime(),
                    "createDate", (double) now, "orderStatus", (double) STATUS_SUBMITTED,
                    "orderStatusDesc", statusDesc(STATUS_SUBMITTED)));
            return Backend.ok("orderId", order.get("orderId"));
        });

        b.route("GET", P + "/getHotelOrders/{from}/{page}/{size}", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Date fromDay = day(r.param("from"));
            long from = fromDay == null ? 0 : fromDay.getTime();
            List<Map<String, Object>> mine = d.where("hotelOrders",
                    o -> Data.same(o.get("memberId"), m.get("memberId")) && num(o.get("createDate")) >= from);
            mine.sort(Comparator.comparingDouble(o -> -num(o.get("createDate"))));
            return Backend.ok("hotelOrders", Data.page(mine, (int) num(r.param("page")), (int) num(r.param("size"))));
        });

        b.route("GET", P + "/cancelOrder/{orderId}/{id}", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Map<String, Object> o = d.find("hotelOrders", "id", num(r.param("id")));
            if (o == null || !Data.same(o.get("orderId"), r.param("orderId"))
                    || !Data.same(o.get("memberId"), m.get("memberId"))) {
                return Backend.fail("订单不存在");
            }
            if (num(o.get("orderStatus")) != STATUS_SUBMITTED) {
                return Backend.fail("该订单不能取消");
            }
            o.put("orderStatus", (double) STATUS_CANCELLED);
            o.put("orderStatusDesc", statusDesc(STATUS_CANCELLED));
            return Backend.ok();
        });
    }

    /** One page of hotels as the list screens read them: every value a string. */
    private static Map<String, Object> listAnswer(Data d, List<Map<String, Object>> found, int page, int size,
            double[] from) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> h : Data.page(found, page, size)) {
            int[] counts = reviewCounts(d, h.get("ID"));
            Map<String, Object> row = Data.row("ID", Data.text(h.get("ID")), "Name", h.get("Name"),
                    "Star", Data.text(h.get("Star")), "Picture", h.get("Picture"), "Address", h.get("Address"),
                    "Price", money(lowestPrice(d, h)), "Haoping", counts[0] + "$" + counts[1] + "$" + counts[2],
                    "CBD", "区域：" + h.get("area"), "CityName", h.get("CityName"),
                    "X", Data.text(h.get("X")), "Y", Data.text(h.get("Y")), "Service", h.get("Service"));
            if (from != null) {
                row.put("juli", String.valueOf(Math.round(km(from[0], from[1], num(h.get("Y")), num(h.get("X"))) * 1000)));
            }
            rows.add(row);
        }
        return Data.row("totalput", (double) found.size(), "reqdata", rows);
    }

    /** A city's name without the trailing 市 (the city list says 苏州市, the hotels 苏州). */
    private static String cityName(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    /** Star filter: "2" (经济型) is up to two stars, others the exact level. */
    private static boolean starMatches(double hotelStar, double wanted) {
        return wanted <= 2 ? hotelStar <= 2 : hotelStar == wanted;
    }

    /** {hotel, room, plan} when the plan belongs to the room and the room to the hotel, else null. */
    private static Object[] selection(Data d, String hid, String rid, String pid) {
        Map<String, Object> h = d.find("hotels", "ID", hid);
        Map<String, Object> room = d.find("hotelRooms", "rid", rid);
        Map<String, Object> plan = d.find("hotelPlans", "planid", pid);
        if (h == null || room == null || plan == null || !Data.same(room.get("hid"), h.get("ID"))
                || !Data.same(plan.get("rid"), room.get("rid"))) {
            return null;
        }
        return new Object[]{h, room, plan};
    }

    private static double nightPrice(Data d, Map<String, Object> plan) {
        Map<String, Object> p = d.find("hotelPrices", "planid", plan.get("planid"));
        return p == null ? 0 : num(p.get("price"));
    }

    private static double total(Data d, Map<String, Object> plan, List<String> nights) {
        return nightPrice(d, plan) * nights.size();
    }

    private static double lowestPrice(Data d, Map<String, Object> h) {
        double low = Double.MAX_VALUE;
        for (Map<String, Object> room : d.where("hotelRooms", x -> Data.same(x.get("hid"), h.get("ID")))) {
            for (Map<String, Object> plan : d.where("hotelPlans", x -> Data.same(x.get("rid"), room.get("rid")))) {
                low = Math.min(low, nightPrice(d, plan));
            }
        }
        return low == Double.MAX_VALUE ? 0 : low;
    }

    /** {positive, neutral, negative} review counts of a hotel. */
    private static int[] reviewCounts(Data d, Object hid) {
        int[] c = new int[3];
        for (Map<String, Object> rv : d.where("hotelReviews", x -> Data.same(x.get("hid"), hid))) {
            double t = num(rv.get("type"));
            c[t > 0 ? 0 : t == 0 ? 1 : 2]++;
        }
        return c;
    }

    private static String reviewLabel(double type) {
        return type > 0 ? "好评" : type == 0 ? "中评" : "差评";
    }

    private static String statusDesc(int status) {
        return status == STATUS_SUBMITTED ? "已提交" : "已取消";
    }

    /** The nights from tm1 up to tm2 (yyyy-MM-dd), empty if tm2 is not after tm1. */
    private static List<String> nights(String tm1, String tm2) {
        List<String> out = new ArrayList<>();
        Date begin = day(tm1);
        Date end = day(tm2);
        if (begin == null || end == null) {
            return out;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(begin);
        while (c.getTime().before(end)) {
            out.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    private static Date day(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(s);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String money(double v) {
        return Data.text(Math.round(v * 100) / 100.0);
    }

    private static String str(Object v) {
        return v == null ? "" : Data.text(v);
    }

    private static double num(Object v) {
        try {
            return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
