/*
 * Robolectric tests that open the visiting-card screen through its deep link against a local test
 * backend, with Oliver signed in before each test. Each test builds the card with open, which
 * keeps its controller so that tearDown can destroy the card before it stops the server. The
 * helper loaded waits for the empty/interaction view to disappear, and the tests treat that as the
 * profile having arrived. Dialogs are reached by their fragment tag once the main looper has run.
 * The gift test runs twice over one URL: the first round expects a download and the second expects
 * a cache hit.
 */
package com.jalritec.pure;

import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.jalritec.pure.activity.SplashActivity;
import com.jalritec.pure.activity.UserVisitingCardActivity;
import com.zentafen.interact.activity.GiftPlayActivity;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.main.activity.EditContactActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.zip.DeflaterOutputStream;

import backend.BackendServer;

/**
 * The profile card opened by its link, its contacts, block, and the gift animation.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileCardTest {
    /**
     * The shadow of this application records every started activity. getNextStartedActivity
     * removes the intent it returns, so each click that starts a screen is read back exactly once.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Reassigned by every call to open, and tearDown destroys only the last one. Every test here
     * calls open, so it is never null at tearDown. A card built straight from Robolectric without
     * open is not destroyed by tearDown.
     */
    private ActivityController<UserVisitingCardActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server must be running before signIn. The other tests treat the signed-in Oliver as
        // user 10001.
        server = TestBackend.start();
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
    }

    @After
    public void tearDown() throws Exception {
        // The card is destroyed while the backend is still up; the server is stopped after it.
        controller.destroy();
        TestBackend.stop(server);
    }

    private UserVisitingCardActivity open(String query) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yohoo://com.jalritec.pure/UserDetail/params?" + query));
        controller = Robolectric.buildActivity(UserVisitingCardActivity.class, intent).setup();
        return controller.get();
    }

    static void loaded(UserVisitingCardActivity card) throws Exception {
        View empty = card.findViewById(R.id.activity_user_visiting_card_empty_interaction_view);
        // Other tests call this too. The view is looked up once, and idleUntil keeps advancing
        // until it is GONE.
        TestBackend.idleUntil(() -> empty.getVisibility() == View.GONE);
    }

    @Test
    public void anotherUsersCardIsFilledAndItsContactsOpen() throws Exception {
        // Appends one more contact to user 10005 in the store before the card opens, so the
        // profile the card loads already contains it. The WhatsApp assertion below expects only
        // the digits, so '+55 11 98888-7777' becomes 5511988887777.
        server.store().find("userId", "10005").getAsJsonArray("contactDetailList")
                .add(com.google.gson.JsonParser.parseString("{type: 3, value: '+55 11 98888-7777'}"));
        UserVisitingCardActivity card = open("nickName=Chloe&userId=10005");
        loaded(card);
        assertEquals("Chloe", ((TextView) card.findViewById(R.id.header_layout_content_tv)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.header_layout_right_operate_view).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.activity_user_visiting_card_hi_operate_ib).getVisibility());
        // The map fragment is added only after the data arrives, so the main looper is run to
        // commit that transaction before the lookup.
        ShadowLooper.idleMainLooper();
        assertTrue(card.getSupportFragmentManager().findFragmentById(R.id.card_map_item_container) instanceof SupportMapFragment);

        card.findViewById(R.id.me_header_item_contact_instagram_iv).performClick();
        assertEquals("https://www.instagram.com/chloe.frames", shadowOf(app).getNextStartedActivity().getDataString());
        card.findViewById(R.id.me_header_item_contact_whatsapp_iv).performClick();
        assertEquals("https://wa.me/5511988887777", shadowOf(app).getNextStartedActivity().getDataString());
        // No LINE contact is stored for Chloe, so the card shows a toast that names her instead of
        // starting anything.
        card.findViewById(R.id.me_header_item_contact_line_iv).performClick();
        assertEquals("Chloe has not added this contact yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadRetriesOnTap() throws Exception {
        String url = Constants.SERVER_URL;
        // Port 1 on localhost refuses the connection, so the first load fails. The global URL is
        // saved first so that it can be put back.
        Constants.SERVER_URL = "http://127.0.0.1:1/";
        UserVisitingCardActivity card = open("nickName=Mia&userId=10002");
        View empty = card.findViewById(R.id.activity_user_visiting_card_empty_interaction_view);
        // The second child of the empty view becomes visible once the load has failed, and that
        // child is the tap target for a retry.
        TestBackend.idleUntil(() -> ((ViewGroup) empty).getChildAt(1).getVisibility() == View.VISIBLE);
        // The URL is restored before the tap, so the retry reaches the real backend and loaded can
        // succeed.
        Constants.SERVER_URL = url;
        empty.performClick();
        loaded(card);
        ShadowLooper.idleMainLooper();
        // For user 10002 the test expects the card to load without adding any map fragment, unlike
        // Chloe's card.
        assertEquals(null, card.getSupportFragmentManager().findFragmentById(R.id.card_map_item_container));
    }

    @Test
    public void ownCardHasNoOptionsAndOpensTheContactEditor() throws Exception {
        UserVisitingCardActivity card = open("nickName=Oliver&userId=10001");
        loaded(card);
        // On the user's own card (10001) the options button and the hi button are both hidden.
        assertEquals(View.GONE, card.findViewById(R.id.header_layout_right_operate_view).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.activity_user_visiting_card_hi_operate_ib).getVisibility());
        card.findViewById(R.id.me_header_item_contact_facebook_iv).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(EditContactActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the card's contacts as a sparse parcelable array, and two entries
        // are expected for Oliver.
        assertEquals(2, editor.getExtras().getSparseParcelableArray("sparseContactInfos").size());
    }

    @Test
    public void blockClosesEveryCardOfThatUser() throws Exception {
        UserVisitingCardActivity card = open("nickName=Chloe&userId=10005");
        // A second card for the same user is built from the same intent. It is not held in
        // controller, so only the first card is destroyed in tearDown.
        UserVisitingCardActivity other = Robolectric.buildActivity(UserVisitingCardActivity.class, card.getIntent()).setup().get();
        loaded(card);
        loaded(other);
        card.findViewById(R.id.header_layout_right_operate_view).performClick();
        // Row 0 of the options dialog is the block action. The confirmation dialog that follows is
        // then accepted with its positive button.
        dialog(card, "operateSelectDialog").getListView().performItemClick(null, 0, 0);
        dialog(card, "userRelatedDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait requires both cards to finish, which shows that blocking closes every open card
        // of that user, not just the one that was tapped.
        TestBackend.idleUntil(() -> card.isFinishing() && other.isFinishing());
        // The store must now hold a block relation from 10001 to 10005.
        assertTrue(server.store().related("block", "10001", "10005"));
    }

    static AlertDialog dialog(FragmentActivity host, String tag) {
        // The looper is run first so that the dialog fragment shown by the preceding click is
        // committed and its dialog created. An unknown tag yields null, and the cast-and-call then
        // throws.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void withoutTokenTheSplashOpens() throws Exception {
        // Clearing the stored user leaves no token, so the card finishes during setup and starts
        // the splash screen instead.
        AppUserManager.Instance().clearUserInfo();
        UserVisitingCardActivity card = open("nickName=Chloe&userId=10005");
        assertTrue(card.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftIsDownloadedOrTakenFromTheCacheAndPlayed() throws Exception {
        ByteArrayOutputStream svga = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(svga)) {
            out.write(new byte[]{0x12, 4, 0x18, 20, 0x20, 40}); // params: 20 fps, 40 frames
        }
        // putFile stores the compressed payload and returns the URL the card is given through
        // svgaUrl.
        String url = server.store().putFile("rose.svga", svga.toByteArray());
        // The cache path is svga/<md5 of the URL>.svga under the cache dir, and the same md5 is
        // sent to the player as svgaName.
        File cached = new File(app.getCacheDir(), "svga/" + Tools.md5(url) + ".svga");
        for (int round = 0; round < 2; round++) {
            // Round 0 expects no cached file, so the card must download it. Round 1 expects the
            // file that round 0 left behind.
            assertEquals(round == 1, cached.exists());
            open("nickName=Chloe&userId=10005&svgaUrl=" + Uri.encode(url));
            // Fetching or locating the file is asynchronous, so the test waits with peek, which
            // does not consume the intent, until a start is recorded.
            TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent play = shadowOf(app).getNextStartedActivity();
            assertEquals(GiftPlayActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(Tools.md5(url), play.getStringExtra("svgaName"));
            GiftPlayActivity player = Robolectric.buildActivity(GiftPlayActivity.class, play).setup().get();
            assertFalse(player.isFinishing());
            // 40 frames at 20 fps last 40 / 20 = 2 seconds, so idling 2 seconds lets the animation
            // end and the player finish itself.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue(player.isFinishing());
            if (round == 0) {
                // The first round's card is destroyed here because the next open replaces
                // controller. The second card is destroyed in tearDown.
                controller.destroy();
            }
        }
    }
}
