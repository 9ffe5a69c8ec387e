/*
 * Runs the sales report screen. With the "myMachinesales" extra true, it reports a new sale for
 * the machine number passed in. With it false, it edits an existing sale record that arrives as
 * JSON. onCreate fills the form from intent extras, the stored login JSON and a preferences file,
 * then requests the grade list. Taps either post HTTP events through AndroidEventManager, whose
 * replies come back in onEventRunEnd keyed by eventCode, or open pickers that reply through
 * onActivityResult. The shared fields gradeid, selectSaleType/salesType, saleTime and
 * otherUserId/otherUserNetId are what submitSalesInfo and modWrtyCard turn into query strings.
 * Coupon checks skip the event manager: they call OkHttp directly and hop back to the UI thread.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.Gradeinfo;
import com.dortevio.cd.sales.client.entity.SaleaRecord;
import com.dortevio.cd.sales.client.entity.net.HttpDataNull;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.entity.net.httpGetGrade;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client2.gson.sales.GKeyValue;
import com.dortevio.cd.sales.client2.gson.sales.SalesCouponResult;
import com.dortevio.cd.sales.client2.gson.sales.SalesTypeRep;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.DefDialog;
import com.dortevio.cd.sales.client2.views.KeyValueSelectDialogWithTittle;
import com.dortevio.cd.sales.client2.views.SelectableImageView;
import com.dortevio.cd.sales.client2.warranty.SelectSaleTypeActivity;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import zxing.CaptureActivity;

/**
 * 销售上报
 *
 */
public class SalesWriterePaircarActivity extends BaseActivity {
    /**
     * Request code for the coupon QR scanner. onActivityResult matches it to pass the scanned text
     * to checkCouponValidity.
     */
    private static final int QR_CODE_SCAN_REQUEST = 5;
    /**
     * Request code for SelectSaleTypeActivity. Its result sets selectSaleType and salesType in
     * onActivityResult.
     */
    private static final int REQUEST_SALES_TYPE = 2;
    @ViewInject(R.id.tvgradeid)
    private EditText editGrade;
    @ViewInject(R.id.tnmachinaname)
    private TextView tvMachinaName;
    @ViewInject(R.id.tnmachinanumber)
    private TextView tvMachinaNO;
    @ViewInject(R.id.btncommitsales)
    private Button btncommit;
    @ViewInject(R.id.tvcustomer_address)
    private EditText editAddre;
    @ViewInject(R.id.tvcustomer_name)
    private EditText editName;
    @ViewInject(R.id.tvcustomer_telephon)
    private EditText editCall;
    @ViewInject(R.id.btnchanagesales)
    private Button btnchaageCar;
    @ViewInject(R.id.rladminChooseuser)//为系统管理员选择指定网点和导购员时显示
    private RelativeLayout RLuserChoose;
    @ViewInject(R.id.tvadminChooseuser)
    private EditText editUserName;
    @ViewInject(R.id.rladminChooseuseraddr)
    private RelativeLayout RLNetAddrrChoose;
    @ViewInject(R.id.tvadminChooseuseraddr)
    private EditText editUserNetAddre;
    /**
     * In edit mode the same "adminUserId" extra carries a SaleaRecord JSON string instead, which
     * onCreate parses into saleaRecord.
     */
    private String adminIdStr = ""; //管理员Id
    /**
     * Only its length is read, as one of the conditions for admin mode in onCreate.
     */
    private String UserAndNetAddr = "";
    /**
     * Set only in onCreate. When true, the salesperson and outlet rows are shown, and submission
     * requires otherUserId and otherUserNetId to be non-blank.
     */
    private boolean isAdmin = false;
    /**
     * Ids of the chosen salesperson and outlet, sent as userid and netword_id in admin mode. They
     * are restored from "Record_Sales" in onCreate and replaced by picker results.
     */
    private String otherUserId = "";
    private String otherUserNetId = "";
    private boolean isChooseUser = false;
    private boolean isChooseAddr = false;
    @ViewInject(R.id.cbreadedyouxuebang)
    private CheckBox cbYxb;//已经办理有校帮
    /**
     * Becomes true only in edit mode when the login's yxb_authority is 1. Together with the
     * checkbox it gates yxb_flag=1 and the machine number check in modWrtyCard.
     */
    private boolean Yxb_Contrl = false; //是否有校帮控制权限
    @ViewInject(R.id.use_coupon_tv)
    private TextView useCouponTv;
    @ViewInject(R.id.use_coupon_btn)
    private SelectableImageView useCouponSwitchBtn;
    @ViewInject(R.id.scan_coupon_btn)
    private TextView couponScanBtn;

    @ViewInject(R.id.sale_type_ly)
    private RelativeLayout mSalesTypeLy;
    @ViewInject(R.id.tvsalestypename)
    private TextView mSalesTypeTv;

    @ViewInject(R.id.sale_time_ly)
    private RelativeLayout mSalesTimeLy;
    @ViewInject(R.id.tv_sale_time)
    private TextView mSalesTimeTv;

    @ViewInject(R.id.screen_insure_ly)
    private LinearLayout screenInsureLy;
    @ViewInject(R.id.screen_insure_iv)
    private SelectableImageView screenInsureBtn;

    @ViewInject(R.id.extended_warranty_ly)
    private LinearLayout extendedWarrantyLy;
    @ViewInject(R.id.extended_warranty_iv)
    private SelectableImageView extendedWarrantyBtn;

