/*
 * Shows per-product sales totals for one user over a date range. onCreate reads the user ids and
 * names from intent extras. It fills the two date editors with today's date, or with the range
 * kept in the static SystemUtils.searStartTime and searEndTime, and requests totals at once.
 * Tapping a date field or its button opens a picker dialog; a valid pick updates that editor and
 * its static field, then requests again. updateUserSalesTotals registers this activity with
 * AndroidEventManager and posts the HTTP event, onEventRunEnd parses the reply into mSalesTotal,
 * and updateMachineData rebuilds the grid and the total count.
 */
package com.dortevio.cd.sales.client.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.cdnoah.jeson.view.annotation.event.OnClick;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.adapter.MachineAdapter;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.net.HttpSalesItem;
import com.dortevio.cd.sales.client.manage.entity.net.SalesItem;
import com.dortevio.cd.sales.client.view.SelectBirthday;
import com.dortevio.cd.sales.client.widget.CustomDialog;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 销售Activity
 */
public class ManageSaleActivity extends BaseActivity
{
	@ViewInject(R.id.start_time)
	private EditText mStartTimeEditor;

	@ViewInject(R.id.end_time)
	private EditText mEndTimeEditor;

	@ViewInject(R.id.produce_total_text)
	private TextView mProductTotalTextView;

	/**
	 * Replaced by the reply's list on success and cleared when the reply has no data; the grid
	 * adapter and the total both read from it.
	 */
	private List<SalesItem> mSalesTotal = new ArrayList<SalesItem>();

