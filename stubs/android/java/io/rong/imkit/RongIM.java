// Stand-in for RongCloud's IM kit, which no registry serves: the message providers, the names and
// portraits of accounts, and the IM library's session seen from the kit, with only the members this
// app calls.
package io.rong.imkit;

import android.content.Context;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static final List<IContainerItemProvider.MessageProvider<?>> templates = new ArrayList<>();
    private final Map<String, UserInfo> users = new HashMap<>();

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Context context) {
        templates.clear();
        RongIMClient.init(context);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        templates.add(provider);
    }

    /**
     * The provider that draws messages of the type, or null.
     */
    public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        for (IContainerItemProvider.MessageProvider<?> provider : templates) {
            if (provider.getClass().getAnnotation(ProviderTag.class).messageContent() == type) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Keeps the name and portrait the conversations show for an account.
     */
    public void refreshUserInfoCache(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
    }

    public UserInfo getUserInfo(String userId) {
        return users.get(userId);
    }

    /**
     * Ends the IM session of the signed-in account.
     */
    public void logout() {
        RongIMClient.getInstance().disconnect();
    }

    private final List<Message> sentMessages = new ArrayList<>();

    /**
     * Sends a message through the IM library's session; the stand-in keeps each message it was
     * asked to send.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        sentMessages.add(message);
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public List<Message> getSentMessages() {
        return sentMessages;
    }
}
