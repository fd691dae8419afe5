// Stand-in for the app's backend, which cannot be had: the search pages of the search presenter.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class SearchEndpoints {
    /** The reach (km) of the distance types "1" to "3" (nearby, by car, by plane); "4" is anywhere. */
    private static final double[] REACH = {50, 500, 5000};

    /**
     * A page of the other, unblocked users matching the condition (the vipFlag, zodiac, height,
     * drinking and smoking parts for a VIP only), with their distance in km from the condition's
     * position, else the user's own.
     */
    static void register(BackendServer server) {
        Store store = server.store();
        server.register("/search/searchPaging", call -> {
            JsonObject me = call.user();
            String myId = Store.id(me);
            JsonObject c = object(call.body(), "condition");
            double lat = num(c, "latitude", num(me, "latitude", Double.NaN));
            double lng = num(c, "longitude", num(me, "longitude", Double.NaN));
            String type = str(c, "distanceType");
            double reach = type == null || type.equals("4") ? Double.MAX_VALUE : REACH[Integer.parseInt(type) - 1];
            boolean vip = me.get("vipFlag").getAsBoolean();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : store.users()) {
                String id = Store.id(u);
                double km = km(lat, lng, num(u, "latitude", Double.NaN), num(u, "longitude", Double.NaN));
                if (u != me && !store.related("block", myId, id) && !store.related("block", id, myId) && km <= reach
                        && in(str(c, "gender"), str(u, "gender")) && between(str(c, "ageRange"), String.valueOf(age(u)))
                        && (!vip || in(str(c, "vipFlag"), str(u, "vipFlag")) && in(str(c, "zodiac"), detail(u, 4))
                        && between(str(c, "height"), detail(u, 3)) && in(str(c, "drinking"), detail(u, 9)) && in(str(c, "smoking"), detail(u, 5)))) {
                    JsonObject row = store.baseInfo(u, false);
                    row.addProperty("albums", u.getAsJsonArray("albumInfos").size());
                    row.addProperty("distance", km < Double.MAX_VALUE ? Math.round(km * 10) / 10.0 : 0);
                    row.addProperty("onlineStatus", store.online(id) ? 1 : 0);
                    row.addProperty("recentlyActiveFlag", store.online(id));
                    found.add(row);
                }
            }
            JsonObject page = object(call.body(), "page");
            return Store.page(found, (int) num(page, "page", 1), (int) num(page, "size", 20));
        });
    }

    private static JsonObject object(JsonObject o, String key) {
        return o.get(key) instanceof JsonObject value ? value : new JsonObject();
    }

    /** The value as text; null when absent or empty. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key, double otherwise) {
        return str(o, key) == null ? otherwise : Double.parseDouble(str(o, key));
    }

    /** The user's value (dictionary ids) of the profile detail with the dictionary's code, or null. */
    private static String detail(JsonObject u, int code) {
        for (JsonElement e : u.getAsJsonArray("profileDetailInfos")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("code").getAsInt() == code && row.get("type").getAsInt() == 1) return str(row, "value");
        }
        return null;
    }

    /** No wanted ids, or one of the values among them. */
    private static boolean in(String wanted, String values) {
        return wanted == null || values != null && Arrays.stream(values.split(",")).anyMatch(Arrays.asList(wanted.split(","))::contains);
    }

    /** No range "min,max", or the number within it. */
    private static boolean between(String range, String value) {
        String[] ends = range == null ? null : range.split(",");
        return ends == null || value != null && Double.parseDouble(value) >= Double.parseDouble(ends[0])
                && Double.parseDouble(value) <= Double.parseDouble(ends[ends.length - 1]);
    }

    private static int age(JsonObject u) {
        String birthday = str(u, "birthday");
        return birthday == null ? 0 : Period.between(LocalDate.parse(birthday, DateTimeFormatter.ofPattern("MM-dd-yyyy")), LocalDate.now()).getYears();
    }

    /** The great-circle distance in km; MAX_VALUE when a position is unknown. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        if (Double.isNaN(lat1 + lng1 + lat2 + lng2)) return Double.MAX_VALUE;
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }
}
