/*
 * Robolectric tests drive the launcher, splash, login, sign-up wizard and log out against an
 * in-process backend. setUp starts that backend and installs the route recorder before each test,
 * and tearDown stops the backend after pending answers have run. Screens are built with
 * Robolectric's ActivityController and driven through helpers that click, type and answer dialogs.
 * Answers from other threads are awaited with TestBackend.idleUntil. Navigation is checked through
 * RouteRecorder or the next intent started, and server effects through the backend's store and
 * request log.
 */
package com.jalritec.pure;

import static com.jalritec.pure.TestBackend.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.donkingliang.labels.LabelsView;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalritec.pure.activity.*;
import com.jalritec.pure.entity.DistBasicInfo;
import com.jalritec.pure.fragment.*;
import com.zentafen.library.application.App;
import com.zentafen.library.controls.date.DateChooseView;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.view.RegionSelectDialog;
import com.zentafen.sign.fragment.RegisterEmailFragment;
import com.zentafen.sign.fragment.RegisterPassFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;

/**
 * The launcher, the splash, log in, the sign-up wizard and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    /**
     * The route path the tests expect after a successful sign-in or registration; it is compared
     * with RouteRecorder.lastPath().
     */
    private static final String MAIN = "/app/MainActivity";
    /**
     * A new server comes from each setUp; tests read its user store and its log of seen requests
     * to check what the app sent.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // TestBackend.start also points Constants.SERVER_URL at this server and waits until the
        // dictionaries have loaded, so screens find their data at once.
        server = TestBackend.start();
        RouteRecorder.install();
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped only after in-flight requests and the main-looper work they posted
        // have run, so no late answer lands in the next test's app.
        TestBackend.stop(server);
    }

    /**
     * The shadow clock moves one second before every click, so code that compares click times sees
     * each click a second after the last; idling afterwards runs what the click posted before the
     * test goes on.
     */
    private static void click(Activity activity, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every wizard page is advanced with the same submit button of the register activity.
     */
    private static void submit(RegisterActivity activity) {
        click(activity, R.id.activity_register_submit_bt);
    }

    /**
     * Sets the text without running the looper; the following click or submit idles it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling first lets a dialog posted by the previous step appear before getLatestDialog is
     * read; which is an AlertDialog button constant such as BUTTON_POSITIVE.
     */
    private static void clickDialog(int which) {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the wizard directly with the given info as the basicInfo extra, skipping the splash;
     * setup brings the activity to resumed.
     */
    private static RegisterActivity register(DistBasicInfo info) {
        Intent intent = new Intent(App.mContext, RegisterActivity.class).putExtra("basicInfo", info);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * The intent the launcher started is fed to a new SplashActivity, whose Facebook button must
     * be on screen.
     */
    @Test
    public void launcherOpensTheSplash() {
        Intent next = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(SplashActivity.class, next).setup().get().findViewById(R.id.activity_splash_facebook_bt).isShown());
    }

    /**
     * E-mail sign-up opens registration with identity type 1, Facebook with type 2 and the device
     * account's id and name, and a Google account the server already knows signs straight in; a
     * later splash then finishes at once.
     */
    @Test
    public void splashSignsUpOrSignsIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.id.activity_splash_email_bt);
        assertEquals(1, ((DistBasicInfo) RouteRecorder.last().getExtras().getParcelable("basicInfo")).getIdentityType());
        // The account the Facebook login hands back when its button is clicked.
        LoginManager.setDeviceAccount("fb-77", "Frank Miller");
        click(splash, R.id.activity_splash_facebook_bt);
        // The Facebook answer arrives on another thread; the route count of two means the e-mail
        // route plus this one.
        idleUntil(() -> RouteRecorder.postcards.size() == 2);
        DistBasicInfo info = RouteRecorder.last().getExtras().getParcelable("basicInfo");
        assertEquals("/app/RegisterActivity", RouteRecorder.lastPath());
        assertEquals(2, info.getIdentityType());
        assertEquals("fb-77", info.getOpenId());
        assertEquals("Frank Miller", info.getNickName());

        // A stored user with identity type 3 and open id g-5 matches the Google account below, so
        // it signs in rather than registers, and the server's nickname Gwen Parker, not the
        // device's Gwen, reaches the user manager.
        server.store().addUser(JsonParser.parseString("{identityType: 3, openId: 'g-5', nickName: 'Gwen Parker'}").getAsJsonObject());
        FirebaseAuth.setDeviceAccount("g-5", "Gwen");
        click(splash, R.id.activity_splash_google_bt);
        idleUntil(splash::isFinishing);
        assertEquals(MAIN, RouteRecorder.lastPath());
        assertEquals("Gwen Parker", AppUserManager.Instance().getBaseUserInfo().getNickName());
        // With the routes cleared, the MAIN check below can only come from the second splash,
        // which finishes during setup because a user is now signed in.
        RouteRecorder.postcards.clear();
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        assertEquals(MAIN, RouteRecorder.lastPath());
    }

    /**
     * A wrong password must show the server's own message as a toast; the right one signs in user
     * 10002, and the splash under the login screen finishes once it resumes.
     */
    @Test
    public void loginShowsTheServersMessageOrSignsIn() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        click(splash.get(), R.id.activity_splash_login_bt);
        // The login screen is built from the intent the splash started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup().get();
        type(login, R.id.activity_login_email_et, "mia.torres@example.com");
        type(login, R.id.activity_login_password_et, "wrong");
        click(login, R.id.activity_login_bt);
        idleUntil(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.activity_login_password_et, "mia12345");
        click(login, R.id.activity_login_bt);
        idleUntil(login::isFinishing);
        // Returning to the splash is simulated by pause then resume, after which it must be
        // finishing.
        splash.pause().resume();
        assertTrue(splash.get().isFinishing());
        assertEquals(MAIN, RouteRecorder.lastPath());
        assertEquals("10002", AppUserManager.Instance().getBaseUserInfo().getUserId());
    }

    /**
     * The whole app from the launcher: e-mail sign-up through every page, then the five tabs.
     */
    @Test
    public void emailSignUpWalksEveryPageAndRegisters() throws Exception {
        // Permissions are granted up front so no system prompt interrupts the flow; GPS is enabled
        // with a default Location as its last known fix.
        shadowOf((android.app.Application) App.mContext).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE");
        LocationManager locations = (LocationManager) App.mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));

        // The launcher starts the splash through the application, so next() reads the
        // application's shadow rather than the activity's.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next(SplashActivity.class)).setup().get();
        click(splash, R.id.activity_splash_email_bt);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get();
        assertTrue(activity.getCurrPageFragment() instanceof RegisterEmailFragment);
        type(activity, R.id.fragment_register_input_et, "zoe.hart@example.com");
        submit(activity);
        assertTrue(activity.getCurrPageFragment() instanceof RegisterPassFragment);
        type(activity, R.id.fragment_register_input_et, "zoe123");
        submit(activity);
        // The nickname page uses a different text field from the e-mail and password pages.
        type(activity, R.id.fragment_register_content_et, "ZoeHart");
        submit(activity);
        // The nickname is checked by the server, so the gender page appears only after that answer
        // has run.
        idleUntil(() -> activity.getCurrPageFragment() instanceof RegisterGenderFragment);
        ((RadioButton) activity.getWindow().getDecorView().findViewWithTag("2")).setChecked(true);
        submit(activity);
        // Submitting the gender opens a confirmation; its positive button moves on to the birth
        // date page.
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        TextView ageTv = activity.findViewById(R.id.activity_register_age_tv);
        // The default date gives age 30; moving the year five later must give 30 - 5 = 25.
        assertEquals("30", ageTv.getText().toString());
        DateChooseView dateView = activity.findViewById(R.id.activity_register_date_choose_view);
        // Child 2 of the DateChooseView is taken as the year picker.
        NumberPicker yearPicker = (NumberPicker) dateView.getChildAt(2);
        yearPicker.setValue(yearPicker.getValue() + 5);
        // NumberPicker.setValue does not notify the change listener, so the view's onValueChange
        // is called by hand to recompute the age.
        dateView.onValueChange(yearPicker, 0, 0);
        assertEquals("25", ageTv.getText().toString());
        submit(activity);

        // The location page shows its retry view and a dialog whose negative button opens the
        // region picker.
        idleUntil(() -> activity.findViewById(R.id.fragment_register_retry_location_view).getVisibility() == View.VISIBLE);
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        RegionSelectDialog regions = (RegionSelectDialog) activity.getSupportFragmentManager().findFragmentByTag("regionSelectDialog");
        ListView list = regions.getDialog().findViewById(android.R.id.list);
        // Each tap on row 0 picks the first entry of one level, and three levels give the city,
        // state and country asserted below.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, 0, 0);
        }
        assertEquals("Los Angeles, California, United States", ((TextView) activity.findViewById(R.id.fragment_register_location_tv)).getText().toString());
        submit(activity);

        // The avatar page keeps submit disabled until a photo has been chosen.
        assertFalse(activity.findViewById(R.id.activity_register_submit_bt).isEnabled());
        click(activity, R.id.fragment_register_avatar_add_view);
        // The picker's request is answered with a three-byte file in the cache dir as the chosen
        // image.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(App.mContext.getCacheDir(), "zoe.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        submit(activity);
        // Submitting uploads the photo and registers; the flow is done once the app routes to
        // MAIN.
        idleUntil(() -> MAIN.equals(RouteRecorder.lastPath()));

        assertTrue(activity.isFinishing());
        // The stored user must hold the city, an avatar URL under the server's files path, and the
        // nickname the app now shows.
        JsonObject user = server.store().find("email", "zoe.hart@example.com");
        assertEquals("Los Angeles", user.get("cityName").getAsString());
        assertTrue(user.get("avatar").getAsString().startsWith(server.getUrl() + "files/"));
        assertEquals(user.get("nickName").getAsString(), AppUserManager.Instance().getBaseUserInfo().getNickName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.main_tab_view);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this tag
        // finds tab i's page, which must be resumed once the tab is selected.
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            ShadowLooper.idleMainLooper();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + i).isResumed());
        }
    }

    /** The next screen the app started (ARouter starts them from the application), which must be the given one. */
    private static Intent next(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen;
        // the class-name check fails the test on a route to the wrong screen.
        Intent intent = shadowOf((android.app.Application) App.mContext).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A Facebook identity starts at the nickname page, prefilled with the account name; Frank
     * leaves submit disabled, Oliver is refused by the server as taken, and the original name
     * passes from the keyboard's done action.
     */
    @Test
    public void thirdPartySignUpStartsAtTheNicknameWithItsRules() throws Exception {
        RegisterActivity activity = register(new DistBasicInfo(2, "fb-9", "Frank Miller"));
        EditText nickEt = activity.findViewById(R.id.fragment_register_content_et);
        assertEquals("Frank Miller", nickEt.getText().toString());
        nickEt.setText("Frank");
        assertFalse(activity.findViewById(R.id.activity_register_submit_bt).isEnabled());
        // Done on a name that keeps submit disabled must send no request, which the single
        // checkName counted below confirms.
        nickEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        nickEt.setText("Oliver");
        submit(activity);
        idleUntil(() -> UIHelper.getString(R.string.name_has_been_used).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.seen().stream().filter(request -> request[0].equals("/user/checkName")).count());

        nickEt.setText("Frank Miller");
        // As click() does, the clock moves one second before this done action.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        nickEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleUntil(() -> activity.getCurrPageFragment() instanceof RegisterGenderFragment);
        assertFalse(activity.findViewById(R.id.activity_register_submit_bt).isEnabled());
        // The gender page opens with submit disabled and a message asking for a gender.
        assertEquals(UIHelper.getString(R.string.please_choose_gender), activity.getCurrPageFragment().getMessage());

        // More genders are picked in MoreGenderActivity, started for a result.
        click(activity, R.id.fragment_register_more_gender_view);
        Intent more = shadowOf(activity).getNextStartedActivityForResult().intent;
        MoreGenderActivity moreGender = Robolectric.buildActivity(MoreGenderActivity.class, more).setup().get();
        LabelsView labels = moreGender.findViewById(R.id.activity_more_gender_label_view);
        // Labels at positions 0 and 2 are picked; the wizard must store them as 1,3.
        labels.getChildAt(0).performClick();
        labels.getChildAt(2).performClick();
        // Back press sets the result read by getResultIntent, which is handed to the wizard
        // through receiveResult.
        moreGender.onBackPressed();
        shadowOf(activity).receiveResult(more, Activity.RESULT_OK, shadowOf(moreGender).getResultIntent());
        assertEquals("1,3", ((DistBasicInfo) activity.getCurrPageFragment().getBasicInfo()).getMoreGender());
    }

    /**
     * Logging out must clear the saved search filter, finish other screens, keep the existing
     * splash, route to SplashActivity3 and leave an empty token.
     */
    @Test
    public void logOutLeavesOnlyTheSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        // Any other open screen; exitAppStartSplash must finish it.
        Activity other = Robolectric.buildActivity(MoreGenderActivity.class).setup().get();
        // A saved filter that logging out must remove.
        Tools.updateDataSp("searchFilterKey", "{condition: {vipFlag: true}}");
        ((App) App.mContext).exitAppStartSplash();
        assertNull(Tools.getDataParam("searchFilterKey"));
        assertEquals("/app/SplashActivity3", RouteRecorder.lastPath());
        assertTrue(other.isFinishing());
        assertFalse(splash.isFinishing());
        assertEquals("", AppUserManager.Instance().getToken());
    }
}