    private SharedPreferences sp;
    /**
     * Non-null only in edit mode, where it supplies the record id, customer fields, grade name and
     * machine_no.
     */
    private SaleaRecord saleaRecord;
    private List<SalesTypeRep.SaleType> saleTypeList = new ArrayList<>();
    private SalesTypeRep.SaleType selectSaleType;
    /**
     * String form of the chosen sale type id, appended as "&type=". Kept beside selectSaleType,
     * which submitSalesInfo checks for null.
     */
    private String salesType;
    /**
     * Sale time as "yyyy-MM-dd HH:mm:ss", sent URL-encoded as saleTime. onCreate initialises it to
     * the current time.
     */
    private String saleTime;

    /**
     * Machine number from the intent. It is sent as "sn" on submit and handed to
     * MachineNumberBindActivity.
     */
    private String thisNumber;
    private String Themachine;
    private boolean isSales;
    /**
     * Stays null until the grade list response arrives. A grade tap while it is null triggers
     * another fetch instead of opening the picker.
     */
    private List<Gradeinfo> gradeinfos = null;
    /**
     * -1 means no grade id is known. It is sent as a decimal string only when the grade text field
     * is non-empty.
     */
    private int gradeid = -1;
    private LoginResult loginResult;
    /**
     * Taken from the record in edit mode and upper-cased in modWrtyCard before it is checked.
     */
    private String machine_no;
    /**
     * Last coupon check result parsed in checkCouponValidity's response callback.
     */
    private SalesCouponResult salesCouponResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any @ViewInject field is touched; until then those fields are null.
        ViewUtils.inject(this);
        // Registers for the bind-finished event so that, after MachineNumberBindActivity
        // completes, onEventRunEnd closes this screen as well.
        AndroidEventManager.getInstance().addEventListener(EventCode.MSG_BIND_MACHINE_END, this, false);

        // The login JSON from default preferences supplies the userid, network id and
        // yxb_authority used by both request builders.
        loginResult = SystemUtils.jsonToObject(BaseApplication.getDefaultSharedPreferences().getString("KEY_userallInfo", "").toString(), LoginResult.class);
        Intent thisIntent = this.getIntent();
        thisNumber = thisIntent.getStringExtra("myMachineNO");
        Themachine = thisIntent.getStringExtra("myMachineName");
        adminIdStr = thisIntent.getStringExtra("adminUserId");
        UserAndNetAddr = thisIntent.getStringExtra("alluserAndNetaddr");
        isSales = thisIntent.getBooleanExtra("myMachinesales", false);
        // All three conditions plus sale mode are needed. For example, adminIdStr "12" with a
        // non-empty UserAndNetAddr and isSales true enables admin mode, while an empty adminIdStr
        // leaves it off.
        if (adminIdStr != null && adminIdStr.length() > 0 && UserAndNetAddr.length() > 0 && isSales) {
            isAdmin = true;
            RLuserChoose.setVisibility(View.VISIBLE);
            RLNetAddrrChoose.setVisibility(View.VISIBLE);
        }
        // Appends the value after the label text already set in the layout, separated by two
        // spaces.
        tvMachinaName.setText(tvMachinaName.getText() + "  " + Themachine);
        tvMachinaNO.setText(tvMachinaNO.getText() + "  " + thisNumber);
        btncommit.setOnClickListener(this);
        btnchaageCar.setOnClickListener(this);
        findViewById(R.id.imggetgrade).setOnClickListener(this);
        findViewById(R.id.imgadminChooseuser).setOnClickListener(this);
        findViewById(R.id.imgadminChooseuseraddr).setOnClickListener(this);
        findViewById(R.id.imggetuser_address).setOnClickListener(this);
        mSalesTypeLy.setOnClickListener(this);

        // Removing the key listener stops typing but keeps click handling, so these fields change
        // only through the pickers and dialogs.
        editGrade.setKeyListener(null);
        editGrade.setOnClickListener(this);
        editUserName.setKeyListener(null);
        editUserName.setOnClickListener(this);
        editUserNetAddre.setKeyListener(null);
        editUserNetAddre.setOnClickListener(this);

        useCouponSwitchBtn.setOnClickListener(this);
        couponScanBtn.setOnClickListener(this);
        // The coupon switch starts selected, so the scan button is visible and the applied-coupon
        // text is hidden until a coupon is confirmed.
        useCouponSwitchBtn.setSelected(true);
        couponScanBtn.setVisibility(View.VISIBLE);
        useCouponTv.setVisibility(View.GONE);
        // Both value-added options show only for vasOperator users. Both start selected, so
        // submitSalesInfo sends 1 for each unless the user toggles them.
        if (getGUser().vasOperator) {
            screenInsureLy.setVisibility(View.VISIBLE);
            extendedWarrantyLy.setVisibility(View.VISIBLE);
        } else {
            screenInsureLy.setVisibility(View.GONE);
            extendedWarrantyLy.setVisibility(View.GONE);
        }
        screenInsureBtn.setOnClickListener(this);
        extendedWarrantyBtn.setOnClickListener(this);
        screenInsureBtn.setSelected(true);
        extendedWarrantyBtn.setSelected(true);
        // The display format drops seconds, while saleTime keeps them because timeStringToCalendar
        // parses the seconds pattern.
        mSalesTimeTv.setText(getFormatDate2(new Date()));
        saleTime = getFormatDate(new Date());
        // The file holds the last salesperson/outlet selection written in
        // onActivityResult.
        sp = getSharedPreferences("Record_Sales", MODE_PRIVATE);
        editUserName.setText(sp.getString("Key_record_username", ""));
        editUserNetAddre.setText(sp.getString("Key_record_netname", ""));
        otherUserId = sp.getString("Key_record_userid", "");
        otherUserNetId = sp.getString("Key_record_netid", "");

