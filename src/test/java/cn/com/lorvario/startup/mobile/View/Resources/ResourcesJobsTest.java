/*
 * Drives the resources tab through Robolectric: its three entries, an incubator's page and moving
 * in, the incubator list with area spinners and paging, and incubators as Baidu map markers.
 * newUser makes a fresh account from the server log's USER lines, and openEntry taps the resources
 * tab and then one of its entries. items, names and markers turn widget state into lists of
 * strings so a whole screen can be compared in one assertion, while choose and tapMarker act the
 * way a user would. Each read that depends on loading is polled with await.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.lorvario.startup.AppDriver;
import cn.com.lorvario.startup.AppTestRunner;
import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Main.MainActivity;

import static cn.com.lorvario.startup.AppDriver.await;
import static cn.com.lorvario.startup.AppDriver.nextScreen;
import static cn.com.lorvario.startup.AppDriver.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs R1 and R7-R10: the resources tab, incubators by list and on the map, moving in. */
@RunWith(AppTestRunner.class)
public class ResourcesJobsTest {

    private static MainActivity newUser() {
        // The phone is built from how many USER lines the log holds, so with three users already
        // signed up the next one is "13710000003", and every sign-up must add a USER line for
        // numbers not to repeat.
        long users = AppDriver.server().log().stream().filter(l -> l.startsWith("USER ")).count();
        String phone = "13710" + String.format("%06d", users);
        AppDriver.signUp(phone, "abc12345");
        return AppDriver.logIn(phone, "abc12345");
    }

