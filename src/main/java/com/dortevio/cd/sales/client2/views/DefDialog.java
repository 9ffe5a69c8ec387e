/*
 * Builds a centered modal dialog with an optional title, a content area and either one button or a
 * left/right pair. The content is a text view made from a string or a view supplied by the caller.
 * The constructors prepare the content and hand off to initViews, which sets the shared layout,
 * inserts the content and inflates only the chosen button stub. Every button dismisses the dialog
 * by default, and the set*Btn methods can relabel a button or replace its listener afterward.
 * onCreate sizes the window when the dialog is first shown.
 */
package com.dortevio.cd.sales.client2.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;

public class DefDialog extends Dialog implements View.OnClickListener {
	private LinearLayout mRootLayout;
	private LinearLayout mContentLayout;
	
	private TextView mContentTv;
	
	private TextView mOneBtn;
	private TextView mLeftBtn;
	private TextView mRightBtn;
	
	/**
	 * The content is the dialog_text layout cast to TextView, so that layout's root must be a
	 * TextView.
	 */
	public DefDialog(Context context, String title,String contentInfo,boolean bSingleBtn) {
		super(context, R.style.DefDialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_text, null);
		mContentTv = (TextView)contentView;
		mContentTv.setText(contentInfo);
		initViews(title,contentView,bSingleBtn);
	}
	
	public DefDialog(Context context,String contentInfo,boolean bSingleBtn) {
		super(context, R.style.DefDialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_text, null);
		mContentTv = (TextView)contentView;
		mContentTv.setText(contentInfo);
		initViews("",contentView,bSingleBtn);
	}

	/**
	 * With a custom view, mContentTv is never assigned, so getContentTextView returns null for
	 * dialogs built this way.
	 */
	public DefDialog(Context context, View contentView, boolean bSingleBtn) {
		super(context, R.style.DefDialog);
		initViews("",contentView, bSingleBtn);
	}
	
	private void initViews(String title, View contentView, boolean bSingleBtn) {
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog);
		mRootLayout = (LinearLayout)findViewById(R.id.d_root_layout);
		mContentLayout = (LinearLayout)findViewById(R.id.d_content_layout);
		mContentLayout.addView(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		TextView mTitleTv = (TextView)findViewById(R.id.title_tv);
		// An empty or null title leaves the title view with whatever visibility the layout gives
		// it.
		if(!TextUtils.isEmpty(title)){
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(title);
		}
		
		// Only one ViewStub is inflated, so the button fields of the other mode stay null; that is
		// why each set*Btn method checks for null and does nothing in the wrong mode.
		if(bSingleBtn){
			ViewStub vs = (ViewStub)findViewById(R.id.d_one_btn_layout);
			mOneBtn = (TextView)vs.inflate();
			mOneBtn.setOnClickListener(this);
		}else{
			ViewStub vs = (ViewStub)findViewById(R.id.d_two_btn_layout);
			View v = vs.inflate();
			mLeftBtn = (TextView)v.findViewById(R.id.dtb_left_btn);
			mLeftBtn.setOnClickListener(this);
			
			mRightBtn = (TextView)v.findViewById(R.id.dtb_right_btn);
			mRightBtn.setOnClickListener(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();  
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int margin = (int)getContext().getResources().getDimension(R.dimen.dialog_margin);
		// The width is the screen width less dialog_margin on both sides; for example, a 1080 px
		// screen with a 40 px margin gives 1000 px.
		params.width = dm.widthPixels - 2 * margin;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
	}
	
	public void setLeftBtn(String text, View.OnClickListener listener) {
		if(mLeftBtn != null) {
			if(!TextUtils.isEmpty(text)) {
				mLeftBtn.setText(text);
			}
		
			// A non-null listener replaces this dialog as the click listener, so the button stops
			// dismissing on its own unless the new listener does it.
			if(listener != null) {
				mLeftBtn.setOnClickListener(listener);
			}
		}
	}
	/**
	 * 外面通过此方法获取TextView.从而 自由对其文字颜色等进行设置。
	 */
	public TextView getContentTextView(){
		return mContentTv;
	} 
	public void setRightBtn(String text, View.OnClickListener listener) {
		if(mRightBtn != null) {
			if(!TextUtils.isEmpty(text)) {
				mRightBtn.setText(text);
			}
		
			if(listener != null) {
				mRightBtn.setOnClickListener(listener);
			}
		}
		
	}
	
	public void setOneBtn(String text, View.OnClickListener listener) {
		if(mOneBtn!= null) {
			if(!TextUtils.isEmpty(text)) {
				mOneBtn.setText(text);
			}
		
			if(listener != null) {
				mOneBtn.setOnClickListener(listener);
			}
		}
		
	}
	
	@Override
	public void show() {
		try{
			super.show();
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void dismiss() {
		try{
			super.dismiss();
		}catch(Exception e){
			
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
