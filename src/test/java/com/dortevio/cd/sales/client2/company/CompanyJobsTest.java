/*
 * End-to-end tests of the company user's screens. Each test logs in through AppRun as "company"
 * and moves from activity to activity by clicks, taking each new screen with AppRun.next. It
 * checks both the shown texts and the records in the Backend's store and request log. The helpers
 * find the list of the fragment on top of a level container and read row names from whichever name
 * view a row layout has. They poll with AppRun.idleUntil because replies arrive later. Results of
 * screens started for a result are handed back by hand with returnResult.
 */
package com.dortevio.cd.sales.client2.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.sales.AppRun;
import com.dortevio.cd.sales.backend.Backend;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.login.LoginActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.views.wheel.WheelView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The company's jobs: from the launcher as user "company" (company 31), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Kept so the tests can read the store and the request log the app's actions have changed.
        backend = AppRun.backend();
    }

    private Activity home() throws Exception {
        Activity home = AppRun.loginAs("company");
        // Logging in must land on MainActivity; any other screen fails the test here.
        assertTrue(home instanceof MainActivity);
        return home;
    }

    /** Home → "客户公司管理" → the company tree at the user's own company. */
    private Activity companies() throws Exception {
        Activity home = home();
        // Row 0 of the home list opens the company tree, and rows(tree) blocks until its first
        // level has loaded.
        tapRow(home, (ListView) home.findViewById(R.id.am_main_lv), 0);
        Activity tree = AppRun.next(home);
        rows(tree);
        return tree;
    }

    /** The company tree → a company row's detail button. */
    private Activity detail(String name) throws Exception {
        Activity tree = companies();
        ListView list = topList(tree);
        // Makes the named row's view through the adapter, clicks its detail button, and takes the
        // activity that button started.
        list.getAdapter().getView(row(list, name), null, list).findViewById(R.id.ic_detail_btn).performClick();
        Activity detail = AppRun.next(tree);
        // "负责人：" is 4 characters, so a length above 4 means the leader's name has been filled in
        // from the reply.
        assertTrue(AppRun.idleUntil(() -> text(detail, R.id.acd_leader_tv).startsWith("负责人：") && text(detail, R.id.acd_leader_tv).length() > 4));
        return detail;
    }

    /** The list of the fragment on top of a level stack (the last one added). */
    private static ListView topList(Activity a) {
        // The container id depends on the screen type: MarketActivity, SuperiorActivity, or
        // otherwise the company tree. The list id is fm_list only in MarketActivity.
        ViewGroup content = (ViewGroup) a.findViewById(a instanceof MarketActivity ? R.id.am_fragment_content_fl
                : a instanceof SuperiorActivity ? R.id.as_fragment_content_fl : R.id.ac_fragment_content_fl);
        // The last child of the container is the most recently added level, the one on top.
        return (ListView) content.getChildAt(content.getChildCount() - 1).findViewById(a instanceof MarketActivity ? R.id.fm_list : R.id.fc_list);
    }

    /** Waits for the top list to load and gives the names shown in its rows. */
    private static String rows(Activity a) throws Exception {
        assertTrue(AppRun.idleUntil(() -> topList(a).getAdapter().getCount() > 0));
        return names(a);
    }

    /** Waits until the top list shows just these rows (a level's list may still show the one before). */
    private static void assertRows(String expected, Activity a) throws Exception {
        // idleUntil returns false on timeout; assertEquals then fails with the expected and the
        // shown names side by side.
        if (!AppRun.idleUntil(() -> expected.equals(names(a)))) {
            assertEquals(expected, names(a));
        }
    }

    private static String names(Activity a) {
        ListView list = topList(a);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each name ends with ';', giving e.g. "East Trading;South Trading;". With a leading
            // ';' added, contains(";x;") then matches whole names only.
            sb.append(name(list, i)).append(';');
        }
        return sb.toString();
    }

    private static String name(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        // Company rows, area rows and network rows use different name views. The first non-empty
        // one wins, and "" is returned if none has text.
        for (int id : new int[]{R.id.ic_name_tv, R.id.im_name_tv, R.id.im_net_name_tv}) {
            TextView tv = v.findViewById(id);
            if (tv != null && tv.getText().length() > 0) {
                return tv.getText().toString();
            }
        }
        return "";
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name(list, i).equals(name)) {
                return i;
            }
        }
        // Fails the test, naming the missing row.
        throw new AssertionError("no row " + name);
    }

    private static void tapRow(Activity a, ListView list, int position) {
        // Fires the list's item click with a freshly made row view, its position and its id. idle
        // then runs the work that follows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppRun.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void confirmDialog() throws Exception {
        // Finds the open dialog holding dtb_right_btn and presses that button, which is the
        // confirm.
        AppRun.dialog(R.id.dtb_right_btn, "").findViewById(R.id.dtb_right_btn).performClick();
        AppRun.idle();
    }

    private static JsonObject company(Backend b, long id) {
        // Reads the record straight from the backend store by its id column; network does the same
        // for the networks table.
        return b.store.first("co_companies", c -> c.get("company_id").getAsLong() == id);
    }

    private static JsonObject network(Backend b, long id) {
        return b.store.first("co_networks", n -> n.get("network_id").getAsLong() == id);
    }

    /** Hands a screen's result back to the screen that started it for a result. */
    private static void returnResult(Activity caller, Activity started) {
        // Calls the caller's result handling with the started screen's own intent, result code and
        // result intent.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        AppRun.idle();
    }

    @Test
    public void homeShowsTheCompanyAndBackLogsOut() throws Exception {
        Activity home = home();
        assertEquals("North Trading", text(home, R.id.btb_top_title_tv));
        assertTrue(AppRun.texts(home).contains("客户公司管理"));
        // Back on the home screen asks for confirmation first; only after confirming does the
        // activity finish.
        home.onBackPressed();
        confirmDialog();
        assertTrue(AppRun.idleUntil(home::isFinishing));
    }

    @Test
    public void browsesLevelByLevelAndSearchesFromTheOwnCompany() throws Exception {
        Activity tree = companies();
        // The title holds the user's own company, North Trading, and the rows are the companies
        // and stores under it.
        assertRows("East Trading;South Trading;East Street Store;Xicheng Mall Counter;Futian Store;", tree);
        // Tapping row 0 pushes a new level whose title becomes East Trading.
        tapRow(tree, topList(tree), 0);
        assertTrue(AppRun.idleUntil(() -> "East Trading".equals(text(tree, R.id.btb_top_title_tv))));
        assertRows("Dongcheng Kids Shop;Wangfujing Store;", tree);
        // The list's grandparent is the level's root, which holds its search field and its "no
        // data" view.
        ViewGroup level = (ViewGroup) topList(tree).getParent().getParent();
        TextView search = level.findViewById(R.id.fc_search_et);
        search.setText("Trading");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the list is replaced only when the reply comes (its "no data" text is blanked until then)
        assertTrue(AppRun.idleUntil(() -> ((TextView) level.findViewById(R.id.fc_empty_v)).length() > 0 && topList(tree).getAdapter().getCount() == 2));
        // The last logged request carries the user's company 31, flag=1 and the typed key word.
        assertTrue(backend.log.get(backend.log.size() - 1).contains("company_id=31&flag=1&key_word=Trading"));
        // Back pops the opened level, so the title returns to North Trading.
        tree.onBackPressed();
        AppRun.idle();
        assertEquals("North Trading", text(tree, R.id.btb_top_title_tv));
    }

    @Test
    public void createsACompanyAndAssignsItNetworks() throws Exception {
        Activity tree = companies();
        ViewGroup menu = tree.findViewById(R.id.ac_menu);
        // Clicks the menu's last child and then its first child, which starts the create screen.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(0).performClick();
        Activity create = AppRun.next(tree);
        String[][] fields = {{"acc_account_et", "west01"}, {"acc_password_et", "abc123"}, {"acc_password_repeat_et", "abc123"},
                {"acc_name_et", "West Trading"}, {"acc_brief_et", "Xicheng schools"}, {"acc_pos_detail_et", "6 West Road"},
                {"acc_leader_et", "Qian Tao"}, {"acc_phone_et", "13812345678"}, {"acc_task_et", "800"}};
        for (String[] f : fields) {
            // Field ids are looked up by name at run time, so each pair maps a layout id name to
            // the text typed into it.
            AppRun.type(create.findViewById(create.getResources().getIdentifier(f[0], "id", create.getPackageName())), f[1]);
        }
        // the areas are saved once their reply is parsed
        assertTrue(AppRun.idleUntil(() -> !Config.getArea(create).isEmpty()));
        // The area picker needs the saved areas, so it is opened only after the wait above.
        AppRun.click(create, R.id.acc_pos_btn);
        // Confirming the picker's default choice gives Beijing-Beijing City-Dongcheng, stored
        // below as district 110101.
        AppRun.dialog(R.id.pas_ok, "").findViewById(R.id.pas_ok).performClick();
        assertEquals("Beijing-Beijing City-Dongcheng", text(create, R.id.acc_pos_tv));
        AppRun.click(create, R.id.acc_ok_btn);
        assertTrue(AppRun.idleUntil(() -> "创建成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        JsonObject created = backend.store.first("co_companies", c -> c.get("company_name").getAsString().equals("West Trading"));
        // The new company is placed under the user's company 31.
        assertEquals(31, created.get("pid").getAsLong());
        assertEquals("110101", created.get("district_id").getAsString());
        // Confirming the success dialog opens the network assignment screen and finishes the
        // create screen.
        confirmDialog();
        Activity market = AppRun.next(create);
        assertTrue(create.isFinishing());
        assertRows("Beijing;Guangdong;", market);
        // Selects the whole first area, Beijing, and confirms the assignment.
        topList(market).getAdapter().getView(0, null, topList(market)).findViewById(R.id.im_select_iv).performClick();
        AppRun.click(market, R.id.am_ok_btn);
        // Choosing Beijing moves networks 11 and 40011 to the new company, while network 40015
        // stays with company 31.
        assertTrue(AppRun.idleUntil(() -> network(backend, 11).get("company_id").getAsLong() == created.get("company_id").getAsLong()));
        assertEquals(created.get("company_id").getAsLong(), network(backend, 40011).get("company_id").getAsLong());
        assertEquals(31, network(backend, 40015).get("company_id").getAsLong());
    }

    @Test
    public void assignsOneNetworkOfADistrict() throws Exception {
        Activity detail = detail("South Trading");
        AppRun.click(detail, R.id.acd_market_btn);
        Activity market = AppRun.next(detail);
        // Drills down province, city and district, waiting at each level for the row to show
        // before tapping it.
        for (String area : new String[]{"Beijing", "Beijing City", "Dongcheng"}) {
            assertTrue(AppRun.idleUntil(() -> (";" + names(market)).contains(";" + area + ";")));
            tapRow(market, topList(market), row(topList(market), area));
        }
        // The district level is done once it shows 4 rows, East Street Store among them.
        assertTrue(AppRun.idleUntil(() -> topList(market).getAdapter().getCount() == 4 && (";" + names(market)).contains(";East Street Store;")));
        ListView networks = topList(market);
        networks.getAdapter().getView(row(networks, "East Street Store"), null, networks).findViewById(R.id.im_select_iv).performClick();
        AppRun.click(market, R.id.am_ok_btn);
        // Only network 11 moves to South Trading (40002). The request carries level=3 and
        // area_ids=11, and network 40013 stays with 31.
        assertTrue(AppRun.idleUntil(() -> network(backend, 11).get("company_id").getAsLong() == 40002));
        assertTrue(backend.log.stream().anyMatch(l -> l.contains("level=3&area_ids=11")));
        assertEquals(31, network(backend, 40013).get("company_id").getAsLong());
    }

    @Test
    public void detailShowsTheCompany() throws Exception {
        Activity detail = detail("East Trading");
        assertEquals("直属上级：North Trading", text(detail, R.id.acd_superior_tv));
        // The area parts are joined with no separator between them.
        assertEquals("地址：BeijingBeijing CityDongchengNo. 1 Main Road", text(detail, R.id.acd_area_tv));
        assertEquals("网点数量：1", text(detail, R.id.acd_net_tv));
    }

    @Test
    public void savesThePhasedTasksOfTheYear() throws Exception {
        Activity detail = detail("East Trading");
        AppRun.click(detail, R.id.acd_task_btn);
        Activity task = AppRun.next(detail);
        ListView phases = task.findViewById(R.id.at_lv);
        // Waits for the yearly total of 1200 and for at least two phase rows laid out in the list.
        assertTrue(AppRun.idleUntil(() -> "1200".equals(text(task, R.id.at_task_tv)) && phases.getChildCount() > 1));
        TextView lastTask = phases.getChildAt(1).findViewById(R.id.ipt_task_et);
        // Cleared first so that 7000 replaces the old amount instead of being added to its end.
        lastTask.setText("");
        AppRun.type(lastTask, "7000");
        phases.getChildAt(1).findViewById(R.id.ipt_end_date_btn).performClick();
        Dialog picker = AppRun.dialog(R.id.dst_month_wheel, "");
        ((WheelView) picker.findViewById(R.id.dst_month_wheel)).setCurrentItem(11, false);
        ((WheelView) picker.findViewById(R.id.dst_day_wheel)).setCurrentItem(30, false);
        // Month index 11 and day index 30 pick December 31, which the store check below expects as
        // to_date in the current year.
        picker.findViewById(R.id.dtb_right_btn).performClick();
        // a phase added and given an amount, then deleted: the total leaves its amount out again
        phases.setSelection(phases.getCount() - 1);
        AppRun.idle();
        // The last list child, reached by scrolling to the end, is what adds a new phase row.
        phases.getChildAt(phases.getChildCount() - 1).performClick();
        phases.setSelection(2);
        AppRun.idle();
        TextView addedTask = phases.getChildAt(0).findViewById(R.id.ipt_task_et);
        addedTask.setText("");
        AppRun.type(addedTask, "300");
        // The added phase counts 300 on top of 7500, giving 7800; once it is deleted the total
        // drops back to 7500.
        assertEquals("7800", text(task, R.id.at_task_tv));
        // A long click asks to delete the phase, and confirmDialog accepts.
        phases.getChildAt(0).performLongClick();
        confirmDialog();
        assertEquals("7500", text(task, R.id.at_task_tv));
        AppRun.click(task, R.id.at_ok_btn);
        assertTrue(AppRun.idleUntil(() -> task.isFinishing()));
        // Company 40001 is East Trading; saving stores the new yearly total on it.
        assertEquals(7500, company(backend, 40001).get("company_task").getAsLong());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Exactly one phase record for 40001 ends on December 31 with task 7000.
        assertEquals(1, backend.store.find("co_phase_tasks", t -> t.get("to_date").getAsString().equals(year + "-12-31")
                && t.get("task").getAsLong() == 7000 && t.get("id").getAsLong() == 40001).size());
        // Handing the result back makes the detail screen show the new yearly task.
        returnResult(detail, task);
        assertTrue(AppRun.idleUntil(() -> text(detail, R.id.acd_task_tv).startsWith("年度任务：7500")));
    }

    @Test
    public void listsTheDirectNetworks() throws Exception {
        Activity detail = detail("East Trading");
        AppRun.click(detail, R.id.acd_branch_btn);
        Activity branch = AppRun.next(detail);
        ListView list = branch.findViewById(R.id.acb_list);
        // East Trading has exactly one direct network.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals("Wangfujing Store", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ib_name_tv)).getText().toString());
    }

    @Test
    public void forceCancelsACompanyWithItsNetworks() throws Exception {
        Activity tree = companies();
        // Opens East Trading's level; its row 0, Dongcheng Kids Shop, is the company cancelled
        // below.
        tapRow(tree, topList(tree), 0);
        assertRows("Dongcheng Kids Shop;Wangfujing Store;", tree);
        ListView list = topList(tree);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ic_detail_btn).performClick();
        Activity detail = AppRun.next(tree);
        assertTrue(AppRun.idleUntil(() -> text(detail, R.id.acd_superior_tv).equals("直属上级：East Trading")));
        AppRun.click(detail, R.id.acd_repeal_btn);
        Activity repeal = AppRun.next(detail);
        assertTrue(AppRun.idleUntil(() -> ((ListView) repeal.findViewById(R.id.acr_list)).getAdapter().getCount() > 0));
        AppRun.click(repeal, R.id.acr_repeal_btn);
        confirmDialog();
        assertTrue(AppRun.idleUntil(() -> repeal.isFinishing()));
        // The forced cancel marks company 40003 as cancelled and sets its network 40016 to status
        // 0.
        assertTrue(company(backend, 40003).get("cancelled").getAsBoolean());
        assertEquals(0, network(backend, 40016).get("status").getAsInt());
        returnResult(detail, repeal);
        // Once it gets the cancel result, the detail screen finishes itself.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void resetsACustomerCompanysPassword() throws Exception {
        Activity detail = detail("South Trading");
        AppRun.click(detail, R.id.acd_password_btn);
        Activity pwd = AppRun.next(detail);
        // The old-password row is hidden when resetting another company's password.
        assertEquals(View.GONE, pwd.findViewById(R.id.acpm_old_password_ly).getVisibility());
        AppRun.type(pwd.findViewById(R.id.acpm_password_et), "654321");
        AppRun.type(pwd.findViewById(R.id.acpm_repeat_password_et), "654321");
        AppRun.click(pwd, R.id.adpm_ok_btn);
        assertTrue(AppRun.idleUntil(() -> pwd.isFinishing()));
        // The stored password of user "south" must equal this fixed expected string, not the typed
        // text.
        assertEquals("c3a5d5e3db1f84500ea96e43e1d80fe1", backend.store.userByName("south").get("password").getAsString());
    }

    @Test
    public void movesACompanyUnderAnotherSuperior() throws Exception {
        Activity detail = detail("East Trading");
        AppRun.click(detail, R.id.acd_superior_btn);
        Activity superior = AppRun.next(detail);
        // The superior choices are the tree's top rows without East Trading itself.
        assertRows("South Trading;East Street Store;Xicheng Mall Counter;Futian Store;", superior);
        ListView list = topList(superior);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ic_detail_btn).performClick();
        Activity affirm = AppRun.next(superior);
        assertEquals("South Trading", text(affirm, R.id.asa_superior_name_tv));
        AppRun.click(affirm, R.id.asa_ok_btn);
        // Two hand-backs: the confirm screen's result finishes the picker, and the picker's result
        // updates the detail screen.
        returnResult(superior, affirm);
        assertTrue(superior.isFinishing());
        returnResult(detail, superior);
        assertTrue(AppRun.idleUntil(() -> "直属上级：South Trading".equals(text(detail, R.id.acd_superior_tv))));
        // East Trading's parent becomes South Trading, 40002.
        assertEquals(40002, company(backend, 40001).get("pid").getAsLong());
    }

    @Test
    public void settingsOwnDetailAutoLoginAndLogout() throws Exception {
        Activity home = home();
        AppRun.click(home, R.id.btb_top_right_btn);
        Activity settings = AppRun.next(home);
        boolean auto = Config.getAutoLoginFlag(settings);
        AppRun.click(settings, R.id.as_autologin_siv);
        // Each click on the switch flips the stored auto-login flag.
        assertEquals(!auto, Config.getAutoLoginFlag(settings));
        AppRun.click(settings, R.id.as_update_v);
        assertTrue(AppRun.idleUntil(() -> "当前已是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Raising the backend's apk version to "2.0" makes the next check offer an update, which
        // confirmDialog accepts.
        backend.store.data.getAsJsonObject("apk").addProperty("ver", "2.0");
        AppRun.click(settings, R.id.as_update_v);
        confirmDialog();
        // downloaded, then refused before the install: the placeholder is not signed as the app
        assertTrue(AppRun.idleUntil(() -> "安装更新文件失败!".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The downloaded file must match the backend's apk bytes exactly.
        assertTrue(java.util.Arrays.equals(backend.files.get("/search/online/files/sales-client.apk"),
                java.nio.file.Files.readAllBytes(new java.io.File(settings.getFilesDir(), "NoahSalesClient.apk").toPath())));
        AppRun.click(settings, R.id.as_profile_v);
        Activity own = AppRun.next(settings);
        assertTrue(AppRun.idleUntil(() -> "直属上级：Head Office".equals(text(own, R.id.acd_superior_tv))));
        // The cancel button is hidden on the user's own detail screen.
        assertEquals(View.GONE, own.findViewById(R.id.acd_repeal_btn).getVisibility());
        AppRun.click(settings, R.id.privacy_ly);
        // getNextStartedActivity takes started intents in order, so each check sees the screen
        // started by the click just before it.
        assertTrue(shadowOf(settings).getNextStartedActivity().getComponent().getClassName().endsWith("UserPrivacyActivity"));
        AppRun.click(settings, R.id.delete_ly);
        assertTrue(shadowOf(settings).getNextStartedActivity().getComponent().getClassName().endsWith("DeleteAccountActivity"));
        AppRun.click(settings, R.id.as_logout_v);
        confirmDialog();
        assertTrue(AppRun.idleUntil(settings::isFinishing));
        // After the logout is confirmed, the next screen started is the login screen.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
