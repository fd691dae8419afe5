// Stand-in for the app's backend, which cannot be had: the profile requests of UserModel.
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Endpoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;

final class UserEndpoints {
    private static final List<String> BASIC = List.of("nickName", "gender", "moreGender", "birthday", "avatar",
            "countryName", "stateName", "cityName", "latitude", "longitude");

    static void register(BackendServer server) {
        Store store = server.store();
        server.register("/user/findUserDetail", call -> {
            JsonObject me = call.user();
            JsonObject user = call.str("userId") == null || call.str("userId").equals(Store.id(me)) ? me : call.other("userId");
            if (user != me) store.relate("visit", Store.id(me), Store.id(user));
            return store.detail(user, me);
        });
        // Each row {code, type, value} replaces the user's row of the same code and type; an empty value removes it.
        Endpoint details = call -> {
            JsonObject me = call.user();
            JsonElement infos = call.body().get("infos");
            JsonArray rows = me.getAsJsonArray("profileDetailInfos");
            for (JsonElement e : infos.isJsonArray() ? infos.getAsJsonArray() : List.of(infos)) {
                JsonObject row = e.getAsJsonObject();
                int code = row.get("code").getAsInt();
                int type = row.get("type").getAsInt();
                rows.asList().removeIf(r -> r.getAsJsonObject().get("code").getAsInt() == code
                        && r.getAsJsonObject().get("type").getAsInt() == type);
                if (row.has("value") && !row.get("value").getAsString().isEmpty()) rows.add(row);
            }
            return store.detail(me, me);
        };
        server.register("/user/updateDetailsInfos", details);
        server.register("/user/updateDetailsInfo", details);
        server.register("/user/updateInterestInfos", details);
        server.register("/user/updateIntroduction", call -> {
            JsonObject me = call.user();
            JsonObject intro = me.getAsJsonObject("extraIntroduceInfo");
            call.body().getAsJsonObject("infos").entrySet().forEach(e -> {
                if (!e.getKey().equals("aboutMe") && !e.getKey().equals("lookingFor")) throw new ApiError(400, "Unknown " + e.getKey());
                intro.add(e.getKey(), e.getValue());
            });
            return store.detail(me, me);
        });
        server.register("/user/updateAlbums", call -> {
            JsonObject me = call.user();
            me.add("albumInfos", call.body().getAsJsonArray("infos"));
            return store.detail(me, me);
        });
        server.register("/user/updateBasic", call -> {
            JsonObject me = call.user();
            String name = call.str("nickName");
            JsonObject holder = name == null ? null : store.find("nickName", name);
            if (holder != null && holder != me) throw new ApiError(1003, "This nickname is taken");
            for (String key : BASIC) if (call.body().has(key) && !call.body().get(key).isJsonNull()) me.add(key, call.body().get(key));
            return store.detail(me, me);
        });
        server.register("/user/updatePreference", call -> {
            JsonObject me = call.user();
            me.add("preference", call.body());
            return me.get("preference");
        });
        server.register("/user/blockUser", call -> {
            JsonObject me = call.user();
            JsonObject user = call.other("userId");
            store.relate("block", Store.id(me), Store.id(user));
            return Store.id(user);
        });
        server.register("/user/reportUser", call -> {
            JsonObject me = call.user();
            JsonObject user = call.other("userId");
            store.relate("report", Store.id(me), Store.id(user)).addProperty("remark", call.str("remark"));
            return Store.id(user);
        });
    }
}
