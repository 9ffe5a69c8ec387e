/*
 * A sales screen that records the customer details for one device sale, checks a scanned coupon,
 * and submits the sale as a single request URL. Model, serial number and an optional activity type
 * arrive as intent extras. Grade, sale category and address are picked from lists loaded on
 * demand. The grade id is kept in the grade view's tag, the category in selectSaleType, and the
 * address text in mCustomerAddr. The coupon branch runs on its own: camera permission, then a QR
 * scan, then an OkHttp check whose reply drives one of two dialogs. The area data comes from a
 * local cache or the server and is parsed into province, city and district maps. A Handler message
 * then opens the shared address dialog.
 */
package com.dortevio.cd.sales.client2.warranty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GGrade;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.gson.sales.SalesCouponResult;
import com.dortevio.cd.sales.client2.gson.sales.SalesTypeRep;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.AddrSelectDialog;
import com.dortevio.cd.sales.client2.views.DefDialog;
import com.dortevio.cd.sales.client2.views.GradeSelectDialog;
import com.dortevio.cd.sales.client2.views.SelectableImageView;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import zxing.CaptureActivity;

/**
 * Implements the click listener itself, so one switch in onClick routes every tappable view by its
 * id.
 */
public class ConfirmSaleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the QR scan. It differs from REQUEST_SALES_TYPE so that onActivityResult
     * can tell the two results apart.
     */
    private static final int QR_CODE_SCAN_REQUEST = 5;
    private EditText mCustomerName;   //客户名称
    private EditText mCustomerPhone;   //客户电话
    private TextView mSnTV;    //设备编号
    private TextView mModelTV; //设备机型
    private TextView mCustomerGrade; //年级
    /**
     * Holds the last category list from the server. It is passed whole to the picker screen.
     */
    private List<SalesTypeRep.SaleType> saleTypeList = new ArrayList<SalesTypeRep.SaleType>();

    /**
     * The chosen sale category. It is null until one is picked or setDefaultValue fills it, and
     * submitting without an activity type requires it.
     */
    private SalesTypeRep.SaleType selectSaleType;

    /**
     * Province name mapped to its city names, in data order, filled by parseAddr.
     */
    private Map<String, String[]> mCityDataMap;
    /**
     * City name mapped to its district names. The key is the city name alone, without the
     * province.
     */
    private Map<String, String[]> mDistrictMap;
    private EditText mCustomerAddr; //地址
    private EditText mCustomerAdderDetail;
    private AddrSelectDialog mSelectAddrialog;
    /**
     * Province names in the order they appear in the area array. It is assigned only at the end of
     * a successful parse.
     */
    private List<String> mProvinceList;
    /**
     * Keys are the province, province+city or province+city+district names joined with no
     * separator. Values are the matching areaid.
     */
    private Map<String, String> mCodeMap;
    private static final int GRADE_REQUEST = 0;
    private static final int REQUEST_SALES_TYPE = 2;
    /**
     * A Handler message code, not an activity request code. It asks mHandler to show the address
     * dialog.
     */
    private static final int GET_AREA_OK = 1;
    /**
     * When non-empty, the sale is tagged with this type instead of a sale category.
     */
    private String mHuodongType;  //活动类型

    private SelectableImageView screenInsureIv; //屏幕保险
    private SelectableImageView extendedWarrantyIv; //延长保修
    private TextView mSalesTypeTv; //销售类目
    private TextView couponScanBtn;//扫描消费券按钮
    private SelectableImageView useCouponSwitchBtn;//使用消费卷按钮
    private TextView useCouponTv;//使用消费卷显示
    /**
     * The last parsed coupon-check reply, or null after a parse failure.
     */
    private SalesCouponResult salesCouponResult;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_card);
        setTopBarView(true,null,"电子保修卡",null,null);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mCustomerName = findViewById(R.id.awc_customer_name_et);
        mCustomerPhone = findViewById(R.id.awc_customer_phone_et);
        mCustomerGrade = findViewById(R.id.awc_grade_tv);
        mSalesTypeTv = findViewById(R.id.sales_type_tv);

        mCustomerAddr = findViewById(R.id.awc_address_et);
        mCustomerAdderDetail = findViewById(R.id.awc_address_detail_et);
        couponScanBtn = findViewById(R.id.scan_coupon_btn);
        useCouponSwitchBtn = findViewById(R.id.use_coupon_btn);
        useCouponTv = findViewById(R.id.use_coupon_tv);
        screenInsureIv = findViewById(R.id.screen_insure_iv);
        extendedWarrantyIv = findViewById(R.id.extended_warranty_iv);
        useCouponSwitchBtn.setOnClickListener(this);
        couponScanBtn.setOnClickListener(this);
        //默认使用消费卷，但是显示二维码按钮，隐藏显示使用消费卷文本
        useCouponSwitchBtn.setSelected(true);
        couponScanBtn.setVisibility(View.VISIBLE);
        useCouponTv.setVisibility(View.GONE);
        // The detail row starts hidden; confirmSale sends the region followed by its text.
        TableRow addrDetailTr = findViewById(R.id.awc_address_detail_tr);
        addrDetailTr.setVisibility(View.GONE);
        View mSaleTypeLy = findViewById(R.id.sale_type_ly);
        mSaleTypeLy.setOnClickListener(this);
        View selectGradeBtn = findViewById(R.id.awc_select_grade_iv);
        selectGradeBtn.setOnClickListener(this);
        View selectAddrBtn = findViewById(R.id.awc_select_addr_iv);
        selectAddrBtn.setOnClickListener(this);

        mModelTV = findViewById(R.id.awc_machine_model_tv);
        mSnTV = findViewById(R.id.awc_machine_sn_tv);
        Bundle data = getIntent().getExtras();
        if(data != null) {
            String model = data.getString("model");
            String sn = data.getString("sn");
            mHuodongType = data.getString("mHuodongType");
            mModelTV.setText(model);
            mSnTV.setText(sn);
        }
        TableRow screenInsureRow = findViewById(R.id.screen_insure_ly);
        TableRow extendedWarrantyRow = findViewById(R.id.extended_warranty_ly);
        // Value-added service rows appear only for users with vasOperator set, and both options
        // start selected. confirmSale sends the two flags under the same condition.
        if (getGUser().vasOperator) {
            screenInsureRow.setVisibility(View.VISIBLE);
            extendedWarrantyRow.setVisibility(View.VISIBLE);
            screenInsureIv.setSelected(true);
            extendedWarrantyIv.setSelected(true);
        } else {
            screenInsureRow.setVisibility(View.GONE);
            extendedWarrantyRow.setVisibility(View.GONE);
        }

        screenInsureIv.setOnClickListener(this);
        extendedWarrantyIv.setOnClickListener(this);
        Button mSaleBtn = findViewById(R.id.awc_commit_detail_btn);
        mSaleBtn.setText("确认销售");
        mSaleBtn.setOnClickListener(this);
        // With defaultGrade set, the grade and category come pre-filled, so the user can submit
        // without loading either list.
        if (getGUser().defaultGrade) {
            setDefaultValue();
        }
    }

    /**
     * Builds a SaleType locally from the user's channel fields instead of fetching the list. The
     * grade id goes into the tag as an Integer, while selectGrade stores a String there, and
     * confirmSale reads either through toString.
     */
    private void setDefaultValue() {
        selectSaleType = new SalesTypeRep.SaleType();
        selectSaleType.id = getGUser().channelFlag;
        selectSaleType.name = getGUser().channelFlagName;
        mSalesTypeTv.setText(getGUser().channelFlagName);
        mCustomerGrade.setText(getGUser().gradeName);
        mCustomerGrade.setTag(Integer.valueOf(getGUser().gradeid));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.awc_commit_detail_btn://提交
                // The grade tag is set only by setDefaultValue or a completed grade pick, so a
                // null tag means no grade was chosen.
                if (mCustomerGrade.getTag() == null) {
                    showToast("请选择在读年级");
                } else {
                    //如果是从活动进入的,不先选择销售类目
                    if (!TextUtils.isEmpty(mHuodongType)) {
                        // The empty string makes confirmSale skip the category type parameter,
                        // because mHuodongType is appended instead.
                        confirmSale("");
                    } else {
                        if (selectSaleType == null) {
                            showToast("请选择销售类目");
                        } else {
                            confirmSale(String.valueOf(selectSaleType.id));
                        }
                    }
                }
                break;
            case R.id.awc_select_grade_iv://选择在读年级
                selectGrade();
                break;
            case R.id.awc_select_addr_iv://地址
                selectAddr();
                break;
            case R.id.sale_type_ly:
                requestSalesWay();
                break;
            case R.id.scan_coupon_btn:
                checkAuth();
                break;
            case R.id.use_coupon_btn:
                useCouponTv.setVisibility(View.GONE);
                // Reads the switch's current selected state. The "used" coupon text is hidden in
                // both branches, so toggling clears the displayed amount and, when selected,
                // offers the scan button again.
                if(v.isSelected()){
                    couponScanBtn.setVisibility(View.VISIBLE);
                }else{
                    couponScanBtn.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Asks for the camera permission before opening the scanner.
     */
    private void checkAuth() {
        XXPermissions.with(getBContext())
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Starts the scanner only when every requested permission was granted. A
                        // partial grant does nothing.
                        if (all) {
                            Intent intent = new Intent(getBContext(), CaptureActivity.class);
                            intent.putExtra("scanType", 1);
                            startActivityForResult(intent, QR_CODE_SCAN_REQUEST);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // The settings prompt is shown only for a permanent denial. A plain denial
                        // just returns, and the user can tap scan again.
                        if (never) {
                            showDialog(permissions);
                        }
                    }
                });
    }

    private void showDialog(final List<String> permissions) {
        // Offers a shortcut to the app's permission settings, passing the denied permissions so
        // the settings page can target them.
        final DefDialog dialog = new DefDialog(getBContext(), "为保证你正常使用该功能，请前往系统设置开启相机拍摄和录制权限。", false);
        dialog.setRightBtn("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(getBContext(), permissions);
            }
        });
        dialog.setLeftBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //使用消费券
    private void showUseCouponDialog(final SalesCouponResult salesCouponResult) {
        // Only called with errcode 0 and a non-null data, so data.title and data.message can be
        // read here. The amount shown after confirming comes from data.usedAmount.
        SalesCouponResult.DataBean data =  salesCouponResult.data;
        final DefDialog dialog = new DefDialog(this, data.title, data.message, true);
        dialog.setOneBtn("确认使用", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                useCouponTv.setText("使用"+salesCouponResult.data.usedAmount+"元消费券");
                couponScanBtn.setVisibility(View.GONE);
                useCouponTv.setVisibility(View.VISIBLE);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    //消费卷无效
    private void showCouponErrorDialog(SalesCouponResult salesCouponResult) {
        // The server's errmsg becomes the dialog body. The body view is looked up by its id inside
        // the dialog so its text can be centred.
        final DefDialog dialog = new DefDialog(this, "消费券无效", salesCouponResult.errmsg, true);
        TextView contentTv = dialog.findViewById(R.id.dt_tv);
        contentTv.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setOneBtn("返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The category picker returns the chosen SaleType as a serializable extra. It replaces the
        // current choice and its name is shown.
        if (requestCode == REQUEST_SALES_TYPE && resultCode == RESULT_OK) {
            selectSaleType = (SalesTypeRep.SaleType) data.getSerializableExtra("selectSaleType");
            mSalesTypeTv.setText(selectSaleType.name);
        } else if (requestCode == QR_CODE_SCAN_REQUEST && resultCode == RESULT_OK) {
            // The scanner puts the decoded text under "result". That raw text is what goes to the
            // server check.
            String result = data.getStringExtra("result");
            Debug.log("消费券result-->"+result);
            checkCouponValidity(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //校验扫码得到的消费券
     private void checkCouponValidity(String couponStr){
        // Stops before showing the progress dialog when offline, so no dialog is left open.
        if (!Utils.isNetConnected(getBContext())) {
            Toast.makeText(this, "网络连接异常，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The model text, not the serial-number text, fills the first placeholder of the check
        // URL, and the scanned text fills the second.
        String masterSN = mModelTV.getText().toString().trim();
        showDefProgressDialog(R.string.loading_data);
        String url = String.format(NetUrl.URL_CHECK_COUPON_VALIDITY, masterSN,couponStr);
        // A new OkHttp client is built per check. enqueue runs the call off the main thread, so
        // each callback hops back with runOnUiThread before touching views.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread((new Runnable() {
                    @Override
                    public void run() {
                        showToast("获取数据失败");
                        dismissDefProgressDialog();
                    }
                }));
            }

            @Override
            public void onResponse(Call call,final Response response) throws IOException {
                // The body is read on OkHttp's background thread because string() does blocking
                // I/O. Only the finished string is handed to the UI thread.
                final String reponseStr = response.body().string();
                ConfirmSaleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Debug.log("消费券result-->"+reponseStr);
                        dismissDefProgressDialog();
                        try {
                            // A malformed reply makes Gson throw. The catch resets the field to
                            // null so the null check below stops processing.
                            salesCouponResult = new Gson().fromJson(reponseStr, SalesCouponResult.class);
                        } catch (Exception e) {
                            salesCouponResult = null;
                            showToast(getString(R.string.get_data_error));
                            e.printStackTrace();
                        }
                        if (salesCouponResult == null) {
                            showToast(getString(R.string.get_data_error));
                            return;
                        }

                        //errcode==0，数据正确，显示使用消费卷
                        if(salesCouponResult.errcode==0&&salesCouponResult.data!=null){
                            showUseCouponDialog(salesCouponResult);
                        }else{
                            showCouponErrorDialog(salesCouponResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取销售类目
     */
    private void requestSalesWay() {
        // Loads the category list each time the row is tapped. The picker opens only after a good
        // reply.
        showDefProgressDialog(R.string.loading_data);
        requestString(NetUrl.URL_GET_SALES_WAY,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissDefProgressDialog();
                        SalesTypeRep salesTypeRep;
                        try {
                            salesTypeRep = new Gson().fromJson(s, SalesTypeRep.class);
                        } catch (Exception e) {
                            salesTypeRep = null;
                            showToast(getString(R.string.get_data_error));
                            e.printStackTrace();
                        }
                        if (salesTypeRep == null) {
                            showToast(getString(R.string.get_data_error));
                            return;
                        }
                        // 302 is the success code this endpoint uses. Any other code, or a null
                        // data list, shows the server's message.
                        if (salesTypeRep.msgCode == 302 && salesTypeRep.data != null) {
                            saleTypeList = salesTypeRep.data;
                            Intent intent = new Intent(getBContext(), SelectSaleTypeActivity.class);
                            intent.putExtra("selectSaleType", selectSaleType);
                            // The cast compiles because the declared type is List. At run time it
                            // holds only when the list object is itself Serializable, as an
                            // ArrayList is.
                            intent.putExtra("saleTypeList", (Serializable) saleTypeList);
                            startActivityForResult(intent, REQUEST_SALES_TYPE);
                        } else {
                            showToast(salesTypeRep.message);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showToast(volleyError.getMessage());
                        dismissDefProgressDialog();
                    }
                });
    }

    /**
     * 获取在读学制列表
     */
    private void selectGrade() {
        showDefProgressDialog("正在获取年级信息...");
        requestString(NetUrl.URL_SELECT_GRADE,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissDefProgressDialog();
                        try {
                            JSONObject js = new JSONObject(s);
                            int msgCode = js.getInt("msgCode");
                            if (msgCode == 302) {
                                // The data field is a JSON array string. Gson needs the TypeToken
                                // to build the generic ArrayList of GGrade.
                                ArrayList<GGrade> ggrades = new Gson().fromJson(js.getString("data"),
                                        new TypeToken<ArrayList<GGrade>>() {
                                        }.getType());
                                final GradeSelectDialog dialog = new GradeSelectDialog(ConfirmSaleActivity.this, ggrades);
                                dialog.setOnClickedListener(new GradeSelectDialog.OnClickedListener() {
                                    @Override
                                    public void onClicked(Dialog dialog, String id, String grade) {
                                        // Grade id "16" needs an extra confirmation. The grade is
                                        // stored only if the user confirms, while the list dialog
                                        // closes either way.
                                        if (id.equals("16")) {
                                            showGradePromptDialog(id, grade);
                                        } else {
                                            mCustomerGrade.setText(grade);
                                            mCustomerGrade.setTag(id);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                showToast(js.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showToast(volleyError.getMessage());
                        dismissDefProgressDialog();
                    }
                });
    }

    /**
     * Shows a note about when this grade applies. Pressing the button is the only path here that
     * records the grade, storing the same String id as a direct pick.
     */
    private void showGradePromptDialog(final String id,final String grade) {
        final DefDialog dialog = new DefDialog(this, "购机用户学制为五四制六年级时选择", false);
        dialog.setRightBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomerGrade.setText(grade);
                mCustomerGrade.setTag(id);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 确认销售产品
     */
    private void confirmSale(String salesType) {

        // Checks run in order, and the first failure toasts and returns before any request: first
        // the name, then the phone. An empty name or an empty phone passes both checks.
        GUser user = getGUser();
        String name = mCustomerName.getText().toString().trim();
        try {
            Debug.log("name:"+name);
            // The name is rejected when Utils.stringFilter changes it, so any character the filter
            // removes blocks the sale. An exception thrown by the filter is only logged and the
            // name is accepted.
            if(!TextUtils.isEmpty(name)&&!Utils.stringFilter(name).equals(name)){
                showToast("只能输入中文或者英文");
                return;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Encoding makes the name safe inside the query string. If encoding throws, the raw
            // name is used.
            name = URLEncoder.encode(name, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String phone = mCustomerPhone.getText().toString();
        // The phone goes into the URL without encoding. Only a non-empty value must pass
        // Utils.isCellPhone.
        if(!TextUtils.isEmpty(phone)&&!Utils.isCellPhone(phone)){
            showToast("请输入正确的手机号码");
            return;
        }
        String grade = "";
        try {
            // A missing tag makes getTag() null and throws here. The exception is caught and the
            // grade stays empty, though onClick only calls this after checking the tag.
            grade = mCustomerGrade.getTag().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The region picked into mCustomerAddr, then the detail field.
        StringBuilder addr = new StringBuilder();
        addr.append(mCustomerAddr.getText().toString());
        addr.append(mCustomerAdderDetail.getText().toString());
        String warrantyAddress = "";
        try {
            warrantyAddress = URLEncoder.encode(addr.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The order must match the placeholders in URL_SUBMIT_SAIL_INFO, because String.format
        // fills them by position. The user id fills two slots.
        Object[] param = {
                mSnTV.getText().toString(), user.userid,
                user.userid,
                user.networkId,
                name, phone,
                grade, warrantyAddress
        };

        String url = String.format(NetUrl.URL_SUBMIT_SAIL_INFO, param);
        // The MAC and SSID are added outside the format string. The SSID is URL-encoded and is
        // left out if encoding fails.
        url += "&mac=" + Utils.getMac(getBContext());
        try {
            url += "&ssid=" + URLEncoder.encode(Utils.getSSID(getBContext()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //如果是从活动进入的销售
        if (!TextUtils.isEmpty(mHuodongType)) {
            // onClick passes an empty salesType when this is set, so at most one of the two type
            // parameters is appended.
            url += "&type=" + mHuodongType;
        }
        if (!TextUtils.isEmpty(salesType)) {
            url += "&type=" + salesType;
        }
        // Each flag is sent as 1 or 0 from the selected state of its toggle, and only for
        // value-added operators, matching the rows shown in initViews.
        if (getGUser().vasOperator) {
            if (extendedWarrantyIv.isSelected()) {
                url += "&extendGuaranteeId=1";
            } else {
                url += "&extendGuaranteeId=0";
            }
            if (screenInsureIv.isSelected()) {
                url += "&screenGuaranteeId=1";
            } else {
                url += "&screenGuaranteeId=0";
            }
        }

        showDefProgressDialog("正在提交数据");
        requestString(url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissDefProgressDialog();
                        try {
                            JSONObject js = new JSONObject(s);
                            int msgCode = js.getInt("msgCode");
                            // 301 is this endpoint's success code. The screen returns RESULT_OK to
                            // its caller and closes. Other codes show the server's message, and a
                            // reply that is not JSON is only logged.
                            if (msgCode == 301) {
                                showToast("销售成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                String tip = js.getString("message");
                                showToast(tip);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showToast(volleyError.getMessage());
                        dismissDefProgressDialog();
                    }
                });
    }

    /**
     * A non-cancelable notice telling the user to scan the coupon code or turn coupon use off. Its
     * only button closes it.
     */
    private void showCouponPromptDialog() {
        final DefDialog dialog = new DefDialog(this, "提示"
                , "请扫描用户消费券二维码，如不使用，请取消使用消费券", true);
        dialog.setOneBtn("返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * 选择地址
     */
    private void selectAddr() {
        // Tries the cached area JSON first. An empty or bad cache makes the JSONArray constructor
        // throw, which is caught so the checks below decide what to do next.
        String areaJSONStr = Config.getArea(this);
        try {
            JSONArray ja = new JSONArray(areaJSONStr);
            parseAddr(ja);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After a good cache parse, parseAddr has already queued GET_AREA_OK, so this sends a
        // second message for the same dialog. Maps left from an earlier run also take this branch.
        if (mProvinceList != null && mCityDataMap != null && mDistrictMap != null) {
            mHandler.sendEmptyMessage(GET_AREA_OK);
        } else {
            Debug.log("file not exit");
            // Without usable data, the area list is fetched. The dialog appears only once
            // parseAddr succeeds on the reply.
            requestString(NetUrl.URL_SELECT_AREA,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jo = new JSONObject(s);
                                int code = jo.getInt("code");
                                // 309 is this endpoint's success code, and the area array sits
                                // under "resp". Other codes are ignored without any message.
                                if (code == 309) {
                                    parseAddr(jo.getJSONArray("resp"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            showToast(volleyError.getMessage());
                        }
                    });
        }

    }

    /**
     * Rebuilds the three address maps from a flat array ordered depth-first, where each province
     * is followed by its cities and each city by its districts. depthID and depthName track the
     * current province (index 1) and city (index 2). On success it writes the array back to the
     * cache with an update time and opens the dialog.
     */
    private void parseAddr(JSONArray ja) {
        try {
            // The maps are replaced at the start, but mProvinceList only at the end. A mid-way
            // exception leaves new partial maps next to the old province list.
            mCityDataMap = new HashMap<String, String[]>();
            mDistrictMap = new HashMap<String, String[]>();
            mCodeMap = new HashMap<>();
            String depthID[] = new String[3];
            String depthName[] = new String[3];
            ArrayList<String> provinceData = new ArrayList<String>();
            ArrayList<String> cityData = new ArrayList<String>();
            ArrayList<String> districtData = new ArrayList<String>();
            // Example: A (father 0), B (father A), C (father B), D (father B), E (father A). A
            // goes to the province branch. B matches province A and starts city B. C and D match
            // city B and become districts, with codes keyed "ABC" and "ABD". E matches A, so B's
            // districts are stored as B -> [C, D] and the cities become [B, E].
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String areaid = jo.getString("areaid");
                String areaname = jo.getString("areaname");
                String father = jo.getString("father");
                // Checking the city before the province matters. A record is a district only if
                // its father is the current city, and every record matching neither is taken as a
                // new province.
                if (father.equals(depthID[2])) {
                    districtData.add(areaname);
                    mCodeMap.put(depthName[1] + depthName[2] + areaname, areaid);
                } else if (father.equals(depthID[1])) {
                    mDistrictMap.put(depthName[2], districtData.toArray(new String[0]));
                    districtData.clear();
                    cityData.add(areaname);
                    mCodeMap.put(depthName[1] + areaname, areaid);
                    depthID[2] = areaid;
                    depthName[2] = areaname;
                } else {
                    // This stores the finished province's cities. On the first province
                    // depthName[1] is still null, so an empty array goes under a null key, which
                    // HashMap allows.
                    mCityDataMap.put(depthName[1], cityData.toArray(new String[0]));
                    cityData.clear();
                    provinceData.add(areaname);
                    mCodeMap.put(areaname, areaid);
                    depthID[1] = areaid;
                    depthName[1] = areaname;
                }

            }
            // The last city and the last province have no next sibling to trigger their flush, so
            // they are stored here after the loop.
            mDistrictMap.put(depthName[2], districtData.toArray(new String[0]));
            mCityDataMap.put(depthName[1], cityData.toArray(new String[0]));
            mProvinceList = provinceData;
            // Saving after a successful parse means a fetched list is reused by later selectAddr
            // calls without a network request.
            Config.saveArea(this, ja.toString());
            Config.saveAreaUpdateTime(this);
            mHandler.sendEmptyMessage(GET_AREA_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built without an explicit Looper, so it binds to the thread that creates the activity. Its
     * callbacks therefore run on the main thread, where the dialog can be shown.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_AREA_OK:
                    // The dialog is built once with the maps present at that moment and is reused
                    // afterwards, even if parseAddr later replaces the maps.
                    if (mSelectAddrialog == null) {
                        mSelectAddrialog = new AddrSelectDialog(ConfirmSaleActivity.this,
                                mProvinceList, mCityDataMap, mDistrictMap);
                        mSelectAddrialog.setOnOkClickListener(new AddrSelectDialog.OnOkClickListener() {
                            @Override
                            public void onClick(String province, String city, String district) {
                                // The three names are joined with single spaces, and confirmSale
                                // sends this text as the start of the address.
                                mCustomerAddr.setText(province + " " + city + " " + district);
                            }
                        });
                    }
                    mSelectAddrialog.show();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
}
