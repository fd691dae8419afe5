/*
 * Robolectric tests of the search tab's filter panel and result page, and of the results screen,
 * against a local backend started for each test. open signs in the VIP user (Mia) or Oliver, hosts
 * a SearchFragment in a bare AppCompatActivity, and waits until its child page exists and has
 * stopped refreshing. tap advances the clock, clicks, then runs pending child transactions and the
 * main looper, so dialogs and pages exist before the next step. pick and confirm drive the
 * AlertDialogs found by tag. Saved filters are read back from Tools under "searchFilterKey" as
 * JSON.
 */
package com.jalritec.pure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalritec.pure.activity.SearchActivity;
import com.jalritec.pure.fragment.SearchFragment;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.view.AppRecyclerView;
import com.zentafen.library.view.GeneralRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * The search tab's filter panel and result page, and the results screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private BackendServer server;
    private SearchFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.stop(server);
    }

    /** Signs in Mia (VIP) or Oliver, shows the search tab as MainActivity does and waits for its page. */
    private void open(boolean vip) throws Exception {
        TestBackend.signIn(vip ? "mia.torres@example.com" : "oliver.grant@example.com", vip ? "mia12345" : "oliver123");
        fragment = new SearchFragment();
        Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // page() is checked for null first because the child page fragment may not be attached yet
        // when the wait begins.
        TestBackend.idleUntil(() -> page() != null && !page().isRefreshing());
    }

    private GeneralRefreshView page() {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            // The first child fragment whose root view is a GeneralRefreshView is taken as the
            // result page.
            if (child.getView() instanceof GeneralRefreshView) return (GeneralRefreshView) child.getView();
        }
        return null;
    }

    private <V extends View> V view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int distance() {
        // getCheckedRadioButtonId returns -1 when no distance button is checked.
        return ((RadioGroup) view(R.id.search_filter_item_distance_rg)).getCheckedRadioButtonId();
    }

    private void tap(int id) {
        // The clock moves one second forward before each click, so consecutive taps are a second
        // apart in system time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view(id).performClick();
        fragment.getChildFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog dialog(String tag) {
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        // Null when no dialog fragment has that tag. The non-VIP test relies on this to show that
        // no picker opened.
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private void pick(int row) {
        // The row index is passed as both position and id, with no item view, and the pick is then
        // confirmed with the positive button.
        dialog("dataSelectDialog").getListView().performItemClick(null, row, row);
        confirm(dialog("dataSelectDialog"));
    }

    private void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private JsonObject stored() {
        // Parses the saved filter and returns only its condition object.
        return JsonParser.parseString(Tools.getDataParam("searchFilterKey")).getAsJsonObject().getAsJsonObject("condition");
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void j25SavedFilterIsShown() throws Exception {
        // Seeds a saved filter before the tab opens. The test expects it shown as follows: gender
        // '2' as Woman, ageRange '21,40' as "21 - 40", distanceType '3' as the plane button,
        // zodiac '1,5' as "Aries, Leo", and height as cm values.
        Tools.updateDataSp("searchFilterKey", "{condition: {gender: '2', ageRange: '21,40', distanceType: '3', vipFlag: true, zodiac: '1,5', height: '160,180'}}");
        open(true);
        assertEquals("Woman", text(R.id.search_filter_item_show_me_tv));
        assertEquals("21 - 40", text(R.id.search_filter_item_age_range_tv));
        assertEquals(R.id.search_filter_item_plane_rb, distance());
        assertEquals("Aries, Leo", text(R.id.search_filter_item_zodiac_tv));
        assertEquals("160 cm - 180 cm", text(R.id.search_filter_item_height_tv));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void j26PickersSetTextAndTagOverTheDefaults() throws Exception {
        open(false);
        assertEquals("Man & Woman", text(R.id.search_filter_item_show_me_tv));
        assertEquals("18 - 60", text(R.id.search_filter_item_age_range_tv));
        assertEquals("VIP, Standard", text(R.id.search_filter_item_member_level_tv));
        // With no saved filter, no distance button is checked.
        assertEquals(-1, distance());
        assertNull(started()); // the restore's -1 is no distance pick
        tap(R.id.search_filter_item_show_me_view);
        // Row 0 is Woman, and its tag id "2" matches the gender value in a saved filter.
        pick(0);
        assertEquals("Woman", text(R.id.search_filter_item_show_me_tv));
        assertEquals("2", ((List<MutableArray>) view(R.id.search_filter_item_show_me_tv).getTag()).get(0).getId());
        tap(R.id.search_filter_item_age_range_view);
        AlertDialog dialog = dialog("sectionSelectDialog");
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((NumberPicker) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setValue(3);
        confirm(dialog);
        assertEquals("21 - 60", text(R.id.search_filter_item_age_range_tv));
    }

    @Test
    public void j27VipRowsAndDistanceForVip() throws Exception {
        open(true);
        // Drinking is one of the rows that opens a picker for a VIP user, and row 1 is Socially.
        tap(R.id.search_filter_item_drinking_view);
        pick(1);
        assertEquals("Socially", text(R.id.search_filter_item_drinking_tv));
        tap(R.id.search_filter_item_nearby_rb);
        assertEquals(R.id.search_filter_item_nearby_rb, distance());
        // A VIP user's distance pick starts no upgrade screen.
        assertNull(started());
    }

    @Test
    public void nonVipGetsTheUpgradeScreenNotAPicker() throws Exception {
        open(false);
        tap(R.id.search_filter_item_zodiac_view);
        assertNull(dialog("dataSelectDialog"));
        // Instead of a picker, a non-VIP tap starts the upgrade screen with an event name and
        // index 4.
        Intent upgrade = started();
        assertEquals("Search_filter_advanced_upgrade_success", upgrade.getStringExtra("eventName"));
        assertEquals(4, upgrade.getIntExtra("index", 0));
        tap(R.id.search_filter_item_car_rb);
        assertEquals("Search_filter_distance_upgrade_success", started().getStringExtra("eventName"));
        // The car pick also leads to an upgrade screen and leaves no distance button checked.
        assertEquals(-1, distance());
    }

    @Test
    public void j28ResetRestoresDefaultsAndSubmits() throws Exception {
        Tools.updateDataSp("searchFilterKey", "{condition: {gender: '2', zodiac: '1', distanceType: '1', vipFlag: false}}");
        open(true);
        // The saved values differ from the defaults, so reset must replace the text of every shown
        // row.
        tap(R.id.search_filter_item_reset_bt);
        assertEquals("Man & Woman", text(R.id.search_filter_item_show_me_tv));
        assertEquals("", text(R.id.search_filter_item_zodiac_tv));
        assertEquals(-1, distance());
        // After reset the stored condition holds only the default gender and age range plus empty
        // strings, with no distanceType or vipFlag.
        assertEquals("{\"gender\":\"1,2\",\"ageRange\":\"18,60\",\"zodiac\":\"\",\"height\":\"\",\"drinking\":\"\",\"smoking\":\"\"}", stored().toString());
        // Reset also submits, so the page reloads, and the backend's data gives 9 results.
        TestBackend.idleUntil(() -> !page().isRefreshing() && page().getAppRecyclerView().getAdapter().getItemCount() == 9);
    }

    @Test
    public void j29SubmitStoresFilterAndReloadsThePageAndCloseFilter() throws Exception {
        // Permission and a simulated fix let the submitted filter carry coordinates, and latitude
        // is stored as "32.7157".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        Location sanDiego = new Location("gps");
        sanDiego.setLatitude(32.7157);
        sanDiego.setLongitude(-117.1611);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(sanDiego);
        open(true);
        tap(R.id.search_fragment_filter_tv);
        // The test expects closeFilter to return false on the first call after the panel opens and
        // true on the next.
        assertFalse(fragment.closeFilter());
        assertTrue(fragment.closeFilter());
        tap(R.id.search_fragment_filter_tv);
        tap(R.id.search_filter_item_nearby_rb);
        tap(R.id.search_filter_item_submit_bt);
        // Submitting hides the filter panel and stores distanceType "1" for nearby.
        assertEquals(View.GONE, view(R.id.search_fragment_filter_view).getVisibility());
        assertEquals("1", stored().get("distanceType").getAsString());
        assertEquals("32.7157", stored().get("latitude").getAsString());
        ViewGroup list = page().getAppRecyclerView();
        // Two nearby users are expected, and either Oliver or Noah may come first.
        TestBackend.idleUntil(() -> !page().isRefreshing() && list.getChildCount() == 2);
        TextView name = list.getChildAt(0).findViewById(R.id.search_item_name_tv);
        assertTrue(List.of("Oliver", "Noah").contains(name.getText().toString()));
        list.getChildAt(0).performClick();
        // Tapping a result starts a card link whose nickName parameter matches the name shown.
        assertEquals(name.getText(), started().getData().getQueryParameter("nickName"));
    }

    @Test
    public void j30ResultsScreenLoadsMorePages() throws Exception {
        for (int i = 0; i < 22; i++) {
            // Adds 22 extra users so that the results span more than one page.
            server.store().addUser(JsonParser.parseString("{nickName: 'X" + i + "', gender: 2}").getAsJsonObject());
        }
        // Oliver (10001) blocks 10003, so that user is left out of Oliver's results.
        server.store().relate("block", "10001", "10003");
        open(false);
        tap(R.id.search_fragment_all_tv);
        Intent intent = started();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The "All" entry passes an empty condition to the results screen.
        assertEquals("{\"condition\":{}}", intent.getStringExtra("searchParamJson"));
        Activity results = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        AppRecyclerView list = ((GeneralRefreshView) results.findViewById(R.id.search_list_refresh_view)).getAppRecyclerView();
        // The first page holds 20 rows.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        // Scrolling to the last loaded row makes the list load its next page.
        list.scrollToPosition(19);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 30); // 31 others less Lena, blocked
    }
}
