/*
 * Exercises the coin shop, the subscription upgrade screen and the coins dialog against a local
 * backend, with account 10001 signed in before each test. BillingClient exposes a static paid
 * flag: while false, a tapped purchase ends in a "Payment cancelled" toast, and once true, the
 * purchase reaches the server's order check. tearDown resets the flag, so one test's setting does
 * not carry into the next. Screens are started through UIHelper, turned into real activities from
 * the intent GiftsTest.started returns, and waited on until their product rows exist. Credits are
 * checked both in the server's store and in the app's user manager, and request bodies are read
 * back from the server's seen list.
 */
package com.jalritec.pure;

import org.robolectric.RuntimeEnvironment;
import com.alibaba.android.arouter.launcher.ARouter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.jalritec.pure.activity.MainActivity;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.activity.BuyCoinsActivity;
import com.zentafen.pay.activity.PlayActivity;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.model.SystemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;

/**
 * The coin shop, the upgrade and the coins dialog; Play Billing is unpaid unless a test sets it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
    }

    @After
    public void tearDown() throws Exception {
        BillingClient.paid = false;
        TestBackend.stop(server);
    }

    /**
     * start records the launch intent, which is then built into a real activity; waiting for index
     * rows - 1 means all rows are present, for example index 3 when 4 packs are expected.
     */
    private static <T extends Activity> T screen(Runnable start, Class<T> type, int rows) throws Exception {
        start.run();
        T activity = Robolectric.buildActivity(type, GiftsTest.started()).setup().get();
        TestBackend.idleUntil(() -> row(activity, rows - 1) != null);
        return activity;
    }

    private static View row(Activity activity, int index) {
        // getChildAt returns null past the last child, which is what lets screen poll on a row's
        // existence.
        return ((LinearLayout) activity.findViewById(R.id.activity_pay_products_layout)).getChildAt(index);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void tap(View view) {
        // Each tap first moves the shadow clock a second forward, so two taps in a row never share
        // a clock time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private DialogFragment coinsPayDialog(int type) throws Exception {
        DialogFragment dialog = (DialogFragment) ARouter.getInstance().build("/pay/CoinsPayDialog").withInt("type", type).navigation();
        dialog.show(Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager(), "pay");
        // The dialog counts as ready only once its view exists and the price text has been filled
        // in.
        TestBackend.idleUntil(() -> dialog.getView() != null && text(dialog.requireView().findViewById(R.id.dialog_coins_pay_price_tv)).length() > 0);
        return dialog;
    }

    private int coins() {
        // Reads the coin balance for user 10001 straight from the server's store, independent of
        // what the app shows.
        return server.store().find("userId", "10001").get("coins").getAsInt();
    }

    private String lastBody(String path) {
        // Returns the body of the most recent request to the path; get throws if the path was
        // never requested.
        return server.seen().stream().filter(r -> r[0].equals(path)).reduce((a, b) -> b).get()[1];
    }

    private static boolean logged(String event) {
        // Matches statistics events by the message prefix logged under the App tag.
        return ShadowLog.getLogsForTag("App").stream().anyMatch(log -> log.msg.startsWith("statisticsEvent " + event));
    }

    /** The coin purchases the Play account holds unconsumed. */
    private static List<Purchase> owned() {
        List<Purchase> purchases = new ArrayList<>();
        // A fresh client with a no-op listener is used only to query unconsumed in-app purchases;
        // idling the main looper lets the callback fill the list before it is returned.
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, p) -> {
        }).build().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (r, p) -> purchases.addAll(p));
        ShadowLooper.idleMainLooper();
        return purchases;
    }

    @Test
    public void coinShopListsPacksBySortAndCreditsPaidOnes() throws Exception {
        BuyCoinsActivity shop = screen(UIHelper::startBuyCoinsActivity, BuyCoinsActivity.class, 4);
        assertEquals("You have 120 coins", text(shop.findViewById(R.id.activity_pay_desc_tv)));
        assertTrue(text(row(shop, 0)).matches("120 coins \\+ 0 bonus: \\$\\d+\\.99"));
        assertTrue(text(row(shop, 1)).startsWith("60 coins") && text(row(shop, 3)).startsWith("1000 coins + 200 bonus"));
        // An unpaid tap must end in the cancel toast and send no order check at all.
        tap(row(shop, 2));
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(0, GiftsTest.requests(server, "/pay/inappOrderCheck"));
        BillingClient.paid = true;
        tap(row(shop, 2));
        // The pack in row 2 adds 330 coins, taking 120 to 450; the second paid tap below adds
        // another 330, reaching 780 in the store.
        TestBackend.idleUntil(() -> AppUserManager.Instance().getMyCoinsMinutes().getCoins() == 450);
        assertEquals("You have 450 coins", text(shop.findViewById(R.id.activity_pay_desc_tv)));
        tap(row(shop, 2));
        TestBackend.idleUntil(() -> coins() == 780);
    }

    @Test
    public void coinsDialogBuysOnlyWhenPaidAndIsCreditedOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        DialogFragment dialog = coinsPayDialog(1);
        assertEquals("Buy coins to keep giving gifts", text(dialog.requireView().findViewById(R.id.dialog_coins_pay_desc_tv)));
        tap(dialog.requireView().findViewById(R.id.dialog_coins_pay_confirm_bt));
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
        BillingClient.paid = true;
        tap(dialog.requireView().findViewById(R.id.dialog_coins_pay_confirm_bt));
        // The pack adds 120 to the starting 120 for 240, and the dialog closes once the credit
        // succeeds.
        TestBackend.idleUntil(() -> coins() == 240 && dialog.getDialog() == null);
        TestBackend.idleUntil(() -> AppUserManager.Instance().getMyCoinsMinutes().getCoins() == 240);
        assertTrue(logged("inapp_play_success"));
        Result[] again = new Result[1];
        // Replays the order check with the body already sent; it reports success yet the balance
        // stays at 240, so a purchase is credited only once.
        new SystemModel().inappOrderCheck("inappOrderCheck", new PurchaseInfo("coins_call", "", lastBody("/pay/inappOrderCheck"), null),
                null, false, (result, obj) -> again[0] = result);
        TestBackend.idleUntil(() -> again[0] != null);
        assertTrue(again[0].isSuccess() && coins() == 240);
    }

    @Test
    public void leftoverPurchaseIsConsumedWhenDialogConnects() throws Exception {
        BillingClient.paid = true;
        BuyCoinsActivity shop = screen(UIHelper::startBuyCoinsActivity, BuyCoinsActivity.class, 4);
        // With the server stopped, the billing step succeeds but the order check fails, leaving
        // one purchase unconsumed on the account.
        server.stop();
        tap(row(shop, 0));
        TestBackend.idleUntil(() -> "Network request failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, owned().size());
        // Opening the coins dialog connects billing, which must consume the leftover purchase.
        coinsPayDialog(0);
        TestBackend.idleUntil(() -> owned().isEmpty());
    }

    @Test
    public void upgradeChecksSubscriptionAndLogsEvent() throws Exception {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("targetId", "10002");
        // Event name, index 9 and the targetId extra are passed to the upgrade screen, which is
        // expected to list 3 plans.
        PlayActivity play = screen(() -> UIHelper.startPlayActivity("Send_gift_upgrade_success", 9, extras), PlayActivity.class, 3);
        assertEquals("Send VIP-only gifts", text(play.findViewById(R.id.activity_pay_desc_tv)));
        assertTrue(text(row(play, 0)).matches("1 month: \\$\\d+\\.99") && text(row(play, 2)).startsWith("12 months"));
        tap(row(play, 1));
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
        BillingClient.paid = true;
        tap(row(play, 1));
        // A paid plan finishes the screen and sets the VIP flag; the subscription check body
        // carries the extra's targetId, and the event is logged under the name that was passed in.
        TestBackend.idleUntil(play::isFinishing);
        assertTrue(AppUserManager.Instance().isVipFlag());
        assertTrue(lastBody("/pay/subOrderCheck").contains("\"targetId\":\"10002\""));
        assertTrue(logged("Send_gift_upgrade_success"));
    }
}
