/*
 * Shows key-value pairs as a grid menu in a popup and hands the tapped item's id and name to a
 * listener. The list is copied once into maps keyed id and name, and the name fills each cell's
 * text view. The click position picks which map is reported. The listener gets the dialog so it
 * can close it.
 */
package com.dortevio.cd.sales.client2.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.gson.sales.GKeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainMenueDialog extends Dialog {
	
	private OnClickedListener mListener;
	private ArrayList<HashMap<String, String>> mapData;
    List<GKeyValue.KeyValue> mGradeData;
	
	public interface OnClickedListener{
		void onClicked(Dialog dialog, String gradeId, String gradeName);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	// Wrap-content sizing lets the window fit the grid.
	  	getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public MainMenueDialog(Context context, List<GKeyValue.KeyValue> mKeyValueList) {
		super(context, R.style.DefPopupDialog);
		mGradeData = mKeyValueList;
		initView(context);
	}

	private void initView(Context context) {
		setContentView(R.layout.main_menue);
		
		GridView listView = (GridView)findViewById(R.id.main_menue_grid);
		mapData = new ArrayList<HashMap<String,String>>();
		// Ids become strings through String.valueOf, and grid order follows the list order.
		for (GKeyValue.KeyValue grade : mGradeData) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(grade.id));
			map.put("name", grade.value);
			mapData.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, mapData, R.layout.item_grade, 
				new String[]{"name"}, new int[]{R.id.ig_grade_name_tv});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// There is no null check on mListener, so setOnClickedListener must be called
				// before the first tap.
				mListener.onClicked(MainMenueDialog.this, mapData.get(position).get("id"), mapData.get(position).get("name"));
			}
		});
	}
	
	public void setOnClickedListener(OnClickedListener listener) {
		mListener = listener;
	}
	
}
