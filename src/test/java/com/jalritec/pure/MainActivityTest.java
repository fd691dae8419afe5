/*
 * Checks the main screen's tab pager, its exit on a double back press and the upload of the push
 * token, against a backend started for each test. start signs in and builds MainActivity with
 * childTab 1, which the pager passes on to the contacts page. The token tests wait on the push
 * token that AppUserManager keeps and check the backend's request log.
 */
package com.jalritec.pure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalritec.pure.activity.MainActivity;
import com.jalritec.pure.fcm.FirebaseMessagingService;
import com.jalritec.pure.fragment.CardFragment;
import com.jalritec.pure.fragment.ContactsFragment;
import com.jalritec.pure.fragment.MeFragment;
import com.jalritec.pure.fragment.MessageFragment;
import com.jalritec.pure.fragment.SearchFragment;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The main screen's five tabs, the double back and the push token upload.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.stop(server);
    }

    private MainActivity start() throws Exception {
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        // childTab 1 in the launch intent is checked below in the contacts page's arguments.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("childTab", 1)).setup().get();
    }

    @Test
    public void fiveTabsWithTheirIconsTheContactsChildTabAndTheMeBadge() throws Exception {
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.main_tab_view);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.main_view_pager)).getAdapter();
        // Expected page classes and tab icons, in tab order.
        Class<?>[] pages = {CardFragment.class, SearchFragment.class, ContactsFragment.class, MessageFragment.class, MeFragment.class};
        int[] icons = {R.drawable.tab1_style, R.drawable.tab2_style, R.drawable.tab3_style, R.drawable.tab4_style, R.drawable.tab5_style};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(pages[i], adapter.getItem(i).getClass());
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }
        // Page 2 is the contacts page, and it receives the childTab value from the launch intent.
        assertEquals(1, adapter.getItem(2).getArguments().getInt("childTab"));
        // The Me tab starts with a badge of 1, and a MainNotifyInfo for Me with count 0 removes
        // the badge.
        assertEquals(1, tabs.getTabAt(4).getBadge().getNumber());
        EventBusManager.Instance().post(new MainNotifyInfo(MainTabType.Me, 0));
        assertNull(tabs.getTabAt(4).getBadge());
    }

    @Test
    public void backOnTheSearchTabWithNoFilterOpenThenDoubleBackFinishesTheApp() throws Exception {
        MainActivity main = start();
        ((TabLayout) main.findViewById(R.id.main_tab_view)).getTabAt(1).select();
        // On the search tab with no filter open, the first back press is consumed and shows the
        // exit toast. The second press finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.restart_exit_title), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theTokenAndANewTokenReachTheServerAndAreKept() throws Exception {
        MainActivity main = start();
        // The token task's result is the token the app uploads on start; the test waits until
        // AppUserManager keeps it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        TestBackend.idleUntil(() -> token.equals(AppUserManager.Instance().getPushToken()));
        // A NEW_TOKEN intent with token-2 runs the service as a token refresh would. The new token
        // must appear in an /user/updatePushToken request and replace the kept one.
        Robolectric.buildService(FirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "token-2")).create().startCommand(0, 1);
        TestBackend.idleUntil(() -> "token-2".equals(AppUserManager.Instance().getPushToken()));
        assertTrue(server.seen().stream().anyMatch(r -> r[0].equals("/user/updatePushToken") && r[1].contains("token-2")));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aRefusedUploadKeepsNoToken() throws Exception {
        TestBackend.signIn("oliver.grant@example.com", "oliver123");
        // An expired session token makes the upload request fail. After the request is seen and
        // pending work is settled, the kept push token is the empty string.
        RuntimeEnvironment.getApplication().getSharedPreferences("appUser", 0).edit().putString("token", "expired").apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.idleUntil(() -> server.seen().stream().anyMatch(r -> r[0].equals("/user/updatePushToken")));
        TestBackend.settle();
        assertEquals("", AppUserManager.Instance().getPushToken());
    }
}
