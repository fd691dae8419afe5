package com.jalritec.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.GiftsManager;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.view.GeneralRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

/**
 * J48-J50: the gifts dialog against the backend stand-in, the IM stand-in keeping what it was asked to send.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {
    private BackendServer server;
    private List<Message> sent;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        routeFromThisApp();
        GiftsManager.Instance().setPageDateGifts(null);
        sent = RongIM.getInstance().getSentMessages();
        sent.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DialogFragment open(String path, String targetId) throws Exception {
        DialogFragment dialog = (DialogFragment) ARouter.getInstance().build(path).withString("targetId", targetId).navigation();
        dialog.show(Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager(), "gifts");
        TestBackend.idleUntil(() -> dialog.getView() != null && grid(dialog).getAdapter().getItemCount() > 0);
        return dialog;
    }

    private static GeneralRefreshView refreshView(DialogFragment dialog) {
        return dialog.requireView().findViewById(R.id.dialog_gifts_grid_view);
    }

    private static androidx.recyclerview.widget.RecyclerView grid(DialogFragment dialog) {
        return refreshView(dialog).getAppRecyclerView();
    }

    /** Selects the gift at the position and taps the view. */
    private static void tap(DialogFragment dialog, int position, int viewId) {
        grid(dialog).findViewHolderForAdapterPosition(position).itemView.performClick();
        dialog.requireView().findViewById(viewId).performClick();
    }

    /** ARouter starts activities from the Application of its first init, which a later test replaces. */
    static void routeFromThisApp() throws ReflectiveOperationException {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /** The next activity started, through ARouter's own thread. */
    static Intent started() throws InterruptedException {
        TestBackend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private long requests(String path) {
        return requests(server, path);
    }

    static long requests(BackendServer server, String path) {
        return server.seen().stream().filter(r -> r[0].equals(path)).count();
    }

    private int coins(String userId) {
        return server.store().find("userId", userId).get("coins").getAsInt();
    }

    @Test
    public void giftGridPagedCachedWithCoins() throws Exception {
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        DialogFragment dialog = open("/app/GiftsDialog", "10002");
        assertEquals(8, grid(dialog).getAdapter().getItemCount());
        assertEquals(1, ((RadioGroup) dialog.requireView().findViewById(R.id.dialog_gifts_rg)).getChildCount());
        assertEquals("120", ((TextView) dialog.requireView().findViewById(R.id.dialog_gifts_coins_num_tv)).getText().toString());
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.dialog_gifts_ask_for_view).getVisibility());
        open("/interact/GiftsDialog", "10002");
        assertEquals(1, requests("/gift/findGifts"));
    }

    @Test
    public void sendGiftTakesCoinsAndSendsImMessage() throws Exception {
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        DialogFragment dialog = open("/app/GiftsDialog", "10002");
        tap(dialog, 0, R.id.dialog_gifts_send_view);
        TestBackend.idleUntil(() -> sent.size() == 1);
        assertEquals(110, coins("10001"));
        assertEquals(110, AppUserManager.Instance().getMyCoinsMinutes().getCoins());
        CustomizeMessage message = (CustomizeMessage) sent.get(0).getContent();
        assertEquals("10002", sent.get(0).getTargetId());
        assertEquals(2, message.getType());
        assertTrue(message.getContent().contains("\"giftName\":\"Rose\"") && message.getContent().contains("\"userId\":\"10001\""));
        assertTrue(dialog.isRemoving() || dialog.getDialog() == null);
    }

    @Test
    public void vipGiftForNonVipOpensUpgradeInstead() throws Exception {
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        tap(open("/app/GiftsDialog", "10002"), 5, R.id.dialog_gifts_send_view);
        Intent intent = started();
        assertEquals("com.zentafen.pay.activity.PlayActivity", intent.getComponent().getClassName());
        assertEquals("Send_gift_upgrade_success", intent.getStringExtra("eventName"));
        assertEquals(9, intent.getIntExtra("index", 0));
        assertEquals("{targetId=10002}", intent.getSerializableExtra("extras").toString());
        assertEquals(0, requests("/gift/giveGift"));
    }

    @Test
    public void tooFewCoinsOpensCoinShop() throws Exception {
        TestBackend.signIn("lena.park@example.com", "lena2024");
        tap(open("/app/GiftsDialog", "10001"), 0, R.id.dialog_gifts_send_view);
        assertEquals("com.zentafen.pay.activity.BuyCoinsActivity", started().getComponent().getClassName());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void tooFewCoinsUnderGiftLimitShowsMessage() throws Exception {
        server.store().find("userId", "10003").addProperty("state", 4);
        TestBackend.signIn("lena.park@example.com", "lena2024");
        DialogFragment dialog = open("/app/GiftsDialog", "10001");
        tap(dialog, 0, R.id.dialog_gifts_send_view);
        TestBackend.idleUntil(() -> dialog.getParentFragmentManager().findFragmentByTag("generalMsgDialog") != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void giftSentBeforeCoinsCachedStillUpdatesCoins() throws Exception {
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        RuntimeEnvironment.getApplication().getSharedPreferences("appUser", 0).edit().remove("coinsMinutes").commit();
        DialogFragment dialog = open("/app/GiftsDialog", "10002");
        assertEquals("0", ((TextView) dialog.requireView().findViewById(R.id.dialog_gifts_coins_num_tv)).getText().toString());
        tap(dialog, 1, R.id.dialog_gifts_send_view);
        TestBackend.idleUntil(() -> sent.size() == 1);
        assertEquals(100, AppUserManager.Instance().getMyCoinsMinutes().getCoins());
    }

    @Test
    public void askForGiftSendsImMessageOnly() throws Exception {
        JsonObject mia = server.store().find("userId", "10002");
        mia.addProperty("state", 1);
        TestBackend.signIn("mia.torres@example.com", "mia12345");
        DialogFragment dialog = open("/interact/GiftsDialog", "10001");
        tap(dialog, 2, R.id.dialog_gifts_ask_for_view);
        assertEquals(1, sent.size());
        assertEquals("10001", sent.get(0).getTargetId());
        assertEquals(3, ((CustomizeMessage) sent.get(0).getContent()).getType());
        assertEquals(0, requests("/gift/giveGift"));
    }
}
