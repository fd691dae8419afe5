/*
 * Tests the gifts dialog, opened through ARouter routes, and the dialog shown when coins run
 * short, against a backend started for each test. open signs in, builds the dialog from a route
 * with a targetId, shows it in a bare activity and waits until the gift grid has items. tap then
 * selects a grid item and clicks a dialog button. Messages handed to RongIM collect in sent, which
 * setUp empties. setUp also drops the cached gift pages, so the first open in each test fetches
 * the gift list. Results are read from sent, the store, the request log and the next started
 * activity.
 */
package com.jalritec.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalritec.pure.view.GoldInadequateDialog;
import com.zentafen.library.entity.BaseUserInfo;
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
 * The gifts dialog (the IM stand-in keeps what it was asked to send); the coins-out dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {
    private BackendServer server;
    /**
     * RongIM's list of the messages it was asked to send; setUp clears it and the tests read it.
     */
    private final List<Message> sent = RongIM.getInstance().getSentMessages();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Without this, gifts cached in an earlier test would skip the /gift/findGifts request
        // that giftGridPagedAndCached counts.
        GiftsManager.Instance().setPageDateGifts(null);
        sent.clear();
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.stop(server);
    }

    /** The next activity started (ARouter may start it from its own thread). */
    static Intent started() throws InterruptedException {
        // The test polls because the start may come from another thread. peek leaves the intent in
        // place, and the get below takes it.
        TestBackend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static long requests(BackendServer server, String path) {
        // Each logged request is an array whose element 0 is the path, so this counts the calls
        // made to one endpoint.
        return server.seen().stream().filter(r -> r[0].equals(path)).count();
    }

    private DialogFragment open(String email, String password, String path, String targetId) throws Exception {
        TestBackend.signIn(email, password);
        // For a fragment route, navigation returns a new DialogFragment instance with targetId
        // already in its arguments.
        DialogFragment dialog = (DialogFragment) ARouter.getInstance().build(path).withString("targetId", targetId).navigation();
        dialog.show(Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager(), "gifts");
        // The grid fills after the gift request returns, so the test waits for both the view and a
        // non-empty adapter.
        TestBackend.idleUntil(() -> dialog.getView() != null && grid(dialog).getAdapter().getItemCount() > 0);
        return dialog;
    }

    private static RecyclerView grid(DialogFragment dialog) {
        return ((GeneralRefreshView) dialog.requireView().findViewById(R.id.dialog_gifts_grid_view)).getAppRecyclerView();
    }

    private static DialogFragment tap(DialogFragment dialog, int position, int viewId) {
        // The item must already be bound, because findViewHolderForAdapterPosition returns null
        // for positions that have not been laid out.
        grid(dialog).findViewHolderForAdapterPosition(position).itemView.performClick();
        dialog.requireView().findViewById(viewId).performClick();
        return dialog;
    }

    @Test
    public void giftGridPagedAndCached() throws Exception {
        DialogFragment dialog = open("oliver.grant@example.com", "oliver123", "/app/GiftsDialog", "10002");
        // Eight gifts fill one page, so the group has one radio button. The signed-in user shows
        // 120 coins, and the ask-for button stays hidden on the /app route.
        assertEquals(8, grid(dialog).getAdapter().getItemCount());
        assertEquals(1, ((RadioGroup) dialog.requireView().findViewById(R.id.dialog_gifts_rg)).getChildCount());
        assertEquals("120", ((TextView) dialog.requireView().findViewById(R.id.dialog_gifts_coins_num_tv)).getText().toString());
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.dialog_gifts_ask_for_view).getVisibility());
        // The second open, through the /interact route, reuses the cached gifts, so
        // /gift/findGifts was requested only once.
        open("oliver.grant@example.com", "oliver123", "/interact/GiftsDialog", "10002");
        assertEquals(1, requests(server, "/gift/findGifts"));
    }

    @Test
    public void giftTakesCoinsEvenWithNoneCachedAndGoesByIm() throws Exception {
        // Drops the locally kept coin balance, so the send has no cached coin value to start from.
        RuntimeEnvironment.getApplication().getSharedPreferences("appUser", 0).edit().remove("coinsMinutes").commit();
        DialogFragment dialog = open("oliver.grant@example.com", "oliver123", "/app/GiftsDialog", "10002");
        tap(dialog, 0, R.id.dialog_gifts_send_view);
        TestBackend.idleUntil(() -> sent.size() == 1);
        // Item 0 costs 10 coins here: the balance of 120 becomes 110 both in the store and in
        // AppUserManager.
        assertEquals(110, server.store().find("userId", "10001").get("coins").getAsInt());
        assertEquals(110, AppUserManager.Instance().getMyCoinsMinutes().getCoins());
        CustomizeMessage message = (CustomizeMessage) sent.get(0).getContent();
        // The message goes to 10002 with type 2. Its JSON names the gift and the sender 10001 and
        // contains no token, and once sent the dialog is dismissed, so getDialog is null.
        assertEquals("10002 2", sent.get(0).getTargetId() + " " + message.getType());
        assertTrue(message.getContent().contains("\"giftName\":\"Rose\"") && message.getContent().contains("\"userId\":\"10001\""));
        assertFalse(message.getContent().toLowerCase().contains("token"));
        assertNull(dialog.getDialog());
    }

    @Test
    public void vipGiftForNonVipOpensUpgradeInstead() throws Exception {
        // Item 5 is a gift the non-VIP user may not send. Tapping send starts PlayActivity with
        // the upgrade event name, index 9 and the targetId extras, and makes no giveGift request.
        tap(open("oliver.grant@example.com", "oliver123", "/app/GiftsDialog", "10002"), 5, R.id.dialog_gifts_send_view);
        Intent intent = started();
        assertEquals("com.zentafen.pay.activity.PlayActivity", intent.getComponent().getClassName());
        assertEquals("Send_gift_upgrade_success 9 {targetId=10002}", intent.getStringExtra("eventName") + " "
                + intent.getIntExtra("index", 0) + " " + intent.getSerializableExtra("extras"));
        assertEquals(0, requests(server, "/gift/giveGift"));
    }

    @Test
    public void tooFewCoinsOpensCoinShop() throws Exception {
        // This account lacks the coins for item 0, so send starts BuyCoinsActivity and no IM
        // message goes out.
        tap(open("lena.park@example.com", "lena2024", "/app/GiftsDialog", "10001"), 0, R.id.dialog_gifts_send_view);
        assertEquals("com.zentafen.pay.activity.BuyCoinsActivity", started().getComponent().getClassName());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void chatGiftWithTooFewCoinsOffersTheCoinsDialog() throws Exception {
        TestBackend.signIn("lena.park@example.com", "lena2024");
        // In a chat, the gift view shows the same dialog under the tag giftsDialog, with the chat
        // partner as targetId.
        AppCompatActivity chat = (AppCompatActivity) MessagesTest.openChat("10001", "Oliver");
        chat.findViewById(R.id.conversation_chat_gift_view).performClick();
        TestBackend.idleUntil(() -> chat.getSupportFragmentManager().findFragmentByTag("giftsDialog") != null);
        DialogFragment dialog = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("giftsDialog");
        TestBackend.idleUntil(() -> dialog.getView() != null && grid(dialog).getAdapter().getItemCount() > 0);
        assertEquals("10001", dialog.requireArguments().getString("targetId"));
        tap(dialog, 0, R.id.dialog_gifts_send_view);
        // Short of coins inside a chat, the app shows a coinsPayDialog fragment in the chat
        // instead of starting the coin shop.
        TestBackend.idleUntil(() -> chat.getSupportFragmentManager().findFragmentByTag("coinsPayDialog") != null);
        DialogFragment pay = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("coinsPayDialog");
        TestBackend.idleUntil(() -> pay.getView() != null);
        assertEquals("Buy coins to keep giving gifts", PayTest.text(pay.requireView().findViewById(R.id.dialog_coins_pay_desc_tv)));
    }

    @Test
    public void askForGiftSendsImMessageOnly() throws Exception {
        // With state 1 stored on user 10002, item 2's ask-for button sends only an IM message of
        // type 3 to 10001 and no giveGift request.
        server.store().find("userId", "10002").addProperty("state", 1);
        tap(open("mia.torres@example.com", "mia12345", "/interact/GiftsDialog", "10001"), 2, R.id.dialog_gifts_ask_for_view);
        assertEquals("10001 3", sent.get(0).getTargetId() + " " + ((CustomizeMessage) sent.get(0).getContent()).getType());
        assertEquals(0, requests(server, "/gift/giveGift"));
    }

    @Test
    public void goldInadequateOpensCoinShopThenListener() throws Exception {
        // The dialog reads the nickname from its userInfo argument.
        BaseUserInfo mia = new BaseUserInfo();
        mia.setNickName("Mia");
        Bundle args = new Bundle();
        args.putParcelable("userInfo", mia);
        GoldInadequateDialog dialog = new GoldInadequateDialog();
        dialog.setArguments(args);
        // A one-element array lets the lambda record that the listener was called.
        boolean[] operated = new boolean[1];
        dialog.setOnClickListener(() -> operated[0] = true);
        dialog.show(Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager(), "gold");
        TestBackend.idleUntil(() -> dialog.getView() != null);
        assertEquals(dialog.getString(R.string.lab_gold_inadequate), PayTest.text(dialog.requireView().findViewById(R.id.dialog_call_prompt_title_tv)));
        // The operate button starts BuyCoinsActivity and then calls the listener set above.
        dialog.requireView().findViewById(R.id.dialog_call_prompt_operate_view).performClick();
        assertEquals("com.zentafen.pay.activity.BuyCoinsActivity", started().getComponent().getClassName());
        assertTrue(operated[0]);
    }
}
