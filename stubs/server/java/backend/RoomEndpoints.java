// Stand-in for the app's backend, which cannot be had: the video rooms of RoomModel.
package backend;

import backend.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class RoomEndpoints {

    static void register(BackendServer server) {
        Store store = server.store();
        Map<String, Set<String>> rooms = new HashMap<>();
        // Entering a room costs the coins of one call minute; the answer lists who is in it.
        server.register("/room/joinRoom", call -> {
            JsonObject me = call.user();
            String roomId = call.str("roomId");
            if (roomId == null) throw new ApiError(400, "A roomId is needed");
            Set<String> users = rooms.computeIfAbsent(roomId, k -> new LinkedHashSet<>());
            if (!users.contains(Store.id(me))) {
                int coins = me.get("coins").getAsInt() - store.seed("config").getAsJsonObject().get("callPrice").getAsInt();
                if (coins < 0) throw new ApiError(20001, "Not enough coins");
                me.addProperty("coins", coins);
                users.add(Store.id(me));
            }
            JsonArray list = new JsonArray();
            users.forEach(id -> list.add(store.baseInfo(store.find("userId", id), false)));
            JsonObject room = new JsonObject();
            room.addProperty("roomId", roomId);
            room.add("users", list);
            return room;
        });
        server.register("/room/leaveRoom", call -> {
            Set<String> users = rooms.get(String.valueOf(call.str("roomId")));
            return users != null && users.remove(Store.id(call.user()));
        });
    }
}
