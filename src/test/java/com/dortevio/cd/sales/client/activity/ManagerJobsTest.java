/*
 * Tests the manager's screens end to end under Robolectric. Each test gets a freshly seeded
 * Backend from AppRun, may add rows to its store, logs in as the seeded manager through the real
 * login screen, and taps its way through tiles, lists, dialogs and popups. Results are checked on
 * what the screens show, polled with AppRun.idleUntil because replies arrive on other threads, and
 * on what the backend store holds after a save. Helpers find views by visible text, build list
 * rows straight from adapters so rows out of sight count too, and hand picker results back by hand
 * with receiveResult.
 */
package com.dortevio.cd.sales.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevio.cd.sales.AppRun;
import com.dortevio.cd.sales.backend.Backend;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.main.AskPaperActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The manager's home, sales report, accounts and networks, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest {

    /**
     * A new Backend is made per test in setUp; tests add seed rows to backend.store before logging
     * in, so the app's first requests already see them.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // This must run before any screen starts, because it also resets process-wide state that
        // earlier tests in this JVM left behind.
        backend = AppRun.backend();
    }

    /** Taps a tile of the manager's home and returns the screen it opens. */
    private static Activity tile(Activity home, int position) throws Exception {
        // The tests below use tile 0 for the sales report, 1 for account admin and 2 for networks.
        GridView grid = home.findViewById(R.id.five_main_gridview);
        // performItemClick with a null view still reaches the grid's OnItemClickListener; the
        // position doubles as the id.
        grid.performItemClick(null, position, position);
        return AppRun.next(home);
    }

    private static boolean shows(Activity a, String text) throws Exception {
        // Polls for up to 20 s; AppRun.texts skips invisible subtrees, so hidden text does not
        // count.
        return AppRun.idleUntil(() -> AppRun.texts(a).contains(text));
    }

    /** Waits until the screen's total shows exactly this value (a tap sets it to "0" until its reply). */
    private static boolean total(Activity a, String value) throws Exception {
        // The match is exact, so waiting for "3" cannot pass early on the "0" that the tap puts
        // there.
        return AppRun.idleUntil(() -> value.equals(((TextView) a.findViewById(R.id.tvShowAllSalesCount)).getText().toString()));
    }

    /** Taps the shown view with this text under root (a text that takes no taps passes it to the row around it). */
    private static boolean tap(View root, String text) {
        // The text must be equal, not merely contained, so "P5" would not match a label such as
        // "P50".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View target = root;
            // Climbs the parents until it finds a clickable view; if none is clickable, the
            // topmost view reached gets the click.
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            // Idling after the click runs the listener's posted work before the caller checks
            // anything.
            AppRun.idle();
            return true;
        }
        // Searches depth-first in child order and stops at the first match, so duplicate texts
        // resolve to the earliest in layout.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a row of the report's list, its texts joined by blanks, holds the text (also rows scrolled out of sight). */
    private static boolean hasRow(Activity a, String text) {
        // Several report screens share the list id listviewSalesAllcount, so this works on each of
        // them.
        return row(a.findViewById(R.id.listviewSalesAllcount), text) >= 0;
    }

    /** The position of the first row of the list whose texts, joined by blanks, hold the text; -1 if none. */
    private static int row(AdapterView<?> list, String text) {
        // The adapter null check is in the loop condition, so a list with no adapter yet yields -1
        // instead of a NullPointerException.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with no convertView inflates a fresh row for each position, so rows outside
            // the visible area are found too; the row is never attached to the list.
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            // Texts are joined with single spaces, so a search string like "T10 2" can span two
            // text views in one row.
            if (String.join(" ", texts(row, new ArrayList<>())).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The shown row of the list that holds the text. */
    private static View rowView(AdapterView<?> list, String text) {
        // Precondition: the text is present, which callers first confirm by waiting on row(...);
        // the returned view is a freshly built row, and the tests click buttons inside it.
        return list.getAdapter().getView(row(list, text), null, (ViewGroup) list);
    }

    private static List<String> texts(View v, List<String> out) {
        // Unlike AppRun.texts, this still visits the children of an invisible view and skips only
        // that view's own text.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** A sale recorded today by one of the seeded accounts. */
    private void soldToday(long id, int productId, long userid, long networkId, String areaid, double price) {
        JsonObject sale = new JsonObject();
        sale.addProperty("id", id);
        // The serial number is "T" plus the id, so id 50101 gives T50101.
        sale.addProperty("sn", "T" + id);
        sale.addProperty("product_id", productId);
        sale.addProperty("userid", userid);
        sale.addProperty("networkId", networkId);
        sale.addProperty("areaid", areaid);
        // Today's date at 09:30, so the sale counts as today's on whatever day the test runs.
        sale.addProperty("time", LocalDate.now() + " 09:30:00");
        sale.addProperty("returned", false);
        sale.addProperty("price", price);
        // The sale is written straight into the store before login, without going through the app.
        backend.store.list("sales").add(sale);
    }

    @Test
    public void homeShowsEightTilesAndOffersTheQuestionnaire() throws Exception {
        JsonObject paper = new JsonObject();
        // An unfinished questionnaire for user 301, the seeded manager, which the home screen
        // should offer in a dialog after login.
        paper.addProperty("userid", 301);
        paper.addProperty("id", 50001);
        paper.addProperty("title", "Network survey");
        paper.addProperty("done", false);
        backend.store.list("questionnaires").add(paper);
        Activity home = AppRun.loginAs("manager");
        assertTrue(home instanceof ManageMainActivity);
        assertEquals(8, ((GridView) home.findViewById(R.id.five_main_gridview)).getAdapter().getCount());
        // Waits for whichever showing dialog holds that button text, since other dialogs may
        // appear first.
        Dialog dialog = AppRun.dialog(d -> texts(d.getWindow().getDecorView(), new ArrayList<>()).contains("填写问卷"));
        assertTrue(tap(dialog.getWindow().getDecorView(), "填写问卷"));
        assertTrue(AppRun.next(home) instanceof AskPaperActivity);
    }

    @Test
    public void salesReportCountsTheTeamsSalesOfToday() throws Exception {
        // Counts as team sales: two sales at 1999 of product 1001 here and the next line, plus one
        // at 299 of product 2001.
        soldToday(50101, 1001, 50002, 50001, "110101", 1999);
        soldToday(50102, 1001, 50002, 50001, "110101", 1999);
        soldToday(50103, 2001, 50003, 50002, "440103", 299);
        // This sale is by userid 999999, outside the team, so the totals below must leave its 299
        // out.
        soldToday(50104, 2001, 999999, 0, "440103", 299); // not the manager's team
        Activity report = tile(AppRun.loginAs("manager"), 0);
        assertTrue(report instanceof SalesMainManageActivity);
        // the report screen keeps the model list that the next screen's model filter offers
        assertTrue(AppRun.idleUntil(() -> BaseApplication.getDefaultSharedPreferences().contains("KEY_MachineType")));

        AppRun.click(report, R.id.layout_cur_sales);
        Activity current = AppRun.next(report);
        // 4297 = 1999 + 1999 + 299; counting the outside sale would give 4596.
        assertTrue(shows(current, "¥4297"));
        AppRun.click(current, R.id.tvshowBar);
        assertTrue(total(current, "3"));
        assertTrue(AppRun.idleUntil(() -> hasRow(current, "T10 2")));
        AppRun.click(current, R.id.tvNavigationBarRight);
        // The model filter opens a PopupWindow, which Robolectric keeps as the latest one on the
        // application shadow.
        View models = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(tap(models, "P5"));
        // One sale is left, and among the team's sales only product 2001 has exactly one.
        assertTrue(total(current, "1"));
        AppRun.click(current, R.id.tvNavigationBarRight);
        // 全部产品 clears the filter, which brings the count back to all three sales.
        assertTrue(tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "全部产品"));
        assertTrue(total(current, "3"));
        AppRun.click(current, R.id.tvCategorylist);
        assertTrue(AppRun.idleUntil(() -> hasRow(current, "Learning tablets 2")));
        AppRun.click(current, R.id.tvTrendlist);
        // Trend rows begin with the date, so today's row reads the current date followed by 3.
        assertTrue(AppRun.idleUntil(() -> hasRow(current, LocalDate.now() + " 3")));

        AppRun.click(report, R.id.layout_alladdress_sales);
        Activity areas = AppRun.next(report);
        // Area 110101 holds the two sales at 1999, giving 3998.
        assertTrue(AppRun.idleUntil(() -> hasRow(areas, "Beijing ¥ 3998")));
        AdapterView<?> list = areas.findViewById(R.id.listviewSalesAllcount);
        list.performItemClick(null, 1, 1);
        assertTrue(shows(AppRun.next(areas), "Beijing City"));

        AppRun.click(report, R.id.layout_lower_sales);
        Activity lower = AppRun.next(report);
        // east_manager's row sums the two sales of user 50002, who is in that manager's team.
        assertTrue(AppRun.idleUntil(() -> hasRow(lower, "east_manager Chen Gang ¥ 3998")));
    }

    @Test
    public void subordinateReportOpensASubordinatesTeamButNotAGuides() throws Exception {
        soldToday(50101, 1001, 50002, 50001, "110101", 1999);
        Activity report = tile(AppRun.loginAs("manager"), 0);
        assertTrue(AppRun.idleUntil(() -> BaseApplication.getDefaultSharedPreferences().contains("KEY_MachineType")));
        AppRun.click(report, R.id.layout_lower_sales);
        Activity lower = AppRun.next(report);
        AdapterView<?> list = lower.findViewById(R.id.listviewSalesAllcount);
        assertTrue(AppRun.idleUntil(() -> row(list, "east_manager") >= 0));
        // The lock button on a guide's row only shows a toast saying a guide has no subordinates;
        // no screen opens.
        rowView(list, "south_guide").findViewById(R.id.lock).performClick();
        assertTrue(AppRun.idleUntil(() -> "导购员没有下级".equals(ShadowToast.getTextOfLatestToast())));
        rowView(list, "east_manager").findViewById(R.id.lock).performClick();
        Activity team = AppRun.next(lower);
        // This test seeds only one sale, so east_guide shows 1999 inside east_manager's team.
        assertTrue(AppRun.idleUntil(() -> hasRow(team, "east_guide Liu Yang ¥ 1999")));
    }

    @Test
    public void accountTreeSearchAndDetailEdit() throws Exception {
        Activity admin = tile(AppRun.loginAs("manager"), 1);
        AdapterView<?> tree = admin.findViewById(R.id.account_list);
        assertTrue(AppRun.idleUntil(() -> row(tree, "east_manager") >= 0));
        // east_guide is not listed in the tree until the search below finds it.
        assertEquals(-1, row(tree, "east_guide"));
        AppRun.type(admin.findViewById(R.id.etSearch), "east_guide");
        AppRun.click(admin, R.id.btnSearch);
        // There is no wait here: the found row is expected as soon as the click's idle has run.
        int found = row(tree, "east_guide");
        assertTrue(found >= 0);

        tree.performItemClick(null, found, found);
        Activity info = AppRun.next(admin);
        // The detail screen of user 50002 shows that user's seeded phone number.
        assertTrue(shows(info, "13800050002"));
        AppRun.click(info, R.id.updata_userinfo);
        // An empty text matches any dialog, so this only waits for a dialog that holds the remark
        // field.
        Dialog dialog = AppRun.dialog(R.id.dialog_input_beiz, "");
        EditText remark = dialog.findViewById(R.id.dialog_input_beiz);
        // Cleared first because typing adds to whatever remark is already there.
        remark.setText("");
        AppRun.type(remark, "EveningCounter");
        assertTrue(tap(dialog.getWindow().getDecorView(), "修改"));
        // The saved remark is read from the store and polled, because the save reply arrives
        // asynchronously.
        assertTrue(AppRun.idleUntil(() -> "EveningCounter".equals(backend.store.user(50002).get("remark").getAsString())));
    }

    @Test
    public void createsASubordinateManagerAccount() throws Exception {
        Activity admin = tile(AppRun.loginAs("manager"), 1);
        // The second tab holds the create-account form; the next assert checks that switching tabs
        // swapped the shown panels, which needs RealTabHost.
        assertTrue(secondTab(admin.getWindow().getDecorView()));
        assertTrue(admin.findViewById(R.id.manage_CreateAccount).isShown() && !admin.findViewById(R.id.manage_Account).isShown());
        AppRun.type(admin.findViewById(R.id.input_account), "west_manager");
        AppRun.type(admin.findViewById(R.id.input_pwd), "654321");
        AppRun.type(admin.findViewById(R.id.input_repwd), "654321");
        AppRun.type(admin.findViewById(R.id.input_name), "Zhou Jie");
        AppRun.type(admin.findViewById(R.id.input_beiz), "West region");
        AppRun.type(admin.findViewById(R.id.input_cell), "13800050009");
        AppRun.type(admin.findViewById(R.id.input_address), "12 Yanan Road");
        AppRun.click(admin, R.id.input_role);
        // This radio choice is the role that the store must record as roleid 3.
        AppRun.dialog(R.id.radio_cance, "").findViewById(R.id.radio_cance).performClick();
        AppRun.click(admin, R.id.create_account_button);

        // A successful create returns to the account admin screen.
        assertTrue(AppRun.next(admin) instanceof ManageAdminActivity);
        JsonObject created = backend.store.userByName("west_manager");
        // The new account's pid is the manager's id, 301.
        assertEquals(301, created.get("pid").getAsLong());
        assertEquals(3, created.get("roleid").getAsInt());
        // The store holds this fixed 32-digit hex text for the typed password, not the password
        // itself.
        assertEquals("c3a5d5e3db1f84500ea96e43e1d80fe1", created.get("password").getAsString());
        assertEquals("12 Yanan Road", created.get("address").getAsString());
    }

    /** Taps the second tab of the screen's tab bar. */
    private static boolean secondTab(View v) {
        // The first TabWidget found with more than one tab is used.
        if (v instanceof TabWidget && ((TabWidget) v).getTabCount() > 1) {
            ((TabWidget) v).getChildTabViewAt(1).performClick();
            AppRun.idle();
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (secondTab(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Taps a row of the area picker until it has answered; the picker ignores a tap within a second of the last one. */
    private static void drill(AdapterView<?> tree, String rowText, java.util.function.BooleanSupplier answered) throws Exception {
        // Taps again only while the picker has not answered; with idleUntil's 20 ms polls, a
        // repeat tap lands after the one-second guard has passed.
        assertTrue(AppRun.idleUntil(() -> {
            if (!answered.getAsBoolean()) {
                int at = row(tree, rowText);
                tree.performItemClick(null, at, at);
            }
            return answered.getAsBoolean();
        }));
    }

    /** Taps the expand icon of a tree row, as the network tree takes it. */
    private static void tapIcon(AdapterView<?> tree, int position) {
        // Nodes are expanded with the icon, not a row click; the freshly built row carries the
        // adapter's listener.
        tree.getAdapter().getView(position, null, (ViewGroup) tree).findViewById(R.id.ivec).performClick();
        AppRun.idle();
    }

    /** From the home through the area tree to the detail of the network Dongcheng-Store. */
    private static Activity dongchengStore() throws Exception {
        Activity stipple = tile(AppRun.loginAs("manager"), 2);
        AdapterView<?> tree = stipple.findViewById(R.id.account_list);
        assertTrue(AppRun.idleUntil(() -> row(tree, "Beijing") >= 0));
        tapIcon(tree, row(tree, "Beijing"));
        tapIcon(tree, row(tree, "Beijing City"));
        // Xicheng appearing shows that the city's districts have loaded.
        assertTrue(row(tree, "Xicheng") >= 0);
        tapIcon(tree, row(tree, "Dongcheng"));
        // Networks under a district arrive by a request, hence the wait.
        assertTrue(AppRun.idleUntil(() -> row(tree, "Dongcheng-Store") >= 0));
        int store = row(tree, "Dongcheng-Store");
        // A row click, unlike the icon, opens the network's detail screen.
        tree.performItemClick(null, store, store);

        return AppRun.next(stipple);
    }

    @Test
    public void networkTreeDetailAndEdit() throws Exception {
        Activity web = dongchengStore();
        assertTrue(shows(web, "1-Dongcheng-Road"));
        AppRun.click(web, R.id.bt_address);
        Dialog dialog = AppRun.dialog(R.id.dialog_input_text, "");
        EditText address = dialog.findViewById(R.id.dialog_input_text);
        address.setText("");
        // The typed address contains &, which must reach the store unchanged.
        AppRun.type(address, "9 Wangfujing & 10 Dongdan");
        assertTrue(tap(dialog.getWindow().getDecorView(), "修改"));
        AppRun.click(web, R.id.submit_btn_tv);
        // Submitting closes the screen once the save is done; only then is the store checked.
        assertTrue(AppRun.idleUntil(web::isFinishing));
        assertEquals("9 Wangfujing & 10 Dongdan", backend.store.first("networks", n -> n.get("id").getAsLong() == 50001).get("address").getAsString());
    }

    @Test
    public void createsANetworkThroughThePickers() throws Exception {
        Activity stipple = tile(AppRun.loginAs("manager"), 2);
        assertTrue(secondTab(stipple.getWindow().getDecorView()));
        assertTrue(stipple.findViewById(R.id.manage_CreateStipple).isShown() && !stipple.findViewById(R.id.manage_Stipple).isShown());
        AppRun.type(stipple.findViewById(R.id.input_webname), "XichengStore");
        AppRun.type(stipple.findViewById(R.id.input_webaddress), "2-Xicheng-Road");
        AppRun.type(stipple.findViewById(R.id.input_webbus), "Bus-7");
        AppRun.type(stipple.findViewById(R.id.input_weblinkman), "ZhouJie");
        AppRun.type(stipple.findViewById(R.id.input_webmovephone), "13800050010");
        AppRun.type(stipple.findViewById(R.id.input_webtask), "60");
        // the types come with the form; until they are there the picker asks to try again
        assertTrue(AppRun.idleUntil(() -> stipple.findViewById(R.id.input_webnature).performClick()
                && ShadowDialog.getLatestDialog() != null && tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Franchise-store")));

        AppRun.click(stipple, R.id.input_webare);
        Activity areas = AppRun.next(stipple);
        AdapterView<?> areaTree = areas.findViewById(R.id.account_list);
        assertTrue(AppRun.idleUntil(() -> row(areaTree, "Guangdong") >= 0));
        // Drills through province, city and district; picking Xicheng closes the picker.
        drill(areaTree, "Beijing", () -> row(areaTree, "Beijing City") >= 0);
        drill(areaTree, "Beijing City", () -> row(areaTree, "Xicheng") >= 0);
        drill(areaTree, "Xicheng", areas::isFinishing);
        // The picker was started as a separate activity, so its result intent is handed to the
        // form by hand.
        shadowOf(stipple).receiveResult(areas.getIntent(), Activity.RESULT_OK, shadowOf(areas).getResultIntent());

        AppRun.click(stipple, R.id.input_webleader);
        Activity leaders = AppRun.next(stipple);
        AdapterView<?> tree = leaders.findViewById(R.id.account_list);
        assertTrue(AppRun.idleUntil(() -> row(tree, "Zhao Min") >= 0));
        tapIcon(tree, row(tree, "Zhao Min"));
        // After Zhao Min is expanded, south_guide must not be offered as a leader.
        assertEquals(-1, row(tree, "south_guide"));
        int east = row(tree, "east_manager");
        tree.performItemClick(null, east, east);
        shadowOf(stipple).receiveResult(leaders.getIntent(), Activity.RESULT_OK, shadowOf(leaders).getResultIntent());

        AppRun.click(stipple, R.id.network_region);
        Activity levels = AppRun.next(stipple);
        RecyclerView choices = levels.findViewById(R.id.recyclerView);
        // The second choice in the list, which the store must record as Level-B.
        choices.getChildAt(1).performClick();
        AppRun.click(levels, R.id.commit_btn);
        shadowOf(stipple).receiveResult(levels.getIntent(), Activity.RESULT_OK, shadowOf(levels).getResultIntent());

        AppRun.click(stipple, R.id.create_stipple_button);
        assertTrue(AppRun.next(stipple) instanceof ManageStippleActivity);
        JsonObject created = backend.store.first("networks", n -> n.get("name").getAsString().equals("XichengStore"));
        // These are the ids that the Xicheng, east_manager and Franchise-store picks above
        // produce.
        assertEquals("110102", created.get("areaid").getAsString());
        assertEquals("50001", created.get("adminid").getAsString());
        assertEquals("50002", created.get("typeid").getAsString());
        assertEquals("Level-B", created.get("networkLevelName").getAsString());
    }

    @Test
    public void yearlyTaskOfANetworkIsSaved() throws Exception {
        int year = LocalDate.now().getYear();
        // Moves each seeded task phase of network 50001 into the current year by replacing the
        // first four characters of its dates and keeping the month and day.
        for (JsonObject phase : backend.store.find("network_tasks", x -> x.get("network_id").getAsLong() == 50001)) {
            phase.addProperty("from_date", year + phase.get("from_date").getAsString().substring(4));
            phase.addProperty("to_date", year + phase.get("to_date").getAsString().substring(4));
        }
        Activity web = dongchengStore();
        assertTrue(shows(web, "1-Dongcheng-Road"));
        AppRun.click(web, R.id.web_task_bt);
        Activity task = AppRun.next(web);
        // The task screen adds up the seeded phases to 120.
        assertTrue(shows(task, "120"));
        AppRun.click(task, R.id.at_ok_btn);
        assertTrue(AppRun.idleUntil(task::isFinishing));
        // Confirming stores 120 as the network's task.
        assertEquals("120", backend.store.first("networks", n -> n.get("id").getAsLong() == 50001).get("task").getAsString());
    }
}
