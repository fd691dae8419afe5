package com.jalritec.pure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.donkingliang.labels.LabelsView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalritec.pure.activity.*;
import com.jalritec.pure.entity.AppUserInfo;
import com.jalritec.pure.fragment.MeFragment;
import com.zentafen.interact.activity.SignActivity;
import com.zentafen.interact.entity.SignActivityInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.UserProperty;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.view.BadgeView;
import com.zentafen.library.view.DataSelectDialog;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.library.view.ResourceSelectDialog;
import com.zentafen.library.view.SectionSelectDialog;
import com.zentafen.main.activity.EditContactActivity;
import com.zentafen.main.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * J31–J33 and J36–J47: the Me tab and the profile editors against the backend stand-in (oliver).
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private static final String NOTHING = "Please enter something first";
    private BackendServer server;
    private MeFragment meFragment;
    private final Events events = new Events();

    public static class Events {
        final List<Object> got = new ArrayList<>();

        public void onEventMainThread(Object event) {
            got.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // ARouter keeps the context of its first start: the Application of an earlier test.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        EventBusManager.Instance().register(events);
    }

    @After
    public void tearDown() {
        EventBusManager.Instance().unregister(events);
        server.stop();
    }

    /** The Me tab, hosted as the main screen hosts it; answers its filled header. */
    private View header() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        meFragment = new MeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, meFragment).commitNow();
        GeneralRefreshView list = meFragment.getView().findViewById(R.id.general_refresh_content_view);
        TestBackend.idleUntil(() -> list.getAppRecyclerView().getHeadersCount() > 0);
        return list.getAppRecyclerView().getHeaderViews().get(0);
    }

    private static Intent open(View header, int id) {
        header.findViewById(id).performClick();
        return next();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void save(Activity activity) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.header_layout_right_operate_view).performClick();
    }

    private static void toast(String text) throws Exception {
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The listener a picker was given, called as the picker would call it. */
    @SuppressWarnings("unchecked")
    private static <T> T listener(FragmentActivity activity, String tag, Class<T> type) throws Exception {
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

    private static void pick(FragmentActivity activity, int... indexes) throws Exception {
        DataSelectDialog.OnConfirmListener confirm = listener(activity, "dataSelectDialog", DataSelectDialog.OnConfirmListener.class);
        ArrayList<MutableArray> all = activity.getSupportFragmentManager().findFragmentByTag("dataSelectDialog").getArguments().getParcelableArrayList("allData");
        ArrayList<MutableArray> chosen = new ArrayList<>();
        for (int i : indexes) chosen.add(all.get(i));
        confirm.getValue(chosen);
    }

    private static void pickImage(FragmentActivity activity, File file) throws Exception {
        ArrayList<Uri> images = new ArrayList<>(List.of(Uri.fromFile(file)));
        listener(activity, "resourceSelectDialog", ResourceSelectDialog.OnResourceSelectListener.class).onResourceSelect(images);
    }

    private static File image() throws Exception {
        File file = File.createTempFile("photo", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private JsonObject me() {
        return server.store().find("userId", "10001");
    }

    private String detail(int code, int type) {
        for (JsonElement row : me().getAsJsonArray("profileDetailInfos")) {
            JsonObject r = row.getAsJsonObject();
            if (r.get("code").getAsInt() == code && r.get("type").getAsInt() == type) return r.get("value").getAsString();
        }
        return null;
    }

    private int sent(String path) {
        return (int) server.seen().stream().filter(r -> r[0].equals(path)).count();
    }

    private void saved(Activity activity, MainTabType... tabs) throws Exception {
        TestBackend.idleUntil(activity::isFinishing);
        Object last = null;
        for (Object event : events.got) if (event instanceof MainTabType[]) last = event;
        assertArrayEquals(tabs, (MainTabType[]) last);
    }

    @Test
    public void meTabShowsProfileAndRefreshesOnEvent() throws Exception {
        View header = header();
        assertEquals("Oliver", text(header, R.id.me_header_item_nick_name_tv));
        assertEquals("Public photos (3)", text(header, R.id.me_header_item_photos_count_tv));
        assertEquals("120", text(meFragment.getView(), R.id.header_layout_coins_view));
        me().addProperty("nickName", "Olly");
        EventBusManager.Instance().post(new MainTabType[]{MainTabType.All});
        TestBackend.idleUntil(() -> "Olly".equals(text(header, R.id.me_header_item_nick_name_tv)));
    }

    @Test
    public void dailySignInOpensDaysAndDrawsOncePerDay() throws Exception {
        View header = header();
        BadgeView badge = header.findViewById(R.id.fragment_me_vip_become_badge_view);
        assertEquals("1", badge.getText().toString());
        header.findViewById(R.id.me_header_item_vip_become_ib).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(events.got.get(0) instanceof MainNotifyInfo);
        TestBackend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sign = next();
        assertEquals(7, sign.<SignActivityInfo.DayInfo>getParcelableArrayListExtra("dayInfoList").size());
        SignActivity activity = start(SignActivity.class, sign);
        activity.findViewById(R.id.activity_sign_draw_bt).performClick();
        toast("You got 5 coins");
        assertEquals("Day 1: 5 coins ✓", ((TextView) ((ViewGroup) activity.findViewById(R.id.activity_sign_days_layout)).getChildAt(0)).getText().toString());
        assertEquals(125, AppUserManager.Instance().getMyCoinsMinutes().getCoins());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.activity_sign_draw_bt).performClick();
        toast("You have already signed in today");
    }

    @Test
    public void signInNotStartedGivesToast() throws Exception {
        server.store().seed("config").getAsJsonObject().addProperty("signEnable", false);
        header().findViewById(R.id.me_header_item_vip_become_ib).performClick();
        toast("The event has not started yet");
        assertNull(next());
    }

    @Test
    public void settingsGatePasswordChangeAndLogOut() throws Exception {
        header();
        meFragment.getView().findViewById(R.id.header_layout_setting_view).performClick();
        Intent intent = next();
        assertFalse(intent.hasExtra("isInputPass"));
        SettingActivity noPass = start(SettingActivity.class, new Intent().putExtra("isInputPass", false));
        assertEquals(View.GONE, noPass.findViewById(R.id.activity_setting_password_view).getVisibility());
        SettingActivity settings = start(SettingActivity.class, intent);
        for (String old : new String[]{"wrong", "oliver123"}) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            settings.findViewById(R.id.activity_setting_password_view).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_change_password_old_et)).setText(old);
            ((EditText) dialog.findViewById(R.id.dialog_change_password_new_et)).setText("secret99");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            toast(old.equals("wrong") ? "Wrong password" : "Done");
        }
        assertEquals("secret99", me().get("password").getAsString());
        settings.findViewById(R.id.activity_setting_logout_view).performClick();
        assertEquals("", AppUserManager.Instance().getToken());
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void preferencesSaveChosenRowsAndSkipClearedRange() throws Exception {
        EditPreferencesActivity a = start(EditPreferencesActivity.class, open(header(), R.id.me_header_item_preference_edit_view));
        ViewGroup rows = a.findViewById(R.id.activity_edit_preferences_content_layout);
        rows.getChildAt(0).performClick();
        pick(a, 0, 1);
        rows.getChildAt(2).performClick();
        listener(a, "sectionSelectDialog", SectionSelectDialog.OnConfirmListener.class).getValue(-198, -198);
        save(a);
        saved(a, MainTabType.Card, MainTabType.Me, MainTabType.Search);
        assertEquals("1,2", me().getAsJsonObject("preference").get("gender").getAsString());
        assertFalse(me().getAsJsonObject("preference").has("ageRange"));
        assertEquals("1,2", ((AppUserInfo) AppUserManager.Instance().getBaseUserInfo()).getPreference().getGender());
    }

    @Test
    public void bedroomAnswersAreSaved() throws Exception {
        EditBedroomActivity a = start(EditBedroomActivity.class, open(header(), R.id.me_header_item_bedroom_edit_view));
        ViewGroup rows = a.findViewById(R.id.activity_edit_bedroom_content_view);
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.other_radio_item_yes_rb)).isChecked());
        rows.getChildAt(3).findViewById(R.id.other_radio_item_no_rb).performClick();
        save(a);
        saved(a, MainTabType.Me);
        assertEquals("1", detail(4, 2));
        assertEquals("2", detail(2, 2));
    }

    @Test
    public void interestsNeedOneAndCompletionModeHoldsBack() throws Exception {
        EditInterestsActivity a = start(EditInterestsActivity.class, open(header(), R.id.me_header_item_interests_edit_view));
        LabelsView labels = a.findViewById(R.id.activity_edit_interests_label_view);
        assertEquals(3, labels.getSelectLabelDatas().size());
        labels.setSelects(List.of());
        save(a);
        toast(NOTHING);
        EditInterestsActivity perfect = start(EditInterestsActivity.class, new Intent().putExtra("isPerfect", true));
        perfect.onBackPressed();
        assertFalse(perfect.isFinishing());
        ((LabelsView) perfect.findViewById(R.id.activity_edit_interests_label_view)).getChildAt(1).performClick();
        save(perfect);
        saved(perfect, MainTabType.Card, MainTabType.Me);
        assertEquals("2", detail(2, 1));
        assertEquals(1, sent("/user/updateDetailsInfo"));
    }

    @Test
    public void detailsSaveChosenValues() throws Exception {
        EditExtraActivity a = start(EditExtraActivity.class, open(header(), R.id.me_header_item_details_edit_view));
        ViewGroup rows = a.findViewById(R.id.activity_edit_extra_content_layout);
        assertEquals("185 cm", text(rows.getChildAt(0), R.id.edit_user_item_value_tv));
        rows.getChildAt(0).performClick();
        pick(a, 4);
        save(a);
        saved(a, MainTabType.Me);
        assertEquals("170", detail(3, 1));
        assertEquals("1,2", detail(1, 1));
    }

    @Test
    public void failedUpdateShowsServerMessageAndStays() throws Exception {
        server.register("/user/updateDetailsInfo", call -> {
            throw new BackendServer.ApiError(500, "Server busy");
        });
        EditInterestsActivity a = start(EditInterestsActivity.class, new Intent());
        ((LabelsView) a.findViewById(R.id.activity_edit_interests_label_view)).getChildAt(0).performClick();
        save(a);
        toast("Server busy");
        assertFalse(a.isFinishing());
    }

    @Test
    public void completionDetailsNeedOneRowAndHoldBack() throws Exception {
        ArrayList<UserProperty> undone = new ArrayList<>(List.of(new UserProperty(R.string.lab_zodiac, 4, false)));
        PerfectExtraActivity a = start(PerfectExtraActivity.class, new Intent().putParcelableArrayListExtra("undoneExtras", undone));
        a.onBackPressed();
        save(a);
        toast(NOTHING);
        assertFalse(a.isFinishing());
        ((ViewGroup) a.findViewById(R.id.activity_perfect_extra_content_layout)).getChildAt(0).performClick();
        pick(a, 4);
        save(a);
        saved(a, MainTabType.Card, MainTabType.Me);
        assertEquals("5", detail(4, 1));
    }

    @Test
    public void completionAboutMeNeedsTwentyCharacters() throws Exception {
        PerfectDataActivity a = start(PerfectDataActivity.class, new Intent().putExtra("introduceType", "About me"));
        EditText content = a.findViewById(R.id.activity_perfect_data_content_et);
        content.setText("Too short");
        save(a);
        toast("Please enter at least 20 characters");
        content.setText("I like long walks by the sea");
        save(a);
        saved(a, MainTabType.Card, MainTabType.Me);
        assertEquals("I like long walks by the sea", me().getAsJsonObject("extraIntroduceInfo").get("aboutMe").getAsString());
        assertEquals(1, sent("/user/updateIntroduction"));
    }

    @Test
    public void lookingForKeepsConfirmOffBelowMinimum() throws Exception {
        EditDataActivity a = start(EditDataActivity.class, open(header(), R.id.me_header_item_looking_for_edit_view));
        EditText content = a.findViewById(R.id.activity_edit_data_content_et);
        View confirm = a.findViewById(R.id.activity_edit_data_confirm_bt);
        content.setText("Someone");
        assertFalse(confirm.isEnabled());
        content.setText("Someone kind and curious");
        confirm.performClick();
        saved(a, MainTabType.Me);
        assertEquals("Someone kind and curious", me().getAsJsonObject("extraIntroduceInfo").get("lookingFor").getAsString());
    }

    @Test
    public void basicNicknameComesBackFromEditDataAndIsSaved() throws Exception {
        EditBasicActivity b = start(EditBasicActivity.class, open(header(), R.id.me_header_item_basic_edit_view));
        assertEquals("Man", text(b, R.id.activity_edit_basic_gender_tv));
        b.findViewById(R.id.activity_edit_basic_nick_name_tv).performClick();
        Intent forName = shadowOf(b).getNextStartedActivityForResult().intent;
        EditDataActivity d = start(EditDataActivity.class, forName);
        ((EditText) d.findViewById(R.id.activity_edit_data_content_et)).setText("Oliver G");
        d.findViewById(R.id.activity_edit_data_confirm_bt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(0, sent("/user/updateIntroduction"));
        shadowOf(b).receiveResult(forName, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals("Oliver G", text(b, R.id.activity_edit_basic_nick_name_tv));
        save(b);
        saved(b, MainTabType.Me);
        assertEquals("Oliver G", me().get("nickName").getAsString());
        assertEquals("Oliver G", AppUserManager.Instance().getBaseUserInfo().getNickName());
    }

    @Test
    public void albumsRemoveAddAndSavePhotos() throws Exception {
        EditAlbumsActivity a = start(EditAlbumsActivity.class, open(header(), R.id.me_header_item_edit_avatar_ib));
        a.findViewById(R.id.activity_edit_albums_avatar_iv).performClick();
        assertEquals(UploadAvatarActivity.class.getName(), next().getComponent().getClassName());
        ViewGroup photos = a.findViewById(R.id.activity_edit_albums_photos_layout);
        photos.getChildAt(0).findViewById(R.id.edit_album_item_delete_view).performClick();
        a.findViewById(R.id.activity_edit_albums_add_view).performClick();
        pickImage(a, image());
        TestBackend.idleUntil(() -> photos.getChildCount() == 3);
        save(a);
        saved(a, MainTabType.Me);
        JsonArray albums = me().getAsJsonArray("albumInfos");
        assertTrue(albums.get(0).getAsJsonObject().get("url").getAsString().endsWith("10001-2.png"));
        assertTrue(albums.get(2).getAsJsonObject().get("url").getAsString().endsWith(".png"));
        assertEquals(3, albums.size());
    }

    @Test
    public void uploadAvatarSavesUploadedPhoto() throws Exception {
        UploadAvatarActivity u = start(UploadAvatarActivity.class, new Intent());
        u.findViewById(R.id.activity_upload_avatar_choose_bt).performClick();
        pickImage(u, new File("/nonexistent/missing.png"));
        toast("Image upload failed");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        u.findViewById(R.id.activity_upload_avatar_choose_bt).performClick();
        pickImage(u, image());
        saved(u, MainTabType.Me);
        String avatar = me().get("avatar").getAsString();
        assertTrue(avatar.contains("/files/") && !avatar.endsWith("10001-1.png"));
        assertEquals(avatar, AppUserManager.Instance().getBaseUserInfo().getAvatar());
    }

    @Test
    public void contactsNeedOneAndReplaceTheList() throws Exception {
        EditContactActivity c = start(EditContactActivity.class, open(header(), R.id.me_header_item_contact_edit_view));
        EditText line = c.findViewById(R.id.activity_edit_contact_line_et);
        assertEquals("oliver.grant", line.getText().toString());
        line.setText("");
        ((EditText) c.findViewById(R.id.activity_edit_contact_instagram_et)).setText("");
        save(c);
        toast(NOTHING);
        ((EditText) c.findViewById(R.id.activity_edit_contact_whatsapp_et)).setText("+1 555 0100");
        save(c);
        saved(c, MainTabType.Card, MainTabType.Me);
        JsonArray contacts = me().getAsJsonArray("contactDetailList");
        assertEquals(1, contacts.size());
        assertEquals(3, contacts.get(0).getAsJsonObject().get("type").getAsInt());
    }
}
