// Stand-in for the app's backend, which cannot be had: its data, held in memory and seeded from seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final JsonArray dictionaries;
    private int nextId = 1;

    Store(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("users")) addUser(e.getAsJsonObject());
        dictionaries = seed.getAsJsonArray("dictionaries");
    }

    /** A snapshot of the accounts (endpoints run under the store's lock and may change their fields). */
    public synchronized List<JsonObject> users() {
        return new ArrayList<>(users);
    }

    /** The first account whose field key is value (ignoring case), or null. */
    public synchronized JsonObject find(String key, String value) {
        for (JsonObject u : users) {
            if (u.get(key) instanceof JsonPrimitive p && p.getAsString().equalsIgnoreCase(value)) return u;
        }
        return null;
    }

    /** Stores the account, giving it the next userId when it has none. */
    public synchronized JsonObject addUser(JsonObject user) {
        if (!user.has("userId")) user.addProperty("userId", String.valueOf(nextId));
        nextId = Math.max(nextId, Integer.parseInt(user.get("userId").getAsString()) + 1);
        users.add(user);
        return user;
    }

    public synchronized String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("userId").getAsString());
        return token;
    }

    public synchronized JsonObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("userId", id);
    }

    public synchronized JsonArray dictionaries() {
        return dictionaries.deepCopy();
    }
}
