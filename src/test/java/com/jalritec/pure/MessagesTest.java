/*
 * Drives the app's messaging screens under Robolectric against a local backend started fresh for
 * each test, seeding relations and messages into its store, signing an account in, then opening a
 * fragment or activity and polling its visible text. Fragments are hosted in a bare
 * AppCompatActivity by host, while activities are reached by resolving a recorded or built intent
 * through the package manager in open, so the test follows the app's own routing. Assertions read
 * three sources: the rendered view tree through texts, the request paths the server recorded
 * through paths, and the next activity the application was asked to start.
 */
package com.jalritec.pure;

import com.alibaba.android.arouter.launcher.ARouter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalritec.pure.activity.BlockedMembersActivity;
import com.jalritec.pure.activity.ConversationChatActivity;
import com.jalritec.pure.activity.FlashChatActivity;
import com.jalritec.pure.activity.LikeEachOtherActivity;
import com.jalritec.pure.activity.RecommendUsersActivity;
import com.jalritec.pure.fragment.ContactsFragment;
import com.jalritec.pure.fragment.MessageFragment;
import com.jalritec.pure.listener.OnReceiveMessageWrapperListener;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The message tab, the chat through the IM stand-in, the calls page, gift bubbles, the
 * contacts tab, the blocked, flash-chat, mutual-match and recommended screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Gift payload wrapped into a custom message in giftMessageIsDrawnByTheProvider; its sending
     * user is account 10002, the same account whose IM token sends it through imSend.
     */
    private static final String GIFT = "{\"giftName\":\"Rose\",\"giftIcon\":\"\",\"sendUser\":{\"userId\":\"10002\",\"gender\":2}}";
    private BackendServer server;
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and store, so relations seeded by one test are not seen by
        // the next.
        server = TestBackend.start();
        store = server.store();
    }

    @After
    public void tearDown() throws Exception {
        // Logs out of the IM client before the backend stops;
        // chatSendsThroughTheImAndTheOtherAccountReceives switches accounts mid-test with the same
        // call.
        RongIM.getInstance().logout();
        TestBackend.stop(server);
    }

    @Test
    public void messageTabShowsMatchesAndConversationsWithUnreadCounts() throws Exception {
        // Likes in both directions between 10001 and 10002 set up the mutual match whose name the
        // tab must show.
        store.relate("like", "10001", "10002");
        store.relate("like", "10002", "10001");
        // Sent before 10001 signs in, since imSend always targets 10001; the tab is expected to
        // show it with an unread count of "1".
        imSend("im-10002", "RC:TxtMsg", "{\"content\":\"Hi Oliver\"}");
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        View root = host(new MessageFragment());
        // Polled because the tab fills from network calls handled on the main looper; all three
        // texts must be visible at the same time.
        waitFor(() -> texts(root).contains("Hi Oliver") && texts(root).contains("1") && texts(root).contains("Mia"));
        assertTrue(paths().contains("/contacts/nearByStatusBar"));
        // The expected label is built from the same string resource with the count 4, so the check
        // does not depend on the resource's wording.
        assertTrue(texts(root).contains(UIHelper.getString(R.string.message_near_by, 4)));
    }

    @Test
    public void chatSendsThroughTheImAndTheOtherAccountReceives() throws Exception {
        imSend("im-10002", "RC:TxtMsg", "{\"content\":\"Hi Oliver\"}");
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        Activity chat = openChat("10002", "Mia");
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("Hi Oliver"));
        send(chat, "Hello Mia");
        // An emptied input field is taken as the sign that the send went through; only then is the
        // sent text looked for on screen.
        waitFor(() -> ((TextView) chat.findViewById(R.id.conversation_chat_input_et)).length() == 0);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("Hello Mia"));
        chat.findViewById(R.id.conversation_chat_call_view).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Class name and the userInfo extra's user id are joined into one string, so a single
        // assert checks both the call screen and who it calls.
        assertEquals("com.jalritec.pure.activity.LocalCallActivity 10002", call.getComponent().getClassName() + " "
                + call.<com.zentafen.library.entity.BaseUserInfo>getParcelableExtra("userInfo").getUserId());
        List<Message> received = new ArrayList<>();
        // Registered before the account switch so the message delivered on connect is captured;
        // the override still calls super so the app's own handling runs too.
        RongIMClient.setOnReceiveMessageListener(new OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                received.add(message);
                return super.onReceived(message, left, hasPackage, offline);
            }
        });
        // Switches to account 10002 and connects, so the message 10001 sent above is delivered to
        // this listener.
        RongIM.getInstance().logout();
        TestBackend.signIn("mia.torres@example.com", "mia12345");
        Tools.connectRong();
        waitFor(() -> !received.isEmpty());
        // Seen from 10002's side, the message's target id is 10001, the sender.
        assertEquals("10001", received.get(0).getTargetId());
        assertEquals("Hello Mia", ((TextMessage) received.get(0).getContent()).getContent());
        // Receiving the message leaves the first conversation with exactly one unread message.
        assertEquals(1, RongIMClient.getInstance().getConversationList().get(0).getUnreadMessageCount());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        TestBackend.signIn("mia.torres@example.com", "mia12345");
        Activity chat = openChat("10001", "Oliver");
        // Waits until the chat has synced, so a missing /im/send later means the send was refused
        // rather than that the screen had not started yet.
        waitFor(() -> paths().contains("/im/syncChatMessages"));
        send(chat, "   ");
        // Gives the main looper a second of clock time to issue any send request before the path
        // list is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(paths().contains("/im/send"));
    }

    @Test
    public void nonVipCannotOpenAConversation() throws Exception {
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        Activity chat = openChat("10003", "Lena");
        waitFor(() -> paths().contains("/im/syncChatMessages"));
        send(chat, "Hello Lena");
        // The refused send starts an upgrade screen whose intent carries this event name and index
        // 0.
        assertUpgrade("Message_upgrade_success", 0);
        assertFalse(paths().contains("/im/send"));
    }

    @Test
    public void messageToAUserWhoBlockedTheSenderIsRefused() throws Exception {
        // 10001 blocks 10002 and 10002 then writes to 10001; the refusal shows as a toast and the
        // store records no message.
        store.relate("block", "10001", "10002");
        TestBackend.signIn("mia.torres@example.com", "mia12345");
        Activity chat = openChat("10001", "Oliver");
        send(chat, "Hello");
        waitFor(() -> UIHelper.getString(R.string.conversation_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.messages().isEmpty());
    }

    @Test
    public void callsPageListsTheRecordedCalls() throws Exception {
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        // A recorded call from 10002 to 10001 is put straight into the store's channel map; Gson's
        // parseString reads leniently, so the single quotes and unquoted keys are accepted.
        store.channels().put("c1", com.google.gson.JsonParser.parseString("{channelId:'c1',callerId:'10002',calleeId:'10001',createTime:0,"
                + "userInfo:{userId:'10002',nickName:'Mia',gender:2}}").getAsJsonObject());
        // The calls page is obtained from ARouter by its route path rather than constructed
        // directly.
        View root = host((Fragment) ARouter.getInstance().build("/app/VideoCallFragment").navigation());
        waitFor(() -> texts(root).contains("Mia"));
        MessageFragment tab = new MessageFragment();
        host(tab);
        // Detaching and reattaching the tab twice with commitNow must still leave exactly one
        // child fragment, so reattaching does not stack duplicate child pages.
        for (int i = 0; i < 2; i++) {
            tab.getParentFragmentManager().beginTransaction().detach(tab).commitNow();
            tab.getParentFragmentManager().beginTransaction().attach(tab).commitNow();
        }
        assertEquals(1, tab.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void giftMessageIsDrawnByTheProvider() throws Exception {
        // The encoded custom message bytes, decoded as UTF-8, become the content string of the IM
        // send.
        imSend("im-10002", "app:CustomizeMsg", new String(new CustomizeMessage(2, GIFT, "GiftMsg").encode(), StandardCharsets.UTF_8));
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        Activity chat = openChat("10002", "Mia");
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("Sent a gift: Rose"));
        waitFor(() -> !RongIMClient.getInstance().getConversationList().isEmpty());
        // The gift bubble text must appear exactly once, so the message is drawn a single time.
        assertEquals(1, java.util.Collections.frequency(texts(chat.getWindow().getDecorView()), "Sent a gift: Rose"));
        // With the chat open, the received gift leaves the conversation with no unread messages.
        assertEquals(0, RongIMClient.getInstance().getConversationList().get(0).getUnreadMessageCount());
    }

    @Test
    public void contactsLockRowsForANonVipUser() throws Exception {
        // 10002 likes 10001 and 10003 visits 10001, giving the contacts sub-tab rows to lock.
        store.relate("like", "10002", "10001");
        store.relate("visit", "10003", "10001");
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        ContactsFragment contacts = new ContactsFragment();
        Bundle bundle = new Bundle();
        // childTab selects which sub-tab the contacts fragment opens on.
        bundle.putInt("childTab", 1);
        contacts.setArguments(bundle);
        View root = host(contacts);
        waitFor(() -> find(root, R.id.user_item_lock_iv) != null);
        assertFalse(texts(root).contains("Lena"));
        ((View) find(root, R.id.user_item_lock_iv).getParent().getParent()).performClick();
        // Tapping a locked row starts an upgrade screen with this event name and index 5.
        assertUpgrade("Contacts_visitors_upgrade_success", 5);
    }

    @Test
    public void blockedMembersAreListedAndUnblocked() throws Exception {
        store.relate("block", "10001", "10003");
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        // setup runs the activity through create, start and resume, so its list request is already
        // issued.
        Activity activity = Robolectric.buildActivity(BlockedMembersActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("Lena"));
        // Only one member is blocked, so the first operate button belongs to 10003's row.
        find(root, R.id.user_item_operate_tv).performClick();
        waitFor(() -> !texts(root).contains("Lena"));
        // The unblock must reach the store, not just remove the row from the list.
        assertFalse(store.related("block", "10001", "10003"));
    }

    @Test
    public void flashChatAndMutualMatchOpenTheChat() throws Exception {
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        // Both deep-link paths go through identical checks; the type assertion accepts either
        // screen.
        for (String path : new String[]{"FlashChat", "LikeEachOther"}) {
            Activity activity = openLink("yohoo://com.jalritec.pure/" + path + "?userInfo={\"userId\":\"10002\",\"nickName\":\"Mia\",\"gender\":2}");
            assertTrue(activity instanceof FlashChatActivity || activity instanceof LikeEachOtherActivity);
            assertTrue(texts(activity.getWindow().getDecorView()).contains("Mia"));
            activity.findViewById(R.id.user_popup_chat_view).performClick();
            Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The chat is started by a data URI whose targetId query parameter names the user from
            // the link.
            assertEquals("10002", chat.getData().getQueryParameter("targetId"));
            // The popup finishes itself once it has started the chat.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void recommendedUsersAreTheWantedGenderWithoutBlocked() throws Exception {
        // 10003 has blocked 10001, so 10003 must not appear among 10001's recommendations even
        // though the backend holds that account.
        store.relate("block", "10003", "10001");
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        Activity activity = Robolectric.buildActivity(RecommendUsersActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("Mia"));
        assertFalse(texts(root).contains("Lena"));
        assertFalse(texts(root).contains("Sam"));
    }

    /**
     * Under Robolectric startChatActivity only records the start intent; open then builds the
     * activity that intent resolves to and returns it.
     */
    static Activity openChat(String targetId, String title) {
        UIHelper.startChatActivity(new UserInfo(targetId, title, null));
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private Activity openLink(String link) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Starts the activity the manifest resolves the intent to.
     */
    private static Activity open(Intent intent) {
        // resolveActivity is matched against the manifest; if nothing matches, reading
        // activityInfo throws and fails the test.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A resolved class that cannot be loaded fails the test as an assertion error instead
            // of a checked exception.
            throw new AssertionError(e);
        }
    }

    private View host(Fragment fragment) {
        // A bare host activity; commitNow adds the fragment synchronously, so its view exists when
        // this method returns.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Does not idle the looper; callers wait for the effect of the click themselves.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.conversation_chat_input_et)).setText(text);
        chat.findViewById(R.id.conversation_chat_send_view).performClick();
    }

    private static void assertUpgrade(String eventName, int index) {
        // getNextStartedActivity consumes the recorded intent, so each call checks the next screen
        // started; the default of -1 tells a missing index apart from 0.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(eventName, intent.getStringExtra("eventName"));
        assertEquals(index, intent.getIntExtra("index", -1));
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        // Each recorded request is an array whose first element is the path; the list keeps the
        // order the server saw them in.
        server.seen().forEach(request -> paths.add(request[0]));
        return paths;
    }

    /**
     * Sends a message as another account, the way its IM client does.
     */
    private void imSend(String imToken, String objectName, String content) throws Exception {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("token", imToken);
        body.addProperty("targetId", "10001");
        body.addProperty("objectName", objectName);
        body.addProperty("content", content);
        // Posted synchronously before the test continues; the response is closed without checking
        // its status.
        new OkHttpClient().newCall(new Request.Builder().url(server.getUrl() + "im/send")
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build()).execute().close();
    }

    /**
     * Runs the main looper, with its clock, until the condition holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each poll advances the main looper by 20 ms of clock, so delayed posts and timeouts run
        // while waiting.
        TestBackend.idleUntil(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static View find(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Collects, depth first, the text of every visible TextView, including buttons and edit
     * fields; a view that is not visible is skipped along with its whole subtree.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The loop condition rechecks visibility and type on every step, so a view that is not a
        // visible ViewGroup runs zero iterations.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
