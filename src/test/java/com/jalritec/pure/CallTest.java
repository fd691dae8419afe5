/*
 * Robolectric tests of calls and rooms against a BackendServer. TestBackend starts a fresh server
 * before each test and stops it afterwards, after the Agora engine has left its channel. A test
 * signs in through TestBackend, opens the screen with Robolectric, then waits with
 * TestBackend.idleUntil for an asynchronous result: a blocking dialog, a call state on the server,
 * a status text or a coin balance. The other party is played by posting with another user's token
 * and by joining the channel with a separate RtcEngine. Reports are checked by running
 * CallReportService on the intent the screen started.
 */
package com.jalritec.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalritec.pure.activity.LocalCallActivity;
import com.jalritec.pure.activity.MainActivity;
import com.jalritec.pure.activity.PushCallActivity;
import com.jalritec.pure.activity.RemoteCallActivity;
import com.jalritec.pure.activity.RoomActivity;
import com.jalritec.pure.adapter.RoomUserAdapter;
import com.zentafen.interact.entity.CallStatusInfo;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.interact.service.CallReportService;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.AesEncryptUtils;
import com.zentafen.library.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import com.zentafen.library.rong.GeneralCallMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.RongIMClient;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls set up, prompted, connected, reported and ended; the room and its users.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The account signed in for most tests; the call tests relate and charge user 10001 for it.
     */
    private static final String OLIVER = "oliver.grant@example.com";
    private BackendServer server;

    /**
     * Counts the FindCoinsMinutes events delivered after EventBusManager registers an instance.
     */
    public static class Events {
        int count;

        public void onEventMainThread(FindCoinsMinutes event) {
            count++;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        // Leaves the Agora channel so a call from one test does not carry into the next.
        AgoraEngineManager.Instance().leaveChannel();
        TestBackend.stop(server);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass points the given intent at the screen while keeping its extras, and setup
        // drives the activity through create to resume.
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private LocalCallActivity call(String email, String password, String targetId) throws Exception {
        TestBackend.signIn(email, password);
        BaseUserInfo target = new BaseUserInfo();
        target.setUserId(targetId);
        target.setNickName("Them");
        return open(LocalCallActivity.class, new Intent().putExtra("userInfo", target));
    }

    /** Waits for the dialog, taps its button: the screen closes. */
    private void operate(FragmentActivity activity, String tag) throws Exception {
        // The dialog is added asynchronously, so the test waits for its tag to appear before
        // reading it.
        TestBackend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A prompt must not be dismissible by back or by an outside touch; only its button closes
        // the screen.
        assertFalse(dialog.isCancelable());
        dialog.requireView().findViewById(R.id.dialog_call_prompt_operate_view).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Runs the report service the screen started, or the given intent. */
    private void report(Intent intent) throws Exception {
        // With null, the service intent is the next one the screen started, so the service runs
        // with exactly the extras the screen sent.
        Intent started = intent != null ? intent : shadowOf(app).getNextStartedService();
        CallReportService service = Robolectric.buildService(CallReportService.class, started).create().startCommand(0, 1).get();
        // The service stops itself once its report is done; waiting for that keeps the later
        // server-state checks from racing the request.
        TestBackend.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        ShadowLooper.idleMainLooper();
    }

    /** A request from another account's app. */
    private JsonObject post(String path, String userId, String body) throws Exception {
        // The token is issued straight from the store for the other user, so that side needs no
        // sign-in screen.
        String token = server.store().issueToken(server.store().find("userId", userId));
        Request request = new Request.Builder().url(Constants.SERVER_URL + path).header("token", token)
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Mia's app joins the call's channel. */
    private void miaJoins(String channelId) {
        // Joins with uid 10002, the user called by, or calling, the signed-in account in these
        // tests.
        RtcEngine.create(app, "", new IRtcEngineEventHandler() {
        }).joinChannel(null, channelId, null, 10002);
    }

    private String state() {
        // Reads the first stored channel, so exactly one call should have been set up in the test.
        return server.store().channels().values().iterator().next().get("state").getAsString();
    }

    @Test
    public void callMustSayHiFirst() throws Exception {
        // Without a sayHi relation the call is refused with the say-hi prompt.
        operate(call(OLIVER, "oliver123", "10002"), "sayHiCommunicationDialog");
    }

    @Test
    public void callWithoutCoinsOffersTheShop() throws Exception {
        // relate("sayHi", caller, target) lets 10003 call 10001, so Lena's call passes that check
        // and stops only on coins.
        server.store().relate("sayHi", "10003", "10001");
        operate(call("lena.park@example.com", "lena2024", "10001"), "goldInadequateDialog");
    }

    @Test
    public void callConnectsIsReportedAndEnds() throws Exception {
        server.store().relate("sayHi", "10001", "10002");
        LocalCallActivity activity = call(OLIVER, "oliver123", "10002");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.idleUntil(() -> AgoraEngineManager.Instance().isCalling());
        // The only channel on the server belongs to this call.
        String channelId = server.store().channels().keySet().iterator().next();
        // Mia joining the channel lets the call connect, and the report run next moves the server
        // state to connected.
        miaJoins(channelId);
        ShadowLooper.idleMainLooper();
        report(null);
        assertEquals("connected", state());
        activity.findViewById(R.id.activity_call_gift_view).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment gifts = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("giftsDialog");
        // The arguments are joined into one string so a single assert checks the channel, the
        // target 10002 and that showAskForFlag is false.
        assertEquals(channelId + " 10002 false", gifts.requireArguments().getString("channelId") + " "
                + gifts.requireArguments().getString("targetId") + " " + gifts.requireArguments().getBoolean("showAskForFlag"));
        gifts.dismiss();

        Events events = new Events();
        EventBusManager.Instance().register(events);
        // Hanging up ends the Agora call at once; the end report is run right after.
        activity.findViewById(R.id.activity_call_hang_up_view).performClick();
        assertFalse(AgoraEngineManager.Instance().isCalling());
        report(null);
        // Exactly one FindCoinsMinutes event follows the end report.
        assertEquals(1, events.count);
        TextView status = activity.findViewById(R.id.activity_call_status_tv);
        // The ended status reads one minute and 20 coins charged.
        TestBackend.idleUntil(() -> status.getText().toString().equals("Call ended: 1 min, 20 coins"));
        // The server holds 100 coins for user 10001 after the charge, and the app's cached balance
        // is then awaited to reach the same 100.
        assertEquals(100, server.store().find("userId", "10001").get("coins").getAsInt());
        TestBackend.idleUntil(() -> AppUserManager.Instance().getMyCoinsMinutes().getCoins() == 100);
    }

    @Test
    public void incomingCallRingsAndConnectsWhenAnswered() throws Exception {
        server.store().relate("sayHi", "10002", "10001");
        // Mia, user 10002, asks the server for a channel to call 10001 with her own token, as her
        // app would.
        String channelId = post("call/beforeConnect", "10002", "{\"targetUserId\":\"10001\",\"isSystem\":false}")
                .getAsJsonObject("data").get("channelId").getAsString();
        miaJoins(channelId);
        TestBackend.signIn(OLIVER, "oliver123");
        // the invitation reaches the app's IM listener, which rings the incoming-call screen
        RongIMClient.getOnReceiveMessageListener().onReceived(Message.obtain("10001", Conversation.ConversationType.PRIVATE,
                new GeneralCallMessage(1, "{\"channelId\":\"" + channelId + "\"}", "CallMsg")), 0, false, false);
        // The IM listener started the incoming-call screen, and its intent is taken from the
        // shadow and opened.
        RemoteCallActivity activity = open(RemoteCallActivity.class, shadowOf(app).getNextStartedActivity());
        TextView name = activity.findViewById(R.id.activity_call_name_tv);
        // The caller's name arrives asynchronously, so the test waits for the text before
        // answering.
        TestBackend.idleUntil(() -> name.getText().toString().equals("Mia"));
        activity.findViewById(R.id.activity_call_answer_view).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AgoraEngineManager.Instance().isCalling());
        report(null);
        assertEquals("connected", state());
    }

    @Test
    public void pushCallOfAnUnknownChannelCloses() throws Exception {
        TestBackend.signIn(OLIVER, "oliver123");
        // A deep link naming a channel the server does not know; the screen must finish itself.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yohoo://com.jalritec.pure/PushCall?channelId=none"));
        PushCallActivity activity = open(PushCallActivity.class, intent);
        TestBackend.idleUntil(activity::isFinishing);
    }

    @Test
    public void rejectedReportOnlyLogs() throws Exception {
        TestBackend.signIn(OLIVER, "oliver123");
        Events events = new Events();
        EventBusManager.Instance().register(events);
        // An end report for channel "none" is sent, and the server rejects it.
        report(new Intent(app, CallReportService.class).putExtra("callStatusInfo", new CallStatusInfo("end", "none")));
        // seen() keeps requests in order, and the path is the first element of each entry; here it
        // is the last request's path.
        assertEquals("/call/statusReport", server.seen().get(server.seen().size() - 1)[0]);
        // A rejected report raises no coins event.
        assertEquals(0, events.count);
    }

    @Test
    public void aesRoundTripAndFailure() {
        // Encrypting and then decrypting with the same key must give back the input.
        String secret = AesEncryptUtils.aesEncrypt("{\"event\":\"end\"}", "YOUR_AES_KEY");
        assertEquals("{\"event\":\"end\"}", AesEncryptUtils.aesDecrypt(secret, "YOUR_AES_KEY"));
        // Input that is not ciphertext, and a null plaintext, both come back as null rather than
        // throwing.
        assertNull(AesEncryptUtils.aesDecrypt("not a cipher", "YOUR_AES_KEY"));
        assertNull(AesEncryptUtils.aesEncrypt(null, "YOUR_AES_KEY"));
    }

    private RoomActivity room(String email, String password) throws Exception {
        TestBackend.signIn(email, password);
        return open(RoomActivity.class, new Intent().putExtra("roomId", "r1").putExtra("videoQuality", 1));
    }

    @Test
    public void roomOpensWithItsUsers() throws Exception {
        // Mia, user 10002, joins room r1 first, so after Oliver joins the room has two users with
        // Mia listed first.
        post("room/joinRoom", "10002", "{\"roomId\":\"r1\"}");
        // The permissions are granted before the screen opens, so the room joins without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView users = room(OLIVER, "oliver123").findViewById(R.id.activity_room_users_view);
        TestBackend.idleUntil(() -> users.getAdapter().getItemCount() == 2);
        assertEquals("Mia", ((RoomUserAdapter) users.getAdapter()).<BaseUserInfo>getItem(0).getNickName());
        assertTrue(AgoraEngineManager.Instance().isCalling());
    }

    @Test
    public void roomAsksForCallPermissions() throws Exception {
        RoomActivity activity = room(OLIVER, "oliver123");
        TestBackend.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The room's permission request uses code 10040.
        assertEquals(10040, shadowOf(activity).getLastRequestedPermission().requestCode);
        // An empty result counts as refused, and the room closes.
        activity.onRequestPermissionsResult(10040, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roomWithoutCoinsShowsTheDialog() throws Exception {
        // Lena's account lacks the coins for a room, so the blocking shop prompt appears.
        operate(room("lena.park@example.com", "lena2024"), "goldInadequateDialog");
    }
}
