// Stand-in for the app's backend, which cannot be had: the IM relay of the io.rong stand-in (an
// account signs in with its IM token, ryToken), and the lists of related users.
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MessageEndpoints {

    static void register(BackendServer server) {
        Store store = server.store();
        server.register("/im/connect", call -> Store.id(imUser(store, call)));
        // Refused with Rong's 405 when the target blocked the sender.
        server.register("/im/send", call -> {
            JsonObject me = imUser(store, call);
            JsonObject target = store.find("userId", String.valueOf(call.str("targetId")));
            if (target == null || target == me) throw new ApiError(404, "No such user");
            if (store.related("block", Store.id(target), Store.id(me))) throw new ApiError(405, "Rejected by blacklist");
            JsonObject message = call.body().deepCopy();
            message.remove("token");
            message.addProperty("senderUserId", Store.id(me));
            message.addProperty("sentTime", System.currentTimeMillis());
            message.add("senderName", me.get("nickName"));
            message.addProperty("senderPortrait", me.has("avatar") ? me.get("avatar").getAsString() : "");
            store.addMessage(message);
            return message;
        });
        // The messages to the account not fetched yet; each is fetched once.
        server.register("/im/pull", call -> {
            String me = Store.id(imUser(store, call));
            JsonArray list = new JsonArray();
            for (JsonObject message : store.messages()) {
                if (message.get("targetId").getAsString().equals(me) && !message.has("fetched")) {
                    list.add(message.deepCopy());
                    message.addProperty("fetched", true);
                }
            }
            return list;
        });
        server.register("/contacts/findMatches", call -> users(store, call, "like", false, true));
        server.register("/contacts/findLikedMe", call -> users(store, call, "like", true, false));
        server.register("/contacts/findVisitors", call -> users(store, call, "visit", true, false));
        server.register("/contacts/findBlockedUsers", call -> users(store, call, "block", false, false));
        server.register("/contacts/unblockUser", call -> {
            String other = Store.id(call.other("userId"));
            store.unrelate("block", Store.id(call.user()), other);
            return other;
        });
        server.register("/contacts/findRecommendUsers", call -> page(recommended(store, call.user()), call));
        server.register("/contacts/nearByStatusBar", call -> {
            JsonObject bar = new JsonObject();
            bar.addProperty("count", recommended(store, call.user()).size());
            return bar;
        });
    }

    private static JsonObject imUser(Store store, Call call) {
        JsonObject user = store.find("ryToken", String.valueOf(call.str("token")));
        if (user == null) throw new ApiError(31004, "Token incorrect");
        return user;
    }

    /**
     * The accounts at the other end of the caller's relations of a kind, newest first: those who did
     * it to the caller (incoming) or whom the caller did it to (with mutual, only those who did it
     * back). Accounts blocked either way are left out of every list but the blocked one.
     */
    private static JsonObject users(Store store, Call call, String kind, boolean incoming, boolean mutual) {
        String me = Store.id(call.user());
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject r : store.relations(kind)) {
            String other = r.get(incoming ? "from" : "to").getAsString();
            if (r.get(incoming ? "to" : "from").getAsString().equals(me) && (!mutual || store.related(kind, other, me))
                    && (kind.equals("block") || !blocked(store, me, other))) {
                users.add(store.baseInfo(store.find("userId", other), false));
            }
        }
        return page(users, call);
    }

    private static boolean blocked(Store store, String a, String b) {
        return store.related("block", a, b) || store.related("block", b, a);
    }

    /** The accounts of the genders the user looks for, not blocked and not liked yet, nearest first. */
    private static List<JsonObject> recommended(Store store, JsonObject me) {
        List<String> genders = List.of(me.getAsJsonObject("preference").get("gender").getAsString().split(","));
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject u : store.users()) {
            if (u != me && genders.contains(u.get("gender").getAsString()) && !blocked(store, Store.id(me), Store.id(u))
                    && !store.related("like", Store.id(me), Store.id(u))) {
                users.add(u);
            }
        }
        users.sort(Comparator.comparingDouble(u -> Math.hypot(u.get("latitude").getAsDouble() - me.get("latitude").getAsDouble(),
                u.get("longitude").getAsDouble() - me.get("longitude").getAsDouble())));
        users.replaceAll(u -> store.baseInfo(u, false));
        return users;
    }

    private static JsonObject page(List<JsonObject> users, Call call) {
        return Store.page(users, call.body().get("page").getAsInt(), call.body().get("size").getAsInt());
    }
}
