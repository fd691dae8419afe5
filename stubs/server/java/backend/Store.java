// Stand-in for the app's backend, which cannot be had: its data, held in memory and seeded from seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

public class Store {
    /** The profile parts of an account, answered in a UserDetailInfo beside its baseInfo. */
    static final List<String> PROFILE = List.of("albumInfos", "extraIntroduceInfo", "profileDetailInfos", "contactDetailList");
    private static final List<String> HIDDEN = List.of("password", "coins", "minutes", "sign");
    private static final List<String> PRIVATE = List.of("email", "openId", "ryToken", "preference");
    private static final String DEFAULTS = "{coins: 0, minutes: 0, state: 0, faceFlag: 0, moreGender: '', albumInfos: [],"
            + " profileDetailInfos: [], contactDetailList: [], extraIntroduceInfo: {},"
            + " preference: {gender: '1,2', ageRange: '18,60', contactsGender: '1,2'}}";
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> relations = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Set<String> purchaseTokens = new HashSet<>();
    private final JsonObject seed;
    private final String baseUrl;
    private int nextId = 1;

    Store(JsonObject seed, String baseUrl) {
        this.seed = seed;
        this.baseUrl = baseUrl;
        for (JsonElement e : seed.getAsJsonArray("users")) addUser(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("dictionaries")) { // the app reads each value as a JSON string
            e.getAsJsonObject().addProperty("value", e.getAsJsonObject().get("value").toString());
        }
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            gift.addProperty("giftIcon", fileUrl(gift.get("giftIcon").getAsString()));
        }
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

    /**
     * Stores the account, giving it the next userId when it has none and the empty profile parts it
     * lacks. The seed's short forms become the app's: a photo name becomes {url} of a served file,
     * a detail [code, type, value] and a contact [type, value] become objects; the avatar defaults
     * to the first photo.
     */
    public synchronized JsonObject addUser(JsonObject user) {
        if (!user.has("userId")) user.addProperty("userId", String.valueOf(nextId));
        nextId = Math.max(nextId, Integer.parseInt(user.get("userId").getAsString()) + 1);
        JsonParser.parseString(DEFAULTS).getAsJsonObject().entrySet().forEach(e -> {
            if (!user.has(e.getKey()) || user.get(e.getKey()).isJsonNull()) user.add(e.getKey(), e.getValue());
        });
        user.add("albumInfos", map(user.getAsJsonArray("albumInfos"), "url"));
        user.add("profileDetailInfos", map(user.getAsJsonArray("profileDetailInfos"), "code", "type", "value"));
        user.add("contactDetailList", map(user.getAsJsonArray("contactDetailList"), "type", "value"));
        JsonArray albums = user.getAsJsonArray("albumInfos");
        if (!user.has("avatar") && albums.size() > 0) user.add("avatar", albums.get(0).getAsJsonObject().get("url"));
        users.add(user);
        return user;
    }

    private JsonArray map(JsonArray rows, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            if (row.isJsonObject()) {
                out.add(row);
                continue;
            }
            JsonArray values = row.isJsonArray() ? row.getAsJsonArray() : new JsonArray();
            if (!row.isJsonArray()) values.add(fileUrl(row.getAsString())); // a photo's file name
            JsonObject o = new JsonObject();
            for (int i = 0; i < keys.length; i++) o.add(keys[i], values.get(i));
            out.add(o);
        }
        return out;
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

    public static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    /** Whether the account has a session, which the app shows as online. */
    public synchronized boolean online(String userId) {
        return tokens.containsValue(userId);
    }

    public synchronized JsonArray dictionaries() {
        return seed.getAsJsonArray("dictionaries").deepCopy();
    }

    /** A seed entry other than the users: gifts, coinProducts, vipProducts, signDays, config, configInfo. */
    public synchronized JsonElement seed(String key) {
        return seed.get(key);
    }

