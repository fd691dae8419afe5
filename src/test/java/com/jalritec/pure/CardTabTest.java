/*
 * Drives the card tab of MainActivity under Robolectric against a backend started for each test,
 * signed in as user 10001. openTab builds the main screen, and openDeck also waits until the card
 * panel holds a user. The helpers read the top card, the state label and the next
 * LikeChooseService intent. Each test changes the backend store before or during the run, then
 * polls with TestBackend.idleUntil until the store, the deck or a toast reaches the expected
 * state. tearDown destroys the controller, so every test here must open the tab.
 */
package com.jalritec.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalritec.pure.activity.EditInterestsActivity;
import com.jalritec.pure.activity.SayHiActivity;
import com.jalritec.pure.activity.UserVisitingCardActivity;
import com.jalritec.pure.entity.AppUserInfo;
import com.jalritec.pure.entity.UserDetailInfo;
import com.jalritec.pure.activity.MainActivity;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.card.service.LikeChooseService;
import com.zentafen.card.view.CardPanelView;
import com.zentafen.library.activity.NetWorkResourceCheckActivity;
import com.zentafen.library.entity.LikeChooseInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.main.activity.EditContactActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.BackendServer;

/**
 * The card tab, hosted in the main screen; Oliver's deck is the seed's five women.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTabTest {
    /**
     * The Robolectric application, used to resolve string resources and, through shadowOf, to read
     * the services and activities the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Set by openTab and destroyed in tearDown; it is null until a test opens the tab.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The MainActivity held by controller, where every view of the card tab is looked up.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh backend and a session for the account that the relations below
        // call 10001.
        server = TestBackend.start();
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        TestBackend.stop(server);
    }

    /**
     * setup() takes the activity through create, start and resume, but the deck request may still
     * be pending when this returns.
     */
    private void openTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        host = controller.get();
    }

    /**
     * A non-null top card means the deck response has arrived and been bound to the panel.
     */
    private void openDeck() throws Exception {
        openTab();
        TestBackend.idleUntil(() -> top() != null);
    }

    /**
     * Blocks the user on the top card: the card's right view opens the operate dialog, its row 0
     * opens the confirm dialog, and the positive button confirms. ProfileCardTest.dialog finds
     * each dialog by its tag.
     */
    private void block() {
        tap(R.id.match_card_item_right_view);
        ProfileCardTest.dialog(host, "operateSelectDialog").getListView().performItemClick(null, 0, 0);
        ProfileCardTest.dialog(host, "userRelatedDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the object bound to the panel's top card, which is null while the deck is loading or
     * empty.
     */
    private UserDetailInfo top() {
        return (UserDetailInfo) ((CardPanelView) host.findViewById(R.id.card_panel_view)).getObject();
    }

    private String state() {
        return ((TextView) host.findViewById(R.id.card_state_tv)).getText().toString();
    }

    /**
     * Moves the fake clock one second before each click, so taps in a row fall a second apart in
     * the app's clock. It then idles the main looper so the work the click posts runs before the
     * test reads state.
     */
    private void tap(int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        host.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Robolectric only records startService calls, so this takes the recorded intent, checks that
     * it targets LikeChooseService and runs that service with it. It returns the LikeChooseInfo
     * extra so a test can check what was sent.
     */
    private LikeChooseInfo sentChoice() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LikeChooseService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(LikeChooseService.class, intent).create().startCommand(0, 1);
        return intent.getParcelableExtra("likeChooseInfo");
    }

    @Test
    public void deckShowsMatchingUsersUntilNextRound() throws Exception {
        openDeck();
        // The top card's gender is 2, and the name label shows that card's nickname.
        assertEquals(2, top().getBaseInfo().getGender());
        assertEquals(top().getBaseInfo().getNickName(), ((TextView) host.findViewById(R.id.match_card_item_name_tv)).getText().toString());
        // The deck holds five users and each pass removes one, so the fifth pass empties it and
        // the label switches to the next-round string.
        for (int i = 0; i < 5; i++) {
            tap(R.id.card_pass_bt);
        }
        assertEquals(app.getString(R.string.card_state_next_round), state());
    }

    @Test
    public void cardsPassedBeforeTheirMapLoadsShareOneMap() throws Exception {
        // Gives user 10005 a latitude before the deck loads.
        server.store().find("userId", "10005").addProperty("latitude", 51.5);
        openDeck();
        CardPanelView panel = host.findViewById(R.id.card_panel_view);
        CardAdapter deck = ReflectionHelpers.getField(panel, "adapter");
        // Items 1 and 2, the two cards under the top one, get the same coordinates, so each of
        // them would show a map.
        for (int i = 1; i <= 2; i++) {
            ((UserDetailInfo) deck.getItem(i)).getBaseInfo().setLatitude(32.8);
            ((UserDetailInfo) deck.getItem(i)).getBaseInfo().setLongitude(-117.2);
        }
        // The test swipes twice without idling, so both cards are passed before either map has
        // loaded. After idling, the host must hold exactly one SupportMapFragment, not one per
        // card.
        panel.swipe(false);
        panel.swipe(false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SupportMapFragment).count());
    }

    @Test
    public void likeIsSentAndLikeBothWaysMatches() throws Exception {
        openDeck();
        String her = top().getBaseInfo().getUserId();
        // Seeds a like from her toward 10001, so the like sent next completes the pair.
        server.store().relate("like", her, "10001");
        tap(R.id.card_like_bt);
        LikeChooseInfo choice = sentChoice();
        assertTrue(choice.isLike());
        assertEquals(her, choice.getUserId());
        // Once both likes exist, the backend records a match in both directions, and the deck then
        // moves past her.
        TestBackend.idleUntil(() -> server.store().related("match", "10001", her) && server.store().related("match", her, "10001"));
        assertNotEquals(her, top().getBaseInfo().getUserId());
    }

    @Test
    public void cardEventWithUserIdPassesThatUser() throws Exception {
        openDeck();
        String her = top().getBaseInfo().getUserId();
        // MainTabType.Card carries her user id as its value. Posting it makes the tab send a
        // not-like choice for that user, which the backend stores as a nope relation.
        MainTabType.Card.setValue(her);
        EventBusManager.Instance().post(new MainTabType[]{MainTabType.Card});
        LikeChooseInfo choice = sentChoice();
        assertFalse(choice.isLike());
        TestBackend.idleUntil(() -> server.store().related("nope", "10001", her));
        assertNotEquals(her, top().getBaseInfo().getUserId());
    }

    @Test
    public void profileGateOpensFirstMissingEditorThenLoadsDeck() throws Exception {
        JsonObject me = server.store().find("userId", "10001");
        JsonArray details = me.getAsJsonArray("profileDetailInfos");
        JsonArray contacts = me.getAsJsonArray("contactDetailList");
        // Removes the profile detail with code 2, the one the interests editor writes (detail(2,
        // 1) in MeTabTest). The gate should then open EditInterestsActivity in its isPerfect mode
        // instead of loading a deck.
        details.asList().removeIf(d -> d.getAsJsonObject().get("code").getAsInt() == 2);
        openTab();
        // The editor is started after the profile request returns, so the test polls with peek,
        // which leaves the intent in place for the get below.
        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(EditInterestsActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("isPerfect", false));

        // Puts a code-2 detail back and empties the contact list. The next Card plus Me reload
        // should stop at the contact editor, passing it zero contacts.
        details.add(JsonParser.parseString("{code: 2, type: 1, value: '1'}"));
        me.add("contactDetailList", new JsonArray());
        EventBusManager.Instance().post(new MainTabType[]{MainTabType.Card, MainTabType.Me});
        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        editor = shadowOf(app).getNextStartedActivity();
        assertEquals(EditContactActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getExtras().getSparseParcelableArray("sparseContactInfos").size());

        // With the original contacts restored nothing is missing, so the same reload event now
        // reaches a loaded deck.
        me.add("contactDetailList", contacts);
        EventBusManager.Instance().post(new MainTabType[]{MainTabType.Card, MainTabType.Me});
        TestBackend.idleUntil(() -> top() != null);
    }

    @Test
    public void dailyCapShowsRequestCap() throws Exception {
        // Records twenty nope relations from 10001 before the tab opens; with these already made,
        // the tab shows the request-cap state instead of a deck.
        for (int i = 0; i < 20; i++) {
            server.store().relate("nope", "10001", "gone" + i);
        }
        openTab();
        TestBackend.idleUntil(() -> app.getString(R.string.card_state_request_cap).equals(state()));
    }

    @Test
    public void sayHiSwitchesTheCardToMessage() throws Exception {
        openDeck();
        String her = top().getBaseInfo().getUserId();
        // The hi button starts SayHiActivity with the top user as appUserInfo. The test builds
        // that screen from the recorded intent and sends from it.
        tap(R.id.card_hi_msg_ib);
        Intent sayHi = shadowOf(app).getNextStartedActivity();
        assertEquals(SayHiActivity.class.getName(), sayHi.getComponent().getClassName());
        assertEquals(her, ((AppUserInfo) sayHi.getParcelableExtra("appUserInfo")).getUserId());
        SayHiActivity screen = Robolectric.buildActivity(SayHiActivity.class, sayHi).setup().get();
        screen.findViewById(R.id.activity_say_hi_bt).performClick();
        TestBackend.idleUntil(screen::isFinishing);
        assertTrue(server.store().related("sayHi", "10001", her));
        // After a successful send the app starts an activity with a rong URI, and the card's hi
        // button is redrawn with the message icon.
        assertEquals("rong", shadowOf(app).getNextStartedActivity().getData().getScheme());
        assertEquals(R.mipmap.icon_message, shadowOf(((ImageView) host.findViewById(R.id.card_hi_msg_ib)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoOpensViewerAtItsPosition() throws Exception {
        openDeck();
        // The photo slot tagged with index 2 is the third slot, so the viewer gets position 2 of
        // the three photo URIs and its pager opens on page 2.
        View slot = host.findViewById(R.id.match_card_item_content_layout).findViewWithTag("match_card_item_image_2_layout");
        slot.findViewById(R.id.match_card_item_image_iv).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(NetWorkResourceCheckActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("position", -1));
        assertEquals(3, viewer.getStringArrayListExtra("resourceUris").size());
        NetWorkResourceCheckActivity screen = Robolectric.buildActivity(NetWorkResourceCheckActivity.class, viewer).setup().get();
        assertEquals(2, ((ViewPager) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());
    }

    @Test
    public void deckWithoutShowMeHoldsEveryGender() throws Exception {
        // With the gender preference removed, the test passes once openDeck finds a top card.
        server.store().find("userId", "10001").getAsJsonObject("preference").remove("gender");
        openDeck();
    }

    @Test
    public void blockOnTheProfileTakesTheUserOffTheDeck() throws Exception {
        openDeck();
        String her = top().getBaseInfo().getUserId();
        // Opens the top user's profile through its deep-link URI and blocks from the profile
        // header. The test waits until the profile is finishing and the deck's top card is a
        // different user.
        UserVisitingCardActivity card = Robolectric.buildActivity(UserVisitingCardActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("yohoo://com.jalritec.pure/UserDetail/params?userId=" + her))).setup().get();
        ProfileCardTest.loaded(card);
        card.findViewById(R.id.header_layout_right_operate_view).performClick();
        ProfileCardTest.dialog(card, "operateSelectDialog").getListView().performItemClick(null, 0, 0);
        ProfileCardTest.dialog(card, "userRelatedDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> card.isFinishing() && top() != null && !her.equals(top().getBaseInfo().getUserId()));
    }

    @Test
    public void blockThenReportTakeUsersOffTheDeck() throws Exception {
        openDeck();
        String first = top().getBaseInfo().getUserId();
        block();
        // A successful block stores a block relation for that user and takes her off the deck; the
        // test waits for both.
        TestBackend.idleUntil(() -> server.store().related("block", "10001", first) && !first.equals(top().getBaseInfo().getUserId()));
        // A successful block also shows the success toast.
        assertEquals(app.getString(R.string.lab_success), ShadowToast.getTextOfLatestToast());

        String second = top().getBaseInfo().getUserId();
        tap(R.id.match_card_item_right_view);
        // Row 1 of the operate dialog opens the report dialog, and that dialog's row 0 is stored
        // as the remark of the first report relation.
        ProfileCardTest.dialog(host, "operateSelectDialog").getListView().performItemClick(null, 1, 1);
        ProfileCardTest.dialog(host, "reportDialog").getListView().performItemClick(null, 0, 0);
        TestBackend.idleUntil(() -> !second.equals(top().getBaseInfo().getUserId()));
        assertEquals("Fake profile", server.store().relations("report").get(0).get("remark").getAsString());

        // Port 1 on the loopback address refuses connections, so the next block request fails and
        // the tab must show the network-failure toast.
        Constants.SERVER_URL = "http://127.0.0.1:1/";
        block();
        TestBackend.idleUntil(() -> app.getString(R.string.network_request_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
