/*
 * Base activity for sales-statistics screens that slides a left panel of machine types beside the
 * main layout, keeps a start and end date, and keeps a chosen machine or machine type; changes to
 * any of these call getDataBaseFromInterface. onCreate reads the cached login and machine-type
 * JSON from sPreferences, then initView wires the views, date watchers, pop-up window and gesture
 * detector. Touches pass through onTouch to the GestureDetector, whose scroll callback moves both
 * layouts by margins through rollLayout. Selection state lives in the chooseMachineId and
 * chooseMachineTypeId strings and in each ProductType's cur mark, which initMachineIdsAndTypeIds
 * and the pop-ups keep in step.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeson.layoutrelative.LayoutRelative;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.adapter.MachineStatAdapter;
import com.dortevio.cd.sales.client.adapter.MachineTypeAdapter;
import com.dortevio.cd.sales.client.entity.MachineType;
import com.dortevio.cd.sales.client.entity.ProductType;
import com.dortevio.cd.sales.client.entity.net.HttpGetMachineType;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.generalutils.RepeatClickUtils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client.view.MachinePopWin;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaseLeftAndRightSlideActivity extends HttpBaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener
{
	private static final String TAG = "ChrisSlideMenu";

	protected Context context;

	protected LayoutRelative layoutSlideMenu;

	protected TextView ivMore;

	protected RelativeLayout leftLayout, mainLayout;

	/**
	 * Set true once a scroll gesture has moved; cleared by onDown, and checked on ACTION_UP before
	 * onRelease is called.
	 */
	protected boolean bIsScrolling = false;
	/**
	 * Side the main layout was on when the gesture began: 1 shifted right, -1 shifted left, 0
	 * aligned; onScroll uses it to stop a gesture from pushing past its starting side.
	 */
	protected int iLimited = 0;
	/**
	 * Horizontal distance summed over the current gesture, truncated to int on each add and
	 * clamped in onScroll.
	 */
	protected int mScroll = 0;
	protected View mClickedView = null;

	protected ListView mListMore;
	protected MachineTypeAdapter machineTypeAdapter;

	/**
	 * Which field the date picker writes: 1 start, 2 end, 0 none; reset to 0 after each accepted
	 * date.
	 */
	protected int flag = 0;

	protected ListView lsMachineList;
	protected MachineStatAdapter macheineAdapter;
	protected MachinePopWin machinePopWin;

	private DatePickerDialog mStartDatePickerDialog, mEndDatePickerDialog;
	protected TextView tvEndTime, tvStartTime, tvShowAllCount;
	protected ImageView tvShowPig, tvShowBar;
	protected TextView tvMachimeList, tvCategoryList, tvTrendList;

	protected GestureDetector mGestureDetector;
	protected static final int SPEED = 30;
	protected PopupWindow popupWindow;

	/**
	 * Selected top tab, 1, 2 or 3, matching the cases of showCurMode.
	 */
	protected int menuTop = 1;
	/**
	 * 0 after chooseShowPig, 1 after chooseShowBar; initView sets the starting value from
	 * getGUser().showMoney.
	 */
	protected int menuTypeChoose = 0;
	protected View viewtopline;
	protected RelativeLayout rlManagePigAndBar;
	protected LinearLayout myLinearLayoutDistribute;
	protected TextView tvChooseAllMachine;
	/**
	 * Comma-joined lists of every machine id and every type id, rebuilt by
	 * initMachineIdsAndTypeIds.
	 */
	protected String machineIdString = "";
	protected String machineTypeIdString = "";
	/**
	 * Current filter; an empty string means no single machine or type is chosen.
	 */
	protected String chooseMachineId = "";
	protected String chooseMachineTypeId = "";
	protected String startTime = "";
	protected String endTime = "";
	protected boolean isAdmin = true;
	protected String userId = "";
	protected String curUserId = "";
	protected long areaid = 0;
	protected int level = 0;
	/**
	 * True until the first initTimeShow call.
	 */
	protected boolean fristInintTime = true;
	protected String curUserName = "";
	protected String curAddress = "";
	protected List<MachineType> myMachineTypeList;

	/**
	 * A message with what 1 reloads data on the thread this Handler is bound to; other codes are
	 * ignored.
	 */
	protected Handler netHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					getDataBaseFromInterface();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Parses the stored login JSON; when the result is null, userId stays empty.
		LoginResult myEntity = SystemUtils.jsonToObject(sPreferences.getString("KEY_userallInfo", ""), LoginResult.class);
		if (myEntity != null)
		{
			userId = myEntity.getUserid() + "";
		}
		// showWindow later builds its adapter from context, so it is set here before initView.
		context = this;
		initView();
	}

	@Override
	protected void onRestart()
	{
		// Resets both date fields before the base restart; the text watchers are attached by now,
		// so the new text also triggers getDataFromNet.
		initTimeShow();
		super.onRestart();
	}

	@SuppressWarnings("deprecation")
	protected void initView()
	{
		// Empty here; runs before any view is looked up.
		initPublicView();
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		leftLayout = (RelativeLayout) findViewById(R.id.leftLayout);
		leftLayout.setBackgroundColor(Color.rgb(51, 51, 51));
		layoutSlideMenu = (LayoutRelative) findViewById(R.id.layoutSlideMenu);
		mListMore = (ListView) findViewById(R.id.listMore);
		tvChooseAllMachine = (TextView) findViewById(R.id.myallMachineList);
		tvChooseAllMachine.setTextColor(Color.WHITE);
		tvChooseAllMachine.setBackgroundColor(Color.rgb(51, 51, 51));
		tvChooseAllMachine.setTextSize(18);

		tvEndTime = (TextView) findViewById(R.id.showEndTime);
		tvStartTime = (TextView) findViewById(R.id.showStartTime);
		tvShowAllCount = (TextView) findViewById(R.id.tvShowAllSalesCount);
		ivMore = (TextView) findViewById(R.id.myivMore);
		ivMore.setVisibility(View.GONE);
		tvShowPig = (ImageView) findViewById(R.id.tvshowPig);
		tvShowBar = (ImageView) findViewById(R.id.tvshowBar);
		viewtopline = (View) findViewById(R.id.viewtopline);
		tvMachimeList = (TextView) findViewById(R.id.tvMachinelist);
		tvCategoryList = (TextView) findViewById(R.id.tvCategorylist);
		tvTrendList = (TextView) findViewById(R.id.tvTrendlist);

		myLinearLayoutDistribute = (LinearLayout) findViewById(R.id.myLinearLayoutDistribute);
		rlManagePigAndBar = (RelativeLayout) findViewById(R.id.relateManagePigAndBar);

		// All these clicks reach this activity's onClick, which branches on clickedViewId.
		tvMachimeList.setOnClickListener(this);
		tvCategoryList.setOnClickListener(this);
		tvTrendList.setOnClickListener(this);
		tvShowBar.setOnClickListener(this);
		tvShowPig.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		tvStartTime.setOnClickListener(this);
		machineTypeAdapter = new MachineTypeAdapter(this);
		mListMore.setAdapter(machineTypeAdapter);
		mListMore.setOnItemClickListener(this);
		// Uses this activity as the OnGestureListener; long-press detection is off, so a held
		// finger does not fire onLongPress.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);
		// resizeLayout needs mainLayout and leftLayout, found above.
		resizeLayout();
		// The dates are filled before initChoseDate attaches the watchers, so this first setText
		// does not start a load.
		initTimeShow();
		initChoseDate();
		// Machine types come from the cached JSON under KEY_MachineType; if it does not parse,
		// myMachineTypeList stays null and the adapter stays empty.
		String myMachineList = sPreferences.getString("KEY_MachineType", "");
		HttpGetMachineType machineTypeList = SystemUtils.jsonToObject(myMachineList, HttpGetMachineType.class);
		if (machineTypeList != null)
		{
			myMachineTypeList = machineTypeList.getData();
			machineTypeAdapter.replaceAll(myMachineTypeList);
		}
		// Runs before machinePopWin exists, so its own pop-up update is skipped and the next lines
		// hand the list over instead.
		initMachineIdsAndTypeIds();
		machinePopWin = new MachinePopWin(this);
		machinePopWin.setMachineData(myMachineTypeList);
		machinePopWin.setMachineListener(new MachinePopWin.OnItemClickListener()
		{

			@Override
			public void onMachineClick(long type_id, long product_id)
			{
				// A product_id of -1 clears both filters, meaning all machines; otherwise the pair
				// becomes the filter, and data reloads either way.
				if (product_id == -1)
				{
					chooseMachineId = "";
					chooseMachineTypeId = "";
				}
				else
				{
					chooseMachineId = product_id + "";
					chooseMachineTypeId = type_id + "";
				}
				getDataBaseFromInterface();
			}
		});
		// Users without showMoney lose the pig button and start in mode 1; INVISIBLE keeps the
		// button's space in the layout.
		if (getGUser() != null && getGUser().showMoney)
		{
			tvShowPig.setVisibility(View.VISIBLE);
			menuTypeChoose = 0;
		}
		else
		{
			tvShowPig.setVisibility(View.INVISIBLE);
			menuTypeChoose = 1;
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba)
	{
		super.onInitAttribute(ba);
		// Shows a right navigation button labelled menun_top, whose tap is handled by
		// onNavigationBarRightButtonClicked.
		ba.setHasRightButton(true);
		ba.setTextViewInNavigationBarRightStringId(R.string.menun_top);
	}

	@Override
	protected void onNavigationBarRightButtonClicked()
	{
		// Guarded because the window is only created in initView.
		if (machinePopWin != null)
		{
			machinePopWin.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Joins all type ids and all product ids with commas, and sets cur only on a product whose
	 * type and id both equal the current choice. For types 3 and 4 holding products 10, 11 and 12,
	 * it yields "3,4" and "10,11,12".
	 */
	public void initMachineIdsAndTypeIds()
	{
		String allMachineIds = "";
		String allTypeIds = "";
		if (myMachineTypeList != null)
		{
			for (MachineType mt : myMachineTypeList)
			{
				if (mt != null)
				{
					allTypeIds += mt.getP_category_id() + ",";
					for (ProductType mc : mt.getProductDetailList())
					{
						if (mc != null)
						{
							allMachineIds += mc.getProduct_id() + ",";
							try
							{
								// When either choice string is empty or not a number, parseLong
								// throws and the product is unmarked, so with no choice every
								// product ends unmarked.
								if (mt.getP_category_id() == Long.parseLong(chooseMachineTypeId) && mc.getProduct_id() == Long.parseLong(chooseMachineId))
								{
									mc.setCur(true);
								}
								else
								{
									mc.setCur(false);
								}
							}
							catch (NumberFormatException e)
							{
								mc.setCur(false);
							}
						}
					}
				}
			}
			// Pushes the refreshed marks to the pop-up.
			if (machinePopWin != null)
			{
				machinePopWin.setMachineData(myMachineTypeList);
			}
		}
		// Drops the trailing comma; with no entries both strings stay empty.
		if (allMachineIds.length() > 1)
		{
			allMachineIds = allMachineIds.substring(0, allMachineIds.length() - 1);
		}
		if (allTypeIds.length() > 1)
		{
			allTypeIds = allTypeIds.substring(0, allTypeIds.length() - 1);
		}
		machineIdString = allMachineIds;
		machineTypeIdString = allTypeIds;
	}

	/**
	 * Opens a drop-down under parent listing one type's products, with a title row that selects
	 * all of them. The type id becomes chooseMachineTypeId as soon as the window opens, before any
	 * row is tapped.
	 */
	private void showWindow(View parent, final List<ProductType> productDetailList, String nameString, String typeID)
	{
		popupWindow = null;
		chooseMachineTypeId = typeID;
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.adapter_machine_list, null);
		macheineAdapter = new MachineStatAdapter(context);
		lsMachineList = (ListView) view.findViewById(R.id.listviewAllMachine);
		TextView titeTextView = (TextView) view.findViewById(R.id.tvmachineTitle);
		titeTextView.setText("全部" + nameString);
		titeTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Rebuild the id list from scratch instead of appending to the previous selection
				chooseMachineId = "";
				for (int i = 0; i < macheineAdapter.getCount(); i++)
				{
					// Products 10 and 11 build "10,11," here, and the cut below leaves "10,11".
					chooseMachineId += ((ProductType) macheineAdapter.getlistObject().get(i)).getProduct_id() + ",";
					((ProductType) macheineAdapter.getlistObject().get(i)).setCur(false);
				}
				if (chooseMachineId.length() > 0)
				{
					chooseMachineId = chooseMachineId.substring(0, chooseMachineId.length() - 1);
				}
				getDataBaseFromInterface();
				popupWindow.dismiss();
				closeOrOpen();
			}
		});
		macheineAdapter.replaceAll(productDetailList);
		lsMachineList.setAdapter(macheineAdapter);
		lsMachineList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (popupWindow != null)
				{
					// A single product choice clears the cur marks across every type, not only the
					// shown one, so at most one product stays marked.
					for (MachineType mt : myMachineTypeList)
					{
						if (mt != null)
						{
							for (ProductType mc : mt.getProductDetailList())
							{
								if (mc != null)
								{
									mc.setCur(false);
								}
							}
						}
					}
					((ProductType) macheineAdapter.getlistObject().get(position)).setCur(true);
					macheineAdapter.notifyDataSetChanged();
					chooseMachineId = ((ProductType) macheineAdapter.getlistObject().get(position)).getProduct_id() + "";
					getDataBaseFromInterface();
					popupWindow.dismiss();
					closeOrOpen();
				}
			}
		});
		// Width is the screen width from SystemUtils minus 250 pixels; height fills the parent.
		popupWindow = new PopupWindow(view, SystemUtils.getWIDTH() - 250, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets touches outside the window dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
			}
		});
	}

	/**
	 * Both branches set the same text from SystemUtils; the first call also flips fristInintTime
	 * to false.
	 */
	protected void initTimeShow()
	{
		Log.i("gg", "initTimeShow:" + SystemUtils.getStartTime());
		if (fristInintTime)
		{
			fristInintTime = !fristInintTime;
			tvStartTime.setText(SystemUtils.getStartTime());
			tvEndTime.setText(SystemUtils.getEndTime());
		}
		else
		{
			tvStartTime.setText(SystemUtils.getStartTime());
			tvEndTime.setText(SystemUtils.getEndTime());
		}
	}

	private void initChoseDate()
	{
		// Any change to either date text, from the picker or from initTimeShow, runs
		// getDataFromNet.
		tvStartTime.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				getDataFromNet();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		tvEndTime.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				getDataFromNet();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	/**
	 * Parses with the "yyyy-MM-dd" pattern through SystemUtils; getDataFromNet stops when the
	 * start result is null.
	 */
	public Date getDataFromString(String time)
	{
		return SystemUtils.stringToDate(time, "yyyy-MM-dd");
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// pickedDate keeps the current time of day and is compared with now and with a fixed
			// earliest date; a date after now or before that bound shows a toast and changes
			// nothing.
			Calendar pickedDate = Calendar.getInstance();
			pickedDate.set(year, monthOfYear, dayOfMonth);
			Calendar nowDate = Calendar.getInstance();
			Calendar calendar_2014_12_18 = Calendar.getInstance();
			calendar_2014_12_18.set(2014, 11, 18);
			if (pickedDate.compareTo(nowDate) == 1)
			{
				toastManager.show("不能超过当前日期");
				return;
			}
			if (pickedDate.compareTo(calendar_2014_12_18) == -1)
			{
				toastManager.show("不能早于2014-12-18");
				return;
			}
			// DatePicker months are 0-based, hence the +1, and there is no zero padding, so
			// monthOfYear 0 and day 5 end the text in "-1-5".
			String nowTimeString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			// Setting the text fires the watcher from initChoseDate, which starts the load.
			if (flag == 1)
			{
				tvStartTime.setText(nowTimeString);
				flag = 0;
			}
			if (flag == 2)
			{
				tvEndTime.setText(nowTimeString);
				flag = 0;
			}
		}
	};

	/**
	 * showDialog calls this only the first time for each id; id 1 builds the start picker and id 2
	 * the end picker from that field's text. The text must split on "-" into year, month and day
	 * numbers, and the month is reduced by 1 for DatePicker.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (id == 1)
		{
			String startDate = tvStartTime.getText().toString().trim();
			String[] startDateArray = startDate.split("-");
			mStartDatePickerDialog = new DatePickerDialog(this, mDateSetListener, Integer.valueOf(startDateArray[0]), Integer.valueOf(startDateArray[1]) - 1,
					Integer.valueOf(startDateArray[2]));
			return mStartDatePickerDialog;
		}
		else if (id == 2)
		{
			String endDate = tvEndTime.getText().toString().trim();
			String[] endDateArray = endDate.split("-");
			mEndDatePickerDialog = new DatePickerDialog(this, mDateSetListener, Integer.valueOf(endDateArray[0]), Integer.valueOf(endDateArray[1]) - 1, Integer.valueOf(endDateArray[2]));
			return mEndDatePickerDialog;
		}
		return null;
	}

	/**
	 * Empty here; callers run it after each selection and when the more button is tapped.
	 */
	protected void closeOrOpen()
	{
	}

	@Override
	public void onClick(View v)
	{
		// The branches below compare clickedViewId once super.onClick(v) has run.
		super.onClick(v);
		if (clickedViewId == R.id.myivMore)
		{
			closeOrOpen();
		}
		else if (clickedViewId == R.id.showStartTime)
		{
			flag = 1;

			// showDialog reuses the picker after its first creation, so a cached picker is moved
			// to the field's current date before showing.
			if (mStartDatePickerDialog != null)
			{
				String startDate = tvStartTime.getText().toString().trim();
				String[] startDateArray = startDate.split("-");
				mStartDatePickerDialog.updateDate(Integer.valueOf(startDateArray[0]), Integer.valueOf(startDateArray[1]) - 1, Integer.valueOf(startDateArray[2]));
			}
			showDialog(1);
		}
		else if (clickedViewId == R.id.showEndTime)
		{
			flag = 2;
			if (mEndDatePickerDialog != null)
			{
				String endDate = tvEndTime.getText().toString().trim();
				String[] endDateArray = endDate.split("-");
				mEndDatePickerDialog.updateDate(Integer.valueOf(endDateArray[0]), Integer.valueOf(endDateArray[1]) - 1, Integer.valueOf(endDateArray[2]));
			}
			showDialog(2);
		}
		else if (clickedViewId == R.id.tvshowPig)
		{
			chooseShowPig();
		}
		else if (clickedViewId == R.id.tvshowBar)
		{
			chooseShowBar();
		}
		else if (clickedViewId == R.id.tvMachinelist)
		{
			showMachinelist();
		}
		else if (clickedViewId == R.id.tvCategorylist)
		{
			showCategoryList();
		}
		else if (clickedViewId == R.id.tvTrendlist)
		{
			showTrendList();
		}
		else if (clickedViewId == R.id.myallMachineList)
		{
			// The all-machines row clears both filters before reloading.
			chooseMachineId = "";
			chooseMachineTypeId = "";
			getDataBaseFromInterface();
			closeOrOpen();
		}
	}

	/**
	 * Makes mainLayout exactly screen-wide and pushes leftLayout left by its own layout width, so
	 * the panel starts fully off screen; a panel 300 wide gets leftMargin -300.
	 */
	protected void resizeLayout()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		lp.width = dm.widthPixels;
		mainLayout.setLayoutParams(lp);
		lp = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
		lp.leftMargin = -(lp.width);
		leftLayout.setLayoutParams(lp);
		Log.d(TAG, "left l.margin = " + lp.leftMargin);
	}

	/**
	 * Moves both layouts by margin pixels; main's right margin shrinks as its left margin grows,
	 * so its width is kept. With margin 50, a closed main goes from left 0 to 50 and right 0 to
	 * -50, and the panel goes from -300 to -250.
	 */
	protected void rollLayout(int margin)
	{
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		lp.leftMargin += margin;
		lp.rightMargin -= margin;
		mainLayout.setLayoutParams(lp);
		lp = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
		lp.leftMargin += margin;
		leftLayout.setLayoutParams(lp);
	}

	/**
	 * A positive distance (finger moving left) can only close a shifted layout, and a negative one
	 * can only open the panel up to its width. The gesture total mScroll is clamped to the room
	 * left, then applied with the opposite sign.
	 */
	protected void onScroll(float distanceX)
	{
		int margin = 0;
		bIsScrolling = true;
		mScroll += distanceX;
		Log.d(TAG, "mScroll = " + mScroll + ", distanceX = " + distanceX);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		RelativeLayout.LayoutParams lpLeft = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
		Log.d(TAG, "lp.leftMargin = " + lp.leftMargin);
		if (mScroll > 0)
		{
			// Main is not shifted right, so there is nothing to close. A gesture that began
			// shifted right (iLimited 1) stops here; otherwise margin 0 clamps mScroll to 0.
			if (lp.leftMargin <= 0)
			{
				if (iLimited > 0)
				{
					return;
				}
				else
				{
					margin = 0;
				}
			}
			else if (lp.leftMargin > 0)
			{
				margin = lp.leftMargin;
			}
			if (mScroll >= margin)
			{
				mScroll = margin;
			}
		}
		else if (mScroll < 0)
		{
			if (lp.leftMargin >= 0)
			{
				if (iLimited < 0)
				{
					return;
				}
				else
				{
					// Room left to open: with a panel 300 wide and main at 0, margin is 300, so an
					// mScroll of -50 rolls main 50 to the right.
					margin = lpLeft.width - Math.abs(lp.leftMargin);
				}
			}
			else if (lp.leftMargin < 0)
			{
				margin = Math.abs(lp.leftMargin);
			}
			if (mScroll <= -margin)
			{
				mScroll = -margin;
			}
		}
		Log.d(TAG, "mScroll = " + mScroll);
		// rollLayout receives the gesture's accumulated total, not just this call's distance.
		if (mScroll != 0)
		{
			rollLayout(-mScroll);
		}
	}

	/**
	 * Empty here; onTouch calls it when a finger lifts during a scroll.
	 */
	protected void onRelease()
	{
	}

	/**
	 * Tapping a type row in the side list opens the product pop-up below viewtopline. The position
	 * indexes myMachineTypeList, the list handed to machineTypeAdapter. Errors while reading the
	 * entry are swallowed, which leaves productDetailList null, so nothing opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Log.i("gg", "点击了机型列表的第" + position + "条");
		List<ProductType> productDetailList = null;
		String typeName = "";
		String typeId = "";
		Log.e("-woroing--", String.valueOf(myMachineTypeList.get(position).getP_category_name()));
		try
		{
			typeName = myMachineTypeList.get(position).getP_category_name() == null ? "" : myMachineTypeList.get(position).getP_category_name();
			typeId = myMachineTypeList.get(position).getP_category_id() + "";
			productDetailList = myMachineTypeList.get(position).getProductDetailList();
		}
		catch (Exception e)
		{

		}
		if (productDetailList != null)
		{
			showWindow(viewtopline, productDetailList, typeName, typeId);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Remembers the touched view, calls onRelease when a scroll ends, then passes every event
		// to the gesture detector.
		mClickedView = v;
		if (MotionEvent.ACTION_UP == event.getAction() && bIsScrolling)
		{
			onRelease();
		}
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Resets the per-gesture state and records which side the main layout is on; returning
		// true keeps the detector receiving the rest of the gesture.
		bIsScrolling = false;
		mScroll = 0;
		iLimited = 0;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		if (lp.leftMargin > 0)
		{
			iLimited = 1;
		}
		else if (lp.leftMargin < 0)
		{
			iLimited = -1;
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Only the horizontal distance is used.
		onScroll(distanceX);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}

	/**
	 * Returns early when RepeatClickUtils reports a fast double click or when the start text does
	 * not parse. A start after the end resets both fields through initTimeShow and shows a toast
	 * instead of loading.
	 */
	private void getDataFromNet()
	{
		if (RepeatClickUtils.isFastDoubleClick())
		{
			return;
		}
		Date Start = getDataFromString(tvStartTime.getText().toString());
		Date end = getDataFromString(tvEndTime.getText().toString());
		if (Start == null)
		{
			return;
		}
		if (Start == end)
		{
			return;
		}
		if (Start.after(end))
		{
			initTimeShow();
			toastManager.show("开始时间不能大于结束时间");
			return;
		}
		getDataBaseFromInterface();
	}

	/**
	 * Mode 0 gives the pig button Cf39727 and the bar button Cffa569, and mode 1 swaps them; other
	 * values change nothing.
	 */
	public void showPigOrBar(int modeId)
	{
		switch (modeId)
		{
			case 0:
				tvShowPig.setBackgroundResource(R.color.Cf39727);
				tvShowBar.setBackgroundResource(R.color.Cffa569);
				break;

			case 1:
				tvShowPig.setBackgroundResource(R.color.Cffa569);
				tvShowBar.setBackgroundResource(R.color.Cf39727);
				break;
		}
	}

	/**
	 * Puts the linforchoose drawable under the tab matching modeId (1 machine, 2 category, 3
	 * trend) and clears it from the other two; other values change nothing.
	 */
	private void showCurMode(int modeId)
	{
		Drawable drawable = getResources().getDrawable(R.drawable.linforchoose);
		switch (modeId)
		{
			case 1:
				tvMachimeList.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
				tvCategoryList.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				tvTrendList.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;

			case 2:
				tvMachimeList.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				tvCategoryList.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
				tvTrendList.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;

			case 3:
				tvMachimeList.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				tvCategoryList.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				tvTrendList.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
				break;
		}
	}

	/**
	 * Marks the tab in menuTop, passes both date strings to SystemUtils.chooseTime and shows a
	 * progress dialog; this class sends no request itself.
	 */
	public void getDataBaseFromInterface()
	{
		showCurMode(menuTop);
		SystemUtils.chooseTime(tvStartTime.getText().toString(), tvEndTime.getText().toString());
		showProgressDialog(null, R.string.userlogining);
	}

	public void initPublicView()
	{

	}

	/**
	 * These setters only record a mode or tab; none of them reloads here.
	 */
	public void chooseShowBar()
	{
		menuTypeChoose = 1;
	}

	public void chooseShowPig()
	{
		menuTypeChoose = 0;
	}

	public void showTrendList()
	{
		menuTop = 3;
	}

	public void showCategoryList()
	{
		menuTop = 2;
	}

	public void showMachinelist()
	{
		menuTop = 1;
	}

	/**
	 * Slides the layouts in steps: params[0] is the total distance and params[1] the signed step
	 * size, and each published step calls rollLayout on the UI thread.
	 */
	public class SlideMenu extends AsyncTask<Integer, Integer, Void>
	{

		@Override
		protected Void doInBackground(Integer... params)
		{
			if (params.length != 2)
			{
				Log.e(TAG, "error, params must have 2!");
			}
			// Ceiling division: a total of 100 with step 30 gives 3, and the remainder of 10 adds
			// a fourth step.
			int times = (params[0] / Math.abs(params[1]));
			if (params[0] % Math.abs(params[1]) != 0)
			{
				times++;
			}
			for (int i = 0; i < times; i++)
			{
				publishProgress(params[0], params[1], i + 1);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			if (values.length != 3)
			{
				Log.e(TAG, "error, values must have 3!");
			}
			// values[2] is the step number, and surplus is the distance left after that step. In
			// the example, steps 1 to 3 roll 30 each; step 4 has surplus -20 and rolls 30-20=10,
			// for 100 in total. A negative step rolls the same amounts negated.
			int margin = Math.abs(values[1]) * values[2];
			int surplus = values[0] - margin;
			if (values[1] < 0)
			{
				if (surplus > 0)
				{
					margin = values[1];
				}
				else
				{
					margin = -(Math.abs(values[1]) - Math.abs(surplus));
				}
			}
			else
			{
				if (surplus > 0)
				{
					margin = values[1];
				}
				else
				{
					margin = Math.abs(values[1]) - Math.abs(surplus);
				}
			}
			rollLayout(margin);
		}
	}
}
