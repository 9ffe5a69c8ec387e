/*
 * Shows key-value pairs as a popup list and passes the tapped pair's id, turned into a string, and
 * its name to a listener. Each entry is copied once into a map keyed id and name, and the name
 * fills the row's text view. The click position selects which map is reported. Closing the dialog
 * is left to the listener, which receives it.
 */
package com.dortevio.cd.sales.client2.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.gson.sales.GKeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeyValueSelectDialog extends Dialog {
	
	private OnClickedListener mListener;
	private ArrayList<HashMap<String, String>> mapData;
    List<GKeyValue.KeyValue> mGradeData;
	
	public interface OnClickedListener{
		void onClicked(Dialog dialog, String gradeId, String gradeName);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	// Wrap-content window size lets the popup fit its list.
	  	getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public KeyValueSelectDialog(Context context, List<GKeyValue.KeyValue> mKeyValueList) {
		super(context, R.style.DefPopupDialog);
		mGradeData = mKeyValueList;
		initView(context);
	}

	private void initView(Context context) {
		setContentView(R.layout.dialog_grade);
		
		ListView listView = (ListView)findViewById(R.id.dg_grade_lv);
		mapData = new ArrayList<HashMap<String,String>>();
		// An empty list yields an empty list view with nothing to tap.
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
				// mListener is called without a null check, so a listener must be set before the
				// first tap.
				mListener.onClicked(KeyValueSelectDialog.this, mapData.get(position).get("id"), mapData.get(position).get("name"));
			}
		});
	}
	
	public void setOnClickedListener(OnClickedListener listener) {
		mListener = listener;
	}
	
}