	private int mUserID;
	private int mUserPID;
	private int mChangeflag;
	private String mUserName;
	private String mTrueName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managesales);
		ViewUtils.inject(this);
		// Missing extras give 0 for the ids and null for the names; the ids go into the request
		// query as they are, so 0 is sent when absent.
		mUserID = getIntent().getIntExtra("userid", 0);
		mUserPID = getIntent().getIntExtra("userpid", 0);
		mChangeflag = getIntent().getIntExtra("change_flag", 0);
		mUserName = getIntent().getStringExtra("username");
		mTrueName = getIntent().getStringExtra("name");

		((TextView) findViewById(R.id.current_account)).setText(mTrueName);
		((TextView) findViewById(R.id.current_name)).setText(mUserName);

		mProductTotalTextView.setText("");
		// Adding 0 days leaves the calendar at now, so both defaults format to today's date.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 0);
		// The static fields outlive this activity, so a range picked earlier is restored when the
		// screen is opened again; only the confirm handler writes them.
		if (SystemUtils.searStartTime == null)
		{
			mStartTimeEditor.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
		}
		else
		{
			mStartTimeEditor.setText(SystemUtils.searStartTime);
		}
		if (SystemUtils.searEndTime == null)
		{
			mEndTimeEditor.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
		}
		else
		{
			mEndTimeEditor.setText(SystemUtils.searEndTime);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// The end text is parsed before the request call, so a ParseException skips the initial
		// request and only prints the stack trace.
		try
		{
			updateUserSalesTotals(String.valueOf(mUserPID), String.valueOf(mUserID), "" + mStartTimeEditor.getText(), ""
					+ SystemUtils.getAfterDate(df.parse(mEndTimeEditor.getText().toString()), 0, "yyyy-MM-dd"));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	private void updateMachineData()
	{
		// A new MachineAdapter is built around the current list on every refresh instead of
		// updating the old one.
		GridView myGrid = (GridView) findViewById(R.id.myGrid);
		myGrid.setAdapter(new MachineAdapter(this, mSalesTotal));
		myGrid.setVerticalScrollBarEnabled(false);

		mProductTotalTextView.setText(String.valueOf(getProductTotal(mSalesTotal)));
	}

	@Override
	@OnClick(
	{ R.id.bt_start_time, R.id.bt_end_time, R.id.end_time, R.id.start_time, R.id.bt_back })
	public void onClick(View v)
	{
		super.onClick(v);
		// All four date views share one picker dialog; bt_back only finishes the activity.
		if (v.getId() == R.id.bt_start_time || v.getId() == R.id.bt_end_time || v.getId() == R.id.end_time
				|| v.getId() == R.id.start_time)
		{
			// Copied to a final local so the anonymous handler can tell which field opened the
			// dialog.
			final int btnClickID = v.getId();

			CustomDialog.Builder builder = new CustomDialog.Builder(this);

			builder.setTitle(R.string.manage_datetime_title);
			builder.initDialog(R.layout.dialog_normal_layout);

			SelectBirthday birth;
			// The picker starts from the current text of the field being edited.
			if (v.getId() == R.id.bt_start_time || v.getId() == R.id.start_time)
			{
				birth = new SelectBirthday(builder.getDialog().getContext(), mStartTimeEditor.getText().toString());
			}
			else
			{
				birth = new SelectBirthday(builder.getDialog().getContext(), mEndTimeEditor.getText().toString());
			}

			builder.setObjectView(birth);

			final SelectBirthday birthday = birth;

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					// curDate carries the time of day while a parsed pick sits at midnight, so
					// today's date passes the future check and tomorrow's is rejected.
					Date curDate = new Date(System.currentTimeMillis());
					try
					{
						switch (btnClickID)
						{
						case R.id.bt_end_time:
						case R.id.end_time:

							// A failed check shows a toast and returns before the editor, static
							// field or request change; the dialog is already dismissed, so the
							// user must reopen it.
							if (df.parse(birthday.getStrDate()).getTime() < df
									.parse(mStartTimeEditor.getText().toString()).getTime())
							{
								Toast.makeText(ManageSaleActivity.this, "结束时间不能早于开始时间.", 500).show();
								return;
							}

							if (df.parse(birthday.getStrDate()).getTime() > curDate.getTime())
							{
								Toast.makeText(ManageSaleActivity.this, "不能选择当前日期之后的时间.", 500).show();
								return;
							}

							mEndTimeEditor.setText(birthday.getStrDate());
							SystemUtils.searEndTime = birthday.getStrDate();
							break;
						case R.id.bt_start_time:
						case R.id.start_time:
							// The start is checked only against the end; the end is either today's
							// default or was checked against now when picked, so a start that
							// passes also cannot lie in the future.
							if (df.parse(birthday.getStrDate()).getTime() > df.parse(mEndTimeEditor.getText().toString())
									.getTime())
							{
								Toast.makeText(ManageSaleActivity.this, "不能在结束时间之后.", 500).show();
								return;
							}

							mStartTimeEditor.setText(birthday.getStrDate());
							SystemUtils.searStartTime = birthday.getStrDate();
							break;
						}
						// Reached only after a valid pick; both bounds are read from the editors,
						// so the bound that was not edited is reused.
						updateUserSalesTotals(String.valueOf(mUserPID), String.valueOf(mUserID),
								"" + mStartTimeEditor.getText(),
								""
										+ SystemUtils.getAfterDate(df.parse(mEndTimeEditor.getText().toString()), 0,
												"yyyy-MM-dd"));
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}

				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

		else if (v.getId() == R.id.bt_back)
		{
			finish();
		}
	}

	/**
	 * Sums the counts of every item; an empty list gives 0, which is what shows after a clear.
	 */
	private long getProductTotal(List<SalesItem> salesList)
	{
		int totalProduct = 0;
		for (SalesItem item : salesList)
		{
			totalProduct += item.getCounts();
		}
		return totalProduct;
	}

	private void updateUserSalesTotals(String userpid, String userid, String startTime, String endTime)
	{
		showProgressDialog(null, R.string.userlogining);
		// Registers this activity for the sales-total event code so the result returns through
		// onEventRunEnd.
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_SalesTotal, this, true);
		// The query is plain concatenation: for example pid "3" and userid "7" give
		// URL_SalesCollect + "pid=3&userid=7&start=" + start + "&end=" + end.
		AndroidEventManager.getInstance().postEvent(
				EventCode.HTTPPUT_SalesTotal,
				0,
				new Object[]
				{ NETurl.URL_SalesCollect + "pid=" + userpid + "&userid=" + userid + "&start=" + startTime + "&end="
						+ endTime });
	}

	@Override
	public void onEventRunEnd(Event event)
	{
		super.onEventRunEnd(event);
		// Any other event code is left to the base class.
		if (event.getEventCode() == EventCode.HTTPPUT_SalesTotal)
		{
			HttpGetEvent myEvent = (HttpGetEvent) event;
			// A failed request or a null body leaves the grid and total as they were.
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null)
			{
				// 解析json字符串信息
				HttpSalesItem myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(),
						HttpSalesItem.class);
				System.out.println(myEntity);
				// When parsing gives null, nothing on screen is updated.
				if (myEntity != null)
				{
					// 错误码314归类为需要用户重新登陆的错误码
					if (myEntity.getMsgCode() == 314)
					{
						// On this code the grid is left unchanged; a toast is shown and a re-login
						// callback event is posted instead.
						toastManager.show(R.string.server_bussess_and_begin);
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0,
								new Object[]
								{});
					}
					else if (myEntity.getData() != null)
					{
						// The reply's list itself becomes the backing list, so a later clear in
						// the no-data branch empties that same list.
						mSalesTotal = myEntity.getData();
						updateMachineData();
					}
					else
					{
						// A reply without data clears the previous results, so the grid and total
						// show none rather than old figures.
						mSalesTotal.clear();
						updateMachineData();
					}
				}
			}
		}
	}
}
