/*
 * Main screen with four bottom tabs, each showing a cached fragment, plus a pop-up menu that
 * launches other activities. onCreate runs its steps in order: it starts the area-data check on a
 * background thread and requests the model list, builds the views and selects the first tab,
 * starts NoticeService, registers the broadcast receiver and requests the notice count. The
 * province, city, district and code maps are filled by parseAddr from either the stored copy or a
 * downloaded one. The static model list and category map are filled from the server response so
 * other screens can read them. Each notice broadcast triggers a new count request that updates the
 * badge on the notice tab.
 */
package com.dortevio.cd.sales.client2.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.authorization.AuthorizationListActivity;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.base.BaseAnimationListener;
import com.dortevio.cd.sales.client2.branches.BranchesActivity;
import com.dortevio.cd.sales.client2.gson.GModelList;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.moudles.Model;
import com.dortevio.cd.sales.client2.notice.NoticeService;
import com.dortevio.cd.sales.client2.repair.RepairModelActivity;
import com.dortevio.cd.sales.client2.settings.SettingsActivity;
import com.dortevio.cd.sales.client2.settings.UnbindWatchActivity;
import com.dortevio.cd.sales.client2.statistics.SoldActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.views.DefDialog;
import com.dortevio.cd.sales.client2.webview.JiuquActivity;
import com.dortevio.cd.sales.client2.webview.PostLocationActivity;
import com.dortevio.cd.sales.client2.webview.WebPageActivity;
import com.dortevio.cd.sales.client2.webview.WebTrainingInfoActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivityOld extends BaseActivity implements OnClickListener {
	
	/**
	 * Extra key and expected value: onNewIntent opens the notice tab only when the extra under
	 * this key equals this same string.
	 */
	public static final String KEY_NOTICE = "notice";

	private TextView mSalesBtn;
	private TextView mDataBtn;
	private TextView mRefundBtn;
	private TextView mMachineBtn;
	private TextView mNoticeBtn;
	private ImageView mMenuBtn;
	private TextView mNoticeNewTV;
	private View mMenuView;
	
	/**
	 * One shared listener for all four tab views; it relies on each view's tag holding its
	 * fragment index and on its id being a key of mViewMap.
	 */
	private TabBarClickListener mTabBarClickListener = new TabBarClickListener();
	/**
	 * Tab views keyed by view id, so the listener can turn off the old tab and turn on the new one
	 * by id.
	 */
	private HashMap<Integer, View> mViewMap = new HashMap<Integer, View>();
	/**
	 * Id of the selected tab view. -1 means none, but initViews sets it to the sales tab before
	 * any click can arrive.
	 */
	private int mCurSelectedBtnId = -1;
	/**
	 * Fragments created so far, keyed by tab index 0 to 3. Each one is created on first visit and
	 * then only hidden or shown.
	 */
	private HashMap<Integer, Fragment> mFragmentMap = new HashMap<Integer, Fragment>();
	private int mCurFragmentIndex = -1;
	
	private List<String> mProvinceList;
	private Map<String, String[]> mCityDataMap;
	private Map<String, String[]> mDistrictMap;
	private Map<String, String> mCodeMap;
	/**
	 * Static, so the list outlives this activity. parseModelsResponse refills it, and other
	 * screens can read it.
	 */
	public static ArrayList<Model> sModels = new ArrayList<Model>();
	public static HashMap<String, String> sModelCategoryMap = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.log();
		asyncInit();
		initViews();
		initService();
		initReceiver();
		initData();
	}
	
	private void initService() {
		Intent intent = new Intent(this, NoticeService.class);
		startService(intent);
	}
	
	private void initReceiver() {
		IntentFilter filter = new IntentFilter("com.client.mqtt.notice");
		// Both actions go to the same receiver, which checks the action to decide whether to
		// refresh the notice count.
		registerReceiver(mBroadcastReceiverExt, filter);
		IntentFilter filter2 = new IntentFilter("com.client.notice.count");
		registerReceiver(mBroadcastReceiverExt, filter2);
	}
	
	private void initData() {
		requestNotice();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Debug.log();
		// A notice extra arriving while the activity already exists switches to the notice tab
		// through the normal tab click path, which also closes the menu.
		String notice = intent.getStringExtra(KEY_NOTICE);
		if (KEY_NOTICE.equals(notice)) {
			mTabBarClickListener.onClick(mNoticeBtn);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiverExt);
		super.onDestroy();
	}
	
	private void asyncInit() {
		// The area check reads stored data and parses a possibly large list, so it runs off the
		// calling thread. Any download it starts is delivered through the request listener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkAreaDataUpdate();
			}
		}).start();
		requestModels();
	}
	
	// Loads cached area data and requests a fresh copy if missing or not updated today
	private void checkAreaDataUpdate() {
		String areaJSONStr = Config.getArea(this);
		// Missing or malformed stored text throws here and is swallowed. The null checks below
		// then trigger a download.
		try {
			JSONArray ja = new JSONArray(areaJSONStr);
			parseAddr(ja);
		} catch (Exception e) {
			
		}
		// mProvinceList is set only after parseAddr finishes without error, so a failed parse
		// leaves it unset on first launch and forces a download.
		if (mProvinceList != null && mCityDataMap != null && mDistrictMap != null && mCodeMap != null) {
			long time = Config.getAreaUpdateTime(this);
			Calendar updateCalendar = Calendar.getInstance();
			updateCalendar.setTimeInMillis(time);
			Calendar nowCalendar = Calendar.getInstance();
			int result = compareDate(updateCalendar.get(Calendar.YEAR), updateCalendar.get(Calendar.MONTH) + 1, updateCalendar.get(Calendar.DAY_OF_MONTH), nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH) + 1, nowCalendar.get(Calendar.DAY_OF_MONTH));
			if (result < 0) {
				Debug.log("need update data");
				requestAreaData();
			}
		} else {
			Debug.log("file not exit");
			requestAreaData();
		}
	}
	
	private void requestAreaData() {
		requestString(NetUrl.URL_SELECT_AREA, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					// Only code 309 is treated as success. Any other code, an error response or a
					// parse exception leaves the current maps and stored copy unchanged.
					if (jo.getInt("code") == 309) {
						JSONArray resp = jo.getJSONArray("resp");
						parseAddr(resp);
						// Only downloaded data is stored with a new update time.
						Config.saveArea(MainActivityOld.this, resp.toString());
						Config.saveAreaUpdateTime(MainActivityOld.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				
			}
		});
	}
	
	/**
	 * Compares two dates field by field, year first, then month, then day. It returns 1 when the
	 * first date is later, -1 when it is earlier and 0 when equal. Example: (2020,5,1) against
	 * (2020,4,30) returns 1 at the month step.
	 */
	private int compareDate(int y1, int m1, int d1, int y2, int m2, int d2){
		if(y1 > y2){
			return 1;
		}else if ( y1 < y2 ){
			return -1;
		}else if ( m1 > m2 ){
			return 1;
		}else if ( m1 < m2 ){
			return -1;
		}else if ( d1 > d2 ){
			return 1;
		}else if ( d1 < d2 ){
			return -1;
		}else{
			return 0;
		}
	}
	
	// Builds province -> city -> district maps from a flat list ordered by hierarchy
	private void parseAddr(JSONArray ja) {
		try {
			mCityDataMap = new HashMap<String, String[]>();
			mDistrictMap = new HashMap<String, String[]>();
			mCodeMap = new HashMap<String, String>();
			String[] depthID = new String[3];
			String[] depthName = new String[3];
			ArrayList<String> provinceData = new ArrayList<String>(); 
			ArrayList<String> cityData = new ArrayList<String>();
			ArrayList<String> districtData = new ArrayList<String>();
			for (int i=0 ; i<ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i); 
				String areaid = jo.getString("areaid");
				String areaname = jo.getString("areaname");
				String father = jo.getString("father");
				// Districts are recognised by matching the current city id and cities by matching
				// the current province id. Any other parent starts a new province.
				if (father.equals(depthID[2])) {
					districtData.add(areaname);
					mCodeMap.put(depthName[1] + depthName[2] + areaname, areaid);
				} else if (father.equals(depthID[1])) {
					// Stores the finished district list of the previous city before starting the
					// new one.
					mDistrictMap.put(depthName[2], districtData.toArray(new String[0]));
					districtData.clear();
					cityData.add(areaname);
					mCodeMap.put(depthName[1] + areaname, areaid);
					depthName[2] = areaname;
					depthID[2] = areaid;
				} else {
					// Stores the finished city list of the previous province before starting the
					// new one. The last city's districts are stored later, by the next city or the
					// final flush.
					mCityDataMap.put(depthName[1], cityData.toArray(new String[0]));
					cityData.clear();
					provinceData.add(areaname);
					mCodeMap.put(areaname, areaid);
					depthName[1] = areaname;
					depthID[1] = areaid;
				}
			}
			// The final flush is needed because the last city and province are never followed by
			// an entry that would store them.
			mDistrictMap.put(depthName[2], districtData.toArray(new String[0]));
			mCityDataMap.put(depthName[1], cityData.toArray(new String[0]));
			mProvinceList = provinceData;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews() {
		setContentView(R.layout.activity_main);
		mSalesBtn = (TextView) findViewById(R.id.am_sales_btn);
		mSalesBtn.setOnClickListener(mTabBarClickListener);
		// Tags 0 to 3 are the indices that setFragment switches on, so a new tab needs a matching
		// case there.
		mSalesBtn.setTag(0);
		mDataBtn = (TextView) findViewById(R.id.am_data_btn);
		mDataBtn.setOnClickListener(mTabBarClickListener);
		mDataBtn.setTag(1);
		mRefundBtn = (TextView) findViewById(R.id.am_refund_btn);
		mRefundBtn.setOnClickListener(mTabBarClickListener);
		mRefundBtn.setTag(2);
		mNoticeBtn = (TextView) findViewById(R.id.am_notice_btn);
		mNoticeBtn.setOnClickListener(mTabBarClickListener);
		mNoticeBtn.setTag(3);
		mNoticeNewTV = (TextView) findViewById(R.id.am_notice_new_iv);
		mViewMap.put(R.id.am_sales_btn, mSalesBtn);
		mViewMap.put(R.id.am_data_btn, mDataBtn);
		mViewMap.put(R.id.am_refund_btn, mRefundBtn);
		mViewMap.put(R.id.am_notice_btn, mNoticeBtn);
		mCurSelectedBtnId = R.id.am_sales_btn;
		mSalesBtn.setSelected(true);
		// mCurFragmentIndex is still -1 here, so there is no old fragment to hide and only the
		// sales fragment is added.
		setFragment(0);
		mCurFragmentIndex = 0;
		
		mMenuBtn = (ImageView) findViewById(R.id.am_menu_btn);
		mMenuBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.am_menu_btn:
			// The menu button's selected state decides whether the menu is shown or hidden.
			if (v.isSelected()) {
				showMenu(true, true);
			} else {
				showMenu(false, true);
			}
			break;
		}
	}
	
	private void showMenu(boolean show, boolean bAnimation) {
		// The menu is inflated from its ViewStub on first use only. Later calls reuse mMenuView.
		if (mMenuView == null) {
			initMenu();
		}
		View tableView = mMenuView.findViewById(R.id.mm_table_layout);
		View backgroundView = mMenuView.findViewById(R.id.mm_background_layout);
		if (show) {
			mMenuView.setVisibility(View.VISIBLE);
			if (bAnimation) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
				tableView.startAnimation(animation);
				Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
				backgroundView.startAnimation(animation2);
			}
		} else {
			// When animated, the menu stays visible until the background fade ends, so the
			// slide-out stays on screen while it runs.
			if (bAnimation) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
				tableView.startAnimation(animation);
				Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
				animation2.setAnimationListener(new BaseAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						mMenuView.setVisibility(View.GONE);
					}
				});
				backgroundView.startAnimation(animation2);
			} else {
				mMenuView.setVisibility(View.GONE);
			}
		}
	}
	
	private void initMenu() {
		ViewStub view = (ViewStub) findViewById(R.id.am_menu_view);
		// inflate replaces the stub in the layout, so this must run only once; showMenu guarantees
		// that through its null check.
		mMenuView = view.inflate();
		mMachineBtn = (TextView) mMenuView.findViewById(R.id.mm_machine_btn);
		mMachineBtn.setOnClickListener(mMenuItemClickListener);
		View branchedBtn = mMenuView.findViewById(R.id.mm_branches_btn);
		branchedBtn.setOnClickListener(mMenuItemClickListener);
		
		View repairBtn = mMenuView.findViewById(R.id.mm_repair_btn);
		repairBtn.setOnClickListener(mMenuItemClickListener);
		View decryptBtn  = mMenuView.findViewById(R.id.mm_decrypt_btn);
		decryptBtn.setOnClickListener(mMenuItemClickListener);
		View locBtn = mMenuView.findViewById(R.id.mm_location_btn);
		locBtn.setOnClickListener(mMenuItemClickListener);
		View captchaBtn = mMenuView.findViewById(R.id.mm_captcha_btn);
		captchaBtn.setOnClickListener(mMenuItemClickListener);
		View settingsBtn = mMenuView.findViewById(R.id.mm_settings_btn);
		settingsBtn.setOnClickListener(mMenuItemClickListener);
		View querySalesBtn = mMenuView.findViewById(R.id.mm_query_sales_btn);
		querySalesBtn.setOnClickListener(mMenuItemClickListener);
		View trainingInfoBtn = mMenuView.findViewById(R.id.mm_training_info_btn);
		trainingInfoBtn.setOnClickListener(mMenuItemClickListener);
		
		View jiuquBtn = mMenuView.findViewById(R.id.mm_jiuqu_btn);
		jiuquBtn.setOnClickListener(mMenuItemClickListener);
		
		View unBindBtn = mMenuView.findViewById(R.id.watch_unbund_btn);
		unBindBtn.setOnClickListener(mMenuItemClickListener);
		
		View menueMaterialBtn = mMenuView.findViewById(R.id.menue_material_btn);
		menueMaterialBtn.setOnClickListener(mMenuItemClickListener);
		
		View whiteboardBtn = mMenuView.findViewById(R.id.mm_whiteboard_btn);
		GUser user = getGUser();
		// The whiteboard entry works only for a user whose yxb_authority is 1. Otherwise it is
		// made INVISIBLE, which keeps its space in the menu layout.
		if (user != null && user.yxb_authority == 1) {
			whiteboardBtn.setOnClickListener(mMenuItemClickListener);
		} else {
			whiteboardBtn.setVisibility(View.INVISIBLE);
		}

		View soldBtn = mMenuView.findViewById(R.id.mm_sold_btn);
		soldBtn.setOnClickListener(mMenuItemClickListener);
		
		View mTextbookQueryBtn = mMenuView.findViewById(R.id.mm_textbook_query_btn);
		mTextbookQueryBtn.setOnClickListener(mMenuItemClickListener);
		View backgroundView = mMenuView.findViewById(R.id.mm_background_layout);
		// Tapping outside the menu table hides the menu and clears the menu button's selected
		// state, so the next button click sees the right state.
		backgroundView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(false, true);
				mMenuBtn.setSelected(false);
			}
		});
	}
	
	private OnClickListener mMenuItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The menu is closed without animation before the new activity starts, so it is
			// already gone when the user comes back.
			closeMenu(false);
			switch(v.getId()) {
			case R.id.mm_whiteboard_btn:
				startActivity(AuthorizationListActivity.class);
				break;
			case R.id.mm_machine_btn:
				startActivity(MachineActivity.class);
				break;
			case R.id.mm_branches_btn:
				startActivity(BranchesActivity.class);
				break;
			case R.id.mm_repair_btn:
				startActivity(RepairModelActivity.class);
				break;
			case R.id.mm_decrypt_btn:
				startActivity(ParentPasswordActivity.class);
				break;
			case R.id.mm_location_btn:
				startActivity(PostLocationActivity.class);
				break;
			case R.id.mm_captcha_btn:
				startActivity(CaptchaActivity.class);
				break;
			case R.id.mm_settings_btn:
				startActivity(SettingsActivity.class);
				break;
			case R.id.mm_query_sales_btn:
				startActivity(QuerySalesActivity.class);
				break;
			case R.id.mm_training_info_btn:
				startActivity(WebTrainingInfoActivity.class);
				break;
				
			case R.id.mm_jiuqu_btn:
				startActivity(JiuquActivity.class);
				break;
				
			case R.id.watch_unbund_btn:
				startActivity(UnbindWatchActivity.class);
				break;
				
			case R.id.mm_sold_btn:
				startActivity(SoldActivity.class);
				break;

			case R.id.mm_textbook_query_btn:
				startActivity(TextbookQueryActivity.class);
				break;
			case R.id.menue_material_btn : 
				startActivity(WebPageActivity.class);
				break;
			}
		}
	};
	
	/**
	 * Hides the current fragment, then adds the target on first visit or shows its cached
	 * instance, all in one transaction. Fragments are kept rather than replaced, so their state
	 * survives tab switches. An index outside 0 to 3 hides the old fragment, shows nothing and
	 * still becomes the current index.
	 */
	private void setFragment(int newIndex) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment oldFragment = mFragmentMap.get(mCurFragmentIndex);
		if (oldFragment != null) {
			transaction.hide(oldFragment);
		}
		Fragment newFragment = mFragmentMap.get(newIndex);
		switch(newIndex) {
		case 0:
			if (newFragment == null) {
				newFragment = new SalesFragment();
				mFragmentMap.put(newIndex, newFragment);
				transaction.add(R.id.am_content_layout, newFragment);
			} else {
				transaction.show(newFragment);
			}
			break;
		case 1:
			if (newFragment == null) {
				newFragment = new StatisticsFragment();
				mFragmentMap.put(newIndex, newFragment);
				transaction.add(R.id.am_content_layout, newFragment);
			} else {
				transaction.show(newFragment);
			}
			break;
		case 2:
			if (newFragment == null) {
				newFragment = new RefundFragment();
				mFragmentMap.put(newIndex, newFragment);
				transaction.add(R.id.am_content_layout, newFragment);
			} else {
				transaction.show(newFragment);
			}
			break;
		case 3:
			if (newFragment == null) {
				newFragment = new NoticeFragment();
				mFragmentMap.put(newIndex, newFragment);
				transaction.add(R.id.am_content_layout, newFragment);
			} else {
				transaction.show(newFragment);
			}
			break;
		}
		transaction.commit();
		mCurFragmentIndex = newIndex;
	}
	
	private void closeMenu(boolean bAnimation) {
		// Does nothing unless the menu button is selected, so tab clicks with the menu closed do
		// not start an exit animation.
		if (mMenuBtn.isSelected()) {
			showMenu(false, bAnimation);
			mMenuBtn.setSelected(false);
		}
	}
	
	private class TabBarClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			closeMenu(true);
			// Clicking the tab already selected only closes the menu. The fragment transaction is
			// skipped.
			if (v.getId() == mCurSelectedBtnId) {
				return;
			}
			mViewMap.get(mCurSelectedBtnId).setSelected(false);
			mCurSelectedBtnId = v.getId();
			View newView = mViewMap.get(mCurSelectedBtnId);
			newView.setSelected(true);
			// The tag set in initViews is unboxed here, so every view in mViewMap must carry an
			// Integer tag.
			int newIndex = (Integer) newView.getTag();
			setFragment(newIndex);
			switch(v.getId()) {
			case R.id.am_sales_btn:break;
			case R.id.am_data_btn:break;
			case R.id.am_refund_btn:break;
			case R.id.am_notice_btn:break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super: it only asks for confirmation, and the activity closes only
		// through the logout broadcast sent on confirm.
		final DefDialog defDialog = new DefDialog(MainActivityOld.this, "确认要退出星河销售系统吗？", false);
		defDialog.setRightBtn("确 定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				defDialog.dismiss();
				sendBroadcast("com.client.logout");
			}
		});
		defDialog.show();
		
	}
	
	/**
	 * The error listener is null, so a failed request leaves the static model list as it was.
	 */
	public void requestModels() {
		requestString(NetUrl.URL_GET_STATICS_MODEL_LIST, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				parseModelsResponse(response);
			}
		}, null);
	}
	
	public static void parseModelsResponse(String json) {
		GModelList modelList = new Gson().fromJson(json, GModelList.class);
		// The list is replaced only when msgCode is 302 and data is not empty. Any other response
		// keeps the previous models.
		if (modelList != null && modelList.msgCode == 302 &&
				modelList.data != null && modelList.data.size() > 0) {
			sModels.clear();
			for (GModelList.ModelData data : modelList.data) {
				// Entries are flattened: a type 0 category entry is followed by type 1 entries for
				// its products, and each is marked with the category's cate_index. The category
				// map is never cleared, so product entries build up over calls.
				sModels.add(new Model(0, data.p_category_name, data.p_category_id).setMark(data.cate_index));
				for (GModelList.ModelDetail detail : data.productDetailList) {
					sModels.add(new Model(1, detail.product_name, detail.product_id).setMark(data.cate_index));
					sModelCategoryMap.put(detail.product_id, data.p_category_id);
				}
			}
		}
	}
	
	private void requestNotice() {
		GUser user = getGUser();
		String userID = String.valueOf(user.userid);
		// The request is built from the logged-in user's id, so getGUser must return a user by the
		// time onCreate reaches initData.
		String url = String.format(NetUrl.URL_GET_MESSAGE_LIST_DEFAULT, userID, "2");
		requestString(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					if (jo.getInt("msgCode") == 302) {
						jo = jo.getJSONObject("data");
						int totalRecords = jo.getInt("totalRecords");
						// A positive total shows the badge with that number. Zero hides the badge.
						// Any other msgCode leaves the badge as it was.
						if (totalRecords > 0) {
							mNoticeNewTV.setVisibility(View.VISIBLE);
							mNoticeNewTV.setText(String.valueOf(totalRecords));
						} else {
							mNoticeNewTV.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
	}
	
	/**
	 * Registered for two actions in initReceiver and unregistered in onDestroy.
	 */
	BroadcastReceiverExt mBroadcastReceiverExt = new BroadcastReceiverExt();
	class BroadcastReceiverExt extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if ("com.client.mqtt.notice".equals(intent.getAction())) {
				String msg = intent.getStringExtra("msg");
				// A notice action refreshes the count only when it carries a non-empty msg extra.
				// The count action always refreshes.
				if (!TextUtils.isEmpty(msg)) {
					requestNotice();
				}
			} else if ("com.client.notice.count".equals(intent.getAction())) {
				requestNotice();
			}
		}
	}
}