        if (!isSales) {
            if (loginResult.getYxb_authority() == 1) {
                Yxb_Contrl = true;
            }
            if (Yxb_Contrl) {
                cbYxb.setVisibility(View.VISIBLE);
            } else {
                cbYxb.setVisibility(View.INVISIBLE);
            }
            btnchaageCar.setVisibility(View.VISIBLE);
            btncommit.setVisibility(View.GONE);
            // In edit mode the record JSON arrives in the adminUserId extra and pre-fills the
            // customer fields and the Yxb checkbox.
            saleaRecord = SystemUtils.jsonToObject(adminIdStr, SaleaRecord.class);
            editGrade.setText(saleaRecord.getGradename());
            editAddre.setText(saleaRecord.getCustomer_address());
            editName.setText(saleaRecord.getCustomer_name());
            editCall.setText(saleaRecord.getCustomer_telephone());
            // Puts the cursor after the pre-filled name.
            editName.setSelection(editName.getText().toString().length());
            machine_no = saleaRecord.getMachine_no();
            if (saleaRecord.getYxb_flag() == 1) {
                cbYxb.setChecked(true);
            } else {
                cbYxb.setChecked(false);
            }
        }
        // Fetched in both modes. In edit mode the reply also maps the record's grade name back to
        // gradeid.
        getGradeInfo();

