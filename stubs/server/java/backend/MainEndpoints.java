// Stand-in for the app's backend, which cannot be had: the main screen's push token upload.
package backend;

import backend.BackendServer.ApiError;

final class MainEndpoints {
    static void register(BackendServer server) {
        server.register("/user/updatePushToken", call -> {
            String token = call.str("pushToken");
            if (token == null || token.isEmpty()) throw new ApiError(400, "A push token is needed");
            call.user().addProperty("pushToken", token);
            return token;
        });
    }
}