    private static Activity openEntry(MainActivity main, int entry) {
        main.findViewById(R.id.main_tab_area_1).performClick();
        // The tab's contents load after the click, so the entry is awaited before it is tapped.
        await(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        return nextScreen();
    }

    /** As a tap does: the spinner tells its listener once, when it is laid out. */
    private static void choose(Spinner spinner, String name) {
        // The spinner's items arrive after the screen loads, so choose waits until the name is
        // offered.
        await(() -> items(spinner).contains(name));
        spinner.setSelection(items(spinner).indexOf(name), false);
        // Idling the main looper for 100 ms lets the selection reach the listener before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        // A null adapter gives an empty list rather than failing, so await can poll before the
        // spinner is filled.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return out;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Incubator inc = (Incubator) list.getAdapter().getItem(i);
            // Null items are skipped, so only incubator names are compared.
            if (inc != null) out.add(inc.name);
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each marker as "lat,lon" with the picture it shows. */
    private static List<String> markers(BaiduMap map) {
        List<String> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // The user's own marker is told apart by its icon and prefixed "me "; coordinates
            // print as Java doubles, so 120.1290 appears as "120.129".
            boolean own = m.getIcon().getResourceId() == R.drawable.icon_ctn_person_location;
            out.add((own ? "me " : "") + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        return out;
    }

    /** Taps the marker at lat and returns the popup it opens. */
    private static View tapMarker(BaiduMap map, double lat) {
        for (Marker m : map.getMarkers()) {
            // Matches on exact latitude and calls the map's marker listener directly, as a tap
            // would.
            if (m.getPosition().latitude == lat) map.getOnMarkerClickListener().onMarkerClick(m);
        }
        // The popup that opened last is the one the marker opened; the test fails if it is not
        // showing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    @Test
    public void resourcesTabOpensItsThreeEntries() {
        MainActivity main = newUser();
        // Each entry is reached again through the tab, so the three checks do not depend on the
        // screen the last one left open.
        assertEquals(FindPointActivity.class, openEntry(main, R.id.res_find_point).getClass());
        assertEquals(PostEntrustActivity.class, openEntry(main, R.id.res_post_entrust).getClass());
        assertEquals(CooperationActivity.class, openEntry(main, R.id.res_went_cooperation).getClass());
    }

    @Test
    public void incubatorPageAndMovingIn() {
        MainActivity main = newUser();
        Intent i = new Intent(main, PointActivity.class).putExtra("incubatorId", 2);
        // The page is built directly with an incubator id instead of being reached through the
        // list.
        PointActivity point = Robolectric.buildActivity(PointActivity.class, i).setup().get();
        await(() -> text(point, R.id.point_content_name).equals("珠江青年创业基地"));
        assertEquals("广东省广州市海珠区新港东路88号", text(point, R.id.point_content_address));
        // The member count is read before moving in so the check below can expect exactly one
        // more.
        int members = Integer.parseInt(text(point, R.id.point_content_count));

        point.findViewById(R.id.point_content_stay).performClick();
        await(() -> text(point, R.id.point_content_count).equals(String.valueOf(members + 1)));
        assertEquals(point.getString(R.string.stay_success), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.main_tab_area_3).performClick();
        await(() -> main.findViewById(R.id.personal_mycard) != null);
        main.findViewById(R.id.personal_mycard).performClick();
        Activity card = nextScreen();
        EditText location = card.findViewById(R.id.fpm_location_edittext);
        // Moving in also sets the location on the user's card to the incubator's name.
        await(() -> location.getText().toString().equals("珠江青年创业基地"));
    }

    @Test
    public void incubatorPageWithoutItsDetailStillStaysAndMapsAndSearches() {
        MainActivity main = newUser();
        Intent i = new Intent(main, PointActivity.class).putExtra("incubatorId", 99);
        // Per the test name this id has no detail to show, yet moving in, the map and its search
        // must still work.
        PointActivity point = Robolectric.buildActivity(PointActivity.class, i).setup().get();
        point.findViewById(R.id.point_content_stay).performClick();
        point.findViewById(R.id.point_content_map).performClick();
        PointMapActivity pointMap = (PointMapActivity) nextScreen();
        assertEquals(99, pointMap.getIntent().getIntExtra("incubatorId", 0));
        pointMap.findViewById(R.id.point_search).performClick();
        BaiduMap map = ((MapView) pointMap.findViewById(R.id.bmapView)).getMap();
        await(() -> markers(map).contains("23.1291,113.3793"));
    }

    @Test
    public void incubatorsByListWithAreasAndPaging() {
        Activity find = openEntry(newUser(), R.id.res_find_point);
        ListView list = find.findViewById(R.id.point_list);
        // The area spinners and search button sit in the list's parent, not in the list.
        View page = (View) list.getParent();
        Spinner province = page.findViewById(R.id.point_list_provinces_spinner);
        Spinner city = page.findViewById(R.id.point_list_citys_spinner);
        Spinner county = page.findViewById(R.id.point_list_county_spinner);
        choose(province, "广东省");
        // Choosing a province refills the city spinner with a placeholder and its two cities.
        await(() -> items(city).equals(Arrays.asList("请选择", "广州市", "深圳市")));
        page.findViewById(R.id.point_search).performClick();
        // The first search returns one page of five incubators.
        await(() -> names(list).size() == 5);
        // Scrolling to the end while offline brings up a dialog whose positive button is pressed;
        // scrolling again online then loads the next page, bringing the list to seven.
        offline(() -> list.setSelection(4)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list.setSelection(4);
        await(() -> names(list).size() == 7);
        assertEquals("南山青年梦工场", names(list).get(6));
        // After the last page there are no footer views.
        assertEquals(0, list.getFooterViewsCount());

        choose(city, "广州市");
        choose(county, "天河区");
        page.findViewById(R.id.point_search).performClick();
        // Narrowing to a city and a county leaves two incubators in the list.
        await(() -> names(list).equals(Arrays.asList("天河创新孵化园", "天河电商创业园")));
        list.getChildAt(1).performClick();
        // Tapping a row opens its page with that row's incubator id, while the row's map button
        // opens the map for its own id.
        assertEquals(4, nextScreen().getIntent().getIntExtra("incubatorId", 0));
        list.getChildAt(0).findViewById(R.id.point_map).performClick();
        Activity map = nextScreen();
        assertEquals(PointMapActivity.class, map.getClass());
        assertEquals(1, map.getIntent().getIntExtra("incubatorId", 0));
    }

    @Test
    public void incubatorsOnTheMap() {
        Activity find = openEntry(newUser(), R.id.res_find_point);
        find.findViewById(R.id.find_point_map_search).performClick();
        MapView mapView = find.findViewById(R.id.bmapView);
        BaiduMap map = mapView.getMap();
        // Before any search the map shows only the user's own location.
        await(() -> markers(map).equals(Arrays.asList("me 30.2741,120.1551")));

        View page = (View) mapView.getParent();
        choose(page.findViewById(R.id.point_list_provinces_spinner), "浙江省");
        page.findViewById(R.id.point_search).performClick();
        // Searching a province adds one marker per incubator after the user's own marker.
        await(() -> markers(map).equals(Arrays.asList("me 30.2741,120.1551", "30.2774,120.129", "30.1905,120.1897")));
        View popup = tapMarker(map, 30.1905);
        assertEquals("滨江数字经济园", ((TextView) popup.findViewById(R.id.incubator_title)).getText().toString());
        popup.findViewById(R.id.incubator_view).performClick();
        // The popup's view button opens the tapped incubator's page with its id.
        assertEquals(9, nextScreen().getIntent().getIntExtra("incubatorId", 0));

        ActivityController<FindPointActivity> left = Robolectric.buildActivity(FindPointActivity.class).setup();
        LocationClient gps = null;
        for (Fragment f : left.get().getSupportFragmentManager().getFragments()) {
            // The location client of this activity's MapSearchFragment is kept so it can be
            // checked after the activity is gone; with no such fragment gps stays null and the
            // final check throws.
            if (f instanceof MapSearchFragment) gps = ((MapSearchFragment) f).mLocationClient;
        }
        left.pause().stop().destroy();
        // Destroying the activity must stop its location client.
        assertFalse(gps.isStarted());
    }

    @Test
    public void oneIncubatorOnItsMapWithItsAreaSpinners() {
        MainActivity main = newUser();
        Intent i = new Intent(main, PointMapActivity.class).putExtra("incubatorId", 1);
        PointMapActivity pointMap = Robolectric.buildActivity(PointMapActivity.class, i).setup().get();
        BaiduMap map = ((MapView) pointMap.findViewById(R.id.bmapView)).getMap();
        // The map for one incubator shows both the user's location and that incubator.
        await(() -> markers(map).containsAll(Arrays.asList("me 30.2741,120.1551", "23.1291,113.3793")));
        assertEquals("天河创新孵化园", text(pointMap, R.id.title));

        Spinner city = pointMap.findViewById(R.id.point_list_citys_spinner);
        // The city spinner on this map screen fills in from the incubator's own province.
        await(() -> items(city).equals(Arrays.asList("请选择", "广州市", "深圳市")));
        choose(city, "深圳市");
        choose(pointMap.findViewById(R.id.point_list_county_spinner), "南山区");
        pointMap.findViewById(R.id.point_search).performClick();
        await(() -> markers(map).containsAll(Arrays.asList("22.5333,113.953", "22.5166,113.8972")));
        // Narrowing to a county shows its incubators and leaves out the marker at
        // 22.5401,114.0503.
        assertFalse(markers(map).contains("22.5401,114.0503"));
        View popup = tapMarker(map, 22.5166);
        popup.findViewById(R.id.incubator_view).performClick();
        assertEquals(7, nextScreen().getIntent().getIntExtra("incubatorId", 0));
    }
}
