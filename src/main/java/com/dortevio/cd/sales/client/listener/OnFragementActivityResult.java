package com.dortevio.cd.sales.client.listener;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;

import com.dortevio.cd.sales.client.event.Event;

/**
 * 类的功能：fragment 和 activity 之间的通信接口
 */
public interface OnFragementActivityResult{
	public void onEventRunEnd(Event event,int id);
	public boolean onItemLongClick(AdapterView<?> adapterView, View childView,
								   int nChildIndex, long lGroupId);
	public void onItemClick(AdapterView<?> adapterView, View childView,
							int nChildIndex, long lGroupId);
	public void onListChildViewClicked(View clickedChildView, Object listItemObj);

	public void onClick(View v, int nType);
	
	public void onDateSet(DatePicker view, int year, int monthOfYear,
						  int dayOfMonth);
	
	public void onClick(DialogInterface dialog, int which);
	
	void onDialogPositiveClicked();
	
	//对话框中的按钮点击
	void onPromptDialogPositionBtnClick();
	
	//标签改变
	public void onTabChanged(String tabId);
	
}
