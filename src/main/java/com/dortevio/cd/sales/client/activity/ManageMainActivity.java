/*
 * Shows the administrator's home grid of eight feature tiles and routes each tap to a screen or
 * dialog. launch converts a LoginResult into a ManagerInfo and passes it as the serializable
 * "manageinfo" extra. iniData reads it back, builds the tile list and asks the server whether a
 * survey is pending, offering it in a non-cancelable dialog when the returned data array is
 * non-empty. initListener maps taps by position, so the tile order in iniData and the cases in the
 * switch must stay in step.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldatix.record.RecordActionUtils;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.fivesixpoint.FiveSixMainActivity;
import com.dortevio.cd.sales.client.entity.fivesixpoint.FiveSixModule;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.local.ManagerInfo;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client.widget.CustomDialog;
import com.dortevio.cd.sales.client2.main.AskPaperActivity;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理员主界面
 * 
 */
public class ManageMainActivity extends BaseActivity {

	private GridView mGridView;
	private FeatureModelAdapter mAdapter;
	ManagerInfo manageinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		iniData();
		initListener();
		RecordActionUtils.onEventPageExpose(getBContext(), "首页");
	}


	private void initViews() {
		setContentView(R.layout.five_activity_main);
		mGridView = (GridView) findViewById(R.id.five_main_gridview);
	}

	public static void launch(Activity mactivity, Object obj) {
		// Any other object type still launches the screen, carrying an empty ManagerInfo.
		ManagerInfo manageinfo = new ManagerInfo();
		if (obj instanceof LoginResult) {
			LoginResult uResult = (LoginResult) obj;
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

		Intent mIntent = new Intent(mactivity, ManageMainActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("manageinfo", manageinfo);
		mIntent.putExtras(mBundle);
		mactivity.startActivity(mIntent);
	}

	// 加载数据
	private void iniData() {

		Intent intent = getIntent();
		if (intent != null) {
			manageinfo = (ManagerInfo) intent.getSerializableExtra("manageinfo");
		}

		// List position drives the click switch: 1, 2, 3, 5 and 6 have their own cases, while 0, 4
		// and 7 use the stored intent; 5 and 6 have null intents and rely on their cases.
		ArrayList<FiveSixModule> Modules = new ArrayList<FiveSixModule>();

		Modules.add(new FiveSixModule(R.drawable.manage_btn_menu_tongji, "销售统计报表", "", true, new Intent(this, SalesMainManageActivity.class)));
		Modules.add(new FiveSixModule(R.drawable.manage_btn_menu_user, "下级账号管理", "", true, new Intent(this, ManageAdminActivity.class)));
		Modules.add(new FiveSixModule(R.drawable.manage_btn_menu_wangdian, "所属网点管理", "", true, new Intent(this, ManageStippleActivity.class)));
		Modules.add(new FiveSixModule(R.drawable.manage_btn_menu_bulu, "补录产品条码", "", true, new Intent(this, RecordingActivity.class)));
		Modules.add(new FiveSixModule(R.drawable.sales_query_q, "销售查询", "", true, new Intent(this, SalesQueryActivity.class)));
		Modules.add(new FiveSixModule(R.drawable.manage_btn_menu_set, "启动设置", "", true, null));
		Modules.add(new FiveSixModule(R.drawable.manage_btn_menu_power, "退出登录", "", true, null));
		Modules.add(new FiveSixModule(R.drawable.fivesix_ponint, "五六点教育", "", true, new Intent(this, FiveSixMainActivity.class)));

		mAdapter = new FeatureModelAdapter(this, -1, Modules);
		mGridView.setAdapter(mAdapter);

		requestAskPaper();
	}

	private void requestAskPaper() {
		String url = String.format(NetUrl.URL_GET_ASK_PAPER, getGUser().userid, getGUser().roleid);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDefProgressDialog();
				try {
					JSONObject object = new JSONObject(response);
					// getInt throws if msgCode is missing or not numeric, which goes to the catch
					// below and shows neither the dialog nor a toast.
					object.getInt("msgCode");
					String message = object.getString("message");

					// The data value is read as a string and parsed again, so it must hold a JSON
					// array; an empty array shows the server message instead.
					JSONArray jsonArray = new JSONArray(object.getString("data"));
					if (jsonArray.length() != 0){
						showAskPaperDialog();
					}else{
						showToast(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(error.getMessage());
				dismissDefProgressDialog();
			}
		});
	}

	private void showAskPaperDialog() {
		final DefDialog defDialog = new DefDialog(getBContext(),  "你有一份网点调查问卷待填写",true);
		defDialog.setOneBtn("填写问卷", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defDialog.dismiss();
				Intent intent = new Intent(getBContext(),AskPaperActivity.class);
				intent.putExtra("user", getGUser());
				startActivity(intent);
			}
		});
		// The dialog cannot be dismissed with back, so the one button is the only way to close it,
		// and it opens the survey.
		defDialog.setCancelable(false);
		defDialog.show();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.setHasNavigationBar(false);
	}

	private void initListener() {

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped tile is looked up first so every click is recorded under its title,
				// whichever branch follows.
				FiveSixModule mo = mAdapter.getItem(position);
				RecordActionUtils.onEventButtonClick(getBContext(), "首页", mo.title, "");
				switch (position) {
				case 1:
					ManageAdminActivity.launch(ManageMainActivity.this, manageinfo);
					return;
				case 2:
					ManageStippleActivity.launch(ManageMainActivity.this, manageinfo);
					return;
				case 3:
					// getUserid() is turned into a string here, so it must not be null for this
					// tile.
					RecordingActivity.launch(ManageMainActivity.this, manageinfo.getUserid().toString(), "Recording");
					return;
				case 5:
					showAlertDialog();
					return;
				case 6:
					ExitToLogin();
					return;
				default:
					// Tiles 0, 4 and 7 start the Intent built for them in iniData.
					startActivity(mo.intent);
				}
			}
		});
	}

	/**
	 * 弹出对话框
	 */
	public void showAlertDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.manage_andmin_set_title);
		builder.initDialog(R.layout.dialog_adminset_layout);
		// The positive button opens the user's own account info; the negative button opens startup
		// settings.
		builder.setPositiveButton("个人信息", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AccountInfoActivity.launch(ManageMainActivity.this, String.valueOf(manageinfo.getUserid()), manageinfo.getRoleid(), String.valueOf(0), "个人信息", "0");
			}
		});

		builder.setNegativeButton("启动设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				StartSettingActivity.launch(ManageMainActivity.this);
			}
		});
		builder.create().show();
	}

	/**
	 * 弹出对话框
	 */
	public void showAlertDialogStatChoose() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.stat_choose);
		builder.initDialog(R.layout.dialog_adminset_layout);
		// Offers the two statistics screens; the positive button opens the older one with the
		// ManagerInfo, the negative the newer one, which takes only the activity.
		builder.setPositiveButton("统计系统", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ManageSalesActivity.launch(ManageMainActivity.this, manageinfo);
			}
		});
		builder.setNegativeButton("新版图表统计系统", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SalesMainManageActivity.launch(ManageMainActivity.this);
			}
		});
		builder.create().show();
	}

	class FeatureModelAdapter extends ArrayAdapter<FiveSixModule> {

		@SuppressWarnings("unchecked")
		public FeatureModelAdapter(Context context, int resource, @SuppressWarnings("rawtypes") ArrayList arrayList) {
			super(context, resource, arrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Convert views are reused once inflated, and ViewHolder.get looks up their child
				// views by id.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.five_item_main, null);
			}
			FiveSixModule module = getItem(position);
			ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.im_item_iv);
			icon.setImageResource(module.icon);

			TextView tvTitle = (TextView) ViewHolder.get(convertView, R.id.im_sub_title_tv);
			tvTitle.setText(module.title);

			// The title is filled in and then hidden, so each tile shows only its icon.
			tvTitle.setVisibility(View.GONE);
			return convertView;
		}
	}
}
