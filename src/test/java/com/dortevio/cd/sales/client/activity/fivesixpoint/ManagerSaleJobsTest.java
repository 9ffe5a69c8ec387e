/*
 * Robolectric tests that drive the manager's screens through AppRun: each test logs in as
 * "manager", taps tiles of the home grid or of the 56-point module's grid, fills forms, and then
 * checks the backend's store or request log. Started screens are not run for their results, so the
 * helpers forward each result by hand with receiveResult. Server replies arrive asynchronously, so
 * most checks wait with idleUntil rather than reading at once. The backend field is set only by
 * home(), so a test must reach home() (directly or through five()) before it touches the store or
 * the log.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.sales.AppRun;
import com.dortevio.cd.sales.backend.Backend;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.AccountInfoActivity;
import com.dortevio.cd.sales.client.activity.ManageMainActivity;
import com.dortevio.cd.sales.client.activity.SalesWriterePaircarActivity;
import com.dortevio.cd.sales.client2.gson.sales.SalesTypeRep;
import com.dortevio.cd.sales.client2.login.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import zxing.CaptureActivity;

/** The manager's back-recording, sales lookup, settings, log out and the 56-point module, from the login on. */
@RunWith(RobolectricTestRunner.class)
public class ManagerSaleJobsTest {

	/**
	 * Replaced on every home() call, so each test sees only its own store and request log; it is
	 * null until then.
	 */
	private Backend backend;

	@Test
	public void backRecordsASaleForAChosenGuide() throws Exception {
		// Tile 3 of the home grid is the back-record screen, and verify sends the SN and returns
		// the sale form it opens.
		Activity form = verify(tile(home(), 3), "60000000001");
		assertTrue(form instanceof SalesWriterePaircarActivity);
		AppRun.click(form, R.id.imgadminChooseuser);
		Activity chooser = AppRun.next(form);
		pick(chooser, R.id.account_and_adrr_list, "msguide");
		// The chooser's result is delivered only through giveBack; without it the form never
		// learns which guide was picked.
		giveBack(form, chooser);
		AppRun.click(form, R.id.sale_type_ly);
		// The sale-type screen is not run: the test reads the list the form passed in
		// "saleTypeList" and answers with its first entry as "selectSaleType".
		Intent types = nextIntent(form);
		@SuppressWarnings("unchecked")
		List<SalesTypeRep.SaleType> saleTypes = (List<SalesTypeRep.SaleType>) types.getSerializableExtra("saleTypeList");
		shadowOf(form).receiveResult(types, Activity.RESULT_OK, new Intent().putExtra("selectSaleType", saleTypes.get(0)));
		// The grade dialog is built from the gradeinfos reply, so the grade tap must wait until
		// that field is filled.
		loaded(form, "gradeinfos");
		AppRun.click(form, R.id.imggetgrade);
		chooseInDialog(0);
		AppRun.type((TextView) form.findViewById(R.id.tvcustomer_name), "WuFei");
		AppRun.type((TextView) form.findViewById(R.id.tvcustomer_telephon), "13900060009");
		AppRun.click(form, R.id.imggetuser_address);
		Activity address = AppRun.next(form);
		AppRun.type((TextView) address.findViewById(R.id.edit_choose_address), "Harbour Road 9");
		AppRun.click(address, R.id.btn_choose_address_ok);
		giveBack(form, address);
		AppRun.click(form, R.id.btncommitsales);
		assertTrue(AppRun.idleUntil(form::isFinishing));
		JsonObject sale = backend.store.first("sales", x -> x.get("sn").getAsString().equals("60000000001"));
		// The sale must be stored under the guide chosen earlier, not under the manager who
		// recorded it.
		assertEquals(60001, sale.get("userid").getAsLong());
		assertEquals("WuFei", sale.get("customer_name").getAsString());
		assertEquals("Harbour Road 9", sale.get("customer_address").getAsString());
		assertTrue(backend.store.first("products", p -> p.get("sn").getAsString().equals("60000000001")).get("sold").getAsBoolean());
	}

