/*
 * Shows sales statistics for a date range and a set of product IDs in one of three modes
 * (per-model share, per-category share, or a trend over time slots), each as either a chart or a
 * list. The date range and product set come from picker activities started for result. Changes to
 * them, to the mode, display or time slot, and the fragment being shown again all go through
 * loadData, which picks the request for the current mode. Each request builds its URL from the
 * shared fields, clears that mode's Sale and Item lists on response, refills them from the JSON,
 * then updates the matching view and the shared total. Only one content view or the empty
 * placeholder is visible at a time, tracked through mCurView.
 */
package com.dortevio.cd.sales.client2.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseAnimationListener;
import com.dortevio.cd.sales.client2.base.BaseFragment;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.moudles.Model;
import com.dortevio.cd.sales.client2.moudles.Sale;
import com.dortevio.cd.sales.client2.statistics.ModelSelectActivity;
import com.dortevio.cd.sales.client2.statistics.SoldActivity;
import com.dortevio.cd.sales.client2.statistics.TimeSelectActivity;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.ProgressView;
import com.dortevio.cd.sales.client2.views.TextPopupWindow;
import com.dortevio.cd.sales.client2.views.TextPopupWindow.OnItemClickListener;
import com.dortevio.cd.sales.client2.views.chart.DoughnutView;
import com.dortevio.cd.sales.client2.views.chart.Item;
import com.dortevio.cd.sales.client2.views.chart.LineChartFView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsFragment extends BaseFragment implements OnClickListener {

	/**
	 * Request codes for onActivityResult. The date picker uses the literal 1, so these must stay
	 * distinct from 1 and from each other.
	 */
	private static final int SELECT_MODEL_REQUEST = 2;
	private static final int SELECT_WARRANTY_CARD = 3;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Zero-pads month and day, so an array with month 3 and day 7 ends in -03-07. The same text is
	 * shown in the labels and sent in request URLs.
	 */
	private static final String DATE_FORMAT = "%d-%02d-%02d";

	private View mTopRightBtn;
	
	private int mSelectMode = 0; // 0 机型分布， 1 品类分布， 2 增长趋势
	private int mSelectDisplay = 1; // 0 图，1 表
	private int mSelectTimeSlot = 0; // 0 日， 1 周， 2 月， 3 季， 4 年

	private TextView mTotalTV;
	
	private TextView mStartDateTV;
	private TextView mEndDateTV;
	
	private LineChartFView mTimeSalesCFV;
	private DoughnutView mModelSalesCV;
	private DoughnutView mCategorySalesCV;

	private ListView mModelSalesLV;
	private ListView mCategorySalesLV;
	private ListView mTimeSalesLV;
	
	private View mEmptyView;
	
	/**
	 * The single content view now visible; showCurView hides it before showing another. It starts
	 * as the model list, matching the default mode 0 and display 1.
	 */
	private View mCurView;
	
	private View mSelectModeLayout;
	private View mSelectDisplayLayout;
	private View mSelectTimeSlotLayout;
	
	private TextView mSelectModeTV;
	private TextView mSelectDisplayTV;
	private TextView mSelectTimeSlotTV;
	
	/**
	 * Each mode keeps two parallel collections filled from one response: Sale objects back the
	 * list adapter and Item objects feed the chart.
	 */
	private ArrayList<Item> mModelSalesItems;
	private ArrayList<Sale> mModelSales;
	private SalesAdapter mModelSalesAdapter;

	private ArrayList<Item> mCategorySalesItems;
	private ArrayList<Sale> mCategorySales;
	private SalesAdapter mCategorySalesAdapter;

	private ArrayList<Item> mTimeSalesItems;
	private ArrayList<Sale> mTimeSales;
	private SalesAdapter mTimeSalesAdapter;

	private TextPopupWindow mModePopupWindow;
	private TextPopupWindow mDisplayPopupWindow;
	private TextPopupWindow mTimeSlotPopupWindow;
	
	/**
	 * Comma-separated product IDs; empty means no choice yet, and getProductIds then fills and
	 * caches it from the loaded models. It is also sent with the category request and handed to
	 * the model picker.
	 */
	private String mProductIds = "";
	/**
	 * Text forms of the date arrays, rebuilt by setViewDate and setDateFromResult and placed into
	 * request URLs.
	 */
	private String mStartDate = "";
	private String mEndDate = "";
	/**
	 * One total shared by all three modes; each response resets it to 0 before parsing.
	 */
	private int mTotal = 0;
	
	/**
	 * Dates as {year, 1-based month, day}, passed to and returned by the picker activities. Both
	 * start at today, so the first range covers a single day.
	 */
	private int[] mStartDateArray = new int[3];
	private int[] mEndDateArray = new int[3];

	/**
	 * Inflated from a ViewStub on the first showMenu and kept, because a ViewStub can be inflated
	 * only once.
	 */
	private View mMenuView;
	
	/**
	 * initViews must run before postInit, because the queued request reads the date strings and
	 * the lists that initViews sets up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics, null);
		initViews(view);
		postInit();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Reloads the current mode each time the fragment is shown again; onResume does not reload.
	 * This is also how a request skipped for lack of models gets another try.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Debug.log("hidden:" + hidden);
		if (!hidden) {
			loadData();
		}
	}

	private void initViews(View view) {
		view.findViewById(R.id.btb_top_left_btn).setVisibility(View.GONE);
		TextView titleTV = (TextView) view.findViewById(R.id.btb_top_title_tv);
		titleTV.setText("统计");
		
		mTopRightBtn = view.findViewById(R.id.btb_top_right_btn);
		mTopRightBtn.setOnClickListener(this);
		
		mTotalTV = (TextView) view.findViewById(R.id.fs_total_tv);
		
		mStartDateTV = (TextView) view.findViewById(R.id.fs_start_time_tv);
		mEndDateTV = (TextView) view.findViewById(R.id.fs_end_time_tv);
		// End and start both begin at today; Calendar months are 0-based, hence the +1.
		Calendar c = Calendar.getInstance();
		mEndDateArray[0] = c.get(Calendar.YEAR);
		mEndDateArray[1] = c.get(Calendar.MONTH) + 1;
		mEndDateArray[2] = c.get(Calendar.DAY_OF_MONTH);
		mStartDateArray[0] = mEndDateArray[0];
		mStartDateArray[1] = mEndDateArray[1];
		mStartDateArray[2] = mEndDateArray[2];
		// Gives mStartDate and mEndDate their first values, which the first request needs.
		setViewDate();
		
		view.findViewById(R.id.fs_time_edit_btn).setOnClickListener(this);
		
		mSelectModeLayout = view.findViewById(R.id.fs_select_mode_layout);
		mSelectModeLayout.setOnClickListener(mSelectClickListener);
		
		mSelectDisplayLayout = view.findViewById(R.id.fs_select_display_layout);
		mSelectDisplayLayout.setOnClickListener(mSelectClickListener);

		mSelectTimeSlotLayout = view.findViewById(R.id.fs_select_time_slot_layout);
		mSelectTimeSlotLayout.setOnClickListener(mSelectClickListener);
		// The time slot only matters in trend mode, so this selector starts disabled for mode 0;
		// the mode popup enables it.
		setViewEnabled(mSelectTimeSlotLayout, false);
		
		mSelectModeTV = (TextView) view.findViewById(R.id.fs_select_mode_tv);
		mSelectModeTV.setText("机型分布");
		
		mSelectDisplayTV = (TextView) view.findViewById(R.id.fs_select_display_tv);
		mSelectDisplayTV.setText("表");
		
		mSelectTimeSlotTV = (TextView) view.findViewById(R.id.fs_select_time_slot_tv);
		mSelectTimeSlotTV.setText("日");
		
		// 机型分布表
		mModelSalesCV = (DoughnutView) view.findViewById(R.id.fs_model_sales_chart_view);
		mModelSalesItems = new ArrayList<Item>();
		
		// 品类统计表
		mCategorySalesCV = (DoughnutView) view.findViewById(R.id.fs_category_sales_chart_view);
		mCategorySalesItems = new ArrayList<Item>();
		
		// 连续销量表
		mTimeSalesCFV = (LineChartFView) view
				.findViewById(R.id.fs_line_chart_view);
		mTimeSalesItems = new ArrayList<Item>();
		
		// 机型分布列表
		mModelSalesLV = (ListView) view
				.findViewById(R.id.fs_model_sales_list_view);
		mModelSales = new ArrayList<Sale>();
		mModelSalesAdapter = new SalesAdapter(getActivity(), mModelSales);
		mModelSalesLV.setAdapter(mModelSalesAdapter);

		// 品类统计列表
		mCategorySalesLV = (ListView) view
				.findViewById(R.id.fs_category_sales_list_view);
		mCategorySales = new ArrayList<Sale>();
		mCategorySalesAdapter = new SalesAdapter(getActivity(), mCategorySales);
		mCategorySalesLV.setAdapter(mCategorySalesAdapter);

		// 销量变化列表
		mTimeSalesLV = (ListView) view
				.findViewById(R.id.fs_time_sales_list_view);
		mTimeSales = new ArrayList<Sale>();
		mTimeSalesAdapter = new SalesAdapter(getActivity(), mTimeSales);
		mTimeSalesLV.setAdapter(mTimeSalesAdapter);

		// init empty view
		mEmptyView = view.findViewById(R.id.fs_lv_empty_view);
		
		// show default
		mCurView = mModelSalesLV;
	}

	/**
	 * Queues the first request for mode 0 through post rather than running it directly inside
	 * onCreateView.
	 */
	private void postInit() {
		post(new Runnable() {
			
			@Override
			public void run() {
				requestModelSales();
			}
		});
		
	}
	
	/**
	 * Joins and caches the IDs of models in MainActivity.sModels whose showType is 1; for example,
	 * such models 4 and 9 give "4,9". If none qualify, the result is empty and nothing is cached,
	 * so the next call scans again and can succeed once models have been loaded.
	 */
	private String getProductIds() {
		if (TextUtils.isEmpty(mProductIds)) {
			ArrayList<Model> models = MainActivity.sModels;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < models.size(); i++) {
				Model model = models.get(i);
				if (model.showType == 1) {
					if (sb.length() == 0) {
						sb.append(model.id);
					} else {
						sb.append(",");
						sb.append(model.id);
					}
				}
			}
			mProductIds = sb.toString();
			return mProductIds;
		} else {
			return mProductIds;
		}
	}
	
	/**
	 * With no product selection, joins the IDs of models whose showType is 0. Otherwise it maps
	 * each selected ID through sModelCategoryMap and keeps each category once, in first-seen
	 * order: products 3,5,7 mapping to A,A,B give "A,B". Nothing is cached here.
	 */
	private String getCategoryIds() {
		if (TextUtils.isEmpty(mProductIds)) {
			ArrayList<Model> models = MainActivity.sModels;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < models.size(); i++) {
				Model model = models.get(i);
				if (model.showType == 0) {
					if (sb.length() == 0) {
						sb.append(model.id);
					} else {
						sb.append(",");
						sb.append(model.id);
					}
				}
			}
			return sb.toString();
		} else {
			String[] productIdArray = mProductIds.split(",");
			ArrayList<String> categoryIdArray = new ArrayList<String>();
			for (String id : productIdArray) {
				String categoryId = MainActivity.sModelCategoryMap.get(id);
				if (!categoryIdArray.contains(categoryId)) {
					categoryIdArray.add(categoryId);
				}
			}
			
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < categoryIdArray.size(); i++) {
				if (i == 0) {
					sb.append(categoryIdArray.get(i));
				} else {
					sb.append(",");
					sb.append(categoryIdArray.get(i));
				}
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Shared by the three selector layouts; openSelect dispatches on the clicked view's ID.
	 */
	private OnClickListener mSelectClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openSelect(v.getId());
		}
	};
	
	/**
	 * Each popup is created only on its first open, so this expects that layout's popup to have
	 * been opened before.
	 */
	private void closeSelect(int id) {
		switch (id) {
		case R.id.fs_select_mode_layout:
			mModePopupWindow.dismiss();
			break;
		case R.id.fs_select_display_layout:
			mDisplayPopupWindow.dismiss();
			break;
		case R.id.fs_select_time_slot_layout:
			mTimeSlotPopupWindow.dismiss();
			break;
		}
	}
	
	private void openSelect(int id) {
		switch (id) {
		case R.id.fs_select_mode_layout:
			openModelPopupWindow();
			break;
		case R.id.fs_select_display_layout:
			openDisplayPopupWindow();
			break;
		case R.id.fs_select_time_slot_layout:
			openTimeSlotPopupWindow();
			break;
		}
	}
	
	/**
	 * Creates the mode popup once and reuses it, and picking the current mode does nothing. A new
	 * mode enables the time-slot selector only for trend (2), starts the reload and switches views
	 * at once. The list branch therefore shows that mode's previous rows, or the empty view, until
	 * the response arrives.
	 */
	private void openModelPopupWindow() {
		if (mModePopupWindow == null) {
			mModePopupWindow = new TextPopupWindow(getActivity());
			ArrayList<String> texts = new ArrayList<String>();
			texts.add("机型分布");
			texts.add("品类分布");
			texts.add("增长趋势");
			mModePopupWindow.setTexts(texts);
			mModePopupWindow.setSelection(mSelectMode);
			mModePopupWindow.setItemListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(int position, String text) {
					if (mSelectMode == position) {
						return;
					}
					mSelectMode = position;
					mSelectModeTV.setText(text);
					if (mSelectMode == 2) {
						setViewEnabled(mSelectTimeSlotLayout, true);
					} else {
						setViewEnabled(mSelectTimeSlotLayout, false);
					}
					loadData();
					if (mSelectDisplay == 0) {
						showChart();
					} else {
						showListView();
					}
				}
			});
		}
		mModePopupWindow.show(mSelectModeLayout);
	}

	/**
	 * This popup has no same-position check, so picking the current display reloads too.
	 * mSelectDisplay is also the first URL value of the model and category requests, so chart and
	 * list data are fetched separately.
	 */
	private void openDisplayPopupWindow() {
		if (mDisplayPopupWindow == null) {
			mDisplayPopupWindow = new TextPopupWindow(getActivity());
			ArrayList<String> texts = new ArrayList<String>();
			texts.add("图");
			texts.add("表");
			mDisplayPopupWindow.setTexts(texts);
			mDisplayPopupWindow.setSelection(mSelectDisplay);
			mDisplayPopupWindow.setItemListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(int position, String text) {
					mSelectDisplay = position;
					mSelectDisplayTV.setText(text);
					loadData();
					switch (position) {
					case 0:
						showChart();
						break;
					case 1:
						showListView();
						break;
					}
				}
			});
		}
		mDisplayPopupWindow.show(mSelectDisplayLayout);
	}

	/**
	 * Reached only while the layout is enabled in trend mode. A new slot reloads, and
	 * mSelectTimeSlot becomes the first URL value of the trend request.
	 */
	private void openTimeSlotPopupWindow() {
		if (mTimeSlotPopupWindow == null) {
			mTimeSlotPopupWindow = new TextPopupWindow(getActivity());
			ArrayList<String> texts = new ArrayList<String>();
			texts.add("日");
			texts.add("周");
			texts.add("月");
			texts.add("季");
			texts.add("年");
			mTimeSlotPopupWindow.setTexts(texts);
			mTimeSlotPopupWindow.setSelection(mSelectTimeSlot);
			mTimeSlotPopupWindow.setItemListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(int position, String text) {
					if (mSelectTimeSlot == position) {
						return;
					}
					mSelectTimeSlot = position;
					mSelectTimeSlotTV.setText(text);
					loadData();
				}
			});
		}
		mTimeSlotPopupWindow.show(mSelectTimeSlotLayout);
	}
	
	private void hideCurView() {
		if (mCurView != null) {
			mCurView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks the chart for the current mode; unlike showListView, it has no empty-data check.
	 */
	private void showChart() {
		switch (mSelectMode) {
		case 0:
			showCurView(mModelSalesCV);
			break;

		case 1:
			showCurView(mCategorySalesCV);
			break;

		case 2:
			showCurView(mTimeSalesCFV);
			break;
		}	
	}
	
	/**
	 * A list with no rows is replaced by the shared empty view, whichever mode it belongs to.
	 */
	private void showListView() {
		
		switch (mSelectMode) {
		case 0:
			if (mModelSales.size() <= 0) {
				showCurView(mEmptyView);
			} else {
				showCurView(mModelSalesLV);
			}
			break;

		case 1:
			if (mCategorySales.size() <= 0) {
				showCurView(mEmptyView);
			} else {
				showCurView(mCategorySalesLV);
			}
			break;

		case 2:
			if (mTimeSales.size() <= 0) {
				showCurView(mEmptyView);
			} else {
				showCurView(mTimeSalesLV);
			}
			break;
		}	
	}
	
	/**
	 * Asking for the current view does nothing; otherwise the previous view is hidden first, so
	 * only one content view is ever visible.
	 */
	private void showCurView(View view) {
		if (mCurView != view) {
			hideCurView();
			mCurView = view;
			mCurView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the view and its direct children only; deeper descendants keep their state.
	 */
	private void setViewEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View v = vg.getChildAt(i);
				v.setEnabled(enabled);
			}
		}
	}

	/**
	 * Does nothing while the fragment has no view. Each button starts its activity and then closes
	 * the menu. The date and warranty buttons pass the current date arrays, and the warranty
	 * button first fills mProductIds so the activity gets the actual model set.
	 */
	private void initMenu() {
		if (getView() != null) {
			ViewStub vs = (ViewStub) getView().findViewById(R.id.fs_menu_vs);
			mMenuView = vs.inflate();
			mMenuView.findViewById(R.id.ms_select_time_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), TimeSelectActivity.class);
					intent.putExtra("start_date", mStartDateArray);
					intent.putExtra("end_date", mEndDateArray);
					startActivityForResult(intent, 1);
					// close menu
					showMenu(false);
				}
			});
			mMenuView.findViewById(R.id.ms_select_model_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// open select model activity
					Intent intent = new Intent(getActivity(), ModelSelectActivity.class);
					startActivityForResult(intent, SELECT_MODEL_REQUEST);
					// close menu
					showMenu(false);
				}
			});
			mMenuView.findViewById(R.id.ms_warranty_detail_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SoldActivity.class);
					intent.putExtra("start_date", mStartDateArray);
					intent.putExtra("end_date", mEndDateArray);
					if (TextUtils.isEmpty(mProductIds)) {
						mProductIds = getProductIds();
					}
					intent.putExtra("models", mProductIds);
					startActivityForResult(intent, SELECT_WARRANTY_CARD);
					// close menu
					showMenu(false);
				}
			});
		}
	}
	
	/**
	 * Builds the menu on first use, and the top-right button's selected state follows the menu.
	 * Hiding sets GONE only when the slide-out animation ends; setting it at once would cut the
	 * animation off.
	 */
	private void showMenu(boolean show) {
		if (mMenuView == null) {
			initMenu();
		}

		mTopRightBtn.setSelected(show);
		
		if (show) {
			mMenuView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in);
			mMenuView.startAnimation(animation);
		} else {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out);
			animation.setAnimationListener(new BaseAnimationListener() {
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mMenuView.setVisibility(View.GONE);
				}
			});
			mMenuView.startAnimation(animation);
		}
	}
	
	/**
	 * The top-right button opens the model picker with the current selection. The edit button
	 * opens the date picker with the current arrays. Both answer through onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btb_top_right_btn:
			Intent intent = new Intent(getActivity(), ModelSelectActivity.class);
			intent.putExtra("models", mProductIds);
			startActivityForResult(intent, SELECT_MODEL_REQUEST);
			
			break;
		case R.id.fs_time_edit_btn:
			intent = new Intent(getActivity(), TimeSelectActivity.class);
			intent.putExtra("start_date", mStartDateArray);
			intent.putExtra("end_date", mEndDateArray);
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	/**
	 * Acts only on RESULT_OK, so a cancelled picker changes nothing. Both the date picker (1) and
	 * the warranty screen may return a new range.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				setDateFromResult(data);
				break;
			case SELECT_MODEL_REQUEST:
				if (data != null) {
					String ids = data.getStringExtra("models");
					// An empty selection keeps the previous IDs, but the data is reloaded either
					// way.
					if (!TextUtils.isEmpty(ids)) {
						mProductIds = ids;
					}
					loadData();
				}
				break;
			case SELECT_WARRANTY_CARD:
				setDateFromResult(data);
				break;
			}
		}
	}
	
	/**
	 * A null Intent changes nothing. A missing array resets that end of the range to today inside
	 * the existing array, while a returned array replaces the field with the Intent's instance.
	 * The strings and labels are then rebuilt and the current mode reloaded.
	 */
	private void setDateFromResult(Intent data) {
		if (data != null) {
			int[] sDateArray = data.getIntArrayExtra("start_date");
			int[] eDateArray = data.getIntArrayExtra("end_date");

			if (sDateArray == null) {
				Calendar c = Calendar.getInstance();
				mStartDateArray[0] = c.get(Calendar.YEAR);
				mStartDateArray[1] = c.get(Calendar.MONTH) + 1;
				mStartDateArray[2] = c.get(Calendar.DAY_OF_MONTH);
			} else {
				mStartDateArray = sDateArray;
			}

			if (eDateArray == null) {
				Calendar c = Calendar.getInstance();
				mEndDateArray[0] = c.get(Calendar.YEAR);
				mEndDateArray[1] = c.get(Calendar.MONTH) + 1;
				mEndDateArray[2] = c.get(Calendar.DAY_OF_MONTH);
			} else {
				mEndDateArray = eDateArray;
			}
			mStartDate = String.format(Locale.getDefault(),
					DATE_FORMAT,
					mStartDateArray[0],
					mStartDateArray[1],
					mStartDateArray[2]);
			mEndDate = String.format(Locale.getDefault(),
					DATE_FORMAT,
					mEndDateArray[0],
					mEndDateArray[1],
					mEndDateArray[2]);
			
			mStartDateTV.setText("起：" + mStartDate);
			mEndDateTV.setText("止：" + mEndDate);
						
			loadData();
		}
	}
	
	/**
	 * Single reload entry point, dispatching on mSelectMode; any value other than 0, 1 or 2 does
	 * nothing.
	 */
	private void loadData() {
		switch (mSelectMode) {
		case 0:
			requestModelSales();
			break;

		case 1:
			requestCategorySales();
			break;

		case 2:
			requestTimeSales();
			break;
		}	
	}

	private String getTimeFormat() {
		String format = null;
		switch (mSelectTimeSlot) {
		case 0: // 日
			break;
			
		case 1: // 周
			break;
			
		case 2: // 月
			break;
			
		case 3: // 季
			break;
			
		case 4: // 年
			break;
		}
		
		return format;
	}
	
	/**
	 * Fetches the statistics model list and lets MainActivity parse it into the shared model data
	 * that getProductIds reads, then forwards the raw response to the optional listener. No error
	 * listener is given.
	 */
	public void requestModels(final Listener<String> responseListener) {
		Listener<String> listener = new Listener<String>() {
			@Override
			public void onResponse(String result) {
				// 设置数据
				MainActivity.parseModelsResponse(result);
				if (responseListener != null) {
					responseListener.onResponse(result);
				}
			}
		};
		requestString(NetUrl.URL_GET_STATICS_MODEL_LIST, listener, null);
	}
	
	/**
	 * With no product IDs, only the model list is requested and this call ends. The listener
	 * passed is empty, so sales are not fetched until loadData runs again. Otherwise the URL takes
	 * display mode, start, end, user ID and product IDs, in that order.
	 */
	private void requestModelSales() {
		GUser gUser = getGUser();

		String userId = String.valueOf(gUser.userid);
		String productIds = getProductIds();
		if (TextUtils.isEmpty(productIds)) {
			requestModels(new Listener<String>() {
				@Override
				public void onResponse(String result) {}
			});
			return;
		}
		
		String url = NetUrl.URL_GET_MODEL_SALES;
		url = String.format(url,
				mSelectDisplay,
				mStartDate,
				mEndDate,
				userId,
				productIds);
		
		showProgressDialog(R.string.tip_loading_data);
		requestString(url, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				// Old rows and the total are cleared before parsing, so a non-302 code or a parse
				// failure ends in an empty view and a total of 0, not stale data.
				mModelSales.clear();
				mModelSalesItems.clear();
				mTotal = 0;
				
				try {
					JSONObject jo = new JSONObject(result);
					int code = jo.getInt("msgCode");
					
					// Only 302 counts as success here; any other code shows the response's
					// message.
					if (code != 302) {
						String msg = jo.getString("message");
						showToast(msg);
					} else {
						JSONObject dOJ = jo.getJSONObject("data");
						mTotal = dOJ.getInt("total");
						JSONArray dAJ = dOJ.getJSONArray("productRate");
						parseModelSales(dAJ);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateModelSaleView();
				
				dismissProgressDialog();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only closes the dialog, so the previous rows and total stay on
				// screen.
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Each entry is parsed in its own try block, so one malformed entry is skipped and the rest
	 * are kept. The values go to both a Sale and an Item, which keeps the two collections the same
	 * length and order.
	 */
	private void parseModelSales(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject jo = array.getJSONObject(i);
				Sale so = new Sale();
				String productName = jo.getString("productname");
				// The literal text "null", as well as an empty string, becomes an empty tag.
				so.tag = isJSONStrEmpty(productName) ? "" : productName;
				so.count = jo.getInt("total");
				so.percent = (float) jo.getDouble("percent");
				mModelSales.add(so);
				
				Item item = new Item();
				item.tag = so.tag;
				item.value = so.count;
				item.fValue = so.percent;
				mModelSalesItems.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * List mode rechecks visibility (the empty view when there are no rows) before notifying the
	 * adapter. Chart mode only hands the items to the doughnut and relies on the popup listener
	 * having shown it.
	 */
	private void updateModelSaleView() {
		mTotalTV.setText(String.valueOf(mTotal));
		if (mSelectDisplay == 1) {
			showListView();
			mModelSalesAdapter.notifyDataSetChanged();
		} else {
			mModelSalesCV.setData(mModelSalesItems);
		}
	}
	
	/**
	 * Unlike the other two requests, empty category IDs return without fetching models. Both
	 * branches pass the display mode first. The URL also carries mProductIds as it is, which stays
	 * empty when nothing was selected.
	 */
	private void requestCategorySales() {
		GUser gUser = getGUser();
		String userId = String.valueOf(gUser.userid);
		String categoryIds = getCategoryIds();

		if (TextUtils.isEmpty(categoryIds)) {
			return;
		}
		
		String url = NetUrl.URL_CATEGORY_SALES;
		if (mSelectDisplay == 0) {
			url = String.format(url,
					0,
					mStartDate,
					mEndDate,
					userId,
					categoryIds,
					mProductIds);
		} else {
			url = String.format(url,
					1,
					mStartDate,
					mEndDate,
					userId,
					categoryIds,
					mProductIds);
		}
		showProgressDialog(R.string.tip_loading_data);
		requestString(url, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				mCategorySales.clear();
				mCategorySalesItems.clear();
				mTotal = 0;
				
				try {
					JSONObject jo = new JSONObject(result);
					int code = jo.getInt("msgCode");
					
					if (code != 302) {
						String msg = jo.getString("message");
						showToast(msg);
					} else {
						JSONObject dOJ = jo.getJSONObject("data");
						mTotal = dOJ.getInt("total");
						JSONArray dAJ = dOJ.getJSONArray("categoryRate");
						parseCategorySales(dAJ);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				updateCategorySalesView();
				
				dismissProgressDialog();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Same per-entry pattern as parseModelSales, reading the category name field instead of the
	 * product name.
	 */
	private void parseCategorySales(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject jo = array.getJSONObject(i);
				Sale so = new Sale();
				String categoryName = jo.getString("p_category_name");
				so.tag = isJSONStrEmpty(categoryName) ? "" : categoryName;
				so.count = jo.getInt("total");
				so.percent = (float) jo.getDouble("percent");
				mCategorySales.add(so);

				Item item = new Item();
				item.tag = so.tag;
				item.value = so.count;
				item.fValue = so.percent;
				mCategorySalesItems.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Mirrors updateModelSaleView for the category list and doughnut.
	 */
	private void updateCategorySalesView() {
		mTotalTV.setText(String.valueOf(mTotal));
		if (mSelectDisplay == 1) {
			showListView();
			mCategorySalesAdapter.notifyDataSetChanged();
		} else {
			mCategorySalesCV.setData(mCategorySalesItems);
		}
	}
	
	/**
	 * Same product-ID guard as requestModelSales, but the first URL value is the time slot (0 to
	 * 4), not the display mode. Unlike the other modes, parse failures and network errors also
	 * show an "error" toast.
	 */
	private void requestTimeSales() {
		GUser gUser = getGUser();
		String userId = String.valueOf(gUser.userid);
		String productIds = getProductIds();

		if (TextUtils.isEmpty(productIds)) {
			requestModels(new Listener<String>() {

				@Override
				public void onResponse(String result) {}
			});	
			return;
		}
		
		String url = NetUrl.URL_GET_SALES_FOR_TIME;
		url = String.format(url,
				mSelectTimeSlot,
				mStartDate,
				mEndDate,
				userId,
				productIds);
		
		showProgressDialog(R.string.tip_loading_data);
		requestString(url, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				mTimeSales.clear();
				mTimeSalesItems.clear();
				mTotal = 0;
				
				try {
					JSONObject jo = new JSONObject(result);
					int code = jo.getInt("msgCode");
					
					if (code != 302) {
						String msg = jo.getString("message");
						showToast(msg);
					} else {
						JSONObject dOJ = jo.getJSONObject("data");
						mTotal = dOJ.getInt("total");
						JSONArray dAJ = dOJ.getJSONArray("growthTrend");
						parseTimeSales(dAJ);
					}
				} catch (Exception e) {
					showToast("error");
					e.printStackTrace();
				}
				
				updateTimeSalesView();
				
				dismissProgressDialog();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("error");
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Uses opt getters with defaults, so a missing field yields an empty tag, 0 or 0.0 rather than
	 * skipping the entry. The chart item takes the Sale's formatted tag and its count, with no
	 * fValue set.
	 */
	private void parseTimeSales(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject jo = array.getJSONObject(i);
				Sale so = new Sale();
				String time = jo.optString("time", "");
				so.tag = isJSONStrEmpty(time) ? "" : time;
				so.count = jo.optInt("total", 0);
				so.percent = (float) jo.optDouble("percent", 0);
				mTimeSales.add(so);
				
				Item item = new Item();
				item.tag = so.getFormatTag();
				item.value = so.count;
				mTimeSalesItems.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Always refreshes both the line chart and the list adapter; only list mode rechecks which
	 * view is visible.
	 */
	private void updateTimeSalesView() {
		mTotalTV.setText(String.valueOf(mTotal));
		mTimeSalesCFV.setData(mTimeSalesItems);
		mTimeSalesAdapter.notifyDataSetChanged();
		if (mSelectDisplay == 1) {
			showListView();
		}
	}
	
	/**
	 * True for null, for an empty string, and for the text "null".
	 */
	private boolean isJSONStrEmpty(String str) {
		return "null".equals(str) || TextUtils.isEmpty(str);
	}
	
	/**
	 * Formats both arrays into the request strings and the start and end labels.
	 */
	private void setViewDate() {
		String sDate = String.format(DATE_FORMAT,
				mStartDateArray[0],
				mStartDateArray[1],
				mStartDateArray[2]);
		String eDate = String.format(DATE_FORMAT,
				mEndDateArray[0],
				mEndDateArray[1],
				mEndDateArray[2]);
		mStartDate = sDate;
		mEndDate = eDate;
		
		mStartDateTV.setText("起：" + sDate);
		mEndDateTV.setText("止：" + eDate);
	}
	
	/**
	 * Passes -1 as the layout resource because getView inflates item_statistics itself and reuses
	 * convertView when one is given. Each row shows the Sale's percent as progress, its formatted
	 * tag and its count.
	 */
	class SalesAdapter extends ArrayAdapter<Sale> {

		public SalesAdapter(Context context, List<Sale> objects) {
			super(context, -1, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_statistics, null);
			}
			Sale so = getItem(position);
			
			ProgressView pv = (ProgressView) ViewHolder.get(convertView, R.id.is_progress_view);
			pv.setProgress(so.percent);
			
			TextView titleTV = ViewHolder.get(convertView, R.id.is_title_tv);
			titleTV.setText(so.getFormatTag());
			
			TextView countTV = ViewHolder.get(convertView, R.id.is_count_tv);
			countTV.setText(String.valueOf(so.count));
			
			return convertView;
		}
	}
}
