package com.jalritec.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.donkingliang.labels.LabelsView;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalritec.pure.activity.LauncherActivity;
import com.jalritec.pure.activity.LoginActivity;
import com.jalritec.pure.activity.MoreGenderActivity;
import com.jalritec.pure.activity.RegisterActivity;
import com.jalritec.pure.activity.SplashActivity;
import com.jalritec.pure.entity.DistBasicInfo;
import com.jalritec.pure.fragment.RegisterAvatarFragment;
import com.jalritec.pure.fragment.RegisterGenderFragment;
import com.jalritec.pure.fragment.RegisterLocationFragment;
import com.jalritec.pure.fragment.RegisterNickFragment;
import com.zentafen.library.application.App;
import com.zentafen.library.controls.date.DateChooseView;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.RegionSelectDialog;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.zentafen.sign.fragment.RegisterEmailFragment;
import com.zentafen.sign.fragment.RegisterPassFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import backend.BackendServer;

/**
 * J1, J3–J12: the launcher, the splash, log in, the sign-up wizard and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    private static final String MAIN = "/app/MainActivity";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        RouteRecorder.install();
        LoginManager.setDeviceAccount(null, null);
        FirebaseAuth.setDeviceAccount(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void click(Activity activity, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void clickDialog(int which) {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static BaseRegisterFragment page(RegisterActivity activity) {
        return activity.getCurrPageFragment();
    }

    private static RegisterActivity register(DistBasicInfo info) {
        Intent intent = new Intent(App.mContext, RegisterActivity.class).putExtra("basicInfo", info);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private static DistBasicInfo registeredWith() {
        return RouteRecorder.postcards.get(RouteRecorder.postcards.size() - 1).getExtras().getParcelable("basicInfo");
    }

    @Test
    public void launcherOpensTheSplash() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertTrue(splash.findViewById(R.id.activity_splash_facebook_bt).isShown());
    }

    @Test
    public void splashSignsUpByEmailOrWithAnUnknownFacebookAccount() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.id.activity_splash_email_bt);
        assertEquals(1, registeredWith().getIdentityType());

        click(splash, R.id.activity_splash_facebook_bt);
        assertEquals(UIHelper.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        LoginManager.setDeviceAccount("fb-77", "Frank Miller");
        click(splash, R.id.activity_splash_facebook_bt);
        TestBackend.idleUntil(() -> RouteRecorder.postcards.size() == 2);
        DistBasicInfo info = registeredWith();
        assertEquals("/app/RegisterActivity", RouteRecorder.lastPath());
        assertEquals(2, info.getIdentityType());
        assertEquals("fb-77", info.getOpenId());
        assertEquals("Frank Miller", info.getNickName());
    }

    @Test
    public void splashSignsInAKnownGoogleAccountOrASavedSession() throws Exception {
        server.store().addUser(JsonParser.parseString("{identityType: 3, openId: 'g-5', nickName: 'Gwen Parker', gender: 2}").getAsJsonObject());
        FirebaseAuth.setDeviceAccount("g-5", "Gwen");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.id.activity_splash_google_bt);
        TestBackend.idleUntil(splash::isFinishing);
        assertEquals(MAIN, RouteRecorder.lastPath());
        assertEquals("Gwen Parker", AppUserManager.Instance().getBaseUserInfo().getNickName());

        RouteRecorder.postcards.clear();
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        assertEquals(MAIN, RouteRecorder.lastPath());
    }

    @Test
    public void loginShowsTheServersMessageOrSignsIn() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        click(splash.get(), R.id.activity_splash_login_bt);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup().get();
        type(login, R.id.activity_login_email_et, "mia.torres@example.com");
        type(login, R.id.activity_login_password_et, "wrong");
        click(login, R.id.activity_login_bt);
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());

        type(login, R.id.activity_login_password_et, "mia12345");
        click(login, R.id.activity_login_bt);
        TestBackend.idleUntil(login::isFinishing);
        assertFalse(splash.get().isFinishing());
        splash.pause().resume();
        assertTrue(splash.get().isFinishing());
        assertEquals(MAIN, RouteRecorder.lastPath());
        assertEquals("10002", AppUserManager.Instance().getBaseUserInfo().getUserId());
    }

    @Test
    public void emailSignUpWalksEveryPageAndRegisters() throws Exception {
        Context context = App.mContext;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(1);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        RegisterActivity activity = register(new DistBasicInfo(1, null, null));
        assertTrue(page(activity) instanceof RegisterEmailFragment);
        type(activity, R.id.fragment_register_input_et, "zoe@");
        click(activity, R.id.activity_register_submit_bt);
        assertEquals(UIHelper.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.fragment_register_input_et, "zoe.hart@example.com");
        click(activity, R.id.activity_register_submit_bt);
        assertTrue(page(activity) instanceof RegisterPassFragment);
        type(activity, R.id.fragment_register_input_et, "zoe123");
        click(activity, R.id.activity_register_submit_bt);

        type(activity, R.id.fragment_register_content_et, "ZoeHart");
        click(activity, R.id.activity_register_submit_bt);
        TestBackend.idleUntil(() -> page(activity) instanceof RegisterGenderFragment);
        ((RadioButton) ((RadioGroup) activity.findViewById(R.id.fragment_register_param_rg)).getChildAt(1)).setChecked(true);
        click(activity, R.id.activity_register_submit_bt);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        TextView ageTv = activity.findViewById(R.id.activity_register_age_tv);
        assertEquals("30", ageTv.getText().toString());
        DateChooseView dateChooseView = activity.findViewById(R.id.activity_register_date_choose_view);
        NumberPicker yearPicker = (NumberPicker) dateChooseView.getChildAt(2);
        yearPicker.setValue(yearPicker.getValue() + 5);
        dateChooseView.onValueChange(yearPicker, 0, 0);
        assertEquals("25", ageTv.getText().toString());
        click(activity, R.id.activity_register_submit_bt);

        assertTrue(page(activity) instanceof RegisterLocationFragment);
        TestBackend.idleUntil(() -> activity.findViewById(R.id.fragment_register_retry_location_view).getVisibility() == View.VISIBLE);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        RegionSelectDialog regions = (RegionSelectDialog) activity.getSupportFragmentManager().findFragmentByTag("regionSelectDialog");
        ListView list = regions.getDialog().findViewById(android.R.id.list);
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, 0, 0);
        }
        assertEquals("Los Angeles, California, United States", ((TextView) activity.findViewById(R.id.fragment_register_location_tv)).getText().toString());
        click(activity, R.id.activity_register_submit_bt);

        assertTrue(page(activity) instanceof RegisterAvatarFragment);
        assertFalse(activity.findViewById(R.id.activity_register_submit_bt).isEnabled());
        click(activity, R.id.fragment_register_avatar_add_view);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(context.getCacheDir(), "zoe.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(activity, R.id.activity_register_submit_bt);
        TestBackend.idleUntil(() -> MAIN.equals(RouteRecorder.lastPath()));

        assertTrue(activity.isFinishing());
        JsonObject user = server.store().find("email", "zoe.hart@example.com");
        assertEquals("ZoeHart", user.get("nickName").getAsString());
        assertEquals(2, user.get("gender").getAsInt());
        assertTrue(user.get("birthday").getAsString().endsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 25)));
        assertEquals("Los Angeles", user.get("cityName").getAsString());
        assertTrue(user.get("avatar").getAsString().startsWith(server.getUrl() + "files/"));
        assertEquals(user.get("userId").getAsString(), AppUserManager.Instance().getBaseUserInfo().getUserId());
    }

    @Test
    public void thirdPartySignUpStartsAtTheNicknameWithItsRules() throws Exception {
        RegisterActivity activity = register(new DistBasicInfo(2, "fb-9", "Frank Miller"));
        assertTrue(page(activity) instanceof RegisterNickFragment);
        EditText nickEt = activity.findViewById(R.id.fragment_register_content_et);
        assertEquals("Frank Miller", nickEt.getText().toString());

        nickEt.setText("Frank");
        assertFalse(activity.findViewById(R.id.activity_register_submit_bt).isEnabled());
        nickEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        nickEt.setText("Oliver");
        click(activity, R.id.activity_register_submit_bt);
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(UIHelper.getString(R.string.name_has_been_used), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.seen().stream().filter(request -> request[0].equals("/user/checkName")).count());

        nickEt.setText("Frank Miller");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        nickEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestBackend.idleUntil(() -> page(activity) instanceof RegisterGenderFragment);
        assertFalse(activity.findViewById(R.id.activity_register_submit_bt).isEnabled());
        assertEquals(UIHelper.getString(R.string.please_choose_gender), page(activity).getMessage());

        click(activity, R.id.fragment_register_more_gender_view);
        Intent more = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<MoreGenderActivity> moreGender = Robolectric.buildActivity(MoreGenderActivity.class, more).setup();
        LabelsView labels = moreGender.get().findViewById(R.id.activity_more_gender_label_view);
        labels.getChildAt(0).performClick();
        labels.getChildAt(2).performClick();
        moreGender.get().onBackPressed();
        shadowOf(activity).receiveResult(more, Activity.RESULT_OK, shadowOf(moreGender.get()).getResultIntent());
        assertEquals("1,3", ((DistBasicInfo) page(activity).getBasicInfo()).getMoreGender());
    }

    @Test
    public void logOutLeavesOnlyTheSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        Activity other = Robolectric.buildActivity(MoreGenderActivity.class).setup().get();
        ((App) App.mContext).exitAppStartSplash();
        assertEquals("/app/SplashActivity3", RouteRecorder.lastPath());
        assertTrue(other.isFinishing());
        assertFalse(splash.isFinishing());
        assertEquals("", AppUserManager.Instance().getToken());
    }
}
