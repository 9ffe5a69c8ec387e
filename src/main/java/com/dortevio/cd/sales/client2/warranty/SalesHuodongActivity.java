/*
 * Lets the user choose an activity type from a server list, enter or scan a product barcode, check
 * it locally and then against the server, and send the user to the matching next screen. The type
 * button fetches types and shows a picker that stores the chosen id in mHuodongType. The scan
 * button asks for camera permission, opens the scanner, and onActivityResult copies the scanned
 * text into the barcode field. Commit needs a chosen type and a barcode that passes checkInput
 * before verifyProductInfo runs. The server reply then leads to a sold-item notice, a choice
 * dialog, or ConfirmSaleActivity. The type id travels with each of these screens.
 */
package com.dortevio.cd.sales.client2.warranty;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.sales.GKeyValue;
import com.dortevio.cd.sales.client2.main.NoticeActivity;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.views.DefDialog;
import com.dortevio.cd.sales.client2.views.KeyValueSelectDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import zxing.CaptureActivity;

/**
 * 购买类活动页面
 *
 */

public class SalesHuodongActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the scanner; onActivityResult copies the scanner's "result" extra into the
     * barcode field.
     */
    public static final int QR_CODE_SCAN_REQUEST = 0x05;
	/**
	 * Request code for ConfirmSaleActivity; an OK result clears the barcode field for the next
	 * entry.
	 */
	public static final int QR_CODE_VERIFY_REQUEST = 0x06;
    private EditText mEditText;
    /**
     * Id of the chosen activity type. It stays null until a picker choice, commit is refused while
     * it is empty, and it is forwarded under the "mHuodongType" key.
     */
    private String mHuodongType;
    private Button mSalesTypeBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_huodong);
        initViews();
    }

    private void initViews() {
        setTopBarView(true, null, "", null, null);
        findViewById(R.id.fs_commit_btn).setOnClickListener(this);
        findViewById(R.id.fs_scan_btn).setOnClickListener(this);
        mSalesTypeBtn = (Button) findViewById(R.id.sale_type_btn);
		mSalesTypeBtn.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.fs_barcode_et);

    }


    @SuppressLint("NonConstantResourceId")
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fs_commit_btn:
            	// The type check runs before barcode validation, so a missing type is reported
            	// even when the barcode is also bad.
            	if(TextUtils.isEmpty(mHuodongType)) {
            		showToast("请选择活动类型");
					return;
				}
				if (checkInput()) {
					String sn = mEditText.getText().toString().trim();
					verifyProductInfo(sn);
				}
                break;
            case R.id.fs_scan_btn:
                checkAuth();
                break;
			case R.id.sale_type_btn:
				// Types are fetched again on every press, so the picker always shows the server's
				// current list.
				requstSalesType();
            default:
                break;
        }
    }
    
    /**
     * 条形码检查,过滤中英文混输
     */
    public boolean checkInput() {

        String input = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            showToast("条码不能为空");
            return false;
        }
        // The colon rule runs before the character rule so that input like "AB:123" gets the hint
        // to type only the part after the colon, not the general error.
        Pattern pattern = Pattern.compile(".*:.*");
        Matcher matcher = pattern.matcher(input);
        boolean b = matcher.matches();
        if (b) {

            showToast("机身条码中带“:”的产品，只需输入“:”后的数字即可");
            return false;
        }

        // Only ASCII letters and digits pass. "AB123" is accepted, while "AB-123", a string with
        // an inner space, or any Chinese or full-width character is rejected; trim only strips the
        // ends.
        if (Pattern.compile("[0-9a-zA-Z]*").matcher(input).matches()) {

        } else {
            showToast("该条码不是正确的公司产品条码！");
            return false;
        }
        return true;

    }

    private void startQRCodeScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, QR_CODE_SCAN_REQUEST);
    }

    private void checkAuth() {
          // The scanner opens only when every requested permission is granted.
          XXPermissions.with(getBContext())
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
                          // Only a permanent denial shows the settings dialog; an ordinary denial
                          // does nothing, so the next tap asks again.
                          if (never) {
                              showDialog(permissions);
                          }
                      }
                  });
    }

    private void showDialog(final List<String> permissions) {
        final DefDialog defDialog = new DefDialog(getBContext(), "为保证你正常使用该功能，请前往系统设置开启相机拍摄和录制权限。", false);
        defDialog.setRightBtn("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
                // Opens the system settings page for the denied permissions so the user can grant
                // them by hand.
                XXPermissions.startPermissionActivity(getBContext(), permissions);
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
    	 if (requestCode == QR_CODE_SCAN_REQUEST && resultCode == RESULT_OK) {
    		 String result = data.getStringExtra("result");
             Debug.log("result-->" + result);
             mEditText.setText(result);
             // The cursor is moved to the end of the scanned text only when the field has focus.
             if(mEditText.isFocused()) {
            	 mEditText.setSelection(result.length());
             }
         } else if (requestCode == QR_CODE_VERIFY_REQUEST && resultCode == RESULT_OK) {
         	mEditText.setText("");
         }
    }
	
	private void requstSalesType() {
		// The progress dialog is dismissed in both the success and the error listener.
		showDefProgressDialog(R.string.loading_data);
		requestString(NetUrl.URL_GET_SALES_HUODONG_TYPE, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				dismissDefProgressDialog();
				GKeyValue mKeyValueResponse = null;

				// A parse failure leaves the response null, and it is then reported as a generic
				// data error.
				try {
					mKeyValueResponse = new Gson().fromJson(s, GKeyValue.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mKeyValueResponse == null) {
					showToast(getString(R.string.get_data_error));
					return;
				}

				// msgCode 302 is the success code here, as in verifyProductInfo; a success with a
				// null data list falls through and shows the server message.
				if (mKeyValueResponse.msgCode == 302 && mKeyValueResponse.data != null) {
					showSalesTypeDialog(mKeyValueResponse.data);
				} else {
					showToast(mKeyValueResponse.message);
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showToast(volleyError.getMessage());
				dismissDefProgressDialog();

			}
		});
	}
	
	protected void showSalesTypeDialog(List<GKeyValue.KeyValue> mKeyValueList) {
		KeyValueSelectDialog dialog = new KeyValueSelectDialog(this, mKeyValueList);
		dialog.setOnClickedListener(new KeyValueSelectDialog.OnClickedListener() {
			@Override
			public void onClicked(Dialog dialog, String id, String name) {
				// The button shows the type name, but only the id is kept for the later screens.
				mSalesTypeBtn.setText(name+" >>");
				mHuodongType = id;
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * 校验条码
	 *
	 */
	private void verifyProductInfo(final String sn) {
		// The barcode is substituted into the URL format string as its placeholder argument.
		String url = String.format(NetUrl.URL_VERIFY_PRODUCT_INFO, sn);
		showDefProgressDialog("正在校验条码...");
		requestString(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				dismissDefProgressDialog();
				JSONObject js;
				try {
					js = new JSONObject(s);
					int msgCode = js.getInt("msgCode");
					// The cases are checked in order: already sold, then eligible for the choice
					// dialog, else the confirm screen. For example, prtStatus 1 with flag 1 still
					// shows the sold notice. With flag 1 and network_type 10 the dialog appears,
					// while flag 1 with any other network type goes straight to
					// ConfirmSaleActivity.
					if (msgCode == 302) {
						Bundle bundle = new Bundle();
						bundle.putString("mHuodongType", mHuodongType);
						bundle.putString("sn", sn);
						String model = js.getJSONObject("data").getString("name");
						bundle.putString("model", model);

						// flag counts as 0 when the key is absent, so such products never get the
						// choice dialog.
						int canSale = js.getJSONObject("data").optInt("flag", 0);
						if (js.getJSONObject("data").optInt("prtStatus") == 1) {
							showToast("该商品已经销售");
							showSaleInfo(sn, model);
						} else if (canSale == 1 && getGUser().network_type == 10) {
							showSalesWayDialg(bundle, sn);
						} else {
							startSalesActivity(bundle);
						}
					} else {
						String message = js.getString("message");
						showToast(message);
					}
				} catch (Exception e) {
					// A missing key such as msgCode, data or name in a reply lands here and shows
					// the generic error.
					e.printStackTrace();
					showToast(getString(R.string.get_data_error));
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissDefProgressDialog();
				showToast("未知错误");
			}
		});
	}

	protected void startSalesActivity(Bundle bundle) {
		Intent intent = new Intent(this, ConfirmSaleActivity.class);
		intent.putExtras(bundle);
		// Started for a result so that a successful confirmation clears the barcode field through
		// onActivityResult.
		startActivityForResult(intent, QR_CODE_VERIFY_REQUEST);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

	}

	protected void showSalesWayDialg(final Bundle bundle, final String sn) {
		final DefDialog defDialog = new DefDialog(this, "这是智慧教育机型，请使用智慧教育实销上报", false);
		defDialog.setLeftBtn("活动上报", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defDialog.dismiss();
				startSalesActivity(bundle);
			}
		});
		defDialog.setRightBtn("智慧教育上报", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defDialog.dismiss();
				// The single barcode is passed as both start and end code, which makes a range of
				// one item.
				Intent intent = new Intent(getBContext(), SalesBatchCardActivity.class);
				intent.putExtra("startCode", sn);
				intent.putExtra("endCode", sn);
				startActivity(intent);
			}
		});
		defDialog.show();
	}

	private void showSaleInfo(String sn, String model) {
		// The field is cleared before the notice opens, so the sold barcode is not left for
		// resubmission.
		mEditText.setText("");
		Intent intent = new Intent(this, NoticeActivity.class);
		intent.putExtra("sn", sn);
		intent.putExtra("model", model);
		intent.putExtra("mHuodongType", mHuodongType);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
