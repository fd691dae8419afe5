// Stand-in for RongCloud's IM library (not served): the session of one account. It sends and
// fetches the account's messages through the IM relay of the backend stand-in (im/connect, im/send,
// im/pull), keeps its conversations with their unread counts and hands each message that arrives
// to the receive listeners on the main thread. Only the members this app calls.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.MessageTag;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    private static final List<Class<? extends MessageContent>> messageTypes = new ArrayList<>();
    private static final List<OnReceiveMessageWrapperListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final OkHttpClient http = new OkHttpClient();
    private static OnReceiveMessageWrapperListener receiveListener;
    private static String server;
    private final Map<String, Conversation> conversations = new HashMap<>();
    private volatile ScheduledExecutorService session;
    private String token;
    private volatile String currentUserId;

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * Starts with no session and the built-in message types.
     */
    public static void init(Context context) {
        instance.disconnect();
        messageTypes.clear();
        messageTypes.add(TextMessage.class);
        listeners.clear();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.add(type);
    }

    /**
     * The address of the IM server.
     */
    public static void setServerInfo(String naviServer, String fileServer) {
        server = naviServer;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListener = listener;
    }

    public static OnReceiveMessageWrapperListener getOnReceiveMessageListener() {
        return receiveListener;
    }

    /**
     * A further listener, called after the one set.
     */
    public static void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        listeners.add(listener);
    }

    public static void removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the session of the account the IM token belongs to, then fetches its new messages every
     * half second; the token of the open session keeps it.
     */
    public static void connect(String token) {
        instance.open(token);
    }

    private synchronized void open(String token) {
        if (token.equals(this.token)) {
            return;
        }
        disconnect();
        this.token = token;
        ScheduledExecutorService s = session = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "im");
            thread.setDaemon(true);
            return thread;
        });
        s.execute(() -> {
            try {
                currentUserId = post("im/connect", new JsonObject()).getAsString();
                s.scheduleWithFixedDelay(() -> pull(s), 0, 500, TimeUnit.MILLISECONDS);
            } catch (Refused e) { // a later connect tries again
                synchronized (this) {
                    if (session == s) {
                        disconnect();
                    }
                }
            }
        });
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public synchronized void disconnect() {
        if (session != null) {
            session.shutdownNow();
        }
        session = null;
        token = null;
        currentUserId = null;
        conversations.clear();
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        callback.onAttached(message);
        ScheduledExecutorService s = session;
        if (s == null) {
            callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("targetId", message.getTargetId());
        body.addProperty("objectName", message.getContent().getClass().getAnnotation(MessageTag.class).value());
        body.addProperty("content", new String(message.getContent().encode(), StandardCharsets.UTF_8));
        s.execute(() -> {
            try {
                long sentTime = post("im/send", body).getAsJsonObject().get("sentTime").getAsLong();
                message.setSenderUserId(currentUserId);
                main.post(() -> {
                    message.setSentTime(sentTime);
                    if (session == s) {
                        keep(message, false);
                    }
                    callback.onSuccess(message);
                });
            } catch (Refused e) {
                main.post(() -> callback.onError(message, e.code));
            }
        });
    }

    /**
     * The conversations, the latest first.
     */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>(conversations.values());
        list.sort((a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(targetId);
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
    }

    /**
     * The messages of the rows the IM relay stores ({senderUserId, targetId, sentTime, objectName,
     * content, senderName, senderPortrait}), of the types registered. A message from another account
     * belongs to the conversation with it, whose name and portrait are kept when none are.
     */
    public List<Message> parseMessages(String rowsJson) {
        List<Message> list = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(rowsJson).getAsJsonArray()) {
            JsonObject row = element.getAsJsonObject();
            String sender = row.get("senderUserId").getAsString();
            boolean mine = sender.equals(currentUserId);
            MessageContent content = decode(row.get("objectName").getAsString(), row.get("content").getAsString());
            if (content != null) {
                Message message = Message.obtain(mine ? row.get("targetId").getAsString() : sender, Conversation.ConversationType.PRIVATE, content);
                message.setSenderUserId(sender);
                message.setSentTime(row.get("sentTime").getAsLong());
                list.add(message);
            }
            if (!mine && RongIM.getInstance().getUserInfo(sender) == null) {
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(sender, row.get("senderName").getAsString(), Uri.parse(row.get("senderPortrait").getAsString())));
            }
        }
        return list;
    }

    private static MessageContent decode(String objectName, String content) {
        for (Class<? extends MessageContent> type : messageTypes) {
            if (type.getAnnotation(MessageTag.class).value().equals(objectName)) {
                try {
                    return type.getConstructor(byte[].class).newInstance((Object) content.getBytes(StandardCharsets.UTF_8));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private void pull(ScheduledExecutorService s) {
        try {
            String rows = post("im/pull", new JsonObject()).toString();
            main.post(() -> {
                if (session == s) {
                    List<Message> messages = parseMessages(rows);
                    for (int i = 0; i < messages.size(); i++) {
                        keep(messages.get(i), true);
                        receiveListener.onReceived(messages.get(i), messages.size() - 1 - i, false, false);
                        for (OnReceiveMessageWrapperListener listener : listeners) {
                            listener.onReceived(messages.get(i), messages.size() - 1 - i, false, false);
                        }
                    }
                }
            });
        } catch (Refused e) { // fetched again next time
        }
    }

    private void keep(Message message, boolean unread) {
        Conversation conversation = conversations.computeIfAbsent(message.getTargetId(), Conversation::new);
        conversation.setLatestMessage(message.getContent());
        conversation.setSentTime(message.getSentTime());
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + (unread ? 1 : 0));
    }

    private JsonElement post(String path, JsonObject body) throws Refused {
        body.addProperty("token", token);
        Request request = new Request.Builder().url(server + path)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString())).build();
        try (Response response = http.newCall(request).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!answer.get("success").getAsBoolean()) {
                throw new Refused(ErrorCode.valueOf(answer.get("code").getAsInt()));
            }
            return answer.get("data");
        } catch (IOException e) {
            throw new Refused(ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    public enum ErrorCode {
        RC_NET_UNAVAILABLE(30002), REJECTED_BY_BLACKLIST(405), UNKNOWN(-1);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        static ErrorCode valueOf(int code) {
            for (ErrorCode errorCode : values()) {
                if (errorCode.code == code) {
                    return errorCode;
                }
            }
            return UNKNOWN;
        }
    }

    private static class Refused extends Exception {
        final ErrorCode code;

        Refused(ErrorCode code) {
            this.code = code;
        }
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /**
         * A message arrived; left counts those still to come in this batch.
         */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }
}