	@Test
	public void soldSnShowsItsSaleBeforeTheForm() throws Exception {
		Activity recording = tile(home(), 3);
		AppRun.type((TextView) recording.findViewById(R.id.ScanBarFromBeginreturn), "60000000002");
		AppRun.click(recording, R.id.inputToServerre);
		Activity sold = AppRun.next(recording);
		// An SN that is already sold first opens a screen showing its existing sale; the form
		// appears only after that screen is closed and its result handed back.
		assertTrue(AppRun.idleUntil(() -> AppRun.texts(sold).contains("用户姓名:   Zhou Jie")));
		assertTrue(AppRun.texts(sold).contains("销售日期:   2026-12-05 10:00:00"));
		AppRun.click(sold, R.id.left_btn);
		giveBack(recording, sold);
		assertTrue(AppRun.next(recording) instanceof SalesWriterePaircarActivity);
	}

	@Test
	public void couponScannedOnTheFormIsChecked() throws Exception {
		Activity form = verify(tile(home(), 3), "60000000001");
		// Camera permission is granted before the tap so the scan button goes on to start the
		// scanner, whose reply is then faked under the "result" extra.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		AppRun.click(form, R.id.scan_coupon_btn);
		Intent scan = nextIntent(form);
		shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "CP60401"));
		// Passes once a shown dialog contains the coupon's text.
		AppRun.dialog(d -> texts(d.getWindow().getDecorView()).contains("200元消费券"));
	}

	@Test
	public void salesLookupShowsTheSaleOfAnSn() throws Exception {
		Activity query = tile(home(), 4);
		AppRun.type((TextView) query.findViewById(R.id.edtinputsncode), "60000000002");
		AppRun.click(query, R.id.btncommit);
		// The main layout becomes visible only when the lookup reply has been shown, so it marks
		// the reply as loaded.
		assertTrue(AppRun.idleUntil(() -> query.findViewById(R.id.mainLinearLayout).getVisibility() == View.VISIBLE));
		assertTrue(AppRun.texts(query).contains("用户姓名:   Zhou Jie"));
		assertTrue(AppRun.texts(query).contains("销售导购:   Chen Yu"));
		assertTrue(AppRun.texts(query).contains("销售日期:   2026-12-05 10:00:00"));
	}

	@Test
	public void lookupOfAnUnsoldSnShowsNoSale() throws Exception {
		Activity query = tile(home(), 4);
		AppRun.type((TextView) query.findViewById(R.id.edtinputsncode), "60000000003");
		AppRun.click(query, R.id.btncommit);
		assertTrue(AppRun.idleUntil(() -> "该商品未销售或者已回厂".equals(ShadowToast.getTextOfLatestToast())));
		// For an unsold SN only the toast appears and the result layout stays hidden.
		assertEquals(View.GONE, query.findViewById(R.id.mainLinearLayout).getVisibility());
	}

	@Test
	public void fiveBackRecordNeedsANetworkFirst() throws Exception {
		Activity recording = tile(five(), 2);
		AppRun.type((TextView) recording.findViewById(R.id.ScanBarFromBeginreturn), "60000000004");
		AppRun.click(recording, R.id.inputToServerre);
		// The toast comes back at once, and the log check proves the SN was never sent for
		// verification because no network was chosen.
		assertEquals("请选择销售网点", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.log.stream().noneMatch(l -> l.contains("verifyProductInfo")));
	}

	@Test
	public void settingsOpenOwnInfoAndStartSettings() throws Exception {
		Activity home = home();
		clickTile(home, 5);
		// Tile 5 opens a two-button dialog: the positive button leads to the account info screen
		// and the negative one to settings.
		AppRun.dialog(R.id.cd_positive_btn, "").findViewById(R.id.cd_positive_btn).performClick();
		Activity info = AppRun.next(home);
		assertTrue(info instanceof AccountInfoActivity);
		assertTrue(AppRun.idleUntil(() -> AppRun.texts(info).contains("Zhao Min")));
		clickTile(home, 5);
		AppRun.dialog(R.id.cd_negative_btn, "").findViewById(R.id.cd_negative_btn).performClick();
		Activity settings = AppRun.next(home);
		AppRun.click(settings, R.id.cbStartScan);
		// Turning on start-scan stores the preference, after which the back-record tile starts the
		// barcode scanner directly.
		assertTrue(BaseApplication.getDefaultSharedPreferences().getBoolean("KEY_isStarScan", false));
		Activity recording = tile(home, 3);
		assertEquals(CaptureActivity.class.getName(), nextIntent(recording).getComponent().getClassName());
		// the next start logs in by itself and checks for no update
		AppRun.click(settings, R.id.cbStartUpdate);
		AppRun.click(settings, R.id.cbStartLogin);
		// The update-check count is taken before the relaunch so that an unchanged count
		// afterwards shows the new start made no check.
		long checks = backend.log.stream().filter(l -> l.contains("/getnpk")).count();
		Activity splash = AppRun.launch();
		// Lets the splash delay run out; the app must then go straight to the main screen with no
		// login form.
		AppRun.pass(3500);
		assertTrue(AppRun.next(splash) instanceof ManageMainActivity);
		assertEquals(checks, backend.log.stream().filter(l -> l.contains("/getnpk")).count());
	}

	@Test
	public void logOutReturnsToLogin() throws Exception {
		Activity home = home();
		clickTile(home, 6);
		assertTrue(AppRun.next(home) instanceof LoginActivity);
		// Logging out finishes the home screen as well as opening the login screen.
		assertTrue(home.isFinishing());
	}

	@Test
	public void fiveNetworkDrillDownInfoAndEdit() throws Exception {
		Activity networks = tile(five(), 0);
		// The same list is reused for province, city and district, so each pick waits for the list
		// to refill with the next level.
		pick(networks, R.id.listview, "Guangdong");
		pick(networks, R.id.listview, "Guangzhou");
		pick(networks, R.id.listview, "Liwan");
		Activity list = AppRun.next(networks);
		pick(list, R.id.listview, "Liwan School Point");
		Activity info = AppRun.next(list);
		assertTrue(AppRun.idleUntil(() -> AppRun.texts(info).contains("Liwan Campus")));
		info.findViewById(R.id.btb_top_right_btn).performClick();
		Activity edit = AppRun.next(info);
		TextView address = edit.findViewById(R.id.input_webaddress);
		// Cleared first so the saved address is exactly the typed text.
		address.setText("");
		AppRun.type(address, "10 River Road");
		AppRun.click(edit, R.id.create_stipple_button);
		assertTrue(AppRun.idleUntil(edit::isFinishing));
		assertEquals("10 River Road", network(60201).get("address").getAsString());
	}

	@Test
	public void fiveNetworkCreated() throws Exception {
		Activity networks = tile(five(), 0);
		networks.findViewById(R.id.btb_top_right_btn).performClick();
		Activity create = AppRun.next(networks);
		AppRun.type((TextView) create.findViewById(R.id.input_webname), "XichengPoint");
		create.findViewById(R.id.input_webare).performClick();
		Intent area = nextIntent(create);
		// The area result carries the chosen ids joined by underscores; the stored areaId is the
		// last one, so "440000_440100_440103" gives 440103.
		shadowOf(create).receiveResult(area, Activity.RESULT_OK, new Intent().putExtra("return_id", "440000_440100_440103")
				.putExtra("return_name", "GuangdongGuangzhouLiwan").putExtra("regionName", "Guangdong_Guangzhou_Liwan"));
		AppRun.click(create, R.id.input_company);
		// The company picker is shown only after its data has loaded, so the test waits for a
		// showing dialog before choosing.
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		chooseInDialog(0);
		AppRun.type((TextView) create.findViewById(R.id.input_webaddress), "5 West Road");
		AppRun.type((TextView) create.findViewById(R.id.input_school_name), "Xicheng Campus");
		AppRun.type((TextView) create.findViewById(R.id.input_weblinkman), "Ma Li");
		AppRun.type((TextView) create.findViewById(R.id.input_webmovephone), "13800060203");
		AppRun.click(create, R.id.input_webnature);
		chooseInDialog(1);
		AppRun.click(create, R.id.create_stipple_button);
		// The latest toast is the failure message, so a rejected form reports why it was not
		// closed.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.idleUntil(create::isFinishing));
		JsonObject made = backend.store.first("five_networks", n -> n.get("name").getAsString().equals("XichengPoint"));
		assertEquals(440103, made.get("areaId").getAsLong());
		assertEquals(60301, made.get("companyId").getAsLong());
		assertEquals(2, made.get("networkStatus").getAsInt());
	}

	@Test
	public void fiveAccountCreatedWithItsNetworks() throws Exception {
		Activity accounts = tile(five(), 1);
		// The create button is tapped only after the account list has loaded.
		assertTrue(AppRun.idleUntil(() -> ((ListView) accounts.findViewById(R.id.listview)).getAdapter().getCount() > 0));
		accounts.findViewById(R.id.btb_top_right_btn).performClick();
		Activity create = AppRun.next(accounts);
		AppRun.click(create, R.id.acc_network_btn);
		Activity select = AppRun.next(create);
		// The select screen lists two networks; it is confirmed without toggling any row, and the
		// new account must then own network 60201.
		assertTrue(AppRun.idleUntil(() -> ((ListView) select.findViewById(R.id.acb_list)).getAdapter().getCount() == 2));
		select.findViewById(R.id.btb_top_right_btn).performClick();
		giveBack(create, select);
		AppRun.type((TextView) create.findViewById(R.id.acc_account_et), "school7");
		AppRun.type((TextView) create.findViewById(R.id.acc_password_et), "abc123");
		AppRun.type((TextView) create.findViewById(R.id.acc_password_repeat_et), "abc123");
		AppRun.type((TextView) create.findViewById(R.id.acc_name_et), "Gao Jun");
		AppRun.type((TextView) create.findViewById(R.id.acc_post_et), "Guide");
		AppRun.type((TextView) create.findViewById(R.id.acc_phone_et), "13800060007");
		AppRun.click(create, R.id.acc_ok_btn);
		assertTrue(AppRun.idleUntil(create::isFinishing));
		JsonObject made = backend.store.userByName("school7");
		assertEquals(301, made.get("pid").getAsLong());
		assertEquals(made.get("userid").getAsString(), network(60201).get("accountId").getAsString());
	}

	@Test
	public void fiveAccountInfoShowsItsNetworks() throws Exception {
		Activity accounts = tile(five(), 1);
		assertTrue(AppRun.idleUntil(() -> ((ListView) accounts.findViewById(R.id.listview)).getAdapter().getCount() > 0));
		pick(accounts, R.id.listview, "fiveguide");
		Activity info = AppRun.next(accounts);
		assertTrue(AppRun.idleUntil(() -> AppRun.texts(info).contains("LiuYang")));
		AppRun.click(info, R.id.bt_look_network);
		Activity list = AppRun.next(info);
		assertTrue(AppRun.idleUntil(() -> ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount() == 1));
		assertTrue(AppRun.texts(list).contains("Liwan School Point"));
	}

	@Test
	public void fiveAccountNetworksEdited() throws Exception {
		Activity accounts = tile(five(), 1);
		pick(accounts, R.id.listview, "fiveguide");
		Activity info = AppRun.next(accounts);
		assertTrue(AppRun.idleUntil(() -> AppRun.texts(info).contains("LiuYang")));
		AppRun.click(info, R.id.bt_user_webdian);
		Activity select = AppRun.next(info);
		ListView list = select.findViewById(R.id.acb_list);
		// A one-element array lets the lambda hand the found row index out of idleUntil.
		int[] at = {-1};
		assertTrue(AppRun.idleUntil(() -> (at[0] = row(list, "Futian School Point")) >= 0));
		// The click goes to a row view freshly built by the adapter rather than the one on screen,
		// so this relies on getView wiring the select icon's listener.
		list.getAdapter().getView(at[0], null, list).findViewById(R.id.im_select_iv).performClick();
		select.findViewById(R.id.btb_top_right_btn).performClick();
		giveBack(info, select);
		// Waits for the save to reach the store; then both networks must carry the account, the
		// old one kept and the new one added.
		assertTrue(AppRun.idleUntil(() -> "60002".equals(network(60202).get("accountId").getAsString())));
		assertEquals("60002", network(60201).get("accountId").getAsString());
		assertEquals("60002", network(60202).get("accountId").getAsString());
	}

	@Test
	public void fiveBackRecordsASaleAtTheChosenNetwork() throws Exception {
		Activity recording = tile(five(), 2);
		AppRun.click(recording, R.id.choose_network_tv);
		Activity list = AppRun.next(recording);
		pick(list, R.id.listview, "Futian School Point");
		giveBack(recording, list);
		Activity form = verify(recording, "60000000004");
		assertTrue(form instanceof FiveSubmitSalesActivity);
		AppRun.click(form, R.id.btncommitsales);
		// The network picked on the record screen has no guide, so submitting is refused with this
		// toast and the form stays open.
		assertEquals("所选网点没有关联导购员", ShadowToast.getTextOfLatestToast());
		// another network, one with a guide, is chosen on the form itself
		AppRun.click(form, R.id.imgadminChooseuseraddr);
		Activity networks = AppRun.next(form);
		pick(networks, R.id.listview, "Liwan School Point");
		giveBack(form, networks);
		AppRun.click(form, R.id.imgsalestype);
		chooseInDialog(1);
		loaded(form, "gradeinfos");
		AppRun.click(form, R.id.imggetgrade);
		chooseInDialog(0);
		AppRun.type((TextView) form.findViewById(R.id.tvcustomer_name), "HeTao");
		AppRun.type((TextView) form.findViewById(R.id.tvcustomer_telephon), "13900060010");
		AppRun.type((TextView) form.findViewById(R.id.tvcustomer_address), "Liwan 3");
		AppRun.click(form, R.id.btncommitsales);
		assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.idleUntil(form::isFinishing));
		JsonObject sale = backend.store.first("sales", x -> x.get("sn").getAsString().equals("60000000004"));
		assertEquals(60002, sale.get("userid").getAsLong());
		// The sale is stored under the guide and the network chosen on the form, not the one
		// picked first.
		assertEquals(60201, sale.get("networkId").getAsLong());
	}

	@Test
	public void fiveReportCountsTheFiveSixPointSales() throws Exception {
		Activity five = five();
		// Both sales are seeded for today after five() has set the backend: one at a 56-point
		// network and one at an ordinary network.
		sellToday(60002, 60201, "60000000004");
		sellToday(60001, 60101, "60000000001");
		Activity report = tile(five, 3);
		// The report screen writes KEY_MachineType once its setup is done; tapping before that
		// would act on an unready screen.
		assertTrue(AppRun.idleUntil(() -> BaseApplication.getDefaultSharedPreferences().contains("KEY_MachineType")));
		AppRun.click(report, R.id.layout_cur_sales);
		Activity current = AppRun.next(report);
		TextView total = current.findViewById(R.id.tvShowAllSalesCount);
		// The total starts at "¥0" and changes to the count only after tvshowBar is tapped.
		assertTrue(AppRun.idleUntil(() -> "¥0".equals(total.getText().toString())));
		AppRun.click(current, R.id.tvshowBar);
		// the sale at the 56-point network, not the ordinary one of the same day
		assertTrue(AppRun.idleUntil(() -> "1".equals(total.getText().toString())));
		// Proves the statistics request asked for 56-point sales only.
		assertTrue(backend.log.stream().anyMatch(l -> l.contains("getRateOfStat") && l.contains("is56point=1")));
	}

	// ---- taps shared by the tests ----

	private Activity home() throws Exception {
		// A fresh backend is made before the login, so the login itself runs against it.
		backend = AppRun.backend();
		return AppRun.loginAs("manager");
	}

	private Activity five() throws Exception {
		// Tile 7 of the home grid opens the 56-point module, whose grid uses the same view id, so
		// tile works on both screens.
		return tile(home(), 7);
	}

	private static void clickTile(Activity screen, int position) {
		AdapterView<?> grid = screen.findViewById(R.id.five_main_gridview);
		// No row view is passed, and the position doubles as the item id.
		grid.performItemClick(null, position, position);
		AppRun.idle();
	}

	private static Activity tile(Activity screen, int position) throws Exception {
		clickTile(screen, position);
		return AppRun.next(screen);
	}

	/** Types the SN on the back-record screen, sends it, and returns the sale form it opens. */
	private static Activity verify(Activity recording, String sn) throws Exception {
		AppRun.type((TextView) recording.findViewById(R.id.ScanBarFromBeginreturn), sn);
		AppRun.click(recording, R.id.inputToServerre);
		return AppRun.next(recording);
	}

	/** Waits for a list row showing the text and taps it. */
	private static void pick(Activity screen, int listId, String text) throws Exception {
		ListView list = screen.findViewById(listId);
		int[] at = {-1};
		// The wait's result is ignored here so that a miss fails with the texts found on the
		// screen instead of a bare assertion.
		AppRun.idleUntil(() -> (at[0] = row(list, text)) >= 0);
		if (at[0] < 0) {
			throw new AssertionError("no row " + text + " on " + screen.getClass().getSimpleName() + ": " + AppRun.texts(screen));
		}
		// The row view is built fresh by the adapter, and its real item id is passed with it.
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getAdapter().getItemId(at[0]));
		AppRun.idle();
	}

	private static int row(ListView list, String text) {
		// A list with no adapter yet counts as not loaded, so pick keeps waiting.
		if (list.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row matches only when one of its TextViews holds exactly this text, so "Liwan"
			// does not match "Liwan School Point".
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps an item of the shown list dialog (an AlertDialog's choices or a key/value picker). */
	private static void chooseInDialog(int position) throws Exception {
		// Waits for a showing dialog that has a list of choices; a dialog without one is passed
		// over.
		ListView list = choices(AppRun.dialog(d -> choices(d) != null));
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppRun.idle();
	}

	/** Waits until the screen holds the reply its next tap reads (the field the reply sets). */
	private static void loaded(Activity screen, String field) throws Exception {
		// getDeclaredField searches only the screen's own class, so a field declared in a
		// superclass would throw NoSuchFieldException.
		java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
		f.setAccessible(true);
		assertTrue(AppRun.idleUntil(() -> {
			try {
				return f.get(screen) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}));
	}

	private static ListView choices(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		// An AlertDialog gives its own list view; any other dialog must hold the dg_grade_lv list,
		// or the result is null and the wait goes on.
		return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : (ListView) dialog.findViewById(R.id.dg_grade_lv);
	}

	/** Hands the result the started screen set back to the screen that started it. */
	private static void giveBack(Activity host, Activity started) {
		// receiveResult finds the request by the intent the host started, which is the started
		// screen's own intent, and passes on that screen's result code and data.
		shadowOf(host).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		AppRun.idle();
	}

	private static Intent nextIntent(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started screen and a consumed intent is not seen again.
		assertTrue(AppRun.idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
		return started[0];
	}

	/** A sale of today in the store, as the guide's sale path records it. */
	private void sellToday(long userId, long networkId, String sn) {
		JsonObject sale = new JsonObject();
		// The id follows the stored sale count, so with three sales stored the new one gets 60103.
		sale.addProperty("id", 60100 + backend.store.list("sales").size());
		sale.addProperty("sn", sn);
		sale.addProperty("product_id", 1001);
		sale.addProperty("userid", userId);
		sale.addProperty("networkId", networkId);
		sale.addProperty("company_id", 30);
		// The time uses the store's display pattern and today's clock, so a report of today's
		// sales includes it.
		sale.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		sale.addProperty("returned", false);
		backend.store.list("sales").add(sale);
	}

	private JsonObject network(long id) {
		// Returns the first network with this id.
		return backend.store.first("five_networks", n -> n.get("id").getAsLong() == id);
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// Empty texts are skipped, and child views are walked depth first, so texts come out in
		// layout order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
