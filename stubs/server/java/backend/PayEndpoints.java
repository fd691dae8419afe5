// Stand-in for the app's backend, which cannot be had: SystemModel's coin products and Play order checks.
package backend;

import backend.BackendServer.ApiError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PayEndpoints {

    static void register(BackendServer server) {
        Store store = server.store();
        server.register("/pay/coinsProducts", call -> store.seed("coinProducts"));
        // The body is Play's purchase JSON; each purchase token is credited once, a repeated check just answers again.
        server.register("/pay/inappOrderCheck", call -> {
            JsonObject me = call.user();
            JsonObject product = product(store, "coinProducts", call);
            if (store.firstUse(call.str("purchaseToken"))) {
                int coins = product.get("coins").getAsInt() + product.get("awardCoins").getAsInt();
                me.addProperty("coins", me.get("coins").getAsInt() + coins);
            }
            JsonObject refresh = new JsonObject();
            refresh.add("balance", me.get("coins"));
            return refresh;
        });
        server.register("/pay/subOrderCheck", call -> {
            JsonObject me = call.user();
            product(store, "vipProducts", call);
            if (store.firstUse(call.str("purchaseToken"))) me.addProperty("vipFlag", true);
            return store.baseInfo(me, true);
        });
    }

    private static JsonObject product(Store store, String list, BackendServer.Call call) {
        String token = call.str("purchaseToken");
        if (token == null || token.isEmpty()) throw new ApiError(400, "A purchaseToken is needed");
        for (JsonElement e : store.seed(list).getAsJsonArray()) {
            if (e.getAsJsonObject().get("productId").getAsString().equals(call.str("productId"))) return e.getAsJsonObject();
        }
        throw new ApiError(404, "No such product");
    }
}
