/*
 * Lets the user type or scan a machine barcode, checks its format locally, then asks the server
 * whether that machine can be returned and opens RefundActivity when it can. The scan path asks
 * for camera permission, then opens CaptureActivity, and onActivityResult writes that activity's
 * "result" extra into the input field. The submit path runs checkInput and then verifyProductInfo.
 * When RefundActivity returns RESULT_OK under request code 16, the field is cleared. Every step
 * reads or writes mEditText, which is set in initView, so onCreateView must have run before any
 * click or result arrives.
 */
package com.dortevio.cd.sales.client2.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldatix.record.RecordActionUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseFragment;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import zxing.CaptureActivity;

/**
 * 退货管理fragment
 */
public class RefundFragment extends BaseFragment implements View.OnClickListener {

	/** 退货机器编码扫描请求 */
	  public static final int QR_CODE_SCAN_REFUND_REQUEST = 15;
	  /** 退货页面请求 */
	  public static final int QR_CODE_REFUND_REQUEST = 16;
	  /**
	   * Barcode input. It is filled by typing or by a scan result, read on submit, and emptied
	   * after a completed refund.
	   */
	  private EditText mEditText;

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflating with a null parent means the root element's layout_* attributes are not
	    // resolved against the container.
	    View view = inflater.inflate(R.layout.fragment_refund, null);
	    initView(view);
	    return view;
	  }

	  private void initView(View view) {
	    mEditText = (EditText) view.findViewById(R.id.fs_barcode_et);
	    view.findViewById(R.id.fs_commit_btn).setOnClickListener(this);
	    view.findViewById(R.id.fs_scan_btn).setOnClickListener(this);
	  }

	  @Override
	  public void onClick(View v) {
	    // Scanning goes through a camera permission request first. Submitting validates locally,
	    // so text that fails checkInput never reaches the server.
	    switch (v.getId()) {
	      case R.id.fs_scan_btn:
	    	  checkAuth();
	        break;
	      case R.id.fs_commit_btn:
	        if (checkInput()) {
	          // The text is read again after checkInput, and both trim it, so the value sent is
	          // the one that was checked.
	          String sn = mEditText.getText().toString().trim();
	          verifyProductInfo(sn);
	        }
	        break;
	    }
	  }

	  /**
	   * 扫描退货设备
	   */
	  private void startQRCodeScan() {
		  // The last argument is empty because no barcode exists yet at this point.
		  RecordActionUtils.onEventButtonClick(getActivity(),"退货","退货条码扫描","");
	    Intent intent = new Intent(getActivity(), CaptureActivity.class);
	    // The scanned text comes back in onActivityResult under request code 15.
	    startActivityForResult(intent, QR_CODE_SCAN_REFUND_REQUEST);
	  }
	  
	  private void checkAuth() {
		    
		    // The scan starts only when the "all" flag is true. A partial grant leaves the screen
		    // unchanged.
		    XXPermissions.with(getActivity())
		            .permission(Manifest.permission.CAMERA)
		            .request(new OnPermissionCallback() {
		                @Override
		                public void onGranted(List<String> permissions, boolean all) {
		                    if (all) {
		                         startQRCodeScan();
		                    }
		                }

		                @Override
		                public void onDenied(List<String> permissions, boolean never) {
		                    // An ordinary denial shows nothing. Only a permanent denial opens the
		                    // dialog that points the user to system settings.
		                    if (never) {
		                        showDialog(permissions);
		                    }
		                }
		            });
		  }
	  
	  private void showDialog(List<String> permissions) {
		  final DefDialog defDialog =
		            new DefDialog(getActivity(), "为保证你正常使用该功能，请前往系统设置开启相机拍摄和录制权限。", false);
		    defDialog.setRightBtn("去设置", new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        defDialog.dismiss();
		        // Opens the permission settings screen for exactly the permissions that were
		        // denied.
		        XXPermissions.startPermissionActivity(getActivity(), permissions);
		      }
		    });
		    defDialog.setLeftBtn("取消", new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        defDialog.dismiss();
		      }
		    });
		    defDialog.show();
		   
	  }

	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Debug.log("requestCode:" + requestCode + ",resultCode：" + resultCode);
	    // The scanned text replaces anything typed. It is not validated here, only later when the
	    // user presses submit.
	    if (requestCode == QR_CODE_SCAN_REFUND_REQUEST && resultCode == Activity.RESULT_OK) {
	      String result = data.getStringExtra("result");//得到新Activity 关闭后返回的数据
	      Debug.log("result-->"+result);
	      mEditText.setText(result);//设置到输入框中
	      // The cursor moves to the end only if the field already has focus, so focus is never
	      // taken by a scan.
	      if (mEditText.isFocused()) {
	        mEditText.setSelection(result.length());
	      }
	    } else if (requestCode == QR_CODE_REFUND_REQUEST && resultCode == Activity.RESULT_OK) {
	      // A successful return from RefundActivity empties the field, so the next machine starts
	      // blank.
	      mEditText.setText("");
	    }
	  }

	  /**
	   * 检查条码输入
	   */
	  public boolean checkInput() {
	    String input = mEditText.getText().toString().trim();
	    if (TextUtils.isEmpty(input)) {
	      showToast("条码不能为空");
	      return false;
	    } else {
	      // ".*:.*" matches any input that contains a colon. For example, "ABC:12345" is rejected
	      // with a hint to enter only the digits after the colon.
	      Pattern p = Pattern.compile(".*:.*"); // 机身码中带“：”的，只需要“：”后的数字即可
	      Matcher m = p.matcher(input);
	      boolean b = m.matches();
	      if (b) {
	        showToast("机身条码中带“:”的产品，只需输入“:”后的数字即可");
	        return false;
	      }

	      // Only ASCII letters and digits pass. For example, "12AB-34" fails on the hyphen. Empty
	      // input never gets here, because it was rejected above.
	      Pattern pp = Pattern.compile("[0-9a-zA-Z]*");
	      Matcher mm = pp.matcher(input);
	      if (!mm.matches()) {
	        showToast("该条码不是正确的公司产品条码！");
	        return false;
	      }
	    }
	    // Reached only for non-empty, colon-free, purely alphanumeric input.
	    return true;
	  }

	  /**
	   * 检验机身条码
	   */
	  private void verifyProductInfo(final String sn) {
		  RecordActionUtils.onEventButtonClick(getActivity(),"退货","退货提交",sn);
	    // The barcode is inserted into the URL template by String.format. Because checkInput
	    // allows only letters and digits, it contains no characters that would need URL escaping.
	    String url = String.format(NetUrl.URL_VERIFY_PRODUCT_INFO, sn);
	    // Both the success and error listeners dismiss this dialog first, so it closes whatever
	    // the outcome.
	    showProgressDialog("正在校验条码...");
	    requestString(url, new Response.Listener<String>() {
	      @Override
	      public void onResponse(String s) {
	        dismissProgressDialog();
	        // Any missing field or non-JSON reply lands in the catch. It is printed, and the user
	        // sees an error message.
	        try {
	          JSONObject js = new JSONObject(s);
	          int code = js.getInt("msgCode");
	          // Only msgCode 302 counts as success. Any other code shows the server's own
	          // "message" text.
	          if (code == 302) {//成功
	            Bundle bundle = new Bundle();
	            bundle.putString("sn", sn);
	            String model = js.getJSONObject("data").getString("name");
	            bundle.putString("model", model);
	            String machineNo = js.getJSONObject("data").getString("machineNo");
	            bundle.putString("machineNo", machineNo);
	            // A prtStatus of 1 allows the refund. Any other value is reported as already
	            // returned.
	            if (js.getJSONObject("data").getInt("prtStatus") == 1) {//可以退货
	              Intent intent = new Intent(getActivity(), RefundActivity.class);
	              intent.putExtras(bundle);
	              // Request code 16 lets onActivityResult clear the field once the refund
	              // completes.
	              startActivityForResult(intent, QR_CODE_REFUND_REQUEST);
	              getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	            } else {//出错误提示
	              showToast("该产品已退货");
	            }
	          } else {
	            String message = js.getString("message");
	            showToast(message);
	          }
	        } catch (Exception e) {
	          e.printStackTrace();
	          showToast("未知错误");
	        }
	      }
	    }, new Response.ErrorListener() {
	      @Override
	      public void onErrorResponse(VolleyError volleyError) {
	        // Network or HTTP failures show the same generic message as a malformed reply.
	        dismissProgressDialog();
	        showToast("未知错误");
	      }
	    });
	  }
}