    /**
     * The account as the app's AppUserInfo: without its password, balance and profile parts; its
     * own owner also gets coinsMinutes and configInfo, others do not get its e-mail, IM token and
     * preference.
     */
    public synchronized JsonObject baseInfo(JsonObject user, boolean self) {
        JsonObject info = user.deepCopy();
        HIDDEN.forEach(info::remove);
        PROFILE.forEach(info::remove);
        if (self) {
            JsonObject coinsMinutes = new JsonObject();
            coinsMinutes.add("coins", user.get("coins"));
            coinsMinutes.add("minutes", user.get("minutes"));
            info.add("coinsMinutes", coinsMinutes);
            info.add("configInfo", seed.get("configInfo").deepCopy());
        } else {
            PRIVATE.forEach(info::remove);
        }
        return info;
    }

    /** The account as the viewer sees it, a UserDetailInfo. */
    public synchronized JsonObject detail(JsonObject user, JsonObject viewer) {
        String id = id(user);
        String me = id(viewer);
        JsonObject detail = new JsonObject();
        detail.addProperty("likeFlag", related("like", me, id));
        detail.addProperty("sayHi", related("sayHi", me, id));
        detail.addProperty("recentlyActiveFlag", online(id));
        detail.addProperty("onlineStatus", online(id) ? 1 : 0);
        detail.add("baseInfo", baseInfo(user, id.equals(me)));
        PROFILE.forEach(key -> detail.add(key, user.get(key).deepCopy()));
        return detail;
    }

    /**
     * Records that one account did something to another (kinds used: "visit", "block", "report";
     * "like" and "sayHi" are read by the user detail), replacing an older record of the same
     * three. The record is answered, to add fields to.
     */
    public synchronized JsonObject relate(String kind, String from, String to) {
        unrelate(kind, from, to);
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        r.addProperty("from", from);
        r.addProperty("to", to);
        r.addProperty("time", System.currentTimeMillis());
        relations.add(r);
        return r;
    }

    public synchronized void unrelate(String kind, String from, String to) {
        relations.removeIf(r -> r.get("kind").getAsString().equals(kind) && r.get("from").getAsString().equals(from)
                && r.get("to").getAsString().equals(to));
    }

    public synchronized boolean related(String kind, String from, String to) {
        return relations.stream().anyMatch(r -> r.get("kind").getAsString().equals(kind)
                && r.get("from").getAsString().equals(from) && r.get("to").getAsString().equals(to));
    }

    /** The records of one kind, newest first. */
    public synchronized List<JsonObject> relations(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : relations) if (r.get("kind").getAsString().equals(kind)) list.add(0, r);
        return list;
    }

    /** Stores an IM message {senderUserId, targetId, sentTime (ms), ...}, for the relay and the chat sync. */
    public synchronized void addMessage(JsonObject message) {
        messages.add(message);
    }

    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    /** The calls by channelId, in the order they were set up. */
    public synchronized Map<String, JsonObject> channels() {
        return channels;
    }

    /** True the first time a purchase token is seen: each purchase is credited once. */
    public synchronized boolean firstUse(String purchaseToken) {
        return purchaseTokens.add(purchaseToken);
    }

    /** Stores a file and answers its URL. */
    public synchronized String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return baseUrl + "files/" + name;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The URL of a file of the seed, drawn as a small one-colour picture the first time. */
    private String fileUrl(String name) {
        if (name.startsWith("http")) return name;
        if (files.containsKey(name)) return baseUrl + "files/" + name;
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 90; x++) for (int y = 0; y < 120; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return putFile(name, out.toByteArray());
    }

    /** One page (from 1) of a list, as the app's PageDates: {currentPage, totalPage, dataList}. */
    public static JsonObject page(List<? extends JsonElement> all, int page, int size) {
        page = Math.max(page, 1);
        size = size > 0 ? size : 20;
        JsonArray list = new JsonArray();
        all.stream().skip((long) (page - 1) * size).limit(size).forEach(e -> list.add(e.deepCopy()));
        JsonObject pageDates = new JsonObject();
        pageDates.addProperty("currentPage", page);
        pageDates.addProperty("totalPage", (all.size() + size - 1) / size);
        pageDates.add("dataList", list);
        return pageDates;
    }
}
