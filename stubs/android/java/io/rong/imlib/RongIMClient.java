// Stand-in for RongCloud's IM library (not served): one account's session, which sends and fetches
// its messages through the backend stand-in's IM relay (im/connect, im/send, im/pull), keeps its
// conversations with their unread counts and hands arriving messages to the receive listeners on
// the main thread. Only the members this app calls.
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
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private static OnReceiveMessageWrapperListener receiveListener;
    private static String server;
    private final Map<String, Conversation> conversations = new HashMap<>();
    private volatile Object session;
    private String token;
    private volatile String currentUserId;

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * The context is not used in this stub, whose init also takes no app key, unlike the
     * library's.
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
     * fileServer is ignored in this stub, while the library uses it for media files.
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

    public static void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        listeners.add(listener);
    }

    public static void removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the session of the IM token's account, which fetches its new messages every half second;
     * the open session's token keeps it.
     */
    public static void connect(String token) {
        // Unlike the library's persistent connection with a connect callback, this stub reports no
        // outcome and polls im/pull every 500 ms.
        synchronized (instance) {
            if (!token.equals(instance.token)) {
                instance.disconnect();
                instance.token = token;
                Object s = instance.session = new Object();
                worker.execute(() -> {
                    JsonObject answer = instance.post("im/connect", new JsonObject());
                    if (answer.get("success").getAsBoolean()) {
                        instance.currentUserId = answer.get("data").getAsString();
                        worker.scheduleWithFixedDelay(() -> instance.pull(s), 0, 500, TimeUnit.MILLISECONDS);
                    }
                });
            }
        }
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Conversations live only in this map and are dropped here, unlike the library, which keeps
     * them in a local database across connections.
     */
    public synchronized void disconnect() {
        session = null;
        token = null;
        currentUserId = null;
        conversations.clear();
    }

    /**
     * The callback may be null.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored in this stub; the library uses them for the push
        // notification sent to an offline receiver.
        Object s = session;
        JsonObject body = new JsonObject();
        body.addProperty("targetId", message.getTargetId());
        body.addProperty("objectName", message.getContent().getClass().getAnnotation(MessageTag.class).value());
        body.addProperty("content", new String(message.getContent().encode(), StandardCharsets.UTF_8));
        if (callback != null) {
            callback.onAttached(message);
        }
        worker.execute(() -> {
            JsonObject answer = post("im/send", body);
            main.post(() -> {
                if (!answer.get("success").getAsBoolean()) {
                    if (callback != null) {
                        callback.onError(message, answer.get("code").getAsInt() == 405 ? ErrorCode.REJECTED_BY_BLACKLIST : ErrorCode.RC_NET_UNAVAILABLE);
                    }
                    return;
                }
                message.setSentTime(answer.getAsJsonObject("data").get("sentTime").getAsLong());
                message.setSenderUserId(currentUserId);
                if (session == s) {
                    keep(message, false);
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            });
        });
    }

    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>(conversations.values());
        list.sort((a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    public synchronized void removeConversation(String targetId) {
        conversations.remove(targetId);
    }

    /**
     * The conversation type is ignored; conversations are keyed by targetId alone.
     */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(targetId);
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
    }

    /**
     * The messages of the relay's rows {senderUserId, targetId, sentTime, objectName, content,
     * senderName, senderPortrait} that have a registered type; the sender's name and portrait are
     * kept when none are.
     */
    public List<Message> parseMessages(String rowsJson) {
        List<Message> list = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(rowsJson).getAsJsonArray()) {
            JsonObject row = element.getAsJsonObject();
            String sender = row.get("senderUserId").getAsString();
            boolean mine = sender.equals(currentUserId);
            for (Class<? extends MessageContent> type : messageTypes) {
                if (type.getAnnotation(MessageTag.class).value().equals(row.get("objectName").getAsString())) {
                    try {
                        byte[] content = row.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
                        Message message = Message.obtain(mine ? row.get("targetId").getAsString() : sender, Conversation.ConversationType.PRIVATE,
                                type.getConstructor(byte[].class).newInstance(content));
                        message.setSenderUserId(sender);
                        message.setSentTime(row.get("sentTime").getAsLong());
                        list.add(message);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (!mine && RongIM.getInstance().getUserInfo(sender) == null) {
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(sender, row.get("senderName").getAsString(), Uri.parse(row.get("senderPortrait").getAsString())));
            }
        }
        return list;
    }

    /**
     * Throws once the session is closed, which ends its fetching.
     */
    private void pull(Object s) {
        if (session != s) {
            throw new IllegalStateException("closed");
        }
        JsonObject answer = post("im/pull", new JsonObject());
        main.post(() -> {
            List<Message> messages = session == s && answer.get("success").getAsBoolean() ? parseMessages(answer.get("data").toString()) : new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                keep(messages.get(i), true);
                // hasPackage and offline are always false in this stub, whereas the library sets
                // them when delivering offline message batches.
                receiveListener.onReceived(messages.get(i), messages.size() - 1 - i, false, false);
                for (OnReceiveMessageWrapperListener listener : listeners) {
                    listener.onReceived(messages.get(i), messages.size() - 1 - i, false, false);
                }
            }
        });
    }

    private void keep(Message message, boolean unread) {
        Conversation conversation = conversations.computeIfAbsent(message.getTargetId(), Conversation::new);
        conversation.setLatestMessage(message.getContent());
        conversation.setSentTime(message.getSentTime());
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + (unread ? 1 : 0));
    }

    /**
     * The relay's answer {success, code, data}, or a failure with code -1 when it cannot be reached.
     */
    private JsonObject post(String path, JsonObject body) {
        body.addProperty("token", token);
        Request request = new Request.Builder().url(server + path)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString())).build();
        try (Response response = http.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            return JsonParser.parseString("{success: false, code: -1}").getAsJsonObject();
        }
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /**
         * A message arrived; left counts those still to come in this batch.
         */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    /**
     * Why a send failed.
     */
    public enum ErrorCode {
        /**
         * Only two of the library's many error codes; any send failure other than code 405 becomes
         * RC_NET_UNAVAILABLE.
         */
        RC_NET_UNAVAILABLE, REJECTED_BY_BLACKLIST
    }
}
