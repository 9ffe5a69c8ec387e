/*
 * Base fragment that gives default handlers for event, click, touch, dialog and list callbacks,
 * most of them empty, so subclasses override only what they need. It binds to the hosting
 * SalesMainActivity, defers initUI to a later main-thread message and records each clicked view's
 * id in clickId. When an async event ends, it closes the progress dialog and reports network or
 * server failures before subclasses look at the result.
 */
package com.dortevio.cd.sales.client.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.SalesMainActivity;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.httpevent.HttpEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.listener.OnFragementActivityResult;

public class BaseFragment extends Fragment implements EventManager.OnEventListener,
		OnFragementActivityResult, CompoundButton.OnCheckedChangeListener, View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Read by BaseMainFramActivityFragment when it registers for activity results, so a subclass
	 * must set it before the base onActivityCreated runs.
	 */
	protected int index;
	SalesMainActivity mainFramActivity;
	/**
	 * Set from each finished event, or to -1 after a 500 response, so subclass handlers that test
	 * it after super.onEventRunEnd skip that response.
	 */
	protected int eventCode;
	protected int clickId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the host is not a SalesMainActivity.
		mainFramActivity = (SalesMainActivity) getActivity();
		// Posting delays initUI until this call and any subclass code that follows
		// super.onActivityCreated have finished.
		BaseApplication.getMainThreadHandler().post(new Runnable() {

			@Override
			public void run() {
				initUI();
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onTouch returns false, so touches are not consumed and normal handling goes on.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	protected void initUI() {
	}

	protected void setFilteArrow(TextView textView, int status) {
	}

	@Override
	public void onListChildViewClicked(View view, Object object) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onClick(View view, int position) {

	}

	@Override
	public void onEventRunEnd(Event event, int eventCode) {
	}

	@Override
	public void onDialogPositiveClicked() {
	}

	@Override
	public void onPromptDialogPositionBtnClick() {
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onTabChanged(String tabId) {

	}

	@Override
	public void onClick(View v) {
		// Subclasses call super.onClick first and then branch on clickId.
		clickId = v.getId();
	}

	@Override
	public void onEventRunEnd(Event event) {
		eventCode = event.getEventCode();
		// The HttpEvent constructor marks every server request async, so those events take this
		// branch and close the progress dialog.
		if (event.isAsyncRun()) {
			mainFramActivity.dismissProgressDialog();
			HttpEvent httpEvent = (HttpEvent) event;
			if (httpEvent != null) {
				if (!SystemUtils
						.isNetConnected(mainFramActivity)) {
					SystemUtils.showNetDialog(mainFramActivity);
					return;
				} else if (!httpEvent.isNetSuccess()) {
					mainFramActivity.toastManager
							.show(R.string.service_wrong);
					return;
				} else if (httpEvent.isInternalServerError()) {
					eventCode = -1;
					mainFramActivity.toastManager
							.show(R.string.service_wrong);
					return;
				}
			}
		}

	}
}
