/*
 * Shows a progress message only if the work lasts longer than 300 ms, and once it is visible keeps
 * it up for a short minimum time. show() posts the real show on the main looper and records the
 * request time. dismiss() either cancels that pending show or closes the dialog now or 500 ms
 * later.
 */
package com.dortevio.cd.sales.client2.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;

public class DefProgressDialog extends Dialog {
	private long mShowTime;
	private TextView mMsgTV;
	private Handler mHandler;
	private Context mContex;
	
	public DefProgressDialog(Context context) {
		super(context, R.style.DefProgressDialog);
		mHandler = new Handler(context.getMainLooper());
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_progress);
		mMsgTV = (TextView)findViewById(R.id.dp_msg_tv);
		mContex = context;
	}
	
	@Override
	public void show() {
		mHandler.postDelayed(mShowRunnable,300);
		mShowTime = System.currentTimeMillis();
	}

	public void setMessage(String msg){
		mMsgTV.setText(msg);
	}
	
	@Override
	public void dismiss() {
		if(!isShowing()) {
			mHandler.removeCallbacks(mShowRunnable);
			return;
		}
		
		// Timing counts from the show() request: requested at 0, visible at 300, dismissed at 400,
		// so the dialog closes at 900.
		if(System.currentTimeMillis() - mShowTime > 500) {
			try{
				super.dismiss();
			}catch(Exception e){
				
			}
		}else {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try{
						DefProgressDialog.super.dismiss();
					}catch(Exception e){
						
					}
				}
			},500);
		}
	}
	
	private Runnable mShowRunnable = new Runnable() {
		@Override
		public void run() {
			try{
				DefProgressDialog.super.show();
			}catch(Exception e){
				
			}
		}
	};
	
	@Override
	public void onBackPressed() {
	}
}
