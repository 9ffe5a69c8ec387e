/*
 * Lets the user type or scan a machine barcode, validates it locally, and asks the server about
 * that machine. The reply decides the next step: a VIP-bound machine is blocked with its binding
 * details, an already sold machine opens NoticeActivity, a flagged machine for users whose
 * network_type is 10 gets a choice of reporting route, and anything else opens
 * ConfirmSaleActivity. Scanning needs camera permission, then opens CaptureActivity under request
 * code 5. A RESULT_OK from the confirm page under request code 6 clears the input. Separate
 * buttons open activity reporting and, only when network_type is 10, batch sales.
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
import android.widget.Button;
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
import com.dortevio.cd.sales.client2.warranty.ConfirmSaleActivity;
import com.dortevio.cd.sales.client2.warranty.SalesBatchActivity;
import com.dortevio.cd.sales.client2.warranty.SalesBatchCardActivity;
import com.dortevio.cd.sales.client2.warranty.SalesHuodongActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import zxing.CaptureActivity;

public class SalesFragment extends BaseFragment implements View.OnClickListener {

	 /**销售二维码扫描请求*/
	  private static final int QR_CODE_SCAN_REQUEST = 5;
	  /**销售条码检验请求*/
	  private static final int QR_CODE_VERIFY_REQUEST = 6;
	  
	  /**
	   * Barcode input shared by the scan result, the submit check and the clearing after a
	   * confirmed sale.
	   */
	  private EditText mEditText;
	 
	  /**
	   * Batch-sale button. Its visibility depends on the user's network_type.
	   */
	  private Button mSalesBatchBtn;
	  
	  /**
	   * Button that opens the activity-report screen.
	   */
	  private Button mSalesHongdongBtn;
	 

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_sales, null);
	    initViews(view);
	    return view;
	  }

	  private void initViews(View view) {//初始化页面
	    view.findViewById(R.id.fs_commit_btn).setOnClickListener(this);
	    view.findViewById(R.id.fs_scan_btn).setOnClickListener(this);
	    mSalesBatchBtn = (Button) view.findViewById(R.id.fs_batch_sale_btn);
	    mSalesBatchBtn.setOnClickListener(this);
	    mSalesHongdongBtn =(Button) view.findViewById(R.id.fs_huodong_sale_btn);
	    mSalesHongdongBtn.setOnClickListener(this);
	    // The same network_type value of 10 also gates the reporting-route dialog in
	    // verifyProductInfo.
	    if (getGUser().network_type == 10) {
	      mSalesBatchBtn.setVisibility(View.VISIBLE);
	    }else {
	      mSalesBatchBtn.setVisibility(View.GONE);
	    }
	    mEditText = (EditText) view.findViewById(R.id.fs_barcode_et);
	  }

	  @Override
	  public void onClick(View v) {
	    // Only the scan, submit and activity-report paths log an event. The batch-sale button
	    // opens its screen without one.
	    switch (v.getId()) {
	      case R.id.fs_scan_btn://扫码销售
	    	  checkAuth();
	        break;
	      case R.id.fs_commit_btn:
	        if (checkInput()) {
	          String sn = mEditText.getText().toString().trim();
	          verifyProductInfo(sn);
	        }
	        break;
	      case R.id.fs_huodong_sale_btn:
	    	  RecordActionUtils.onEventButtonClick(getActivity(),"销售","活动上报","");
	        startActivity(SalesHuodongActivity.class);
	        break;
	      case R.id.fs_batch_sale_btn://批量销售
	    	  startActivity(SalesBatchActivity.class);
	        break;
	    }
	  }
	  
	  private void checkAuth() {//检测相机权限
		    // The scan starts only when every requested permission is granted. Only a permanent
		    // denial leads to the settings dialog.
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
		        // Opens the system permission screen for the permissions that were denied.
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

	  /**
	   * 检查条码输入
	   */
	  public boolean checkInput() {//检测条码输入
	    String input = mEditText.getText().toString().trim();
	    if (TextUtils.isEmpty(input)) {
	      showToast("条码不能为空");
	      return false;
	    } else {
	      // Any input containing a colon is rejected. For example, "SN:00123" gets the hint to
	      // enter only the part after the colon.
	      Pattern p = Pattern.compile(".*:.*"); // 机身码中带“：”的，只需要“：”后的数字即可
	      Matcher m = p.matcher(input);
	      boolean b = m.matches();
	      if (b) {
	        showToast("机身条码中带“:”的产品，只需输入“:”后的数字即可");
	        return false;
	      }

	      // Only ASCII letters and digits are accepted. For example, "AB 12" fails because of the
	      // space.
	      Pattern pp = Pattern.compile("[0-9a-zA-Z]*");
	      Matcher mm = pp.matcher(input);
	      if (!mm.matches()) {
	        showToast("该条码不是正确的公司产品条码！");
	        return false;
	      }
	    }
	    return true;
	  }

	  /**
	   * 扫描二维码
	   */
	  private void startQRCodeScan() {//扫码
		  RecordActionUtils.onEventButtonClick(getActivity(),"销售","销售条码扫描","");
	    Intent intent = new Intent(getActivity(), CaptureActivity.class);
	    // The result comes back under request code 5, which onActivityResult uses to fill the
	    // input.
	    startActivityForResult(intent, QR_CODE_SCAN_REQUEST);
	  }

	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Debug.log("requestCode:" + requestCode + ",resultCode：" + resultCode);
	    // A scan result is written into the field unvalidated. Validation waits until submit.
	    if (requestCode == QR_CODE_SCAN_REQUEST && resultCode == Activity.RESULT_OK) {
	      String result = data.getStringExtra("result");//得到新Activity 关闭后返回的数据
	      Debug.log("result-->"+result);
	      mEditText.setText(result);//设置到输入框中
	      if (mEditText.isFocused()) {
	        mEditText.setSelection(result.length());
	      }
	    } else if (requestCode == QR_CODE_VERIFY_REQUEST && resultCode == Activity.RESULT_OK) {
	      // Only the ConfirmSaleActivity route clears the field. The smart-education route uses
	      // startActivity, so the barcode stays.
	      mEditText.setText("");
	    }
	  }

	  /**
	   * 检验条码的合法性
	   */
	  private void verifyProductInfo(final String sn) {
		  RecordActionUtils.onEventButtonClick(getActivity(),"销售","销售提交",sn);
	    // checkInput has already limited the barcode to letters and digits before it is put into
	    // the URL.
	    String url = String.format(NetUrl.URL_VERIFY_PRODUCT_INFO, sn);
	    showProgressDialog("正在校验条码...");
	    requestString(url, new Response.Listener<String>() {
	      @Override
	      public void onResponse(String s) {
	        dismissProgressDialog();
	        try {
	          JSONObject js = new JSONObject(s);
	          int code = js.getInt("msgCode");
	          // Any code other than 302 shows the server's "message". A missing "message" falls
	          // into the catch and shows the generic error.
	          if (code == 302) {
	            Bundle bundle = new Bundle();
	            bundle.putString("sn", sn);
	            String model = js.getJSONObject("data").getString("name");
	            bundle.putString("model", model);
	            // The flag, prtStatus and vipMachine fields default to 0, 0 and false. A reply
	            // lacking them is treated as an ordinary unsold machine. "name" is required, and
	            // without it the catch shows a generic error.
	            int flag = js.getJSONObject("data").optInt("flag", 0);
	            int status = js.getJSONObject("data").optInt("prtStatus");//0-未销售   1-已销售
	            
	            boolean vipMachine = js.getJSONObject("data").optBoolean("vipMachine", false);//是否VIP机
	            // The checks run in a fixed order: VIP first, then sold, then flag. A machine that
	            // is both VIP and sold shows only the VIP dialog.
	            if (vipMachine) {//是贵宾机不能销售
	            	String bindOutletName = "未知";
	            	String bindGuide = "未知";
	            	String guidePhone = "未知";
	            	// optJSONArray gives null when bindData is absent or not an array. That or an empty
	            	// array keeps the "未知" placeholders, and only the first entry is ever shown.
	            	JSONArray bindDataJsonArray = js.getJSONObject("data").optJSONArray("bindData");
	            	// Only the first binding entry is read. Each of its fields falls back to "未知"
	            	// on its own if it is missing.
	            	if (bindDataJsonArray != null && !"null".equalsIgnoreCase(bindDataJsonArray.toString()) && bindDataJsonArray.length() > 0) {	            	
	                    JSONObject jo = bindDataJsonArray.getJSONObject(0);
	                    bindOutletName = jo.optString("bindOutletName","未知");
	                    bindGuide = jo.optString("bindGuide","未知");
	                    guidePhone = jo.optString("guidePhone","未知");
					}
	            	showVipMachineDialog(bindOutletName,bindGuide,guidePhone);
			      // Returning here keeps a VIP machine from ever reaching the sale pages.
			      return;
	            }
	            
	            // A sold machine gets a toast and then the notice page showing its barcode and
	            // model.
	            if (status == 1) {
	            	showToast("该商品已经销售");
				    showSaleInfo(sn,model);
	            	return;
	            }
	            
	            // Both conditions are required. A flag of 1 for a user whose network_type is not
	            // 10 goes straight to the normal sale page.
	            if (flag == 1 && getGUser().network_type == 10)  {//智慧教育机型时弹出框提醒
	              showSalesWayDialg(bundle,sn);
	            } else {//跳到销售页面
	              startSalesActivity(bundle);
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
	        dismissProgressDialog();
	        showToast("未知错误");
	      }
	    });
	  }
	  
      private void showVipMachineDialog(String bindOutletName, String bindGuide,String guidePhone) {
        // Each binding detail gets its own label line, appended after the main instruction in the
        // dialog.
        String message = "绑定门店：" + bindOutletName;
        String message1 = "绑定导购：" + bindGuide;
        String message2 = "导购电话：" + guidePhone;
        final DefDialog dialog =
            new DefDialog(getActivity(), "操作提示", "柜员机请先解绑，并将小机清除数据记录、恢复出厂设置后才能销售！" + "\n\n" + message + "\n" + message1 + "\n" + message2 + "\n", true);
        dialog.setOneBtn("确 定", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
        dialog.show();
      }
	  
	  protected void startSalesActivity(Bundle bundle) {//进入销售信息页面
	    Intent intent = new Intent(getActivity(), ConfirmSaleActivity.class);
	    intent.putExtras(bundle);
	    // Request code 6 lets onActivityResult clear the input after a confirmed sale.
	    startActivityForResult(intent, QR_CODE_VERIFY_REQUEST);
	    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	  }
	  
	  /**
	   * The left button reuses the normal sale page with the same bundle. The right button sends
	   * the machine to the smart-education report instead.
	   */
	  protected void showSalesWayDialg(final Bundle bundle,final String sn) {//智慧教育机型时弹出框选择上报方式
	    final DefDialog defDialog = new DefDialog(getActivity(), "这是智慧教育机型，请使用智慧教育实销上报", false);
	    defDialog.setLeftBtn("渠道销售上报", new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        defDialog.dismiss();
	        startSalesActivity(bundle);
	      }
	    });
	    defDialog.setRightBtn("智慧教育上报", new View.OnClickListener() {
	      @Override
	      public void onClick(View arg0) {
	        defDialog.dismiss();
	        Intent intent = new Intent(getActivity(), SalesBatchCardActivity.class);
	        // The same barcode is passed as both the start and end code, which makes a range of
	        // one machine.
	        intent.putExtra("startCode", sn);
	        intent.putExtra("endCode", sn);
	        startActivity(intent);
	      }
	    });
	    defDialog.show();
	  }
	  
	  private void showSaleInfo(String sn,String model){//显示型号信息
		    // Receives only the barcode and model name. The sale details are not passed on.
		    Intent intent = new Intent(getActivity(), NoticeActivity.class);
		    intent.putExtra("sn", sn);
		    intent.putExtra("model", model);
		    startActivity(intent);
		    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		  }
	 
	
}
