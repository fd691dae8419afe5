// Stand-in for the app's backend, which cannot be had: the card deck, likes and passes, and say-hi
// of CardModel and LikeChooseService.
package backend;

import backend.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

final class CardEndpoints {
    /** Cards a member who is not VIP may see a day. */
    static final int DAILY_CAP = 20;

    static void register(BackendServer server) {
        Store store = server.store();
        // Users of the preferred genders (all without one) and ages, not yet liked, passed, reported or blocked either way, up to the day's cap.
        server.register("/card/recommendCards", call -> {
            JsonObject me = call.user();
            String id = Store.id(me);
            long left = me.get("vipFlag").getAsBoolean() ? Long.MAX_VALUE : DAILY_CAP - swipedToday(store, id);
            if (left <= 0) throw new ApiError(6100, "You have seen today's cards; come back tomorrow");
            JsonObject preference = me.getAsJsonObject("preference");
            List<String> genders = preference.has("gender") ? List.of(preference.get("gender").getAsString().split(",")) : null;
            String[] ages = preference.has("ageRange") ? preference.get("ageRange").getAsString().split(",") : new String[] {"0", "999"};
            JsonArray cards = new JsonArray();
            for (JsonObject user : store.users()) {
                String other = Store.id(user);
                int age = user.has("birthday") ? Period.between(LocalDate.parse(user.get("birthday").getAsString(),
                        DateTimeFormatter.ofPattern("MM-dd-yyyy")), LocalDate.now()).getYears() : -1;
                if (user == me || cards.size() >= left || genders != null && !genders.contains(user.get("gender").getAsString())
                        || age >= 0 && (age < Integer.parseInt(ages[0]) || age > Integer.parseInt(ages[1]))
                        || store.related("like", id, other) || store.related("nope", id, other) || store.related("report", id, other)
                        || store.related("block", id, other) || store.related("block", other, id)) {
                    continue;
                }
                cards.add(store.detail(user, me));
            }
            return cards;
        });
        // A like or a pass replaces the other; a like both ways is a match.
        server.register("/card/likeChoose", call -> {
            String me = Store.id(call.user());
            String other = Store.id(call.other("userId"));
            boolean like = call.body().get("like").getAsBoolean();
            store.unrelate(like ? "nope" : "like", me, other);
            store.relate(like ? "like" : "nope", me, other);
            boolean match = like && store.related("like", other, me);
            if (match) {
                store.relate("match", me, other);
                store.relate("match", other, me);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("match", match);
            return answer;
        });
        server.register("/card/sayHi", call -> {
            String me = Store.id(call.user());
            String other = Store.id(call.other("userId"));
            if (store.related("block", other, me) || store.related("block", me, other)) throw new ApiError(403, "You cannot say hi to this user");
            store.relate("sayHi", me, other);
            return other;
        });
    }

    private static long swipedToday(Store store, String id) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return store.relations("like").stream().filter(r -> r.get("from").getAsString().equals(id) && r.get("time").getAsLong() >= today).count()
                + store.relations("nope").stream().filter(r -> r.get("from").getAsString().equals(id) && r.get("time").getAsLong() >= today).count();
    }
}
