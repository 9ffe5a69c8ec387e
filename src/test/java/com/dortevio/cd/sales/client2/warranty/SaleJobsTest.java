/*
 * Runs whole selling jobs in Robolectric: each test logs in through AppRun, walks the screens with
 * AppRun.next, and checks the records that the backend store holds afterwards. Robolectric shows
 * permission dialogs, scanners and activity results but does not answer them. The tests answer
 * them by hand: they grant the camera and call the permission callback, type into the scanner, and
 * pass result intents back with receiveResult. The helpers at the end find views by their text,
 * pick list rows and read sales and products from backend.store.
 */
package com.dortevio.cd.sales.client2.warranty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dortevio.cd.sales.AppRun;
import com.dortevio.cd.sales.backend.Backend;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.main.NoticeActivity;
import com.dortevio.cd.sales.client2.main.NoticeFragment;
import com.dortevio.cd.sales.client2.main.RefundActivity;
import com.dortevio.cd.sales.client2.main.RefundFragment;
import com.dortevio.cd.sales.client2.notice.NoticeService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

/**
 * The sales guide's selling jobs (sell one device, promotion sale, batch sale, return, push notice):
 * from the login, through the app's own views, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest {

    /**
     * Taken from AppRun before each test; the assertions read its store and its request log.
     */
    private Backend backend;
    /**
     * Only the push notice test builds this, so tearDown destroys it only when it is set.
     */
    private ServiceController<NoticeService> noticeService;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
    }

    @After
    public void tearDown() {
        if (noticeService != null) {
            noticeService.destroy();
        }
    }

    @Test
    public void sellOneDeviceWithTheWarrantyCard() throws Exception {
        Activity main = AppRun.loginAs("guide");
        AppRun.type((TextView) main.findViewById(R.id.fs_barcode_et), "T10A0001");
        AppRun.click(main, R.id.fs_commit_btn);
        Activity card = AppRun.next(main);
        assertEquals("T10", ((TextView) card.findViewById(R.id.awc_machine_model_tv)).getText().toString());
        AppRun.type((TextView) card.findViewById(R.id.awc_customer_name_et), "WangFang");
        AppRun.type((TextView) card.findViewById(R.id.awc_customer_phone_et), "13912345678");
        // Row 2 of the grade list; the saved sale shows gradeid 3.
        pickGrade(card, 2);
        AppRun.click(card, R.id.awc_select_addr_iv);
        // Waits for the region dialog that holds pas_ok. The dialog is drawn before OK so its
        // default selection exists; that selection becomes customer_address below.
        Dialog region = AppRun.dialog(R.id.pas_ok, "");
        AppRun.draw(region);
        region.findViewById(R.id.pas_ok).performClick();
        // the sale category, on its own screen
        AppRun.click(card, R.id.sale_type_ly);
        Activity types = AppRun.next(card);
        // The sale type list uses an id from the picture library's R, not the app's R.
        RecyclerView rows = types.findViewById(com.luck.picture.lib.R.id.recyclerView);
        // The rows load asynchronously, so the looper runs until at least one row is bound.
        assertTrue(AppRun.idleUntil(() -> rows.getChildCount() > 0));
        rows.getChildAt(0).performClick();
        AppRun.click(types, R.id.commit_btn);
        // The result of the types screen is not delivered on its own; card gets the intent types
        // was started with and the result intent types set.
        shadowOf(card).receiveResult(types.getIntent(), Activity.RESULT_OK, shadowOf(types).getResultIntent());
        // the customer's coupon, scanned
        AppRun.click(card, R.id.scan_coupon_btn);
        // The coupon button first asks for the camera. Once the request is granted, the scanner
        // starts, and scan drives it.
        allowCamera(card);
        scan(card, "CPN10001");
        // The coupon confirmation dialog; 确认使用 means "confirm use".
        tapInDialog("确认使用");
        assertEquals("使用100元消费券", ((TextView) card.findViewById(R.id.use_coupon_tv)).getText().toString());

        AppRun.click(card, R.id.awc_commit_detail_btn);
        // Commit returns before the sale goes through; the looper runs until the card finishes
        // itself.
        assertTrue(AppRun.idleUntil(card::isFinishing));
        assertEquals("销售成功", ShadowToast.getTextOfLatestToast());
        JsonObject sale = lastSale();
        assertEquals("T10A0001", sale.get("sn").getAsString());
        assertEquals(101, sale.get("userid").getAsLong());
        assertEquals("WangFang", sale.get("customer_name").getAsString());
        assertEquals("13912345678", sale.get("customer_telephone").getAsString());
        assertEquals(3, sale.get("gradeid").getAsLong());
        assertEquals("Beijing Beijing City Dongcheng", sale.get("customer_address").getAsString());
        assertEquals(10001, sale.get("channelFlag").getAsLong());
        assertTrue(product("T10A0001").get("sold").getAsBoolean());
        // Hands main the card's OK result; main then clears the barcode field.
        shadowOf(main).receiveResult(card.getIntent(), Activity.RESULT_OK, null);
        assertEquals("", ((TextView) main.findViewById(R.id.fs_barcode_et)).getText().toString());
    }

    @Test
    public void promotionSaleRecordsTheActivityAndAddOns() throws Exception {
        Activity main = AppRun.loginAs("schoolguide");
        AppRun.click(main, R.id.fs_huodong_sale_btn);
        Activity promotion = AppRun.next(main);
        AppRun.click(promotion, R.id.sale_type_btn);
        // Row 0 of the activity list sets the button text and, in the sale, activity_id 10101.
        pickRow(0);
        assertEquals("Back to school >>", ((TextView) promotion.findViewById(R.id.sale_type_btn)).getText().toString());
        AppRun.type((TextView) promotion.findViewById(R.id.fs_barcode_et), "P5D00001");
        AppRun.click(promotion, R.id.fs_commit_btn);
        Activity card = AppRun.next(promotion);
        pickGrade(card, 0);
        // a VAS operator's add-ons: extended warranty kept, screen insurance turned off
        AppRun.click(card, R.id.screen_insure_iv);
        AppRun.click(card, R.id.awc_commit_detail_btn);
        assertTrue(AppRun.idleUntil(card::isFinishing));
        JsonObject sale = lastSale();
        assertEquals("P5D00001", sale.get("sn").getAsString());
        assertEquals(10101, sale.get("activity_id").getAsLong());
        assertEquals(1, sale.get("extendGuaranteeId").getAsInt());
        assertEquals(0, sale.get("screenGuaranteeId").getAsInt());
    }

    @Test
    public void batchSaleOfASmartEducationRange() throws Exception {
        Activity main = AppRun.loginAs("schoolguide");
        AppRun.click(main, R.id.fs_batch_sale_btn);
        Activity batch = AppRun.next(main);
        TextView code = batch.findViewById(R.id.fs_barcode_et);
        // Each code ends with IME_ACTION_NEXT. The first code is the start of the range and the
        // second is its end: T20E0001 to T20E0003 counts 1, 2 and 3, a total of 3.
        code.setText("T20E0001");
        code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        code.setText("T20E0003");
        code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("3", ((TextView) batch.findViewById(R.id.fs_total_code_tv)).getText().toString());
        AppRun.click(batch, R.id.fs_commit_btn);
        Activity card = AppRun.next(batch);
        assertEquals("3", ((TextView) card.findViewById(R.id.total_count_tv)).getText().toString());
        AppRun.click(card, R.id.sales_type_layout);
        pickRow(0);
        // The first tap loads the range and turns the button into 确认销售 ("confirm sale"); only the
        // second tap sells.
        AppRun.click(card, R.id.commit_btn);
        TextView commit = card.findViewById(R.id.commit_btn);
        assertTrue(AppRun.idleUntil(() -> "确认销售".equals(commit.getText().toString())));
        assertEquals("T20", ((TextView) card.findViewById(R.id.machine_name_tv)).getText().toString());
        AppRun.click(card, R.id.commit_btn);
        assertTrue(AppRun.idleUntil(card::isFinishing));
        // Every serial in the range is sold to user 101, while T20E0004, just past the end, stays
        // unsold.
        for (String sn : new String[]{"T20E0001", "T20E0002", "T20E0003"}) {
            assertTrue(product(sn).get("sold").getAsBoolean());
            assertEquals(10001, backend.store.first("sales", x -> x.get("sn").getAsString().equals(sn)).get("userid").getAsLong());
        }
        assertFalse(product("T20E0004").get("sold").getAsBoolean());
        // a start code shorter than a serial: refused as the start of a range, reported alone as it is
        shadowOf(batch).receiveResult(card.getIntent(), Activity.RESULT_OK, null);
        code.setText("AB1");
        code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        code.setText("T20E0004");
        code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The dialog is matched by part of its message about the end code and the start code; its
        // right button accepts AB1 alone.
        AppRun.dialog(R.id.dtb_right_btn, "截至条码无法与起点条码").findViewById(R.id.dtb_right_btn).performClick();
        AppRun.click(batch, R.id.fs_commit_btn);
        // Confirms the "report only one code?" question, which leads to a card holding just AB1.
        AppRun.dialog(R.id.dtb_right_btn, "只上报一个条码么").findViewById(R.id.dtb_right_btn).performClick();
        Activity single = AppRun.next(batch);
        assertEquals("1", ((TextView) single.findViewById(R.id.total_count_tv)).getText().toString());
        assertTrue(AppRun.texts(single).contains("AB1"));
    }

    @Test
    public void returnADeviceUndoesItsSale() throws Exception {
        Activity main = AppRun.loginAs("guide");
        Activity refund = returnDevice(main, "T10A0009");
        assertTrue(AppRun.idleUntil(refund::isFinishing));
        assertEquals("退货成功", ShadowToast.getTextOfLatestToast());
        // The stored sale with id 10001 is the one checked as returned.
        JsonObject sale = backend.store.first("sales", x -> x.get("id").getAsLong() == 10001);
        assertTrue(sale.get("returned").getAsBoolean());
        assertEquals("screen cracked", sale.get("return_reason").getAsString());
        assertFalse(product("T10A0009").get("sold").getAsBoolean());
        // The log line carries user 101 and the serial. It is polled because the request can come
        // after the refund screen finishes.
        assertTrue(AppRun.idleUntil(() -> backend.log.stream().anyMatch(l -> l.contains("/sale/sale/RGMqtt?userid=101&sn=T10A0009"))));
    }

    @Test
    public void returnNoticeIsPushedAndOpensTheNoticeTab() throws Exception {
        // the device's id, the push client's id (Robolectric's device has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Activity main = AppRun.loginAs("guide");
        // A one-slot array, so the lambda can keep the intent it polls for.
        Intent[] next = {null};
        assertTrue(AppRun.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        Intent started = next[0];
        assertEquals(NoticeService.class.getName(), started.getComponent().getClassName());
        // The service is only recorded as started, so it is built here and run through create and
        // then startCommand with flags 0 and start id 1.
        noticeService = Robolectric.buildService(NoticeService.class, started).create().startCommand(0, 1);
        // The service is ready once a subscription to goods_101 is in the store.
        assertTrue(AppRun.idleUntil(() -> subscribed("goods_101")));
        // the notice tab is opened before the return
        AppRun.click(main, R.id.am_notice_btn);
        // The tab already lists an older notice, so the pushed notice has to land above it.
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(main).contains("A20006 was returned")));

        returnDevice(main, "T10A0009");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, the return notice.
        assertTrue(AppRun.idleUntil(() -> shadowOf(nm).size() == 1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("退货通知", shadowOf(n).getContentTitle().toString());
        assertEquals("T10:T10A0009已退货！", shadowOf(n).getContentText().toString());
        // the user taps the notification: the notice tab, opened before, shows the pushed notice first
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(n.contentIntent).getSavedIntent());
        // get throws when main has no NoticeFragment.
        ListView notices = main.getFragmentManager().getFragments().stream().filter(f -> f instanceof NoticeFragment)
                .findFirst().get().getView().findViewById(R.id.lv);
        // Row 0 of the adapter, built without a recycled view, is the top notice.
        assertTrue(AppRun.idleUntil(() -> "T10:T10A0009已退货！".equals(
                ((TextView) notices.getAdapter().getView(0, null, notices).findViewById(R.id.in_content_tv)).getText().toString())));
    }

    @Test
    public void aSoldDeviceIsNotSoldAgain() throws Exception {
        Activity main = AppRun.loginAs("guide");
        AppRun.type((TextView) main.findViewById(R.id.fs_barcode_et), "T10A0009");
        AppRun.click(main, R.id.fs_commit_btn);
        // Scanning a sold serial opens NoticeActivity and shows the toast "this product has
        // already been sold".
        assertTrue(AppRun.next(main) instanceof NoticeActivity);
        assertEquals("该商品已经销售", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnsoldDeviceCannotBeReturned() throws Exception {
        View tab = refundTab(AppRun.loginAs("guide"));
        AppRun.type((TextView) tab.findViewById(R.id.fs_barcode_et), "P5D00002");
        tab.findViewById(R.id.fs_commit_btn).performClick();
        // The toast comes after a backend round trip, so it is polled for.
        assertTrue(AppRun.idleUntil(() -> "该产品已退货".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** On the refund tab: scans the SN, then types the reason on the return screen and confirms. */
    private Activity returnDevice(Activity main, String sn) throws Exception {
        // Returns as soon as confirm is tapped; callers wait for the refund screen to finish.
        View tab = refundTab(main);
        tab.findViewById(R.id.fs_scan_btn).performClick();
        allowCamera(main);
        scan(main, sn);
        tab.findViewById(R.id.fs_commit_btn).performClick();
        Activity refund = AppRun.next(main);
        assertTrue(refund instanceof RefundActivity);
        TextView customer = refund.findViewById(R.id.ar_user_name_tv);
        // The customer name shows only after the sale details load, so the reason is typed after
        // that.
        assertTrue(AppRun.idleUntil(() -> customer.getText().length() > 0));
        AppRun.type((TextView) refund.findViewById(R.id.ar_refund_reason_et), "screen cracked");
        AppRun.click(refund, R.id.ar_confirm_refund_btn);
        return refund;
    }

    /** Opens the refund tab; returns its view. */
    private static View refundTab(Activity main) {
        AppRun.click(main, R.id.am_refund_btn);
        // Searches the android.app fragments that the tab click added; the first RefundFragment
        // found is used, and there is an AssertionError if there is none.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof RefundFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no refund tab");
    }

    /** The user allows the camera in Android's dialog, which the activity opened; the scanner opens with no second tap. */
    private static void allowCamera(Activity asker) {
        // The next started activity must be the system permission request; popping it leaves the
        // scanner as the next one.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(asker).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest ask = shadowOf(asker).getLastRequestedPermission();
        // Calls the callback directly with a grant, as the system would after the user allows; the
        // activity then starts the scanner.
        asker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.idle();
    }

    /** Types the code into the scanner the host opened, taps OK, and hands the scanner's result back to the host. */
    private static void scan(Activity host, String code) throws Exception {
        Activity scanner = AppRun.next(host);
        // The first EditText in depth-first order is the scanner's code field.
        AppRun.type((TextView) find(scanner.getWindow().getDecorView(), v -> v instanceof EditText), code);
        tap(scanner.getWindow().getDecorView(), "确定");
        // The result goes back under the intent the scanner was started with, so the host matches
        // it to its request.
        shadowOf(host).receiveResult(scanner.getIntent(), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        AppRun.idle();
    }

    /** Taps the view that shows the text (the scanner's button). */
    private static void tap(View root, String text) {
        find(root, withText(text)).performClick();
        AppRun.idle();
    }

    /** Waits for a dialog that shows the text, and taps the text. */
    private static void tapInDialog(String text) throws Exception {
        // Waits for a dialog whose views include one showing the text, then taps that view.
        tap(AppRun.dialog(d -> find(d.getWindow().getDecorView(), withText(text)) != null).getWindow().getDecorView(), text);
    }

    private static Predicate<View> withText(String text) {
        // contentEquals compares with any CharSequence, so styled or spanned text matches as well.
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    /**
     * A depth-first search that tests a view before its children; it returns the first match, or
     * null if nothing matches.
     */
    private static View find(View v, Predicate<View> test) {
        if (test.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the grade list of the warranty card and taps a row. */
    private static void pickGrade(Activity card, int row) throws Exception {
        AppRun.click(card, R.id.awc_select_grade_iv);
        pickRow(row);
    }

    /** Taps a row of the list dialog (grade, activity or sale type) once it shows. */
    private static void pickRow(int row) throws Exception {
        ListView list = AppRun.dialog(R.id.dg_grade_lv, "").findViewById(R.id.dg_grade_lv);
        // The adapter is set and filled later, so the wait ends only when it holds more than row
        // items.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row));
        shadowOf(list).performItemClick(row);
        AppRun.idle();
    }

    /** Whether a device has subscribed to the topic at the push broker. */
    private boolean subscribed(String topic) {
        // Reads while holding the store's monitor, so a writer that locks the same object cannot
        // change the store mid-read.
        synchronized (backend.store) {
            return backend.store.first("pushSubscriptions", x -> x.get("topic").getAsString().equals(topic)) != null;
        }
    }

    private JsonObject lastSale() {
        JsonObject last = null;
        // The always-true filter yields every sale in store order; the loop keeps the last one,
        // and the result is null when there are no sales.
        for (JsonObject x : backend.store.find("sales", x -> true)) {
            last = x;
        }
        return last;
    }

    private JsonObject product(String sn) {
        // The first product with this serial, or null when there is none.
        return backend.store.first("products", p -> p.get("sn").getAsString().equals(sn));
    }
}
