/*
 * Lists grades in a popup and reports the tapped grade's id and name to a listener. The
 * constructor copies each GGrade into a map keyed grade_id and grade_name, and only the name is
 * bound to the row's text view. The click handler reads both values back by position. The dialog
 * does not dismiss itself, so the listener receives it to do so.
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
import com.dortevio.cd.sales.client2.gson.GGrade;
import com.dortevio.cd.sales.client2.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;

public class GradeSelectDialog extends Dialog {
	
	private OnClickedListener mListener;
	private ArrayList<HashMap<String, String>> mapData;
    ArrayList<GGrade> mGradeData;
	
	public interface OnClickedListener{
		void onClicked(Dialog dialog,String gradeId,String gradeName);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	// Shrinks the window to fit the list instead of the theme's default size.
	  	getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public GradeSelectDialog(Context context, ArrayList<GGrade> data) {
		super(context, R.style.DefPopupDialog);
		mGradeData = data;
		initView(context);
	}

	private void initView(Context context) {
		setContentView(R.layout.dialog_grade);
		
		ListView listView = (ListView)findViewById(R.id.dg_grade_lv);
		mapData = new ArrayList<HashMap<String,String>>();
		// The maps are built once here, so later changes to the passed list do not reach the view.
		for (GGrade grade : mGradeData) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("grade_id", String.valueOf(grade.gradeId));
			map.put("grade_name", grade.gradeName);
			mapData.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, mapData, R.layout.item_grade, 
				new String[]{"grade_name"}, new int[]{R.id.ig_grade_name_tv});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Debug.log(mapData.get(position).get("grade_id")+","+mapData.get(position).get("grade_name"));
				// mListener is called without a null check, so setOnClickedListener must be called
				// before any row is tapped.
				mListener.onClicked(GradeSelectDialog.this, mapData.get(position).get("grade_id"), mapData.get(position).get("grade_name"));
			}
		});
	}
	
	public void setOnClickedListener(OnClickedListener listener) {
		mListener = listener;
	}
	
}
