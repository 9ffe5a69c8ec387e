/*
 * Main menu screen whose image buttons each open a feature screen or a choice dialog. launch
 * copies the login fields from a LoginResult into a ManagerInfo, stores it in the intent under
 * "manageinfo" and starts this activity. onCreate inflates the layout, keeps this in context and
 * runs layoutInit, which wires every button to this activity and reads the extra back into
 * manageinfo. onClick switches on the clicked view id, and most branches pass manageinfo or its
 * user id onward, so they depend on the extra having arrived. The settings button opens a
 * two-choice dialog leading to the account info or startup settings screens.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.fivesixpoint.FiveSixMainActivity;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.local.ManagerInfo;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client.widget.CustomDialog;

public class ManageMainActivityOld extends BaseActivity
{

	/** 销售情况统计 */
	private ImageView btn_SalesStatistics = null;

	/** 行政管理 */
	private ImageView btn_Administrative = null;

	/** 打卡 */
	private ImageView btn_Stipple = null;

	/** 轨迹与条形码 */
	private ImageView btn_TrackBarcode = null;

	/** 销售记录查询 */
	private ImageView btn_Query = null;

	/** 设置 */
	private ImageView btn_Setup = null;

	/** 退出 */
	private ImageView btn_Exit = null;
	/** 五六点业务 */
	private ImageView btn_FiveSix = null;
	/** 登陆信息 */
	ManagerInfo manageinfo;
	/**
	 * Holds this activity, assigned in onCreate; it is passed to the launch methods that take a
	 * Context rather than an Activity.
	 */
	public Context context = null;

	/**
	 * Needs the inflated layout, so onCreate calls it only after setContentView; every view
	 * registered here is an ImageView, which the cast in onClick depends on.
	 */
	private void layoutInit()
	{
		btn_SalesStatistics = (ImageView) findViewById(R.id.btn_manage_salesstatistics);
		btn_Administrative = (ImageView) findViewById(R.id.btn_manage_administrative);
		btn_Stipple = (ImageView) findViewById(R.id.btn_manage_stipple);
		btn_TrackBarcode = (ImageView) findViewById(R.id.btn_manage_track);
		btn_Setup = (ImageView) findViewById(R.id.btn_manage_setup);
		btn_Exit = (ImageView) findViewById(R.id.btn_manage_exit);
		btn_Query = (ImageView) findViewById(R.id.salequery);
		btn_FiveSix = (ImageView) findViewById(R.id.btn_manage_56point);
		btn_SalesStatistics.setOnClickListener(this);
		btn_Administrative.setOnClickListener(this);
		btn_Stipple.setOnClickListener(this);
		btn_TrackBarcode.setOnClickListener(this);
		btn_Setup.setOnClickListener(this);
		btn_Exit.setOnClickListener(this);
		btn_Query.setOnClickListener(this);
		btn_FiveSix.setOnClickListener(this);

		// manageinfo stays null when the extra is absent, and the click branches and dialog
		// handlers read it, so the screen expects to be opened through launch.
		Intent intent = getIntent();
		if (intent != null)
		{
			manageinfo = (ManagerInfo) intent.getSerializableExtra("manageinfo");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managemainactivity);
		context = this;
		isBackKeyDouble = true;
		layoutInit();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 登陆跳转方式
	 * 
	 * @param activity
	 * @param object 上一个activity的数据集合
	 */
	public static void launch(Activity activity, Object object)
	{
		// A ManagerInfo is created even when object is not a LoginResult, so the next screen still
		// gets an extra, just with no fields copied.
		ManagerInfo manageinfo = new ManagerInfo();
		if (object instanceof LoginResult)
		{
			LoginResult uResult = (LoginResult) object;
			// Fields are copied one by one, so a field added to both classes needs its own line
			// here to reach the menu.
			manageinfo.setUserid(uResult.getUserid());
			manageinfo.setRoleid(uResult.getRoleid());
			manageinfo.setName(uResult.getName());
			manageinfo.setTrue_name(uResult.getTrue_name());
			manageinfo.setUserName(uResult.getUserName());
			manageinfo.setNetworkId(uResult.getNetworkId());
			manageinfo.setCellPhone(uResult.getCellPhone());
			manageinfo.setTelePhone(uResult.getTelePhone());
			manageinfo.setStatusInfo(uResult.getStatusInfo());
			manageinfo.setStatusInfo(uResult.getStatusInfo());
			manageinfo.setStatus(uResult.getStatus());
			manageinfo.setGuide(uResult.isGuide());
		}

		// The bundle key "manageinfo" must match the key read in layoutInit.
		Intent intent = new Intent(activity, ManageMainActivityOld.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("manageinfo", manageinfo);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}

	// 系统设置
	public void showAlertDialog()
	{
		// Both buttons dismiss the dialog before launching, so the menu shows without it on
		// return.
		CustomDialog.Builder builder = new CustomDialog.Builder(ManageMainActivityOld.this);

		builder.setTitle(R.string.manage_andmin_set_title);
		// 只需要把你的自定义布局资源 resource id 传给initDialog()方法
		builder.initDialog(R.layout.dialog_adminset_layout);
		builder.setPositiveButton("个人信息", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Passes the manager's user id and role id as strings, plus fixed "0" values and a
				// title string.
				AccountInfoActivity.launch(ManageMainActivityOld.this,
						String.valueOf(manageinfo.getUserid()), manageinfo.getRoleid(), String.valueOf(0),
						"个人信息", "0");
			}
		});

		builder.setNegativeButton("启动设置", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				StartSettingActivity.launch(ManageMainActivityOld.this);
			}
		});
		builder.create().show();
	}

	public void showAlertDialogStatChoose()
	{
		// Uses the same dialog layout as the settings dialog: one option opens the statistics
		// screen with manageinfo, the other opens the chart screen with no data passed.
		CustomDialog.Builder builder = new CustomDialog.Builder(ManageMainActivityOld.this);

		builder.setTitle(R.string.stat_choose);
		// 只需要把你的自定义布局资源 resource id 传给initDialog()方法
		builder.initDialog(R.layout.dialog_adminset_layout);
		builder.setPositiveButton("统计系统", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				ManageSalesActivity.launch(context, manageinfo);
			}
		});

		builder.setNegativeButton("新版图表统计系统", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				SalesMainManageActivity.launch(ManageMainActivityOld.this);
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v)
	{
		// The cast holds because all eight views registered in layoutInit are ImageViews.
		int viewID = ((ImageView) v).getId();
		switch (viewID)
		{
		case R.id.btn_manage_salesstatistics: // 销售情况统计
			SalesMainManageActivity.launch(ManageMainActivityOld.this);
			break;

		case R.id.btn_manage_administrative: // 行政管理
			ManageAdminActivity.launch(context, manageinfo);
			break;

		case R.id.btn_manage_stipple: // 打卡
			ManageStippleActivity.launch(context, manageinfo);
			break;

		case R.id.btn_manage_track: // 轨迹与条形码
			// toString is called on the user id object, so manageinfo and its id must be set, as
			// launch does when given a LoginResult.
			RecordingActivity.launch(this, manageinfo.getUserid().toString(), "Recording");
			break;

		case R.id.btn_manage_setup: // 设置
			showAlertDialog();
			break;

		case R.id.btn_manage_exit: // 退出
			ExitToLogin();
			break;

		case R.id.btn_manage_56point: // 业务跳转
			// Unlike the other branches, starts FiveSixMainActivity with no extras, using the
			// context from getBContext.
			Intent intent = new Intent(getBContext(), FiveSixMainActivity.class);
			startActivity(intent);
			break;
		case R.id.salequery: // 历史记录
			SalesQueryActivity.launch(ManageMainActivityOld.this);
			break;

		default:
			break;
		}
	}

	/**
	 * Setting the properties of the Activity
	 */
	@Override
	protected void onInitAttribute(BaseAttribute ba)
	{
		super.onInitAttribute(ba);
		// Turns off the base class navigation bar; this menu provides its own exit button, which
		// leads to ExitToLogin.
		ba.setHasNavigationBar(false);
	}
}
