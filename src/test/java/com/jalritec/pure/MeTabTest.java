/*
 * Drives the Me tab and the profile editor screens it opens, signed in as user 10001, with an
 * Events subscriber recording every event-bus post. header hosts a MeFragment in a bare activity
 * and returns its list header, and fromMe clicks a header item and builds the screen from the
 * recorded intent. Pickers are answered by taking the listener field out of the dialog fragment by
 * its type and calling it. save and closed wait for the screen to finish and compare the last
 * MainTabType[] posted with the tabs expected to reload. Saved values are read from the backend
 * store through me, detail and stored.
 */
package com.jalritec.pure;

import java.lang.reflect.Field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.*;
import androidx.fragment.app.*;

import com.donkingliang.labels.LabelsView;
import com.google.gson.*;
import com.jalritec.pure.activity.*;
import com.jalritec.pure.entity.AppUserInfo;
import com.jalritec.pure.fragment.MeFragment;
import com.zentafen.interact.activity.SignActivity;
import com.zentafen.library.entity.*;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.*;
import com.zentafen.library.view.*;
import com.zentafen.main.activity.EditContactActivity;
import com.zentafen.main.activity.SettingActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import backend.BackendServer;

/**
 * The Me tab and the profile editors, signed in as oliver, against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * The toast an editor shows when it is saved with nothing entered.
     */
    private static final String NOTHING = "Please enter something first";
    private BackendServer server;
    private MeFragment meFragment;
    /**
     * Registered in setUp and unregistered in tearDown, so it hears the posts of one test only.
     */
    private final Events events = new Events();

    /**
     * Its single onEventMainThread takes Object, so it receives every event posted on the bus and
     * keeps them in posting order.
     */
    public static class Events {
        final List<Object> got = new ArrayList<>();

        public void onEventMainThread(Object event) {
            got.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        // Registers after sign-in, so only events from the test itself are recorded.
        EventBusManager.Instance().register(events);
    }

    @After
    public void tearDown() throws Exception {
        EventBusManager.Instance().unregister(events);
        TestBackend.stop(server);
    }

    /** The Me tab in a host screen; its header once filled. */
    private View header() throws Exception {
        // Adds the fragment with commitNow, so its view exists at once. The header appears only
        // after the profile request returns, hence the wait.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        meFragment = new MeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, meFragment).commitNow();
        GeneralRefreshView list = meFragment.getView().findViewById(R.id.general_refresh_content_view);
        TestBackend.idleUntil(() -> list.getAppRecyclerView().getHeadersCount() > 0);
        return list.getAppRecyclerView().getHeaderViews().get(0);
    }

    private <T extends Activity> T fromMe(Class<T> type, int id) throws Exception {
        // Each call builds a fresh host and MeFragment before clicking the header item.
        header().findViewById(id).performClick();
        return start(type, next());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends View> T view(Object root, int id) {
        // Lets one helper look up views under either an activity or a view.
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Object root, int id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    private static void click(Object root, int id) {
        // Advances the clock one second so repeated clicks fall a second apart, as the card tab's
        // tap does.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view(root, id).performClick();
    }

    private static void toast(String text) throws Exception {
        // Polls until the latest toast shows this exact text; a toast that was already showing
        // also matches.
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The listener a picker was given, answered as the picker would. */
    @SuppressWarnings("unchecked")
    private static <T> T listener(FragmentActivity activity, String tag, Class<T> type) throws Exception {
        // Idles first so the shown dialog fragment is committed and can be found by its tag. It
        // returns the first declared field whose type equals the listener type exactly and throws
        // an AssertionError naming the type when there is none.
        ShadowLooper.idleMainLooper();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        for (Field field : dialog.getClass().getDeclaredFields()) {
            if (field.getType() == type) {
                field.setAccessible(true);
                return (T) field.get(dialog);
            }
        }
        throw new AssertionError(type);
    }

    private static void pick(FragmentActivity activity, int... rows) throws Exception {
        // Takes the given rows by index out of the dialog's allData argument and hands them to the
        // confirm listener, as if those rows were chosen and confirmed.
        DataSelectDialog.OnConfirmListener confirm = listener(activity, "dataSelectDialog", DataSelectDialog.OnConfirmListener.class);
        List<MutableArray> all = activity.getSupportFragmentManager().findFragmentByTag("dataSelectDialog").getArguments().getParcelableArrayList("allData");
        ArrayList<MutableArray> chosen = new ArrayList<>();
        for (int i : rows) chosen.add(all.get(i));
        confirm.getValue(chosen);
    }

    /** Picks a new picture, or the given missing file. */
    private static void pickImage(FragmentActivity activity, String missing) throws Exception {
        // A new temp file holds three bytes, which the avatar test checks as the stored size. A
        // given path is used as it is and never created, so its upload fails.
        File file = missing == null ? File.createTempFile("photo", ".png") : new File(missing);
        if (missing == null) Files.write(file.toPath(), new byte[]{1, 2, 3});
        listener(activity, "resourceSelectDialog", ResourceSelectDialog.OnResourceSelectListener.class)
                .onResourceSelect(new ArrayList<>(List.of(Uri.fromFile(file))));
    }

    private JsonObject me() {
        return server.store().find("userId", "10001");
    }

    private String detail(int code, int type) {
        // Returns the value of the first profile detail with this code and type, or null when
        // there is none.
        for (JsonElement r : me().getAsJsonArray("profileDetailInfos")) {
            JsonObject o = r.getAsJsonObject();
            if (o.get("code").getAsInt() == code && o.get("type").getAsInt() == type) return o.get("value").getAsString();
        }
        return null;
    }

    private String stored(String part, String key) {
        return me().getAsJsonObject(part).get(key).getAsString();
    }

    private void save(Activity activity, MainTabType... tabs) throws Exception {
        click(activity, R.id.header_layout_right_operate_view);
        // The header's right view is the editor's confirm button.
        closed(activity, tabs);
    }

    /** Waits for the screen to close and checks the tabs it told to reload. */
    private void closed(Activity activity, MainTabType... tabs) throws Exception {
        // Polls until the screen is finishing, then takes the last MainTabType[] among the
        // recorded events. assertArrayEquals checks order as well as content.
        TestBackend.idleUntil(activity::isFinishing);
        Object last = null;
        for (Object event : events.got) if (event instanceof MainTabType[]) last = event;
        assertArrayEquals(tabs, (MainTabType[]) last);
    }

    @Test
    public void meTabShowsProfileAndRefreshesOnEvent() throws Exception {
        View header = header();
        assertEquals("Oliver", text(header, R.id.me_header_item_nick_name_tv));
        assertEquals("120", text(meFragment.getView(), R.id.header_layout_coins_view));
        // Changes the stored nickname, then posts All; the header must reload and show the new
        // name.
        me().addProperty("nickName", "Olly");
        EventBusManager.Instance().post(new MainTabType[]{MainTabType.All});
        TestBackend.idleUntil(() -> "Olly".equals(text(header, R.id.me_header_item_nick_name_tv)));

        // A tab pager detaches the tab it leaves, which keeps hearing coin updates without a view.
        meFragment.getParentFragmentManager().beginTransaction().detach(meFragment).commitNow();
        UserCoinsMinutes coins = new UserCoinsMinutes();
        coins.setCoins(150);
        AppUserManager.Instance().refreshMyCoinsMinutes(coins);
        ShadowLooper.idleMainLooper();
        // Fails if the bus reported an exception from a subscriber while the coin update was
        // delivered.
        assertFalse(events.got.stream().anyMatch(event -> event instanceof de.greenrobot.event.SubscriberExceptionEvent));
    }

    @Test
    public void dailySignInOpensDaysAndDrawsOncePerDay() throws Exception {
        // Sign-in is first switched off in the backend's config.
        server.store().seed("config").getAsJsonObject().addProperty("signEnable", false);
        View header = header();
        BadgeView badge = view(header, R.id.fragment_me_vip_become_badge_view);
        // The badge shows 1. Clicking while sign-in is disabled shows the not-started toast, hides
        // the badge and posts a MainNotifyInfo as the first event.
        assertEquals("1", badge.getText().toString());
        click(header, R.id.me_header_item_vip_become_ib);
        toast("The event has not started yet");
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(events.got.get(0) instanceof MainNotifyInfo);
        server.store().seed("config").getAsJsonObject().addProperty("signEnable", true);
        click(header, R.id.me_header_item_vip_become_ib);
        TestBackend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sign = next();
        // With sign-in enabled, the click starts SignActivity with seven days.
        assertEquals(7, sign.getParcelableArrayListExtra("dayInfoList").size());
        SignActivity activity = start(SignActivity.class, sign);
        click(activity, R.id.activity_sign_draw_bt);
        // Drawing on day 1 gives 5 coins, so 120 becomes 125, and day 1's row gets a check. A
        // second draw on the same day only shows the already-signed toast.
        toast("You got 5 coins");
        assertEquals("Day 1: 5 coins ✓", ((TextView) ((ViewGroup) view(activity, R.id.activity_sign_days_layout)).getChildAt(0)).getText().toString());
        assertEquals(125, AppUserManager.Instance().getMyCoinsMinutes().getCoins());
        click(activity, R.id.activity_sign_draw_bt);
        toast("You have already signed in today");
    }

    @Test
    public void settingsGatePasswordChangeAndLogOut() throws Exception {
        header();
        click(meFragment.getView(), R.id.header_layout_setting_view);
        Intent intent = next();
        // The intent from the Me tab has no isInputPass extra, and the test uses it below to reach
        // the password row. With isInputPass false, that row is hidden.
        assertFalse(intent.hasExtra("isInputPass"));
        SettingActivity noPass = start(SettingActivity.class, new Intent().putExtra("isInputPass", false));
        assertEquals(View.GONE, view(noPass, R.id.activity_setting_password_view).getVisibility());
        SettingActivity settings = start(SettingActivity.class, intent);
        // The wrong old password gets the error toast; the right one saves secret99 to the store.
        for (String old : new String[]{"wrong", "oliver123"}) {
            click(settings, R.id.activity_setting_password_view);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_change_password_old_et)).setText(old);
            ((EditText) dialog.findViewById(R.id.dialog_change_password_new_et)).setText("secret99");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            toast(old.equals("wrong") ? "Wrong password" : "Done");
        }
        assertEquals("secret99", me().get("password").getAsString());
        click(settings, R.id.activity_setting_logout_view);
        // Logout clears the session token and starts SplashActivity.
        assertEquals("", AppUserManager.Instance().getToken());
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void preferencesSaveChosenRowsAndSkipClearedRange() throws Exception {
        EditPreferencesActivity a = fromMe(EditPreferencesActivity.class, R.id.me_header_item_preference_edit_view);
        ViewGroup rows = view(a, R.id.activity_edit_preferences_content_layout);
        // Row 0 is confirmed with data rows 0 and 1, which is saved as gender "1,2". Row 2 opens a
        // section picker, answered with -198, -198, and afterwards the stored preference has no
        // ageRange.
        rows.getChildAt(0).performClick();
        pick(a, 0, 1);
        rows.getChildAt(2).performClick();
        listener(a, "sectionSelectDialog", SectionSelectDialog.OnConfirmListener.class).getValue(-198, -198);
        save(a, MainTabType.Card, MainTabType.Me, MainTabType.Search);
        assertFalse(me().getAsJsonObject("preference").has("ageRange"));
        assertEquals("1,2", ((AppUserInfo) AppUserManager.Instance().getBaseUserInfo()).getPreference().getGender());
    }

    @Test
    public void bedroomAnswersAreSaved() throws Exception {
        EditBedroomActivity a = fromMe(EditBedroomActivity.class, R.id.me_header_item_bedroom_edit_view);
        ViewGroup rows = view(a, R.id.activity_edit_bedroom_content_view);
        // Row 0 loads with yes checked. Setting row 3 to no saves value "1" under code 4, type 2.
        assertTrue(((RadioButton) view(rows.getChildAt(0), R.id.other_radio_item_yes_rb)).isChecked());
        view(rows.getChildAt(3), R.id.other_radio_item_no_rb).performClick();
        save(a, MainTabType.Me);
        assertEquals("1", detail(4, 2));
    }

    @Test
    public void interestsNeedOneCompletionHoldsBackFailureStays() throws Exception {
        // In isPerfect mode, back is ignored. Selecting label 1 saves "2" under code 2, type 1 and
        // reloads the Card and Me tabs.
        EditInterestsActivity perfect = start(EditInterestsActivity.class, new Intent().putExtra("isPerfect", true));
        perfect.onBackPressed();
        assertFalse(perfect.isFinishing());
        ((ViewGroup) view(perfect, R.id.activity_edit_interests_label_view)).getChildAt(1).performClick();
        save(perfect, MainTabType.Card, MainTabType.Me);
        assertEquals("2", detail(2, 1));
        EditInterestsActivity a = fromMe(EditInterestsActivity.class, R.id.me_header_item_interests_edit_view);
        LabelsView labels = view(a, R.id.activity_edit_interests_label_view);
        assertEquals(1, labels.getSelectLabelDatas().size());
        // With every label cleared, save only shows the empty toast and sends no request, so
        // /user/updateDetailsInfo was called once in total.
        labels.setSelects(List.of());
        click(a, R.id.header_layout_right_operate_view);
        toast(NOTHING);
        assertEquals(1, server.seen().stream().filter(r -> r[0].equals("/user/updateDetailsInfo")).count());
        // Then the endpoint is made to fail with 500. Saving shows the server's message as the
        // toast, and the editor stays open.
        server.register("/user/updateDetailsInfo", call -> {
            throw new BackendServer.ApiError(500, "Server busy");
        });
        labels.getChildAt(0).performClick();
        click(a, R.id.header_layout_right_operate_view);
        toast("Server busy");
        assertFalse(a.isFinishing());
    }

    @Test
    public void detailsSaveChosenValues() throws Exception {
        EditExtraActivity a = fromMe(EditExtraActivity.class, R.id.me_header_item_details_edit_view);
        ViewGroup rows = view(a, R.id.activity_edit_extra_content_layout);
        // Row 0 shows 185 cm from the seed, and picking data row 4 saves "170" under code 3, type
        // 1.
        assertEquals("185 cm", text(rows.getChildAt(0), R.id.edit_user_item_value_tv));
        rows.getChildAt(0).performClick();
        pick(a, 4);
        save(a, MainTabType.Me);
        assertEquals("170", detail(3, 1));
    }

    @Test
    public void completionDetailsNeedOneRowAndHoldBack() throws Exception {
        // One undone extra is passed in. Back is ignored, and saving with no choice shows the
        // empty toast and keeps the screen open. Picking data row 4 then saves "5" under code 4,
        // type 1.
        ArrayList<UserProperty> undone = new ArrayList<>(List.of(new UserProperty(R.string.lab_zodiac, 4, false)));
        PerfectExtraActivity a = start(PerfectExtraActivity.class, new Intent().putParcelableArrayListExtra("undoneExtras", undone));
        a.onBackPressed();
        click(a, R.id.header_layout_right_operate_view);
        toast(NOTHING);
        assertFalse(a.isFinishing());
        ((ViewGroup) view(a, R.id.activity_perfect_extra_content_layout)).getChildAt(0).performClick();
        pick(a, 4);
        save(a, MainTabType.Card, MainTabType.Me);
        assertEquals("5", detail(4, 1));
    }

    @Test
    public void completionAboutMeNeedsTwentyCharacters() throws Exception {
        PerfectDataActivity a = start(PerfectDataActivity.class, new Intent().putExtra("introduceType", "About me"));
        EditText content = view(a, R.id.activity_perfect_data_content_et);
        // "Too short" is 9 characters, under the 20 required, so save shows the length toast. The
        // 28-character text that follows is accepted and stored as aboutMe.
        content.setText("Too short");
        click(a, R.id.header_layout_right_operate_view);
        toast("Please enter at least 20 characters");
        content.setText("I like long walks by the sea");
        save(a, MainTabType.Card, MainTabType.Me);
        assertEquals("I like long walks by the sea", stored("extraIntroduceInfo", "aboutMe"));
    }

    @Test
    public void lookingForKeepsConfirmOffBelowMinimum() throws Exception {
        EditDataActivity a = fromMe(EditDataActivity.class, R.id.me_header_item_looking_for_edit_view);
        EditText content = view(a, R.id.activity_edit_data_content_et);
        // "Someone" is 7 characters and leaves confirm disabled. "Someone kind and curious", at 24
        // characters, enables it.
        content.setText("Someone");
        assertFalse(view(a, R.id.activity_edit_data_confirm_bt).isEnabled());
        content.setText("Someone kind and curious");
        view(a, R.id.activity_edit_data_confirm_bt).performClick();
        closed(a, MainTabType.Me);
        assertEquals("Someone kind and curious", stored("extraIntroduceInfo", "lookingFor"));
    }

    @Test
    public void basicNicknameComesBackFromEditDataAndIsSaved() throws Exception {
        EditBasicActivity b = fromMe(EditBasicActivity.class, R.id.me_header_item_basic_edit_view);
        assertEquals("Man", text(b, R.id.activity_edit_basic_gender_tv));
        click(b, R.id.activity_edit_basic_nick_name_tv);
        // Tapping the nickname starts EditDataActivity for a result. The test builds that screen,
        // confirms there, and hands its result back to the basic editor with receiveResult.
        Intent forName = shadowOf(b).getNextStartedActivityForResult().intent;
        EditDataActivity d = start(EditDataActivity.class, forName);
        type(d, R.id.activity_edit_data_content_et, "Oliver G");
        click(d, R.id.activity_edit_data_confirm_bt);
        shadowOf(b).receiveResult(forName, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertEquals("Oliver G", text(b, R.id.activity_edit_basic_nick_name_tv));
        save(b, MainTabType.Me);
        assertEquals("Oliver G", me().get("nickName").getAsString());
        assertEquals("Oliver G", AppUserManager.Instance().getBaseUserInfo().getNickName());
    }

    @Test
    public void albumsRemoveAddAndSavePhotos() throws Exception {
        EditAlbumsActivity a = fromMe(EditAlbumsActivity.class, R.id.me_header_item_edit_avatar_ib);
        // Tapping the avatar starts UploadAvatarActivity instead of editing it in place.
        click(a, R.id.activity_edit_albums_avatar_iv);
        assertEquals(UploadAvatarActivity.class.getName(), next().getComponent().getClassName());
        ViewGroup photos = view(a, R.id.activity_edit_albums_photos_layout);
        // Deletes the first photo and adds one new picture, which leaves three. The stored first
        // URL then ends with 10001-2.png, and the last is the new upload.
        click(photos.getChildAt(0), R.id.edit_album_item_delete_view);
        click(a, R.id.activity_edit_albums_add_view);
        pickImage(a, null);
        TestBackend.idleUntil(() -> photos.getChildCount() == 3);
        save(a, MainTabType.Me);
        JsonArray albums = me().getAsJsonArray("albumInfos");
        assertEquals(3, albums.size());
        assertTrue(albums.get(0).getAsJsonObject().get("url").getAsString().endsWith("10001-2.png"));
        assertTrue(albums.get(2).getAsJsonObject().get("url").getAsString().endsWith(".png"));
    }

    @Test
    public void uploadAvatarSavesUploadedPhoto() throws Exception {
        UploadAvatarActivity u = start(UploadAvatarActivity.class, new Intent());
        click(u, R.id.activity_upload_avatar_choose_bt);
        // A path to a missing file makes the upload fail with a toast. The second pick uploads the
        // three-byte temp file as a new avatar, which both the store and AppUserManager then hold.
        pickImage(u, "/nonexistent/missing.png");
        toast("Image upload failed");
        click(u, R.id.activity_upload_avatar_choose_bt);
        pickImage(u, null);
        closed(u, MainTabType.Me);
        String avatar = me().get("avatar").getAsString();
        assertTrue(avatar.endsWith(".png") && !avatar.endsWith("10001-1.png"));
        assertEquals(3, server.store().file(avatar.substring(avatar.lastIndexOf('/') + 1)).length);
        assertEquals(avatar, AppUserManager.Instance().getBaseUserInfo().getAvatar());
    }

    @Test
    public void contactsNeedOneAndReplaceTheList() throws Exception {
        EditContactActivity c = fromMe(EditContactActivity.class, R.id.me_header_item_contact_edit_view);
        // The contact editor loads the stored contacts.
        assertEquals("oliver.grant", text(c, R.id.activity_edit_contact_line_et));
        type(c, R.id.activity_edit_contact_line_et, "");
        type(c, R.id.activity_edit_contact_instagram_et, "");
        // With every field empty, save shows the empty toast.
        click(c, R.id.header_layout_right_operate_view);
        toast(NOTHING);
        // A WhatsApp number alone is enough to save, and the stored list is replaced by that
        // single contact, whose type is 3.
        type(c, R.id.activity_edit_contact_whatsapp_et, "+1 555 0100");
        save(c, MainTabType.Card, MainTabType.Me);
        JsonArray contacts = me().getAsJsonArray("contactDetailList");
        assertEquals(1, contacts.size());
        assertEquals(3, contacts.get(0).getAsJsonObject().get("type").getAsInt());
    }
}
