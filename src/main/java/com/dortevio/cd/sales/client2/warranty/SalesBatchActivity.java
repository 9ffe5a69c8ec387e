/*
 * Collects a start and an end barcode, either typed or returned by the camera scanner, and checks
 * that they form a batch of at most 100 codes that differ only in their last four characters.
 * Typed and scanned codes both go through setCodeInput, which filters the text with checkInput and
 * fills the start or end slot depending on which slots are already set. The computed count is kept
 * in mTotalcount as well as shown, and onClick reads it to confirm a single code, pass the range
 * to SalesBatchCardActivity, or show the range error. A successful result from that screen clears
 * every field for the next batch.
 */
package com.dortevio.cd.sales.client2.warranty;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zxing.CaptureActivity;

public class SalesBatchActivity extends BaseActivity{

	private EditText mEditText;
	private TextView mStartCodeTv;
	private TextView mEndCodeTv;
	private TextView mTotalCodeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_batch);
		initViews();
	}

	private void initViews() {
		setTopBarView(true, null, "", null, null);
		findViewById(R.id.fs_commit_btn).setOnClickListener(this);
		findViewById(R.id.fs_scan_btn).setOnClickListener(this);
		mStartCodeTv = (TextView) findViewById(R.id.fs_start_code_tv);
		mEndCodeTv = (TextView) findViewById(R.id.fs_end_code_tv);
		mTotalCodeTv = (TextView) findViewById(R.id.fs_total_code_tv);
		mEditText = (EditText) findViewById(R.id.fs_barcode_et);
		// Only the keyboard's "next" action submits a code. Returning false leaves the event
		// unconsumed, so the editor's default handling for that action still runs.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					setCodeInput(v.getText().toString().trim());
				}
				return false;
			}
		});
	}

	/**
	 * The slots work as a small cycle: with both empty the code becomes the start; with only the
	 * start set it becomes the end; with both set it starts a new range, clearing the end and the
	 * total.
	 */
	protected void setCodeInput(String inputcode) {
		//首先需要判断输入码 类型
		if(!checkInput(inputcode)){
			return;
		}

		//判断起始 结束条码是否为空
		String startCodePre = mStartCodeTv.getText().toString().trim();
		String endCodePre = mEndCodeTv.getText().toString().trim();

		//如果起始结束条码都为空，赋予起始条码，
		if(TextUtils.isEmpty(startCodePre) && TextUtils.isEmpty(endCodePre)){
			mStartCodeTv.setText(inputcode);
			mTotalCodeTv.setText("");
		}else if(!TextUtils.isEmpty(startCodePre) && !TextUtils.isEmpty(endCodePre)){
			//如果起始和结束条码都不为空的话，重新赋值，起始条码，结束条码设空，总数设为空，
			mStartCodeTv.setText(inputcode);
			mEndCodeTv.setText("");
			mTotalCodeTv.setText("");
		}else{
			//否则，填入结束条码
			mEndCodeTv.setText(inputcode);
		}
		// The slots are read again because the branches above may just have changed them.
		String startCodeNow = mStartCodeTv.getText().toString().trim();
		String endCodeNow = mEndCodeTv.getText().toString().trim();
		
		if(!TextUtils.isEmpty(endCodeNow)){
			// The last four characters are the serial, so both codes need at least four characters
			// or the substring calls below would fail.
			if(startCodeNow.length() < 4 || endCodeNow.length() < 4){
				mEndCodeTv.setText("");
				showDialogillegal();
				return;
			}
			// Example: start "AB120015" and end "AB120042" share the prefix "AB12", parse to 15
			// and 42, and give a total of 42 - 15 + 1 = 28.
			String startCodePrefix = startCodeNow.substring(0, startCodeNow.length()-4);
			String endCodePrefix = endCodeNow.substring(0, endCodeNow.length()-4);
			//如果前缀不相等，输入结束条码错误
			if(!startCodePrefix.equals(endCodePrefix)){
				mEndCodeTv.setText("");
				showDialogillegal();
				return;
			}
			//否则，总数 = 结束 - 起始 + 1，且需在0到100之间
			int start = 0;
			int end = 0;
			// If a serial does not parse, the end code is cleared and no total is computed.
			try {
				start = Integer.parseInt(startCodeNow.substring(startCodeNow.length() - 4));
				end = Integer.parseInt(endCodeNow.substring(endCodeNow.length() - 4));
			} catch (NumberFormatException e) {
				mEndCodeTv.setText("");
				showDialogillegal();
				e.printStackTrace();
				return;
			}
			// A range of 0001 to 0101 gives 101 and is rejected here. The end code stays shown and
			// mTotalcount keeps the rejected value, so commit later shows the same dialog. An end
			// one below the start gives 0, which passes this check but falls to the error branch
			// on commit.
			mTotalcount = end - start +1;
			if(mTotalcount < 0 || mTotalcount > 100){
				showDialogillegal();
				return;
			}
			
			if(start == end && start != 0){
				mTotalcount =1;
			}
			mTotalCodeTv.setText(String.valueOf(mTotalcount));
		}else if(!TextUtils.isEmpty(startCodeNow)){
			// A start code alone counts as a batch of one, which makes commit ask about reporting
			// a single code.
			mTotalcount = 1;
			mTotalCodeTv.setText(String.valueOf(1));
		}
	}

	/**
	 * Returns false, after a toast, for empty text, any text containing a colon, or anything other
	 * than ASCII letters and digits. For example, "AB:123" fails the colon check and "AB-12" fails
	 * the character check.
	 */
	public boolean checkInput(String inputcode) {
		if(TextUtils.isEmpty(inputcode)){
			showToast("\u6761\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			return false;
		}   
		Pattern pattern = Pattern.compile(".*:.*");
		Matcher matcher = pattern.matcher(inputcode);
		boolean b = matcher.matches();
		if( b ){
			showToast("\u673a\u8eab\u6761\u7801\u4e2d\u5e26\u201c:\u201d\u7684\u4ea7\u54c1\uff0c\u53ea\u9700\u8f93\u5165\u201c:\u201d\u540e\u7684\u6570\u5b57\u5373\u53ef");
			return false;
		}
		
		pattern = Pattern.compile("[0-9a-zA-Z]*");
		b = pattern.matcher(inputcode).matches();
		if(!b){
			showToast("\u8be5\u6761\u7801\u4e0d\u662f\u6b63\u786e\u7684\u516c\u53f8\u4ea7\u54c1\u6761\u7801\uff01");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fs_commit_btn:
			//首先判断 输入条码形式 1、取起始条码；
			//						2、取起始条码和结束条码；
			//						3、判断总数<=100.
			String startcode = mStartCodeTv.getText().toString().trim();
			String endcode = mEndCodeTv.getText().toString().trim();
			// The single-code case is tested first. With both slots empty and the initial count of
			// 0, the second branch asks for a code.
			if(mTotalcount == 1){
				showOneCodeDialog();
			}else if(TextUtils.isEmpty(startcode) && TextUtils.isEmpty(endcode)){
				showToast("\u9700\u8981\u5148\u626b\u63cf\u6216\u8005\u8f93\u5165\u6761\u7801");
			}else if( mTotalcount> 0  && mTotalcount <= 100){
				Intent intent = new Intent(getBContext() , SalesBatchCardActivity.class);
				intent.putExtra("startCode", mStartCodeTv.getText().toString().trim());
				intent.putExtra("endCode", mEndCodeTv.getText().toString().trim());
				// This request code lets onActivityResult clear the form when the card screen
				// reports a completed sale.
				startActivityForResult(intent, REQUEST_BANTCH_SALE);
			}else{
				showDialogillegal();
			}
			break;
		case R.id.fs_scan_btn:
			checkAuth();
			break;

		default:
			break;
		}
	}

	private void showOneCodeDialog() {
		final DefDialog defDialog = new DefDialog(this, "", "\u53ea\u4e0a\u62a5\u4e00\u4e2a\u6761\u7801\u4e48\uff1f", false);
		defDialog.setRightBtn("\u662f\u7684", new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBContext() , SalesBatchCardActivity.class);
				intent.putExtra("startCode", mStartCodeTv.getText().toString().trim());
				// The start code is passed as both extras, so the card screen's equal-codes branch
				// lists it unchanged.
				intent.putExtra("endCode", mStartCodeTv.getText().toString().trim());
				startActivity(intent);
				defDialog.dismiss();
			}

		}); 
		defDialog.show();
	}

	private void showDialogillegal() {
		final DefDialog defDialog = new DefDialog(this, "", "\u622a\u81f3\u6761\u7801\u65e0\u6cd5\u4e0e\u8d77\u70b9\u6761\u7801\u505a\u8d77\u6b62\u5339\u914d\u8fd0\u7b97\u30021\u6b21\u6700\u591a\u53ea\u80fd\u62a5100\u4e2a\u6761\u7801\uff0c\u5373\u6761\u7801\u6700\u540e\u56db\u4f4d\u6570\u505a\u6279\u91cf\u987a\u5e8f\u8ba1\u7b97", false);
		defDialog.setRightBtn("\u786e\u5b9a", new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				defDialog.dismiss();
			}

		}); 
		defDialog.show();
	}

	/**
	 * The two request codes tell the scanner result apart from the sale result in
	 * onActivityResult.
	 */
	private static final int REQUEST_BANTCH_SALE = 7;
	private int mTotalcount;

	private void startQRCodeScan() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent,QR_CODE_SCAN_REQUEST);
	}

	// 检查权限
	private void checkAuth() {
		// Scanning starts only when all requested permissions are granted. A permanent denial
		// offers a route to the system settings, and any other denial does nothing.
		XXPermissions.with(getBContext())
		.permission(Permission.CAMERA)
		.request(new OnPermissionCallback() {

			@Override
			public void onGranted(List<String> permissions, boolean all) {
				if (all) {
					startQRCodeScan();
				}
			}

			@Override
			public void onDenied(List<String> permissions, boolean never) {
				if(never){
					showDialog(permissions);
				}
			}
		});
	}

	// 展示dialog
	private void showDialog(final List<String> permissions) {
		final DefDialog defDialog = new DefDialog(
				getBContext(), 
				"\u4e3a\u4fdd\u8bc1\u4f60\u6b63\u5e38\u4f7f\u7528\u8be5\u529f\u80fd\uff0c\u8bf7\u524d\u5f80\u7cfb\u7edf\u8bbe\u7f6e\u5f00\u542f\u76f8\u673a\u62cd\u6444\u548c\u5f55\u5236\u6743\u9650\u3002", false);
		defDialog.setRightBtn("\u53bb\u8bbe\u7f6e", new View.OnClickListener() {

			@Override
			public void onClick(View v){
				defDialog.dismiss();
				// Opens the system permission page for the denied permissions so the user can
				// grant the camera there.
				XXPermissions.startPermissionActivity(getBContext(), permissions);
			}
		});
		defDialog.setLeftBtn("\u53d6\u6d88", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defDialog.dismiss();
			}
		});
		defDialog.show();
	}

	public static final int QR_CODE_SCAN_REQUEST = 5;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.log("requestCode:"+requestCode+",resultCode\uff1a" + resultCode);
		if(requestCode == QR_CODE_SCAN_REQUEST && resultCode == RESULT_OK){
			// The scanner's "result" extra goes through the same validation and slot logic as
			// typed input. It is then mirrored into the edit field, with the cursor moved to the
			// end only while the field has focus.
			String result = data.getStringExtra("result");
			Debug.log("result-->"+result);
			setCodeInput(result);
			mEditText.setText(result);
			if(mEditText.isFocused()){
				mEditText.setSelection(result.length());
			}
		}else if(requestCode == REQUEST_BANTCH_SALE && resultCode == RESULT_OK){
			// A completed sale empties the input and all three result fields. mTotalcount itself
			// is left as it was.
			mEditText.setText("");//清空输入和结果
			mStartCodeTv.setText("");
			mEndCodeTv.setText("");
			mTotalCodeTv.setText("");
		}


	}

}
