/* Stand-in backend: common calls of the app start and home screen (address data, upgrade check, credit balance, cities). */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CommonApi {
    private CommonApi() {
    }

    public static void register(Backend b) {
        // Every province, city and district (table "address": addressType 1, 2, 3).
        b.route("GET", "/mobile/api/v1/common/address/all", r -> {
            Map<String, Object> props = Data.row(
                    "ProvinceList", b.data.where("address", a -> Data.same(a.get("addressType"), 1)),
                    "CityList", b.data.where("address", a -> Data.same(a.get("addressType"), 2)),
                    "DistrictList", b.data.where("address", a -> Data.same(a.get("addressType"), 3)));
            return Backend.ok("message", "", "properties", props);
        });

        // Offers the latest version of the client type when it is newer than the one asking.
        b.route("POST", "/mobile/api/v1/check-upgrade", r -> {
            Map<String, Object> body = r.json();
            Map<String, Object> latest = b.data.find("upgrade", "type", body.get("type"));
            if (latest == null) {
                return Backend.fail("未知的客户端类型");
            }
            String version = (String) latest.get("version");
            boolean newer = compareVersions(version, String.valueOf(body.get("version"))) > 0;
            return Backend.ok("isUpgrade", newer ? 1 : 0, "version", version, "url", latest.get("url"));
        });

        // The member's credit balance (the number kept on the member row as creditBalance).
        b.route("GET", "/mobile/api/v1/credits/logs", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            Object balance = m.get("creditBalance");
            return Backend.ok("balance", balance == null ? 0.0 : balance);
        });

        // All cities (table "cities") and the hot ones among them.
        b.route("GET", "/mobile/api/v1/cities/retrieve", r -> {
            List<Map<String, Object>> cities = new ArrayList<>();
            List<Map<String, Object>> hot = new ArrayList<>();
            for (Map<String, Object> c : b.data.table("cities")) {
                cities.add(Data.row("id", c.get("id"), "provinceId", c.get("provinceId"), "name", c.get("name"),
                        "provinceName", c.get("provinceName"), "pinYin", c.get("pinYin"), "areaCode", c.get("areaCode"),
                        "zipCode", c.get("zipCode"), "isActive", c.get("isActive")));
                if (Boolean.TRUE.equals(c.get("hot"))) {
                    hot.add(Data.row("name", c.get("name"), "id", Data.text(c.get("id"))));
                }
            }
            return Backend.ok("message", "", "cities", cities, "hotCities", hot);
        });
    }

    /** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOrZero(x[i]) : 0;
            int q = i < y.length ? parseOrZero(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parseOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
