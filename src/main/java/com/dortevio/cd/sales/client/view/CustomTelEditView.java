/*
 * A compound view of three EditText fields, inflated from customview_tel_input, that together hold
 * one phone number. setTelText splits a dash-separated string across the fields, and
 * getTelTextWithLine reads them back as one string.
 */
package com.dortevio.cd.sales.client.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dortevio.cd.sales.client.R;

public class CustomTelEditView extends LinearLayout {
	
	private Context mContext;
	private EditText mFirstEdit;
	private EditText mSecondEdit;
	private EditText mThirdEditText;
	
	private View view;
	
	public CustomTelEditView(Context context, String oldTelText) {
		super(context);
	}

	/**
	 * This constructor inflates the fields and adds their layout so that it fills the whole view.
	 */
	public CustomTelEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initViews();
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(view, lp);
	}

	private void initViews() {
		view = LayoutInflater.from(mContext).inflate(R.layout.customview_tel_input, null);
		mFirstEdit = (EditText) view.findViewById(R.id.first_et);
		mSecondEdit = (EditText) view.findViewById(R.id.second_et);
		mThirdEditText = (EditText) view.findViewById(R.id.third_et);
	}
	
	/**
	 * Joins the trimmed, non-empty fields with no separator: 028, 8888 and an empty third field
	 * give 0288888.
	 */
	public String getTelTextWithLine(){
		String str = "";
		if (!TextUtils.isEmpty(mFirstEdit.getText().toString().trim())) {
			str += mFirstEdit.getText().toString().trim();
		}
		
		if (!TextUtils.isEmpty(mSecondEdit.getText().toString().trim())) {
			str += mSecondEdit.getText().toString().trim();
		}
		
		if (!TextUtils.isEmpty(mThirdEditText.getText().toString().trim())) {
			str += mThirdEditText.getText().toString().trim();
		}
		
		return str;
	}
	
	public void setTelText(String telephone){
		if (TextUtils.isEmpty(telephone)) {
			return;
		}
		try {
			// 028-8888-1234 fills all three fields. 028-8888 fills the first two and leaves the
			// third as it was. 1-2-3-4 uses only the first three parts. A string without a dash
			// yields one part, and no field changes.
			String[] telStrs = telephone.split("-");
			if (telStrs != null) {
				if (telStrs.length >= 3) {
					mFirstEdit.setText(telStrs[0]);
					mSecondEdit.setText(telStrs[1]);
					mThirdEditText.setText(telStrs[2]);
				}else if (telStrs.length == 2) {
					mFirstEdit.setText(telStrs[0]);
					mSecondEdit.setText(telStrs[1]);
				}
			}else{
				mSecondEdit.setText(telephone);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mSecondEdit.setText(telephone);
		}
	}

}
