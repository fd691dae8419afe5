// Stand-in for the app's backend, which cannot be had: the sign-in days, gifts, calls and chat sync of
// UserModel.findSignActivityInfo and InteractModel.
package backend;

import backend.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class InteractEndpoints {

    static void register(BackendServer server) {
        Store store = server.store();
        server.register("/activity/findSignActivityInfo", call -> signInfo(store, call.user()));
        // Signing in on the day after the last one goes on with the week's next day, else the week starts again.
        server.register("/activity/signDraw", call -> {
            JsonObject me = call.user();
            if (signedInToday(me)) throw new ApiError(20002, "You have already signed in today");
            JsonArray rewards = store.seed("signDays").getAsJsonArray();
            int day = signedDays(me, rewards.size()) + 1;
            int coins = rewards.get(day - 1).getAsInt();
            JsonObject sign = new JsonObject();
            sign.addProperty("days", day);
            sign.addProperty("date", LocalDate.now().toString());
            me.add("sign", sign);
            me.addProperty("coins", me.get("coins").getAsInt() + coins);
            JsonObject info = signInfo(store, me);
            info.addProperty("coins", coins);
            info.addProperty("balance", me.get("coins").getAsInt());
            return info;
        });
        server.register("/gift/findGifts", call -> {
            List<JsonElement> gifts = store.seed("gifts").getAsJsonArray().asList();
            return Store.page(gifts, call.body().get("page").getAsInt(), call.body().get("pageSize").getAsInt());
        });
        server.register("/gift/giveGift", call -> {
            JsonObject me = call.user();
            call.other("targetId");
            JsonObject gift = null;
            for (JsonElement e : store.seed("gifts").getAsJsonArray()) {
                if (e.getAsJsonObject().get("giftId").getAsString().equals(call.str("giftId"))) gift = e.getAsJsonObject();
            }
            if (gift == null) throw new ApiError(404, "No such gift");
            if (gift.get("vipExclusiveFlag").getAsBoolean() && !me.get("vipFlag").getAsBoolean()) {
                throw new ApiError(20004, "This gift is for VIP members");
            }
            int balance = me.get("coins").getAsInt() - gift.get("coins").getAsInt();
            if (balance < 0) throw new ApiError(20001, "Not enough coins");
            me.addProperty("coins", balance);
            JsonObject refresh = new JsonObject();
            refresh.addProperty("balance", balance);
            return refresh;
        });
        // A call may start when the caller said hi to the callee or was greeted (unless the system sets it
        // up) and has a free minute or the coins of one; it is charged when it ends.
        server.register("/call/beforeConnect", call -> {
            JsonObject me = call.user();
            JsonObject target = call.other("targetUserId");
            String from = Store.id(me);
            String to = Store.id(target);
            if (store.related("block", to, from) || store.related("block", from, to)) throw new ApiError(403, "This user cannot be called");
            if (!call.body().get("isSystem").getAsBoolean() && !store.related("sayHi", from, to) && !store.related("sayHi", to, from)) {
                throw new ApiError(20003, "Say hi before you call");
            }
            if (me.get("minutes").getAsInt() <= 0 && me.get("coins").getAsInt() < price(store)) throw new ApiError(20001, "Not enough coins");
            JsonObject channel = new JsonObject();
            channel.addProperty("channelId", UUID.randomUUID().toString());
            channel.addProperty("callerId", from);
            channel.addProperty("calleeId", to);
            channel.addProperty("price", price(store));
            channel.addProperty("state", "waiting");
            channel.addProperty("createTime", System.currentTimeMillis());
            channel.add("events", new JsonArray());
            store.channels().put(channel.get("channelId").getAsString(), channel);
            return answer(store, channel, me);
        });
        server.register("/call/findChannelInfo", call -> answer(store, channel(store, call), call.user()));
        server.register("/call/statusReport", call -> {
            JsonObject me = call.user();
            JsonObject channel = channel(store, call);
            String event = call.str("event");
            channel.getAsJsonArray("events").add(event);
            long now = System.currentTimeMillis();
            if (event.equals("connect") && channel.get("state").getAsString().equals("waiting")) {
                channel.addProperty("state", "connected");
                channel.addProperty("connectTime", now);
            } else if (event.equals("end") && !channel.get("state").getAsString().equals("ended")) {
                if (channel.get("state").getAsString().equals("connected")) charge(store, channel, now);
                channel.addProperty("state", "ended");
                channel.addProperty("endTime", now);
            }
            return store.baseInfo(me, true).get("coinsMinutes");
        });
        server.register("/call/getNewCallData", call -> {
            JsonObject me = call.user();
            String channelId = call.str("channelId");
            List<JsonObject> calls = new ArrayList<>();
            for (JsonObject channel : store.channels().values()) {
                boolean mine = channel.get("callerId").getAsString().equals(Store.id(me)) || channel.get("calleeId").getAsString().equals(Store.id(me));
                if (mine && (channelId == null || channelId.isEmpty() || channelId.equals(channel.get("channelId").getAsString()))) {
                    calls.add(0, answer(store, channel, me));
                }
            }
            return Store.page(calls, call.body().get("page").getAsInt(), 20);
        });
        server.register("/im/syncChatMessages", call -> {
            String me = Store.id(call.user());
            String other = Store.id(call.other("targetId"));
            long start = time(call.str("startTime"), Long.MIN_VALUE);
            long end = time(call.str("endTime"), Long.MAX_VALUE);
            JsonArray list = new JsonArray();
            store.messages().stream().filter(m -> {
                String from = m.get("senderUserId").getAsString();
                String to = m.get("targetId").getAsString();
                long sent = m.get("sentTime").getAsLong();
                return (from.equals(me) && to.equals(other) || from.equals(other) && to.equals(me)) && sent >= start && sent <= end;
            }).sorted(Comparator.comparingLong(m -> m.get("sentTime").getAsLong())).forEach(list::add);
            return list;
        });
    }

    /** SignActivityInfo: {enable, dayInfoList: [{day, coins, signFlag, today}]}. */
    private static JsonObject signInfo(Store store, JsonObject me) {
        JsonArray rewards = store.seed("signDays").getAsJsonArray();
        int signed = signedDays(me, rewards.size());
        int today = signedInToday(me) ? signed : signed + 1;
        JsonArray days = new JsonArray();
        for (int day = 1; day <= rewards.size(); day++) {
            JsonObject info = new JsonObject();
            info.addProperty("day", day);
            info.add("coins", rewards.get(day - 1));
            info.addProperty("signFlag", day <= signed);
            info.addProperty("today", day == today);
            days.add(info);
        }
        JsonObject info = new JsonObject();
        info.add("enable", store.seed("config").getAsJsonObject().get("signEnable"));
        info.add("dayInfoList", days);
        return info;
    }

    private static boolean signedInToday(JsonObject me) {
        return me.has("sign") && me.getAsJsonObject("sign").get("date").getAsString().equals(LocalDate.now().toString());
    }

    /** The days of this week signed in so far: none when the last sign-in was before yesterday or ended a week. */
    private static int signedDays(JsonObject me, int week) {
        if (!me.has("sign")) return 0;
        int days = me.getAsJsonObject("sign").get("days").getAsInt();
        String date = me.getAsJsonObject("sign").get("date").getAsString();
        if (signedInToday(me)) return days;
        return date.equals(LocalDate.now().minusDays(1).toString()) && days < week ? days : 0;
    }

    private static int price(Store store) {
        return store.seed("config").getAsJsonObject().get("callPrice").getAsInt();
    }

    /** The caller pays each begun minute: from its free minutes first, then in coins, as far as they go. */
    private static void charge(Store store, JsonObject channel, long now) {
        JsonObject caller = store.find("userId", channel.get("callerId").getAsString());
        int minutes = (int) Math.max(1, (now - channel.get("connectTime").getAsLong() + 59_999) / 60_000);
        int free = Math.min(minutes, caller.get("minutes").getAsInt());
        int coins = Math.min((minutes - free) * price(store), caller.get("coins").getAsInt());
        caller.addProperty("minutes", caller.get("minutes").getAsInt() - free);
        caller.addProperty("coins", caller.get("coins").getAsInt() - coins);
        channel.addProperty("minutes", minutes);
        channel.addProperty("coins", coins);
    }

    private static JsonObject channel(Store store, BackendServer.Call call) {
        JsonObject channel = store.channels().get(String.valueOf(call.str("channelId")));
        String me = Store.id(call.user());
        if (channel == null || !channel.get("callerId").getAsString().equals(me) && !channel.get("calleeId").getAsString().equals(me)) {
            throw new ApiError(404, "No such call");
        }
        return channel;
    }

    /** The call with the other party's user record under "userInfo". */
    private static JsonObject answer(Store store, JsonObject channel, JsonObject me) {
        JsonObject answer = channel.deepCopy();
        String caller = channel.get("callerId").getAsString();
        String other = caller.equals(Store.id(me)) ? channel.get("calleeId").getAsString() : caller;
        answer.add("userInfo", store.baseInfo(store.find("userId", other), false));
        return answer;
    }

    private static long time(String value, long otherwise) {
        return value == null || value.isEmpty() ? otherwise : Long.parseLong(value);
    }
}
