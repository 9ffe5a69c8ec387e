/*
 * Lists key-value pairs in a popup that works in one of two modes chosen at construction. Without
 * bottom buttons, a tap reports the pair at once through OnClickedListener. With them, a tap only
 * marks one row as selected and stores its id and name, and the right button later reports that
 * stored choice through OnRightBtnListener. The title and button setters make those views visible.
 */
package com.dortevio.cd.sales.client2.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.gson.sales.GKeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeyValueSelectDialogWithTittle extends Dialog {
	
	private OnClickedListener mListener;
	private ArrayList<HashMap<String, String>> mapData;
    List<GKeyValue.KeyValue> mGradeData;
	
    private TextView titleTv;
    private LinearLayout bottomBtnLy;
    private TextView leftBtn;
    private TextView rightBtn;
    /**
     * 选中的id
     */
    private String selectedId;
    /**
     * 选中的name
     */
    private String selectedName;
	public interface OnClickedListener{
		void onClicked(Dialog dialog, String gradeId, String gradeName);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * isShowBottomBtn only changes how taps are handled; the button bar appears only when
	 * setLeftBtb or setRightBtb is called.
	 */
	public KeyValueSelectDialogWithTittle(Context context, List<GKeyValue.KeyValue> mKeyValueList, boolean isShowBottomBtn) {
		super(context, R.style.DefPopupDialog);
		mGradeData = mKeyValueList;
		initView(context,isShowBottomBtn);
	}

	private void initView(Context context, final boolean isShowBottomBtn) {
		setContentView(R.layout.dialog_keyvalue);
		titleTv = (TextView) findViewById(R.id.title_tv);
		bottomBtnLy = (LinearLayout) findViewById(R.id.bottom_btn_ly);
		leftBtn = (TextView) findViewById(R.id.dtb_left_btn);
		rightBtn = (TextView) findViewById(R.id.dtb_right_btn);
		ListView listView = (ListView)findViewById(R.id.dg_list);
		mapData = new ArrayList<HashMap<String,String>>();
		for (GKeyValue.KeyValue grade : mGradeData) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(grade.id));
			map.put("name", grade.value);
			mapData.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, mapData, R.layout.item_choice, 
				new String[]{"name"}, new int[]{R.id.ig_grade_name_tv}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView = super.getView(position, convertView, parent);
				// Rows are recycled while scrolling, so the selected state is set again from
				// selectedId each time a row is bound. Until a row is tapped, selectedId is null
				// and no row is marked.
				itemView.setSelected(mapData.get(position).get("id").equals(selectedId));
				return itemView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!isShowBottomBtn){
				 // In immediate mode, mListener must have been set, since it is called without a
				 // null check.
				 mListener.onClicked(KeyValueSelectDialogWithTittle.this, mapData.get(position).get("id"), mapData.get(position).get("name"));
				}else {
					//一次只能选中一个
					for(int i=0;i<parent.getChildCount();i++){
						parent.getChildAt(i).setSelected(false);
					}
					view.setSelected(true);
					selectedName =  mapData.get(position).get("name");
					selectedId = mapData.get(position).get("id");
				}
			}
		});
	}
	
	/**
	 * 右边的按钮 有时候是保存，是选中监听
	 */
	public void setRightBtb(String rightText, final OnRightBtnListener listener) {
		bottomBtnLy.setVisibility(View.VISIBLE);
		rightBtn.setText(rightText);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If no row has been tapped yet, selectedId and selectedName are both null here.
				// The dialog stays open unless the listener dismisses it.
				listener.onClicked(KeyValueSelectDialogWithTittle.this, selectedId, selectedName);
			}
		});

	}
	/**
	 * 左边的button
	 */
	public void setLeftBtb(String leftText, View.OnClickListener listener) {
		bottomBtnLy.setVisibility(View.VISIBLE);
		leftBtn.setText(leftText);
		// The given listener is the only action; the left button does not dismiss the dialog by
		// itself.
		leftBtn.setOnClickListener(listener);
	}

	public void setTitleTv(String titleText) {
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(titleText);
	}
	
	public void setOnClickedListener(OnClickedListener listener) {
		mListener = listener;
	}
	
	public interface OnRightBtnListener {
		/** 点击右按钮*/
		void onClicked(Dialog dialog, String gradeId, String gradeName);
	}
	
}
