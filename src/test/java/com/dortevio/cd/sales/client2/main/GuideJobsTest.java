/*
 * Logs in as the guide and drives the main screen, its tabs, the screens its menu opens and the
 * session-expiry paths. After each action it checks the views and the backend store. Screens
 * started for a result are run by hand with AppRun.start or AppRun.next. Their result code and
 * intent are then passed back through shadowOf(...).receiveResult, which is how the caller's list
 * or label gets refreshed. The date range picker is operated wheel by wheel and frame by frame so
 * its scroll settles. The main field is set by guide() or by loginAs, and helpers that use it need
 * that call first.
 */
package com.dortevio.cd.sales.client2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.sales.AppRun;
import com.dortevio.cd.sales.backend.Backend;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.activity.Reloginactivty;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.gson.MainMenueResponse;
import com.dortevio.cd.sales.client2.login.LoginActivity;
import com.dortevio.cd.sales.client2.moudles.Model;
import com.dortevio.cd.sales.client2.login.LoginCheckActivity;
import com.dortevio.cd.sales.client2.statistics.ModelSelectActivity;
import com.dortevio.cd.sales.client2.statistics.TimeSelectActivity;
import com.dortevio.cd.sales.client2.views.wheel.WheelView;
import com.dortevio.cd.sales.client2.warranty.ModifyWarrantyCardActivity;
import com.dortevio.cd.sales.client2.warranty.WarrantyDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The sales guide's main screen, statistics, notices, sold list, queries, device check and session expiry. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    /**
     * Fetched in each setUp. Tests seed or change its store before acting and read its request log
     * afterwards.
     */
    private Backend backend;
    /**
     * Set by guide(). menu and tab read it, so it must be set before they are called.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
    }

    private void guide() throws Exception {
        main = AppRun.loginAs("guide");
    }

    /** Opens the menu grid and taps the item of that name; returns the screen it starts. */
    private Activity menu(String name) throws Exception {
        AppRun.click(main, R.id.am_menu_btn);
        GridView grid = main.findViewById(R.id.main_menue_grid);
        // at is a one-element array so the polled lambda can record a position. The last matching
        // item wins, and -1 means the grid has not loaded that name yet.
        int[] at = {-1};
        assertTrue(AppRun.idleUntil(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (name.equals(((MainMenueResponse.MenueItem) grid.getAdapter().getItem(i)).pageName)) {
                    at[0] = i;
                }
            }
            // The lambda is polled until the grid's adapter holds an item with that page name.
            return at[0] >= 0;
        }));
        // The view is null, and position and id are both the found index, which is all the grid's
        // item listener receives.
        grid.performItemClick(null, at[0], at[0]);
        return AppRun.next(main);
    }

    /**
     * Returns the root view of the first attached framework fragment of that class. If there is
     * none it throws AssertionError at once, so a missing tab fails the test here.
     */
    private View tab(Class<? extends Fragment> cls) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows (its adapter's views, footer left out). */
    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // The adapter's count includes footer rows, so the footer count is subtracted. getView
        // with a null convertView builds a fresh row each time, so reading does not depend on what
        // is scrolled into view.
        for (int i = 0; i < a.getCount() - list.getFooterViewsCount(); i++) {
            out.add(text(a.getView(i, null, list), id));
        }
        return out;
    }

    /**
     * Depth-first, exact text match. Every matching TextView in the tree is clicked, not only the
     * first, and AppRun.idle runs after each visited view.
     */
    private static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickText(((ViewGroup) v).getChildAt(i), text);
            }
        }
        AppRun.idle();
    }

    /**
     * Returns true on the first TextView whose whole text equals the given text. Partial matches
     * do not count.
     */
    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void retype(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText("");
        AppRun.type((TextView) a.findViewById(id), text);
    }

    /** Draws two frames of the dialog, as the screen does while it shows. */
    /** On the time range screen: taps a date row and scrolls the date dialog's wheels to the day, frame by frame. */
    private static void pickDate(Activity range, int row, int year, int month, int day) {
        AppRun.click(range, row);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Wheel items are offsets: the year counts from 2013, the month and day from 1. For
        // 2026-10-01 the year, month and day wheels go to items 13, 9 and 0.
        int[][] turns = {{R.id.dst_year_wheel, year - 2013}, {R.id.dst_month_wheel, month - 1}, {R.id.dst_day_wheel, day - 1}};
        for (int[] turn : turns) {
            ((WheelView) picker.findViewById(turn[0])).setCurrentItem(turn[1], true);
            // Each wheel's animated scroll is stepped 15 times: time passes, the wheel computes
            // its scroll and the dialog is drawn. This lets the wheel settle before the next wheel
            // turns and the right button confirms.
            for (int frame = 0; frame < 15; frame++) {
                AppRun.pass(40);
                picker.findViewById(turn[0]).computeScroll();
                AppRun.draw(picker);
            }
        }
        picker.findViewById(R.id.dtb_right_btn).performClick();
    }

    /** Picks the range on the time range screen the caller started, and hands its result back. */
    private static void timeRange(Activity caller, Intent time, int[] from, int[] to) throws Exception {
        // Fails at once if the caller started some other screen than the time range one.
        assertEquals(TimeSelectActivity.class.getName(), time.getComponent().getClassName());
        Activity range = AppRun.start(time);
        pickDate(range, R.id.ats_stat_time_tr, from[0], from[1], from[2]);
        pickDate(range, R.id.ats_end_time_tr, to[0], to[1], to[2]);
        AppRun.click(range, R.id.btb_top_right_btn);
        // The range screen's result code and intent are delivered to the caller against the
        // original intent, which is what makes the caller reload with the new range.
        shadowOf(caller).receiveResult(time, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
    }

    /** The colour the read mark of a notice row shows. */
    private static int mark(ListView list, int row) {
        View mark = list.getAdapter().getView(row, null, list).findViewById(R.id.in_read_status_img);
        // getCurrent gives the drawable for the mark's present state. Its colour is read so a test
        // can tell the read state from the unread state.
        return ((GradientDrawable) mark.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private String unread() {
        // The number of unread notices for user 101, the guide, as text so it compares directly
        // with the badge.
        return String.valueOf(backend.store.find("notices", n -> n.get("user_id").getAsInt() == 101 && n.get("read").getAsInt() == 0).size());
    }

    private JsonObject sale(long id) {
        // Returns the first sale record with that id from the store.
        return backend.store.first("sales", s -> s.get("id").getAsLong() == id);
    }

    private void toast(String text) throws InterruptedException {
        // String.valueOf turns a missing toast into "null", which never equals a real text, so
        // polling simply continues.
        assertTrue(AppRun.idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void mainScreenHasTabsMenuUnreadBadgeAndQuestionnairePrompt() throws Exception {
        // The questionnaire is set as not done before login, so the main screen shows its prompt.
        backend.store.first("questionnaires", q -> q.get("userid").getAsLong() == 101).addProperty("done", false);
        guide();
        TextView badge = main.findViewById(R.id.am_notice_new_iv);
        // The badge must be visible and show the store's unread count.
        assertTrue(AppRun.idleUntil(() -> badge.getVisibility() == View.VISIBLE && unread().equals(badge.getText().toString())));

        AppRun.click(main, R.id.am_menu_btn);
        GridView grid = main.findViewById(R.id.main_menue_grid);
        // The grid must hold as many items as the store has menus for role 4. roleid=4 is the role
        // passed in the questionnaire URL below.
        int menus = backend.store.find("menus", m -> m.get("roleid").getAsInt() == 4).size();
        assertTrue(AppRun.idleUntil(() -> grid.getAdapter().getCount() == menus));
        AppRun.click(main, R.id.am_data_btn);
        // The data button brings the statistics tab into view and hides the sales tab.
        assertTrue(tab(StatisticsFragment.class).isShown());
        assertFalse(tab(SalesFragment.class).isShown());

        // The prompt is found by its text among the shown dialogs, not taken as the latest one.
        Dialog ask = AppRun.dialog(d -> has(d.getWindow().getDecorView(), "你有一份网点调查问卷待填写"));
        clickText(ask.getWindow().getDecorView(), "填写问卷");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AskPaperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101, ((GUser) started.getSerializableExtra("user")).userid);
        WebView page = AppRun.start(started).findViewById(R.id.web_view);
        // The page URL carries the user's id, role, name and phone as a query, with the space in
        // the name encoded as "+".
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/sales/salequestionnaire/#/?userid=101&roleid=4&name=Li+Na&phone=13800000101"));
    }

    @Test
    public void statisticsTabCountsSalesByModelCategoryAndTimeWithinTheFilters() throws Exception {
        guide();
        // Waits until the static model list has been filled after login, before the statistics tab
        // is used.
        assertTrue(AppRun.idleUntil(() -> !MainActivity.sModels.isEmpty()));
        AppRun.click(main, R.id.am_data_btn);
        View stats = tab(StatisticsFragment.class);
        // Waits for the first total before changing the range, so the later totals come from the
        // new range.
        assertTrue(AppRun.idleUntil(() -> !text(stats, R.id.fs_total_tv).isEmpty()));
        stats.findViewById(R.id.fs_time_edit_btn).performClick();
        // The range 2026-10-01 to 2026-11-30 gives a total of 4, split over the models T10, T20
        // and P5 in that order.
        timeRange(main, shadowOf(main).getNextStartedActivity(), new int[]{2026, 10, 1}, new int[]{2026, 11, 30});
        assertTrue(AppRun.idleUntil(() -> "4".equals(text(stats, R.id.fs_total_tv))
                && rows(stats.findViewById(R.id.fs_model_sales_list_view), R.id.is_title_tv).equals(List.of("T10", "T20", "P5"))));
        assertEquals(List.of("T10", "T20", "P5"), rows(stats.findViewById(R.id.fs_model_sales_list_view), R.id.is_title_tv));

        stats.findViewById(R.id.btb_top_right_btn).performClick();
        Intent models = shadowOf(main).getNextStartedActivity();
        assertEquals(ModelSelectActivity.class.getName(), models.getComponent().getClassName());
        Activity select = AppRun.start(models);
        ListView modelList = select.findViewById(R.id.ams_model_list);
        int t20 = -1;
        for (int i = 0; i < modelList.getAdapter().getCount(); i++) {
            t20 = "T20".equals(((Model) modelList.getAdapter().getItem(i)).name) ? i : t20;
        }
        // The index of T20 is found by scanning every item, with the last match winning. The click
        // passes a real row view built by the adapter.
        modelList.performItemClick(modelList.getAdapter().getView(t20, null, modelList), t20, t20);
        AppRun.click(select, R.id.btb_top_right_btn);
        shadowOf(main).receiveResult(models, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // With only T20 selected the total drops to 3. That filter stays on for the category and
        // trend checks below, so the monthly counts 2 and 1 add up to the yearly 3.
        assertTrue(AppRun.idleUntil(() -> "3".equals(text(stats, R.id.fs_total_tv))));

        stats.findViewById(R.id.fs_select_mode_layout).performClick();
        // findViewById(1) picks the popup option whose view id is 1. Here option 1 switches to
        // categories and option 2 to the time trend.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(1).performClick();
        assertTrue(AppRun.idleUntil(() -> rows(stats.findViewById(R.id.fs_category_sales_list_view), R.id.is_title_tv)
                .equals(List.of("Learning tablets", "Reading pens"))));
        assertEquals(List.of("Learning tablets", "Reading pens"), rows(stats.findViewById(R.id.fs_category_sales_list_view), R.id.is_title_tv));

        stats.findViewById(R.id.fs_select_mode_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(2).performClick();
        ListView trend = stats.findViewById(R.id.fs_time_sales_list_view);
        assertTrue(AppRun.idleUntil(() -> !rows(trend, R.id.is_title_tv).isEmpty()));
        stats.findViewById(R.id.fs_select_time_slot_layout).performClick();
        // In the time-slot popup, option 2 groups the trend by month and option 4 by year.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(2).performClick();
        assertTrue(AppRun.idleUntil(() -> rows(trend, R.id.is_title_tv).equals(List.of("2026-10", "2026-11"))));
        assertEquals(List.of("2", "1"), rows(trend, R.id.is_count_tv));
        stats.findViewById(R.id.fs_select_time_slot_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(4).performClick();
        assertTrue(AppRun.idleUntil(() -> rows(trend, R.id.is_title_tv).equals(List.of("2026"))));
        assertEquals(List.of("3"), rows(trend, R.id.is_count_tv));
    }

    @Test
    public void noticesShowUnreadMarksOpenTextAndReturnDetailsAndDelete() throws Exception {
        guide();
        AppRun.click(main, R.id.am_notice_btn);
        View notices = tab(NoticeFragment.class);
        ListView list = notices.findViewById(R.id.lv);
        assertTrue(AppRun.idleUntil(() -> rows(list, R.id.in_title_tv).equals(List.of("退货通知", "New models", "Welcome"))));
        // Row 1 is unread at first, so its read mark is enabled. Its colour is kept to compare
        // after reading.
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.in_read_status_img).isEnabled());
        int unreadColour = mark(list, 1);

        // Tapping the row's content area, not the row itself, opens the notice detail.
        list.getAdapter().getView(1, null, list).findViewById(R.id.in_content_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity detail = AppRun.start(open);
        assertEquals("New models", text(detail, R.id.and_title_tv));
        assertTrue(AppRun.idleUntil(() -> shadowOf((WebView) detail.findViewById(R.id.and_content_wv)).getLastLoadDataWithBaseURL() != null));
        assertEquals("Two new models are on sale from today.",
                shadowOf((WebView) detail.findViewById(R.id.and_content_wv)).getLastLoadDataWithBaseURL().data);
        // Once the detail's result is handed back, the store shows notice 2 as read, the badge
        // shows the new unread count, and row 1's mark is disabled with a different colour.
        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(1, backend.store.first("notices", n -> n.get("message_id").getAsLong() == 2).get("read").getAsInt());
        assertTrue(AppRun.idleUntil(() -> unread().equals(text(main, R.id.am_notice_new_iv))));
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.in_read_status_img).isEnabled());
        assertNotEquals(unreadColour, mark(list, 1));

        // Row 0 is the return notice. It opens a return screen filled from the returned sale's SN,
        // customer and reason.
        list.getAdapter().getView(0, null, list).findViewById(R.id.in_content_layout).performClick();
        Activity refund = AppRun.start(shadowOf(main).getNextStartedActivity());
        assertTrue(AppRun.idleUntil(() -> "A20006".equals(text(refund, R.id.anr_machine_sn_tv))));
        assertEquals("Qian Qi", text(refund, R.id.anr_customer_name_tv));
        assertEquals("Screen does not light", text(refund, R.id.anr_refound_reason));

        // The top-right button of the notice bar enters choose mode. Row 2 is chosen, and the
        // confirm text deletes it from both the list and the store.
        notices.findViewById(R.id.fn_top_bar1).findViewById(R.id.btb_top_right_btn).performClick();
        list.getAdapter().getView(2, null, list).findViewById(R.id.in_choose_layout).performClick();
        clickText(notices, "确定");
        assertTrue(AppRun.idleUntil(() -> rows(list, R.id.in_title_tv).equals(List.of("退货通知", "New models"))));
        assertNull(backend.store.first("notices", n -> n.get("message_id").getAsLong() == 1));
    }

    @Test
    public void soldListOpensTheWarrantyCardWhoseEditIsSaved() throws Exception {
        guide();
        Activity sold = menu("Sold products");
        ListView list = sold.findViewById(R.id.as_sold_list).findViewById(R.id.lv);
        // Waits for the first load before narrowing the range, so the list checked next comes from
        // the new range.
        assertTrue(AppRun.idleUntil(() -> !rows(list, R.id.is_product_number_tv).isEmpty()));
        AppRun.click(sold, R.id.as_time_edit_btn);
        timeRange(sold, shadowOf(sold).getNextStartedActivity(), new int[]{2026, 10, 1}, new int[]{2026, 11, 30});
        assertTrue(AppRun.idleUntil(() -> rows(list, R.id.is_product_number_tv)
                .equals(List.of("A20006", "A20004", "A20003", "A20002", "A20001"))));
        assertEquals("5", text(sold, R.id.as_total_tv));
        assertFalse(list.getAdapter().isEnabled(0));

        // Position 4 is A20001, whose record is sale 20001. Its warranty card is opened and then
        // edited.
        list.performItemClick(null, 4, 4);
        Activity detail = AppRun.next(sold);
        assertTrue(detail instanceof WarrantyDetailActivity);
        assertEquals("Zhang San", text(detail, R.id.awd_customer_name_tv));
        AppRun.click(detail, R.id.awd_modify_detail_btn);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        Activity modify = AppRun.start(edit);
        assertTrue(modify instanceof ModifyWarrantyCardActivity);
        retype(modify, R.id.awc_customer_name_et, "Zhang Wei");
        retype(modify, R.id.awc_customer_phone_et, "13911112222");
        AppRun.click(modify, R.id.awc_select_addr_iv);
        // The region dialog is found by its OK button. It is drawn before OK is tapped.
        Dialog region = AppRun.dialog(R.id.pas_ok, "");
        AppRun.draw(region);
        region.findViewById(R.id.pas_ok).performClick();
        AppRun.click(modify, R.id.awc_commit_detail_btn);
        toast("修改成功");
        assertTrue(AppRun.idleUntil(modify::isFinishing));
        // Committing saves the new name and phone on sale 20001 in the store.
        assertEquals("Zhang Wei", sale(20001).get("customer_name").getAsString());
        assertEquals("13911112222", sale(20001).get("customer_telephone").getAsString());
        // The modify screen's result is handed back, so the detail screen shows the new name.
        shadowOf(detail).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        AppRun.idle();
        assertEquals("Zhang Wei", text(detail, R.id.awd_customer_name_tv));

        AppRun.type((TextView) sold.findViewById(R.id.as_search_et), "Wang");
        AppRun.click(sold, R.id.as_search_iv);
        // Searching by customer name narrows the sold list to the single sale A20003.
        assertTrue(AppRun.idleUntil(() -> rows(list, R.id.is_product_number_tv).equals(List.of("A20003"))));
    }

    @Test
    public void saleQueryBySnShowsTheSaleOrSaysItIsNotSold() throws Exception {
        guide();
        Activity query = menu("Sale query");
        AppRun.type((TextView) query.findViewById(R.id.aqs_search_et), "A20004");
        AppRun.click(query, R.id.aqs_search_iv);
        // For a sold SN, the result table becomes visible and shows the model, the customer and
        // the guide.
        assertTrue(AppRun.idleUntil(() -> query.findViewById(R.id.aqs_root_tl).getVisibility() == View.VISIBLE
                && "P5".equals(text(query, R.id.aqs_model_tv))));
        assertEquals("Zhao Liu", text(query, R.id.aqs_user_name_tv));
        assertEquals("Li Na", text(query, R.id.aqs_guide_name_tv));

        retype(query, R.id.aqs_search_et, "A20006");
        AppRun.click(query, R.id.aqs_search_iv);
        // For A20006 the result table is hidden again, which is the not-sold case.
        assertTrue(AppRun.idleUntil(() -> query.findViewById(R.id.aqs_root_tl).getVisibility() != View.VISIBLE));
    }

    @Test
    public void smsCodeLookupListsTheCodesSentToAPhone() throws Exception {
        guide();
        Activity codes = menu("SMS codes");
        AppRun.type((TextView) codes.findViewById(R.id.ac_search_et), "13800000101");
        AppRun.click(codes, R.id.ac_search_iv);
        ListView list = codes.findViewById(R.id.ac_captcha_lv);
        // The guide's phone has two codes on record, listed in this order.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() == 2));
        assertEquals(List.of("105577", "482913"), rows(list, R.id.ic_code_tv));

        AppRun.type((TextView) codes.findViewById(R.id.ac_search_et), "13800009999");
        AppRun.click(codes, R.id.ac_search_iv);
        // A phone with no records gives only a toast.
        toast("无发送记录");
    }

    @Test
    public void deviceCheckSendsACodeAndTheRightCodeOpensTheMainScreen() throws Exception {
        guide();
        // The device check screen is started directly from an Intent rather than through a login.
        Activity check = AppRun.start(new Intent(main, LoginCheckActivity.class));
        AppRun.click(check, R.id.alc_get_captcha_btn);
        toast("验证码已发送");
        // After sending a code, the send button stays disabled.
        assertFalse(check.findViewById(R.id.alc_get_captcha_btn).isEnabled());
        // The newly sent code is taken as the first captcha whose id is above 20002.
        JsonObject sent = backend.store.first("captchas", c -> c.get("id").getAsLong() > 20002);

        // Types a code that cannot equal the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        AppRun.type((TextView) check.findViewById(R.id.alc_captcha_et), "000000".equals(sent.get("code").getAsString()) ? "111111" : "000000");
        AppRun.click(check, R.id.alc_commit_btn);
        toast("验证码错误或已过期");
        retype(check, R.id.alc_captcha_et, sent.get("code").getAsString());
        AppRun.click(check, R.id.alc_commit_btn);
        assertTrue(AppRun.next(check) instanceof MainActivity);
        // The right code stores a non-empty device code on user 101.
        assertFalse(backend.store.user(101).get("devicecode").getAsString().isEmpty());
    }

    @Test
    public void expiredSessionLogsInAgainSilentlyAndRepeatsTheRequest() throws Exception {
        guide();
        Activity query = menu("Sale query");
        backend.expireSessions();
        // Counts the login requests made so far, after the sessions are expired but before the
        // query.
        int logins = (int) backend.log.stream().filter(l -> l.contains("/sale/userLogin")).count();
        AppRun.type((TextView) query.findViewById(R.id.aqs_search_et), "A20001");
        AppRun.click(query, R.id.aqs_search_iv);
        assertTrue(AppRun.idleUntil(() -> "Zhang San".equals(text(query, R.id.aqs_user_name_tv))));
        // Exactly one more login is logged: the expired query leads to one silent login, then the
        // query is repeated and its result shown.
        assertEquals(logins + 1, backend.log.stream().filter(l -> l.contains("/sale/userLogin")).count());
    }

    @Test
    public void expiredSessionOnAnOldScreenOffersTheReloginScreen() throws Exception {
        Activity home = AppRun.loginAs("manager");
        ((GridView) home.findViewById(R.id.five_main_gridview)).performItemClick(null, 4, 4);
        Activity query = AppRun.next(home);
        backend.expireSessions();
        AppRun.type((TextView) query.findViewById(R.id.edtinputsncode), "A20001");
        AppRun.click(query, R.id.btncommit);
        Activity relogin = AppRun.next(query);
        assertTrue(relogin instanceof Reloginactivty);
        AppRun.click(relogin, R.id.btncommitrelogin);
        // The relogin screen's button leads to the login screen.
        assertTrue(AppRun.next(relogin) instanceof LoginActivity);
    }
}
