// Stand-in for the app's backend, which cannot be had: the contacts and password requests of the
// framework's profile screens (ProfileModel).
package backend;

import backend.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MeEndpoints {

    static void register(BackendServer server) {
        // The filled contacts {type, value} replace the user's list.
        server.register("/user/updateContacts", call -> {
            JsonObject me = call.user();
            JsonArray contacts = new JsonArray();
            for (JsonElement e : call.body().getAsJsonArray("infos")) {
                if (!e.getAsJsonObject().get("value").getAsString().isBlank()) contacts.add(e);
            }
            me.add("contactDetailList", contacts);
            return server.store().detail(me, me);
        });
        server.register("/user/updatePassword", call -> {
            JsonObject me = call.user();
            if (me.get("identityType").getAsInt() != 1) throw new ApiError(400, "This account signs in without a password");
            if (!me.get("password").getAsString().equals(call.str("oldPassword"))) throw new ApiError(1001, "Wrong password");
            if (call.str("password") == null || call.str("password").isEmpty()) throw new ApiError(400, "A password is needed");
            me.addProperty("password", call.str("password"));
            return null;
        });
    }
}
