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
    /** How far (km) the distance types "1" to "3" reach: nearby, by car, by plane; "4" is anywhere. */
    private static final double[] REACH = {50, 500, 5000};

    /**
     * One page of the other users that match the condition {gender, ageRange, distanceType,
     * latitude, longitude and, for a VIP only, vipFlag, zodiac, height, drinking, smoking}, less the
     * blocked ones either way, as SearchInfo rows with their distance (km) from the given position
     * (else the user's own).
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
                boolean match = u != me && !store.related("block", myId, id) && !store.related("block", id, myId)
                        && in(str(c, "gender"), str(u, "gender")) && between(str(c, "ageRange"), String.valueOf(age(u))) && km <= reach
                        && (!vip || (in(str(c, "vipFlag"), str(u, "vipFlag")) && in(str(c, "zodiac"), detail(u, 4))
                        && between(str(c, "height"), detail(u, 3)) && in(str(c, "drinking"), detail(u, 9)) && in(str(c, "smoking"), detail(u, 5))));
                if (match) {
                    JsonObject row = store.baseInfo(u, false);
                    row.addProperty("albums", u.getAsJsonArray("albumInfos").size());
                    if (km < Double.MAX_VALUE) row.addProperty("distance", Math.round(km * 10) / 10.0);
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

    /** The value as text; null when absent, null or empty. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key, double otherwise) {
        String value = str(o, key);
        return value == null ? otherwise : Double.parseDouble(value);
    }

    /** The user's detail value (comma-joined dictionary ids) for the dictionary code, or null. */
    private static String detail(JsonObject u, int code) {
        for (JsonElement e : u.getAsJsonArray("profileDetailInfos")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("code").getAsInt() == code && row.get("type").getAsInt() == 1) return str(row, "value");
        }
        return null;
    }

    /** No wanted ids, or one of the values among them. */
    private static boolean in(String wanted, String values) {
        if (wanted == null) return true;
        if (values == null) return false;
        List<String> ids = Arrays.asList(wanted.split(","));
        return Arrays.stream(values.split(",")).anyMatch(ids::contains);
    }

    /** No range "min,max", or the number within it. */
    private static boolean between(String range, String value) {
        if (range == null) return true;
        if (value == null) return false;
        String[] ends = range.split(",");
        double v = Double.parseDouble(value);
        return v >= Double.parseDouble(ends[0]) && v <= Double.parseDouble(ends[ends.length - 1]);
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
