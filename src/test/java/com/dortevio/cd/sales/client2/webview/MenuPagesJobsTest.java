/*
 * Drives the guide's menu pages under Robolectric. Each test grants the permissions it needs, logs
 * in as "guide", taps one menu item by page id, and then follows the activities that start with
 * AppRun.next. Results between activities are handed back with returnResult, using the request
 * intent kept from the caller. Each test ends by checking the Backend store that setUp fetched, in
 * co_networks, co_picture_reports or qrCodes, so the assertions see what the app's requests wrote.
 */
package com.dortevio.cd.sales.client2.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevio.cd.sales.AppRun;
import com.dortevio.cd.sales.backend.Backend;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.branches.BranchesActivity;
import com.dortevio.cd.sales.client2.gson.MainMenueResponse;
import com.dortevio.cd.sales.client2.imageselect.ImageLookActivity;
import com.dortevio.cd.sales.client2.imageselect.ImagePostedListActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The guide's menu pages (sales and after-sales points, location and Wi-Fi, picture reports, server pages): from the launcher as user "guide", against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesJobsTest {

    /**
     * Set in setUp from AppRun.backend(). Tests query its store by table name and predicate.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
    }

    /** Logs in as the guide, opens the menu grid and taps the item of the page id. */
    private Activity openMenuItem(int pageId, String... permissions) throws Exception {
        // Granted before logging in, so they are in place when the tapped page starts. With no
        // arguments nothing is granted, as for pages 12 and 13.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Activity main = AppRun.loginAs("guide");
        tapMenu(main, pageId);
        return main;
    }

    private static void tapMenu(Activity main, int pageId) throws Exception {
        // The grid adapter fills after the menu opens, so wait until it has at least one item
        // before searching it.
        AppRun.click(main, R.id.am_menu_btn);
        GridView grid = main.findViewById(R.id.main_menue_grid);
        assertTrue(AppRun.idleUntil(() -> grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are matched by pageId, not by position, so the tests do not depend on menu
            // order. The cast means the adapter must hold MenueItem objects.
            if (((MainMenueResponse.MenueItem) grid.getAdapter().getItem(i)).pageId == pageId) {
                // A row view is built with getView, because performItemClick wants a view and the
                // grid may not have laid out its children yet.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                // Lets the activity start that the click triggered run before the caller calls
                // AppRun.next.
                AppRun.idle();
                return;
            }
        }
        // Reached only when no grid item carries the page id.
        throw new AssertionError("no menu item " + pageId);
    }

    private static String name(ListView list, int position, int id) {
        // Builds the row anew and reads the TextView with the given id, so it works whether or not
        // the list has laid out rows.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void returnResult(Activity caller, Intent request, Activity started) {
        // Delivers the started activity's result code and intent to the caller, matched by the
        // original request. The idle then runs whatever the caller does with the result.
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        AppRun.idle();
    }

    private JsonObject network(long id) {
        // Returns the first co_networks row with this network_id, or null when none matches.
        return backend.store.first("co_networks", n -> n.get("network_id").getAsLong() == id);
    }

    /** The device's geocoder: a fix lies in Beijing City's Dongcheng district. */
    @Implements(Geocoder.class)
    public static class ShadowBeijingGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Returning true lets code that checks Geocoder.isPresent() go on to ask for an
            // address.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults, so every fix yields this single Dongcheng
            // address.
            Address address = new Address(Locale.getDefault());
            address.setAdminArea("Beijing");
            address.setLocality("Beijing City");
            address.setSubLocality("Dongcheng");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowBeijingGeocoder.class)
    public void findsSalesAndAfterSalesPointsAndShowsOneOnTheMap() throws Exception {
        // the device has a GPS fix in Dongcheng
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Any coordinates would do here, because the geocoder shadow maps every fix to the same
        // address.
        fix.setLatitude(39.93);
        fix.setLongitude(116.42);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled and given a last known fix, so the page can read a location
        // without waiting for updates.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity main = openMenuItem(5, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BranchesActivity branches = (BranchesActivity) AppRun.next(main);
        List<ListView> lists = new ArrayList<>();
        // Each pager page holds its own ListView with id lv. Index 0 shows sales points and index
        // 1 shows after-sales points, as the assertions below check.
        ViewGroup pager = branches.findViewById(R.id.ab_author_check_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            lists.add(pager.getChildAt(i).findViewById(R.id.lv));
        }
        // the located city (Beijing City) is asked for
        assertTrue(AppRun.idleUntil(() -> lists.get(0).getAdapter().getCount() == 4));
        assertEquals("East Street Store", name(lists.get(0), 0, R.id.is_name_tv));
        // A null view is enough here. Clicking row 0 opens the map for "East Street Store".
        lists.get(0).performItemClick(null, 0, 0);
        Activity map = AppRun.next(branches);
        assertEquals("East Street Store", ((TextView) map.findViewById(R.id.abm_name_tv)).getText().toString());
        ((androidx.viewpager.widget.ViewPager) pager).setCurrentItem(1);
        assertTrue(AppRun.idleUntil(() -> lists.get(1).getAdapter().getCount() == 1));
        assertEquals("Dongcheng Service Centre", name(lists.get(1), 0, R.id.is_name_tv));
    }

    @Test
    public void postsThePickedLocationAndTheChosenWifi() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scans = new ArrayList<>();
        // Position 0 of the page's list is picked below and must give Shop-WiFi, so the order of
        // these scans matters.
        for (String[] w : new String[][]{{"Shop-WiFi", "aa:bb:cc:00:00:01"}, {"Guest", "aa:bb:cc:00:00:02"}}) {
            ScanResult scan = new ScanResult();
            scan.SSID = w[0];
            scan.BSSID = w[1];
            scans.add(scan);
        }
        shadowOf(wifi).setScanResults(scans);
        Activity main = openMenuItem(11, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity post = AppRun.next(main);
        WebView page = post.findViewById(R.id.loc_webview);
        // String.valueOf turns a not-yet-loaded null URL into "null", so contains never throws
        // while waiting for the expected coordinates.
        assertTrue(AppRun.idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("latitude=39.928&longitude=116.416")));
        ListView list = post.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppRun.click(post, R.id.btn_loc);
        // The intent is peeked, not consumed, before AppRun.next, so it can later be passed to
        // returnResult as the request.
        Intent request = shadowOf(post).peekNextStartedActivity();
        Activity loc = AppRun.next(post);
        WebView mapPage = loc.findViewById(R.id.loc_webview);
        // the map page reports the pin the user dropped
        shadowOf(mapPage).getWebViewClient().shouldOverrideUrlLoading(mapPage,
                "http://youxuepai_mappoint/addressGet?info=39.95,116.43,2%20New%20Street,120.0");
        TextView detail = loc.findViewById(R.id.detail_address);
        // Cleared first, so typing replaces any detail the page filled in.
        detail.setText("");
        AppRun.type(detail, "Shop 3");
        AppRun.click(loc, R.id.btb_top_right_btn);
        returnResult(post, request, loc);
        AppRun.click(post, R.id.btn_ok);
        // Finishing shows that the post completed. Only then is the store read.
        assertTrue(AppRun.idleUntil(post::isFinishing));
        JsonObject n = network(11);
        assertEquals(39.95, n.get("latitude").getAsDouble(), 1e-9);
        assertEquals("2 New Street", n.get("address").getAsString());
        assertEquals("Shop 3", n.get("address_detail").getAsString());
        assertEquals("aa:bb:cc:00:00:01", n.get("mac").getAsString());
        assertEquals("Shop-WiFi", n.get("ssid").getAsString());
    }

    @Test
    public void uploadsPicturesThenListsLooksAtAndDeletesReports() throws Exception {
        // Page 17 asks for a choice in a dialog: item 0 picks pictures and item 1 opens the posted
        // reports, as the two taps in this test show.
        Activity main = openMenuItem(17, Manifest.permission.CAMERA);
        ListView choices = AppRun.dialog(R.id.dg_grade_lv, "").findViewById(R.id.dg_grade_lv);
        choices.performItemClick(null, 0, 0);
        // getNextStartedActivity consumes the intent, which is then used as the request for
        // receiveResult.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent picked = new Intent();
        // Two real PNG files are returned as clip data, the multi-select form of an
        // ACTION_GET_CONTENT result. The empty string is only the clip's label.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(picture("a.png"))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture("b.png"))));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        Activity selected = AppRun.next(main);
        AppRun.click(selected, R.id.ais_upload_btn);
        assertTrue(AppRun.idleUntil(selected::isFinishing));
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        // The count is of reports, not pictures: the new two-picture report plus the one-picture
        // report that already existed make 2 for user 101.
        assertEquals(2, backend.store.find("co_picture_reports", p -> p.get("userid").getAsLong() == 101).size());

        // Taps the menu again on the same main activity, with no second login.
        tapMenu(main, 17);
        ((ListView) AppRun.dialog(R.id.dg_grade_lv, "").findViewById(R.id.dg_grade_lv)).performItemClick(null, 1, 1);
        Activity reports = AppRun.next(main);
        assertTrue(reports instanceof ImagePostedListActivity);
        RecyclerView rows = reports.findViewById(R.id.picture_recycler);
        // Waits for both the adapter count and the laid-out children, because getChildAt below
        // needs real row views.
        assertTrue(AppRun.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2));
        ImageView thumbnail = rows.getChildAt(0).findViewById(R.id.second_img);
        // The thumbnail counts as loaded once it is a BitmapDrawable.
        assertTrue(AppRun.idleUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable));
        // a box a picture: two for the new report, one for the seeded one
        assertTrue(rows.getChildAt(0).findViewById(R.id.second_img).isShown() && !rows.getChildAt(0).findViewById(R.id.third_img).isShown());
        assertTrue(rows.getChildAt(1).findViewById(R.id.first_img).isShown() && !rows.getChildAt(1).findViewById(R.id.second_img).isShown());
        rows.getChildAt(0).findViewById(R.id.image_lv).performClick();
        Activity look = AppRun.next(reports);
        assertTrue(look instanceof ImageLookActivity);
        ImageView shown = (ImageView) ((ViewGroup) look.findViewById(R.id.photo_view_pager)).getChildAt(0);
        assertTrue(AppRun.idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable));
        // Deletes row 1's report. The confirm dialog is looked up by its message text.
        rows.getChildAt(1).findViewById(R.id.del_btn).performClick();
        AppRun.dialog(R.id.dtb_right_btn, "确认要删除这组图片吗？").findViewById(R.id.dtb_right_btn).performClick();
        assertTrue(AppRun.idleUntil(() -> "删除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // first returns null when no row matches, so this checks that the report with picturesId
        // 40031 is gone.
        assertNull(backend.store.first("co_picture_reports", p -> p.get("picturesId").getAsLong() == 40031));
    }

    @Test
    public void opensTheServerPageWithTheUserAndAsksTheQrCodeFirst() throws Exception {
        Activity main = openMenuItem(12);
        Activity page = AppRun.next(main);
        // 101 is the logged-in guide's user id, the same id the picture reports and QR code use.
        assertEquals("https://pages.sales.example/activity/list?userId=101", shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());

        tapMenu(main, 13);
        Activity scan = AppRun.next(main);
        // the guide's id, name and phone go to the QR service, and the page is opened with the code's image
        WebView view = webView(scan.getWindow().getDecorView());
        // The URL only appears after the QR request answers, so wait for it before comparing.
        assertTrue(AppRun.idleUntil(() -> shadowOf(view).getLastLoadedUrl() != null));
        assertEquals("https://pages.sales.example/photo/scan?imgUrl=https://gate.sales.example/public/sales/channels/yxp/media/qr/101.png",
                shadowOf(view).getLastLoadedUrl());
        // salesId is compared as a string, because that is how the posted QR row holds it.
        JsonObject posted = backend.store.first("qrCodes", q -> q.get("salesId").getAsString().equals("101"));
        assertEquals("Li Na", posted.get("name").getAsString());
        assertEquals("13800000101", posted.get("mobile").getAsString());
        // The scan page stays open after loading the code's image.
        assertFalse(scan.isFinishing());
    }

    /** The system WebView that shows the page (inside the X5 WebView, whose core is not here). */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Depth-first search: the loop condition also ends at once for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Returns null when the subtree holds no WebView.
        return null;
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 8x8 bitmap is written as a PNG so the file URI points at real image bytes. The
        // quality value 100 has no effect on PNG.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