        // Pre-selects the user's own channel and grade, so a submit passes the sale type and grade
        // checks without opening a picker.
        if (getGUser().defaultGrade) {
            setDefaultValue();
        }
    }

    private void setDefaultValue() {
        // A fresh SaleType is built from the user's channel fields, making selectSaleType
        // non-null, which submitSalesInfo requires.
        selectSaleType = new SalesTypeRep.SaleType();
        selectSaleType.id = getGUser().channelFlag;
        selectSaleType.name = getGUser().channelFlagName;
        mSalesTypeTv.setText(getGUser().channelFlagName);
        salesType = String.valueOf(getGUser().channelFlag);
        gradeid = getGUser().gradeid;
        editGrade.setText(getGUser().gradeName);
    }

    private void showDialog() {
        // Fixed-text coupon notice with one dismiss button; setCancelable(false) means only that
        // button closes it.
        final DefDialog dialog = new DefDialog(this, "价值200元的消费券", "您有200元消费券可以使用，点击立即使用确认销售后可立减200元，该消费券将失效，请确认", true);
        dialog.setOneBtn("确认使用", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void checkAuth() {
        // Asks for CAMERA through XXPermissions. The scanner opens only when every requested
        // permission is granted.
        XXPermissions.with(getBContext())
                // 申请单个权限
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Intent intent = new Intent(getBContext(), CaptureActivity.class);
                            // scanType 1 is passed to CaptureActivity, and the result returns
                            // under QR_CODE_SCAN_REQUEST.
                            intent.putExtra("scanType", 1); //消费券扫描
                            startActivityForResult(intent, QR_CODE_SCAN_REQUEST);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A denial that is not permanent does nothing, so the user can tap scan
                        // again to be asked again.
                        if (never) {
                            // 如果是被永久拒绝就提示跳转到应用权限系统设置页面
                            showDialog(permissions);
                        }
                    }
                });
    }

    private void showDialog(List<String> permissions) {
        // Overload taking the denied permissions. Its right button opens the system permission
        // page for exactly those permissions.
        final DefDialog defDialog = new DefDialog(getBContext(), "为保证你正常使用该功能，请前往系统设置开启相机拍摄和录制权限。", false);
        defDialog.setRightBtn("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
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
    public void onClick(View v) {
        // super.onClick runs first, and the dispatch below compares the inherited clickedViewId
        // with view ids.
        super.onClick(v);
        if (clickedViewId == R.id.btncommitsales) {
            checkSubmitSalesEdit();

        } else if (clickedViewId == R.id.use_coupon_btn) {
            // The applied-coupon text is hidden on every toggle. The scan button follows the
            // switch's selected state at click time.
            useCouponTv.setVisibility(View.GONE);
            if (v.isSelected()) {
                couponScanBtn.setVisibility(View.VISIBLE);
            } else {
                couponScanBtn.setVisibility(View.GONE);
            }
        } else if (clickedViewId == R.id.scan_coupon_btn) {
            checkAuth();

        } else if (clickedViewId == R.id.sale_type_ly) {
            requestSalesWay();
        } else if (clickedViewId == R.id.imggetuser_address) {
            // Marks the coming request-code-0 result as an address, so onActivityResult writes it
            // to the address field.
            isChooseAddr = true;
            Intent intent = new Intent(this, ChooseAddressActivity.class);
            intent.putExtra("myaddressstr", editAddre.getText().toString());
            this.startActivityForResult(intent, 0);
        } else if (clickedViewId == R.id.btnchanagesales) {
            // The name is optional here, but a non-blank name must pass isChineseAndEnglish;
            // submission applies the same check.
            if (editName.getText().toString().trim().length() > 0 && !SystemUtils.isChineseAndEnglish(editName.getText().toString().trim())) {
                toastManager.show(R.string.name_china_english);
                return;
            }
            if (loginResult != null && saleaRecord != null) {
                //调修改接口
                modWrtyCard(saleaRecord.getId() + "", editName.getText().toString(), editCall.getText().toString(), editGrade.getText().toString().length() > 0 ? gradeid + "" : "", editAddre.getText().toString());
            }
        } else if (clickedViewId == R.id.imggetgrade || clickedViewId == R.id.tvgradeid) {
            if (gradeinfos != null) {
                int sizeGrade = gradeinfos.size();
                if (sizeGrade > 0) {
                    String nameString = "";
                    // Names are joined with "##" and substring(2) drops the leading separator. For
                    // grades A and B this gives "##A##B", which splits to {"A","B"}, so index
                    // which maps back to gradeinfos.
                    for (Gradeinfo a : gradeinfos) {
                        nameString = nameString + "##" + a.getGradeName();
                    }
                    String[] myGradeStri = nameString.substring(2).split("##");
                    new AlertDialog.Builder(this).setTitle(R.string.choose_user_grade).setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(myGradeStri, 0, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    int id = gradeinfos.get(which).getGradeId();
                                    String name = gradeinfos.get(which).getGradeName();
                                    // Grade id 16 goes through a confirm dialog before it is
                                    // applied; every other id is applied at once.
                                    if (id == 16) {
                                        showGradePromptDialog(id, name);
                                    } else {
                                        gradeid = id;
                                        editGrade.setText(name);
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else {
                // The list is not loaded yet, so it is requested again, and the user must tap once
                // more after it arrives.
                getGradeInfo();
            }

        } else if (clickedViewId == R.id.imgadminChooseuser || clickedViewId == R.id.tvadminChooseuser) {
            isChooseUser = true;
            ChooseUserOrAddr(true);

        } else if (clickedViewId == R.id.imgadminChooseuseraddr || clickedViewId == R.id.tvadminChooseuseraddr) {
            // The outlet picker is not opened; the outlet comes from the salesperson choice.
            toastManager.show("网点默认为导购员所在网点，暂时不支持修改");
        }
    }

    private void showGradePromptDialog(final int id, final String name) {
        // Only the confirm button applies the grade. The dialog has no other button, so closing it
        // any other way leaves gradeid unchanged.
        final DefDialog dialog = new DefDialog(this, "购机用户学制为五四制六年级时选择", false);
        dialog.setRightBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gradeid = id;
                editGrade.setText(name);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDateTimeDialog() {
        // Choosing a time updates both the minute-precision label and the seconds-precision
        // saleTime.
        TimePickerView pvTime = new TimePickerBuilder(getBContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mSalesTimeTv.setText(getFormatDate2(date));
                saleTime = getFormatDate(date);
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setRangDate(timeStringToCalendar("2020-07-01 00:00:00"), Calendar.getInstance())
                .setDate(timeStringToCalendar(saleTime))
                .build();
        pvTime.show();
    }

    private void requestSalesWay() {
        // String.format without arguments yields the URL pattern itself.
        String url = String.format(NetUrl.URL_GET_SALES_WAY);
        // The listener is added before the event is posted so the reply reaches onEventRunEnd's
        // sales-way branch.
        AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_GET_SALES_WAY, this, true);
        AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_GET_SALES_WAY, 0, new Object[]{url});
    }

    private String getFormatDate(Date currentTime) {
        // A new formatter is made on each call, using the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

    private String getFormatDate2(Date currentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(currentTime);
    }

    private Calendar timeStringToCalendar(String timeString) {
        Calendar calendar = Calendar.getInstance();
        // A null or empty string yields a Calendar at the current time.
        if (!TextUtils.isEmpty(timeString)) {
            Date date = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = formatter.parse(timeString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(date);
        }
        return calendar;
    }

    private void checkSubmitSalesEdit() {
        // Checks run in order: name characters, then admin selections, then completeness. Each
        // failure shows a toast and stops.
        if (editName.getText().toString().trim().length() > 0 && !SystemUtils.isChineseAndEnglish(editName.getText().toString().trim())) {
            toastManager.show(R.string.name_china_english);
            return;
        }

        if (isAdmin) {
            if (otherUserId.trim().length() < 1) {
                toastManager.show(R.string.choose_sales);
                return;
            } else if (otherUserNetId.trim().length() < 1) {
                toastManager.show(R.string.choose_net_adrr);
                return;
            }
        }
        // With all four fields filled the sale goes straight to submitSalesInfo. Otherwise a
        // prompt offers to continue, and its positive button submits the same values.
        if (editName.getText().toString().length() >= 1 && editCall.getText().toString().length() >= 1 &&
                editGrade.getText().toString().length() >= 1 && editAddre.getText().toString().length() >= 1) {
            // When the grade text is empty an empty grade string is passed, and submitSalesInfo
            // then stops with a grade toast, so "continue" cannot skip the grade.
            this.submitSalesInfo(editName.getText().toString(), editCall.getText().toString(), editGrade.getText().toString().length() > 0 ? gradeid + "" : "", editAddre.getText().toString());
        } else {
            this.showPromptDialog(true, R.string.title_not_all_message, R.string.go_on_sales, R.string.write_car);
        }
    }

    @Override
    protected void onPromptDialogPositionBtnClick() {
        // Positive button of the incomplete-form prompt from checkSubmitSalesEdit. It submits
        // whatever is currently in the fields.
        promptDialog.dismiss();
        this.submitSalesInfo(editName.getText().toString(), editCall.getText().toString(), editGrade.getText().toString().length() > 0 ? gradeid + "" : "", editAddre.getText().toString());
    }

    private void modWrtyCard(String saleid, String customer_name, String customer_telephone, String gradeid, String customer_address) {
        // A non-blank phone must pass isCellPhone; a blank phone is allowed and simply left out of
        // the URL.
        if (customer_telephone.trim().length() > 0 && !SystemUtils.isCellPhone(customer_telephone.trim())) {
            toastManager.show(R.string.phone_type_wrong);
            return;
        }
        if (loginResult != null) {
            this.showProgressDialog(null, R.string.userlogining);
            String urlString = NETurl.URL_ModWrtyCard;
            // Both adminid and userid take the logged-in user's id, and id is the sale record id.
            urlString += "id=" + saleid + "&adminid=" + loginResult.getUserid() + "&userid=" + loginResult.getUserid();
            // Optional fields are appended only when non-blank. Name and address go through
            // getUTF8, while the phone is appended as typed.
            if (customer_name.trim().length() > 0) {
                urlString += "&customer_name=" + SystemUtils.getUTF8(customer_name);
            }
            if (customer_telephone.trim().length() > 0) {
                urlString += "&customer_telephone=" + customer_telephone;
            }
            if (gradeid.trim().length() > 0) {
                urlString += "&gradeid=" + gradeid;
            }
            if (customer_address.trim().length() > 0) {
                urlString += "&customer_address=" + SystemUtils.getUTF8(customer_address);
            }
            if (Yxb_Contrl && cbYxb.isChecked()) {
                urlString += "&yxb_flag=1"; //校帮标志位
            }
            try {
                // The string is encoded with the default charset and decoded as UTF-8. Any
                // exception is only logged, and the URL stays as built.
                urlString = new String(urlString.getBytes(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            //办理校帮业务且机器编号不符合旧编码规则时，跳转到机器编号绑定页面
            machine_no = machine_no.toUpperCase(); //转化为大写字符
            // With Yxb checked, a number that fails checkOldMachineNumberError sends the built URL
            // and sn to MachineNumberBindActivity and stops here. Its MSG_BIND_MACHINE_END later
            // closes this screen.
            if (!checkOldMachineNumberError(machine_no) && (Yxb_Contrl && cbYxb.isChecked())) {
                dismissProgressDialog();
                MachineNumberBindActivity.launch(this, urlString, thisNumber);
                return;
            }

            // A number that passes is appended only when Yxb is active and checked; otherwise
            // machine_no is not sent.
            if (checkOldMachineNumberError(machine_no) && (Yxb_Contrl && cbYxb.isChecked())) {
                urlString += "&machine_no=" + machine_no.trim();
            }

            // The reply is handled in onEventRunEnd's branch shared with the submit request.
            AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_ChanageCar, this, true);
            AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_ChanageCar, 0, new Object[]{urlString});
        }
    }


    /**
     * 检测终端编码是否符合旧编码规则
     *
     * @param machine_no
     */
    private Boolean checkOldMachineNumberError(String machine_no) {
        // Returns true when the number matches either accepted form. First form: it starts with
        // one of these model prefixes followed by "#078079072", and everything from index 7 on,
        // trimmed, is digits.
        String[] allMachine = new String[]{"U18", "U7", "U18S", "U6", "U6S"};
        for (String typeString : allMachine) {
            String codeFist = typeString + "#078079072";
            if (machine_no.startsWith(codeFist)) {
                // Index 7 falls inside the fixed digit marker for every prefix, so in effect the
                // tail after the marker must be digits. "[0-9]*" also matches an empty tail.
                String lastString = machine_no.substring(7).trim();
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher isNum = pattern.matcher(lastString);
                if (isNum.matches()) {
                    return true;
                }
            }
        }

        // Second form: exactly 19 characters, all digits. For example, 18 characters returns false
        // here.
        if (machine_no.length() != 19) {
            return false;
        }
        int tempVuals = 0;
        for (int i = 0; i < machine_no.length(); i++) {
            String aa = machine_no.substring(i, i + 1);
            if (!Character.isDigit(aa.charAt(0))) {
                return false;
            }
            // Digits are summed, and the total must be a multiple of 10; a sum of 80 passes, 81
            // fails.
            tempVuals += Integer.parseInt(aa);
        }
        if ((tempVuals % 10) != 0) {
            return false;
        }
        // Characters 3 to 17 form a 15-digit number, at most 999999999999999, which fits in a
        // long. Its upper-case hex must begin with "4E4F48".
        String valuesMiddles = machine_no.substring(3, 18);
        Long bb = Long.parseLong(valuesMiddles);
        if (Long.toHexString(bb).toUpperCase().startsWith("4E4F48")) {
            return true;
        } else {
            return false;
        }
    }

    private void submitSalesInfo(String customer_name, String customer_telephone, String gradeid, String customer_address) {
        // Same phone rule as modWrtyCard. After that, the admin ids, sale type, grade and time are
        // checked while the query is being built.
        if (customer_telephone.trim().length() > 0 && !SystemUtils.isCellPhone(customer_telephone.trim())) {
            toastManager.show(R.string.phone_type_wrong);
            return;
        }
        String urlString = NETurl.URL_SubmitSalesInfo;

        if (isAdmin) {
            if (otherUserNetId.trim().length() > 0) {
                if (otherUserId.trim().length() < 1) {
                    toastManager.show(R.string.choose_sales);
                    return;
                } else {
                    // The admin id extra is used when longer than one character, otherwise the
                    // login userid. For example, "7" falls back to the login id.
                    if (adminIdStr.length() > 1) {
                        urlString += "sn=" + thisNumber + "&adminid=" + adminIdStr + "&netword_id=" + otherUserNetId + "&userid=" + otherUserId;
                    } else if (loginResult != null) {
                        urlString += "sn=" + thisNumber + "&adminid=" + loginResult.getUserid() + "&netword_id=" + otherUserNetId + "&userid=" + otherUserId;
                    }
                }
            } else {
                toastManager.show(R.string.choose_net_adrr);
            }
        } else {
            if (loginResult != null) {
                // Outside admin mode, the outlet and salesperson both come from the login result.
                urlString += "sn=" + thisNumber + "&adminid=" + loginResult.getUserid() + "&netword_id=" + loginResult.getNetworkId() + "&userid=" + loginResult.getUserid();
            }
        }

        // Set by setDefaultValue or the sale type picker; without it nothing is sent.
        if (selectSaleType == null) {
            showToast("请选择销售类目");
            return;
        }
        urlString += "&type=" + salesType;

        // The flags are sent as 1 or 0 from each option's selected state, and only for vasOperator
        // users.
        if (getGUser().vasOperator) {
            //是否办理延长质保
            if (extendedWarrantyBtn.isSelected()) {
                urlString += "&extendGuaranteeId=1";
            } else {
                urlString += "&extendGuaranteeId=0";
            }
            //是否办理屏幕保险
            if (screenInsureBtn.isSelected()) {
                urlString += "&screenGuaranteeId=1";
            } else {
                urlString += "&screenGuaranteeId=0";
            }
        }

        // gradeid arrives as a string and is empty when the grade text was empty.
        if (TextUtils.isEmpty(gradeid)) {
            showToast("请选择在读年级");
            return;
        }
        urlString += "&gradeid=" + gradeid;

        if (TextUtils.isEmpty(saleTime)) {
            showToast("请选择销时间");
            return;
        }
        urlString += "&saleTime=" + SystemUtils.getUTF8(saleTime);

        // The progress dialog is shown only after the required checks, so the early returns above
        // leave no spinner open.
        this.showProgressDialog(null, R.string.userlogining);

        if (customer_name.trim().length() > 0) {
            urlString += "&customer_name=" + SystemUtils.getUTF8(customer_name);
        }
        if (customer_telephone.trim().length() > 0) {
            urlString += "&customer_telephone=" + customer_telephone;
        }
        if (customer_address.trim().length() > 0) {
            urlString += "&customer_address=" + SystemUtils.getUTF8(customer_address);
        }
        if (Yxb_Contrl && cbYxb.isChecked()) {
            urlString += "&yxb_flag=1"; //校帮标志位
        }
        try {
            // Same default-charset-to-UTF-8 round trip as in modWrtyCard; exceptions are only
            // logged.
            urlString = new String(urlString.getBytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // "4G" is sent for both values unless Wi-Fi reports a non-empty BSSID. The SSID replaces
        // its default only when it is also non-empty.
        String mac = "4G";
        String ssid = "4G";
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        if (wifiMgr != null) {
            info = wifiMgr.getConnectionInfo();
        }

        if (info != null && !TextUtils.isEmpty(info.getBSSID())) {
            mac = info.getBSSID();
            if (!TextUtils.isEmpty(info.getSSID())) {
                ssid = info.getSSID();
            }
        }

        urlString += "&mac=" + mac;
        // Only the SSID is encoded; the BSSID goes into the URL as returned.
        ssid = SystemUtils.getUTF8(ssid);
        urlString += "&ssid=" + ssid;

        // The reply comes back in onEventRunEnd's shared submit/modify branch.
        AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_CommitMachine, this, true);
        AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_CommitMachine, 0, new Object[]{urlString});
    }

    private void showCouponPromptDialog() {
        // Non-cancelable prompt telling the user to scan the coupon QR code or switch coupon use
        // off; its only button dismisses it.
        final DefDialog dialog = new DefDialog(this, "提示", "请扫描用户消费券二维码，如不使用，请取消使用消费券", true);
        dialog.setOneBtn("返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void getGradeInfo() {
        String urlString = NETurl.URL_GetGradeInfo;
        // Same charset round trip as the other URLs, with the reply handled in the
        // HTTPPUT_GetGradeInfo branch.
        try {
            urlString = new String(urlString.getBytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_GetGradeInfo, this, true);
        AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_GetGradeInfo, 0, new Object[]{urlString});
    }

    private void showUseCouponDialog(final SalesCouponResult salesCouponResult) {
        // Title and message come from the server's coupon data.
        SalesCouponResult.DataBean couponInfo = salesCouponResult.data;
        final DefDialog dialog = new DefDialog(this, couponInfo.title, couponInfo.message, true);
        dialog.setOneBtn("确认使用", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming shows the used amount and hides the scan button. The text stays until
                // the coupon switch is tapped again.
                useCouponTv.setText("使用" + salesCouponResult.data.usedAmount + "元消费券");
                useCouponTv.setVisibility(View.VISIBLE);
                couponScanBtn.setVisibility(View.GONE);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showCouponErrorDialog(SalesCouponResult salesCouponResult) {
        // Shows the server's errmsg. The content TextView is looked up by R.id.dt_tv inside
        // DefDialog's layout and centered.
        final DefDialog dialog = new DefDialog(this, "消费券无效", salesCouponResult.errmsg, true);
        TextView contentTv = (TextView) dialog.findViewById(R.id.dt_tv);
        contentTv.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setOneBtn("返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onEventRunEnd(Event event) {
        // super.onEventRunEnd runs first, and each branch tests the inherited eventCode.
        super.onEventRunEnd(event);

        if (eventCode == EventCode.HTTPPUT_CommitMachine || eventCode == EventCode.HTTPPUT_ChanageCar) {
            final HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpDataNull httpDataNull = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpDataNull.class);
                if (httpDataNull != null) {
                    // Message code 314 shows a toast and posts a re-login event. Codes 301, 419
                    // and 510 show the server message and close the screen. Any other code shows
                    // the message and stays.
                    if (httpDataNull.getMsgCode() == 314) {
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0);
                    } else if (httpDataNull.getMsgCode() == 301 || httpDataNull.getMsgCode() == 419 || httpDataNull.getMsgCode() == 510) {
                        toastManager.show(httpDataNull.getMessage());
                        finish();
                    } else {
                        toastManager.show(httpDataNull.getMessage());
                    }
                } else {
                    toastManager.show(R.string.service_wrong);
                }
            } else {
                toastManager.show(R.string.service_wrong);//服务器错误
            }

        } else if (eventCode == EventCode.MSG_BIND_MACHINE_END) {
            //机器绑定完成事件，关闭页面
            finish();
        } else if (eventCode == EventCode.HTTPPUT_CHECK_COUPON_VALIDITY) {
            // errcode 0 with data opens the use dialog. errcode 0 without data, or any other
            // errcode, opens the error dialog. Unparseable JSON shows a toast.
            dismissProgressDialog();
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                SalesCouponResult salesCouponResult;
                try {
                    salesCouponResult = new Gson().fromJson(myEvent.getStrHttpResult(), SalesCouponResult.class);
                } catch (Exception e) {
                    salesCouponResult = null;
                    showToast(getString(R.string.get_data_error));
                    e.printStackTrace();
                }
                if (salesCouponResult == null) {
                    showToast(getString(R.string.get_data_error));
                    return;
                }
                if (salesCouponResult.errcode == 0) {
                    if (salesCouponResult.data != null) {
                        showUseCouponDialog(salesCouponResult);
                    } else {
                        showCouponErrorDialog(salesCouponResult);
                    }
                } else {
                    showCouponErrorDialog(salesCouponResult);
                }
            } else {
                showToast("获取数据失败");
            }
        } else if (eventCode == EventCode.HTTPPUT_GET_SALES_WAY) {
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                SalesTypeRep salesTypeRep = null;
                try {
                    salesTypeRep = new Gson().fromJson(myEvent.getStrHttpResult(), SalesTypeRep.class);
                } catch (Exception e) {
                    salesTypeRep = null;
                    showToast(getString(R.string.get_data_error));
                    e.printStackTrace();
                }
                if (salesTypeRep == null) {
                    showToast(getString(R.string.get_data_error));
                    return;
                }
                // Only msgCode 302 with data opens the picker. The current selection and the list
                // are passed so it can show what is already chosen.
                if (salesTypeRep.msgCode == 302) {
                    if (salesTypeRep.data != null) {
                        saleTypeList = salesTypeRep.data;
                        Intent intent = new Intent(getBContext(), SelectSaleTypeActivity.class);
                        intent.putExtra("selectSaleType", selectSaleType);
                        intent.putExtra("saleTypeList", (Serializable) saleTypeList);
                        startActivityForResult(intent, REQUEST_SALES_TYPE);
                    } else {
                        showToast(salesTypeRep.message);
                    }
                } else {
                    showToast(salesTypeRep.message);
                }
            } else {
                showToast("获取数据失败");
            }
        } else if (eventCode == EventCode.HTTPPUT_GetGradeInfo) {
            final HttpGetEvent myEvent = (HttpGetEvent) event;
            String gradeString = null;
            // A failed request or missing body leaves gradeinfos null, so the next grade tap
            // fetches again.
            if (myEvent.isOk()) {
                if (myEvent.getStrHttpResult() != null) {
                    httpGetGrade httpData = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), httpGetGrade.class);
                    if (httpData != null) {
                        if (httpData.getMsgCode() == 314) {
                            toastManager.show(R.string.server_bussess_and_begin);
                            AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0);
                        } else {
                            // In edit mode the record's trimmed grade name is matched against the
                            // list, and the last match sets gradeid.
                            gradeinfos = httpData.getData();
                            if (!isSales) {
                                gradeString = saleaRecord.getGradename() == null ? "" : saleaRecord.getGradename();
                                if (gradeString.length() > 0) {
                                    for (Gradeinfo g : gradeinfos) {
                                        if (g.getGradeName().trim().equals(gradeString.trim())) {
                                            gradeid = g.getGradeId();
                                        }
                                    }
                                }
                                // If no name matched, the grade text is cleared. modWrtyCard then
                                // omits gradeid instead of sending -1.
                                if (gradeid == -1) {
                                    editGrade.setText("");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void showSalesWayDialog(List<GKeyValue.KeyValue> data) {
        // Key-value picker for the sales route with cancel and confirm buttons.
        KeyValueSelectDialogWithTittle keyValueSelectDialogWithTittle = new KeyValueSelectDialogWithTittle(this, data, true);
        keyValueSelectDialogWithTittle.setTitleTv("请选择销售路径");
        keyValueSelectDialogWithTittle.setLeftBtb("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyValueSelectDialogWithTittle.dismiss();
            }
        });
        keyValueSelectDialogWithTittle.setRightBtb("确定", new KeyValueSelectDialogWithTittle.OnRightBtnListener() {
            @Override
            public void onClicked(Dialog dialog, String id, String name) {
                // A non-empty id closes the dialog, stores it as salesType and re-runs
                // checkSubmitSalesEdit. An empty id keeps the dialog open with a toast.
                if (!TextUtils.isEmpty(id)) {
                    dialog.dismiss();
                    salesType = id;
                    checkSubmitSalesEdit();
                } else {
                    showToast("请选择销售路径");
                }
            }
        });
        keyValueSelectDialogWithTittle.show();
    }

    /**
     * Entry point. The extra keys match those onCreate reads, and adminID carries the record JSON
     * when isSale is false.
     */
    public static void launch(Activity activity, String name, String number, boolean isSale, String adminID, String SalesUserAndNetAddr) {
        Intent intent = new Intent(activity, SalesWriterePaircarActivity.class);
        intent.putExtra("myMachineNO", number);
        intent.putExtra("myMachineName", name);
        intent.putExtra("myMachinesales", isSale);
        intent.putExtra("adminUserId", adminID);
        intent.putExtra("alluserAndNetaddr", SalesUserAndNetAddr);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        // Navigation bar with a back button and a middle title, and no right button.
        ba.setHasRightButton(false);
        ba.setHasBackButton(true);
        ba.setHasTextViewInNavigationBarMiddle(true);
        ba.setTextViewInNavigationBarStringId(R.string.Sales_user_repier);
    }

    private void ChooseUserOrAddr(Boolean isChooseUesr) {
        Intent intent = new Intent(this, ChooseAddrAndSaleUserActivity.class);
        // Request code 0 is shared with the address picker. The extra tells the picker activity
        // which mode to show.
        intent.putExtra("isChooseUser", isChooseUesr);
        this.startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address picker and the salesperson picker both use request
        // code 0, so the two flags decide which result this is. isChooseAddr is tested first and
        // cleared; isChooseUser stays set once a salesperson pick has been started.
        if (resultCode == RESULT_OK && requestCode == 0) {
            String scanResulAddr = "";
            String scanResultid = "";
            String scanResultname = "";
            // The extras Bundle is read for every request-code-0 result. When neither flag is set,
            // the third branch takes only an outlet name and id.
            Bundle bundle = data.getExtras();
            if (isChooseAddr) {
                isChooseAddr = false;
                scanResulAddr = bundle.getString("return_all_address");
                editAddre.setText(scanResulAddr);
            } else if (isChooseUser) {
                scanResultname = bundle.getString("resultname");
                scanResultid = bundle.getString("resultnetId");
                String netResultname = bundle.getString("return_name");
                String netResultid = bundle.getString("return_id");
                editUserName.setText(scanResultname);
                otherUserId = scanResultid;
                editUserNetAddre.setText(netResultname);
                otherUserNetId = netResultid;

                //保存选择的信息
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("Key_record_userid", scanResultid);
                editor.putString("Key_record_username", scanResultname);
                editor.putString("Key_record_netid", netResultid);
                editor.putString("Key_record_netname", netResultname);
                editor.commit();
            } else {
                String netResultname = bundle.getString("return_name");
                String netResultid = bundle.getString("return_id");
                editUserNetAddre.setText(netResultname);
                otherUserNetId = netResultid;
            }
        }

        if (requestCode == REQUEST_SALES_TYPE && resultCode == RESULT_OK) {
            // The picker returns the chosen SaleType under the same key that was sent to it.
            selectSaleType = (SalesTypeRep.SaleType) data.getSerializableExtra("selectSaleType");
            mSalesTypeTv.setText(selectSaleType.name);
            salesType = String.valueOf(selectSaleType.id);
        }

        if (requestCode == QR_CODE_SCAN_REQUEST && resultCode == RESULT_OK) {
            // The scanner returns its text under "result", which becomes the coupon string in the
            // validation URL.
            String result = data.getStringExtra("result");
            Debug.log("消费券result-->" + result);
            checkCouponValidity(result);
        }
    }

    private void checkCouponValidity(String couponStr) {
        // Without a network the check is skipped with a toast and no progress dialog.
        if (!Utils.isNetConnected(getBContext())) {
            Toast.makeText(this, "网络连接异常，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(null, R.string.loadding);
        // The URL is formatted with the machine name and the scanned coupon text.
        String url = String.format(NetUrl.URL_CHECK_COUPON_VALIDITY, Themachine, couponStr);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = okHttpClient.newCall(request);
        // OkHttp runs the callbacks off the main thread, so every view and dialog change is posted
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("获取数据失败");
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read fully on the callback thread before switching, because string()
                // blocks while it reads.
                String reponseStr = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Debug.log("消费券result-->" + reponseStr);
                        dismissProgressDialog();
                        try {
                            // Parsed into the salesCouponResult field, then routed like the event
                            // branch: errcode 0 with data opens the use dialog, anything else the
                            // error dialog.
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
                        if (salesCouponResult.errcode == 0) {
                            if (salesCouponResult.data != null) {
                                showUseCouponDialog(salesCouponResult);
                            } else {
                                showCouponErrorDialog(salesCouponResult);
                            }
                        } else {
                            showCouponErrorDialog(salesCouponResult);
                        }
                    }
                });
            }
        });
    }

}
