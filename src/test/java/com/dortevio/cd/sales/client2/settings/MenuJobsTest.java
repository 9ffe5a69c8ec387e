/*
 * Logs in as the guide before every test, opens menu pages by numeric page id, and drives each
 * page, checking toasts, started screens and the backend store or log. open waits until the grid
 * holds the wanted tile, and confirm answers a two-button dialog found by its text. Screens
 * started for a result run through AppRun.next, and their results are handed back by hand with
 * shadowOf(...).receiveResult against the peeked intent. Where a case needs it, a test changes the
 * store first, for example a newer apk version or ten extra sales.
 */
package com.dortevio.cd.sales.client2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.sales.AppRun;
import com.dortevio.cd.sales.backend.Backend;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.authorization.AuthorizationCheckActivity;
import com.dortevio.cd.sales.client2.authorization.AuthorizationDetailActivity;
import com.dortevio.cd.sales.client2.gson.MainMenueResponse;
import com.dortevio.cd.sales.client2.login.LoginActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.MD5Utils;
import com.google.gson.JsonObject;
import com.veldatix.record.RecordActionDatabase;
import com.veldatix.record.RecordActionEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The sales guide's menu jobs: from the launcher as "guide", through the menu grid, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    private Backend backend;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        // Every test starts on the guide's main screen, so main is always set before open is
        // called.
        main = AppRun.loginAs("guide");
    }

    /** Opens the menu grid and taps the tile of the page id: the screen it starts. */
    private Activity open(int pageId) throws Exception {
        AppRun.click(main, R.id.am_menu_btn);
        GridView grid = main.findViewById(R.id.main_menue_grid);
        // Polls until the tile has loaded, then looks up its position again for the click.
        assertTrue(AppRun.idleUntil(() -> position(grid, pageId) >= 0));
        int i = position(grid, pageId);
        grid.performItemClick(null, i, i);
        return AppRun.next(main);
    }

    /**
     * Returns the first tile index whose pageId matches, or -1 when no loaded tile has it.
     */
    private static int position(AdapterView<?> grid, int pageId) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MainMenueResponse.MenueItem) grid.getAdapter().getItem(i)).pageId == pageId) {
                return i;
            }
        }
        return -1;
    }

    private static boolean toast(String text) throws InterruptedException {
        // Returns the poll's outcome rather than asserting it, so callers wrap it in assertTrue.
        return AppRun.idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Taps the right button of the shown two-button dialog that has the text. */
    private static void confirm(String text) throws InterruptedException {
        AppRun.dialog(R.id.dtb_right_btn, text).findViewById(R.id.dtb_right_btn).performClick();
        AppRun.idle();
    }

    private JsonObject user() {
        return backend.store.user(101);
    }

    @Test
    public void settingsUpdateShowsTheNewVersionsChanges() throws Exception {
        // Page id 10 opens the settings screen. With the stored version not newer, the update row
        // only shows a toast.
        Activity settings = open(10);
        AppRun.click(settings, R.id.as_update_v);
        assertTrue(toast("当前已是最新版本"));

        backend.store.data.getAsJsonObject("apk").addProperty("ver", "2.0");
        AppRun.click(settings, R.id.as_update_v);
        // All texts of the offer dialog are joined and searched, so the change note may sit in any
        // view of it.
        assertTrue(AppRun.texts(AppRun.dialog(R.id.dtb_right_btn, "新版本提示").getWindow().getDecorView()).toString().contains("New repair price list."));
        confirm("新版本提示");
        // downloaded, then refused before the install: the placeholder is not signed as the app
        assertTrue(toast("安装更新文件失败"));
        // The logged request shows the file was downloaded before the install was refused.
        assertTrue(backend.log.contains("GET www.vendor-a.example/search/online/files/sales-client.apk"));
    }

    @Test
    public void settingsAutoLoginSwitchAndLogout() throws Exception {
        Activity settings = open(10);
        // The test works from whichever flag is saved. One tap must flip it. If it started on, a
        // second tap turns it back on, so it ends true either way.
        boolean saved = Config.getAutoLoginFlag(settings);
        assertEquals(saved, settings.findViewById(R.id.as_autologin_siv).isSelected());
        AppRun.click(settings, R.id.as_autologin_siv);
        assertEquals(!saved, Config.getAutoLoginFlag(settings));
        if (saved) {
            AppRun.click(settings, R.id.as_autologin_siv);
        }
        assertTrue(Config.getAutoLoginFlag(settings));

        AppRun.click(settings, R.id.as_logout_v);
        confirm("确认要退出登录吗");
        // Confirmed logout starts the login screen and finishes settings.
        assertTrue(AppRun.next(settings) instanceof LoginActivity);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsOpensThePrivacyAndDeleteAccountPages() throws Exception {
        Activity settings = open(10);
        AppRun.click(settings, R.id.privacy_ly);
        assertTrue(AppRun.next(settings) instanceof UserPrivacyActivity);
        AppRun.click(settings, R.id.delete_ly);
        Activity delete = AppRun.next(settings);
        // The delete-account page shows the contact number in its text.
        assertTrue(((TextView) delete.findViewById(R.id.delete_way)).getText().toString().contains("400-000-0000"));
    }

    @Test
    public void profileEditSavesNameAndPhone() throws Exception {
        Activity settings = open(10);
        AppRun.click(settings, R.id.as_profile_v);
        Activity info = AppRun.next(settings);
        // contentEquals compares the String with the view's CharSequence text without converting
        // it first.
        assertTrue(AppRun.idleUntil(() -> "13800000101".contentEquals(((TextView) info.findViewById(R.id.aui_phone_tv)).getText())));

        AppRun.click(info, R.id.aui_modify_info_v);
        // peekNextStartedActivity leaves the intent queued so AppRun.next can still start that
        // screen. The intent is also kept for receiveResult.
        Intent started = shadowOf(info).peekNextStartedActivity();
        Activity modify = AppRun.next(info);
        TextView phone = modify.findViewById(R.id.ami_phone_et);
        phone.setText("");
        AppRun.type(phone, "13900030001");
        AppRun.click(modify, R.id.btb_top_right_btn);
        assertTrue(toast("修改成功"));
        assertEquals("13900030001", user().get("cellPhone").getAsString());

        // RESULT_OK and the modify screen's intent are passed back, which updates the phone label
        // on the info screen.
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("13900030001", ((TextView) info.findViewById(R.id.aui_phone_tv)).getText().toString());
    }

    /** Settings, profile, change password: the given old one and 654321 as the new one, twice. */
    private void changePassword(String old) throws Exception {
        Activity settings = open(10);
        AppRun.click(settings, R.id.as_profile_v);
        Activity info = AppRun.next(settings);
        AppRun.click(info, R.id.aui_modify_passwd_v);
        Activity modify = AppRun.next(info);
        AppRun.type(modify.findViewById(R.id.amp_old_passwd_et), old);
        AppRun.type(modify.findViewById(R.id.amp_new_passwd_et), "654321");
        AppRun.type(modify.findViewById(R.id.amp_new_passwd2_et), "654321");
        // The outcome is checked by each caller's toast.
        AppRun.click(modify, R.id.btb_top_right_btn);
    }

    @Test
    public void changePasswordStoresTheNewOne() throws Exception {
        changePassword("123456");
        assertTrue(toast("密码修改成功"));
        // The store keeps the lowercase MD5 hex of the new password.
        assertEquals(MD5Utils.getMD5String("654321".getBytes()).toLowerCase(), user().get("password").getAsString());
    }

    @Test
    public void changePasswordWithAWrongOldOneShowsTheServersMessage() throws Exception {
        changePassword("111111");
        assertTrue(toast("原密码错误"));
        // The stored password is unchanged. Both sides are lowercased so case cannot make the
        // comparison fail.
        assertEquals(MD5Utils.getMD5String("123456".getBytes()).toLowerCase(), user().get("password").getAsString().toLowerCase());
    }

    @Test
    public void sampleMachineOfTheSameModelReplacesTheBoundOneAndUnbinds() throws Exception {
        Activity machines = open(1);
        ListView list = machines.findViewById(R.id.am_machine_list);
        // The guide starts with exactly one bound sample machine.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() == 1));

        AppRun.type(machines.findViewById(R.id.am_code_et), "A30002");
        AppRun.click(machines, R.id.am_commit_btn);
        // A30002 has the same model as the bound machine, so a replace prompt appears. Confirming
        // it leaves one machine, now A30002, both on screen and in the store.
        confirm("机型T10已有绑定样机"); // -> 替换
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() == 1
                && "A30002".equals(((com.dortevio.cd.sales.client2.gson.GMachine) list.getAdapter().getItem(0)).sn)));
        assertEquals("A30002", backend.store.first("sampleMachines", m -> m.get("userid").getAsLong() == 101).get("sn").getAsString());

        View row = list.getAdapter().getView(0, null, list);
        // The unbind button of a row built by getView is tapped. Afterwards the list and the store
        // have no machine for user 101.
        row.findViewById(R.id.ium_unbink_btn).performClick();
        assertTrue(toast("解绑样机成功"));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(backend.store.find("sampleMachines", m -> m.get("userid").getAsLong() == 101).isEmpty());
    }

    @Test
    public void sampleMachineWithAnInternalCodeFailingTheRuleIsBoundWithTheTypedOne() throws Exception {
        Activity machines = open(1);
        AppRun.type(machines.findViewById(R.id.am_code_et), "A30003");
        AppRun.click(machines, R.id.am_commit_btn);
        // The code dialog is found by its barcode field. The typed code becomes the stored
        // machine_no.
        Dialog dialog = AppRun.dialog(R.id.dac_machine_barcode, "");
        AppRun.type(dialog.findViewById(R.id.dac_machine_barcode), "U18-078079072303");
        dialog.findViewById(R.id.dtb_right_btn).performClick();
        assertTrue(toast("绑定样机成功"));
        JsonObject bound = backend.store.first("sampleMachines", m -> m.get("sn").getAsString().equals("A30003"));
        assertEquals("U18-078079072303", bound.get("machine_no").getAsString());
        // The model name stored on the binding is T20.
        assertEquals("T20", bound.get("machine_name").getAsString());
    }

    @Test
    public void whiteboardAuthorizationWithATypedInternalCode() throws Exception {
        // the guide's 5 kept sales (one more was returned) and 10 more: more than 10, less than the page of 20 asked
        for (int i = 0; i < 10; i++) {
            // Adds ten copies of sale 20001 with ids 29000 to 29009. deepCopy makes each added
            // record a separate object, so changing the id does not touch the original.
            JsonObject sale = backend.store.first("sales", x -> x.get("id").getAsLong() == 20001).deepCopy();
            sale.addProperty("id", 29000 + i);
            backend.store.list("sales").add(sale);
        }
        Activity authList = open(4);
        android.view.ViewGroup pager = authList.findViewById(R.id.author_check_viewpager);
        // Pager page 0 holds the unchecked list and page 1 the checked list.
        ListView unchecked = pager.getChildAt(0).findViewById(R.id.lv);
        ListView checked = pager.getChildAt(1).findViewById(R.id.lv);
        // 5 kept sales plus 10 copies gives 15 unchecked. The returned sale 20005 is not among
        // them.
        assertTrue(AppRun.idleUntil(() -> sales(unchecked).size() == 15));
        assertFalse(sales(unchecked).contains("20005"));
        // Wang Wu's sale: its machine number (U18-20003) fails the app's rule, so save asks for the internal code
        String saleId = "20003";
        unchecked.performItemClick(null, sales(unchecked).indexOf(saleId), 0);
        Intent detailIntent = shadowOf(authList).peekNextStartedActivity();
        Activity detail = AppRun.next(authList);
        assertTrue(detail instanceof AuthorizationDetailActivity);

        // The switch is turned on and the sale saved. Saving starts the internal code screen with
        // the sale's machine number in its data bundle.
        AppRun.click(detail, R.id.aad_switch_iv);
        AppRun.click(detail, R.id.aad_save_btn);
        Intent checkIntent = shadowOf(detail).peekNextStartedActivity();
        Activity check = AppRun.next(detail);
        assertTrue(check instanceof AuthorizationCheckActivity);
        assertEquals("U18-20003", checkIntent.getBundleExtra("data").getString("machine_no"));
        // a code without '-', and one of a model not listed, are refused on the screen
        TextView code = check.findViewById(R.id.aac_machine_barcode);
        for (String refused : new String[]{"ABC", "X9-078079072123"}) {
            code.setText("");
            AppRun.type(code, refused);
            AppRun.click(check, R.id.btb_top_right_btn);
            assertTrue(toast("请输入正确的内码"));
            assertFalse(check.isFinishing());
        }
        code.setText("");
        AppRun.type(code, "U7-078079072999");
        AppRun.click(check, R.id.btb_top_right_btn);
        // The check screen's result is handed back with RESULT_OK. The detail screen then saves
        // the sale and finishes.
        shadowOf(detail).receiveResult(checkIntent, Activity.RESULT_OK, shadowOf(check).getResultIntent());

        assertTrue(toast("修改成功"));
        JsonObject sale = backend.store.first("sales", x -> x.get("id").getAsString().equals(saleId));
        assertEquals("1", sale.get("yxb_flag").getAsString());
        assertEquals("U7-078079072999", sale.get("machine_no").getAsString());
        assertTrue(detail.isFinishing());
        shadowOf(authList).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // Handing the detail result back moves the pager to the checked tab, at index 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) pager).getCurrentItem());
        // The sale moves from unchecked (15 down to 14) to checked, where it is the only row.
        assertTrue(AppRun.idleUntil(() -> sales(checked).equals(List.of(saleId)) && sales(unchecked).size() == 14));
        assertFalse(sales(unchecked).contains(saleId));
    }

    /** The ids of the sales a tab of the whiteboard list shows. */
    private static List<String> sales(ListView list) {
        List<String> ids = new java.util.ArrayList<>();
        // A null adapter yields an empty list, so polling can start before loading. Items that are
        // not SoldDetail are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof com.dortevio.cd.sales.client2.gson.GSoldList.SoldDetail) {
                ids.add(((com.dortevio.cd.sales.client2.gson.GSoldList.SoldDetail) list.getItemAtPosition(i)).id);
            }
        }
        return ids;
    }

    @Test
    public void repairPricesOfAModel() throws Exception {
        Activity models = open(6);
        ListView list = models.findViewById(R.id.arm_ll_list).findViewById(R.id.lv);
        // Five models are listed. Row 2 is T20, whose row click opens its price list.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() == 5));
        View t20 = list.getAdapter().getView(2, null, list);
        assertEquals("T20", ((TextView) t20.findViewById(R.id.irm_model_tv)).getText().toString());
        t20.performClick();
        Activity prices = AppRun.next(models);
        // Waits until the price text appears, then checks the part name is shown too.
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(prices).contains("￥380元")));
        assertTrue(AppRun.texts(prices).contains("Screen"));
    }

    @Test
    public void textbooksOfTheDefaultDistrictAndFirstStage() throws Exception {
        Activity textbooks = open(9);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(textbooks).contains("Oxford Edition")));
        List<String> shown = AppRun.texts(textbooks);
        assertTrue(shown.contains("People's Edition"));
        // Only the default district's textbooks show. Editions of other districts must be absent.
        assertTrue(!shown.contains("Beijing Edition") && !shown.contains("Jiangsu Edition"));
    }

    @Test
    public void parentPasswordForADeviceCode() throws Exception {
        Activity page = open(2);
        AppRun.type(page.findViewById(R.id.app_code_et), "845120");
        AppRun.click(page, R.id.app_query_btn);
        // The query stores a decrypt-code record. Its password must then appear after the label in
        // the result text.
        assertTrue(AppRun.idleUntil(() -> !backend.store.list("decryptCodes").isEmpty()));
        String password = backend.store.list("decryptCodes").get(0).getAsJsonObject().get("password").getAsString();
        assertTrue(AppRun.idleUntil(() -> ("动态密码:" + password).contentEquals(((TextView) page.findViewById(R.id.app_result_tv)).getText())));
    }

    @Test
    public void unbindAWatch() throws Exception {
        Activity page = open(14);
        AppRun.type(page.findViewById(R.id.auw_sn_et), "W30001");
        AppRun.click(page, R.id.auw_unbind_btn);
        assertTrue(toast("解绑成功"));
        // The first unbind removes the binding from the store. The same SN a second time gives the
        // not-bound toast.
        assertNull(backend.store.first("watchBindings", w -> w.get("sn").getAsString().equals("W30001")));

        AppRun.type(page.findViewById(R.id.auw_sn_et), "W30001");
        AppRun.click(page, R.id.auw_unbind_btn);
        assertTrue(toast("该手表未绑定"));
    }

    @Test
    public void loginIsLoggedAndMenuTapsAreRecorded() throws Exception {
        // Login leaves a track log for user 101 with actionCode login and status 1.
        assertTrue(AppRun.idleUntil(() -> backend.store.find("trackLogs", l -> l.get("userId").getAsString().equals("101")).size() > 0));
        JsonObject log = backend.store.first("trackLogs", l -> l.get("userId").getAsString().equals("101"));
        assertEquals("login", log.get("actionCode").getAsString());
        assertEquals(1, log.get("actionStatus").getAsInt());

        open(9);
        // the tap is uploaded to the records host, which keeps it, and then leaves the device's database
        assertTrue(AppRun.idleUntil(() -> backend.store.first("actionRecords", r -> r.get("events").getAsString().contains("BUTTON_CLICK")
                && r.get("events").getAsString().contains("Textbooks") && r.get("deviceinfo").getAsString().contains("\"user_id\":\"101\"")) != null));
        // After the upload, the device's action-record database must become empty.
        assertTrue(AppRun.idleUntil(() -> recorded().isEmpty()));
    }

    /** The records in the action-record database (read off the main thread, as Room wants). */
    private static List<RecordActionEntity> recorded() {
        java.util.concurrent.FutureTask<List<RecordActionEntity>> query = new java.util.concurrent.FutureTask<>(() ->
                RecordActionDatabase.getInstance().getRecordActionDao().getEntities(100));
        new Thread(query).start();
        try {
            // get blocks until the worker thread's query finishes. Any failure, including
            // interruption, is rethrown as an AssertionError.
            return query.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
