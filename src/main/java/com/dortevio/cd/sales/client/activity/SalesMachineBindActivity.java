/*
 * Lets the salesperson list the sample machines bound to their account, bind a new one by typed or
 * scanned code, and unbind or replace an existing one. Every server call goes to
 * URL_PrototypeSetting with query parameters. getPrototypeMachine sends list, unbind and replace
 * requests as HTTPPUT_BindMachine_All, and commitToservice sends the bind check as
 * HTTPPUT_BindMachine_Sales, both posted through AndroidEventManager with this activity registered
 * as listener. onEventRunEnd then branches on the event code and the server msgCode. Scanning
 * first asks for the camera permission through XXPermissions, then opens CaptureActivity, whose
 * result only fills the input box.
 */
package com.dortevio.cd.sales.client.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.adapter.SalesAdapterMachineBind;
import com.dortevio.cd.sales.client.entity.MachineOne;
import com.dortevio.cd.sales.client.entity.net.HttpBindMachin;
import com.dortevio.cd.sales.client.entity.net.HttpMachineBind;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.List;

import zxing.CaptureActivity;

/*
*用户扫描样机条码 提交服务 绑定帐号 解绑
* */
public class SalesMachineBindActivity extends BaseActivity {


    /**
     * Shows the bound machines held by adapter.
     */
    @ViewInject(R.id.tvshowmymachineall)
    private ListView lvShowList;

    /**
     * Made visible only when the adapter has at least one row, at the end of onEventRunEnd.
     */
    @ViewInject(R.id.tvshowdemo)
    private TextView showDomo;


    @ViewInject(R.id.btnCommitBind)
    private Button btnBind;

    @ViewInject(R.id.btnscan)
    private Button btnScan;

    @ViewInject(R.id.editinputnumber)
    private EditText editInputNum;

    /**
     * Row clean buttons carry their row position as a tag, which onClick uses to index
     * getlistObject().
     */
    private SalesAdapterMachineBind adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        adapter = new SalesAdapterMachineBind(this, this);
        lvShowList.setAdapter(adapter);
        btnBind.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        // Empty sn and newSn with status -1 add no extra parameters, so only the userid is sent,
        // which is the plain list query.
        getPrototypeMachine("", -1, "");//获取绑定机型
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the list whenever the activity comes back from being stopped, e.g. after the
        // scanner screen closes.
        getPrototypeMachine("", -1, "");//获取绑定机型
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理扫描结果（在界面上显示）
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only RESULT_OK results are read, and the code comes from
        // the "result" extra.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // An empty code is rejected with a toast. A valid one only fills the input box; the
            // user still has to press the bind button.
            if (scanResult.length() < 1) {
                toastManager.show("条码解析不符合要求，请重试");
            } else {
                editInputNum.setText(scanResult);
            }

        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.btnCommitBind) {//提交服务器  验证  绑定
            String BarNumber = editInputNum.getText().toString();
            if (BarNumber.length() > 0) {
                // Non-empty input is sent only when it matches either the barcode or the
                // machine-number format; empty input asks the user to type one.
                if (!SystemUtils.isBarcodeNo(BarNumber) && !SystemUtils.isMachineNo(BarNumber))
                    toastManager.show(R.string.bar_number_err);
                else
                    commitToservice(BarNumber);
            } else
                toastManager.show(R.string.input_number_bar);
        } else if (clickedViewId == R.id.btnscan) {
            // Scanning starts only after the camera permission is granted, via checkAuth and then
            // scanBar.
            checkAuth();
        } else if (clickedViewId == R.id.tvmachineclean) {
            int postion = Integer.parseInt(v.getTag().toString());
            final MachineOne salea = (MachineOne) adapter.getlistObject().get(postion);
            // Note that the positive button is labelled 否 (no) and only closes the dialog, while
            // the negative button 是 (yes) performs the unbind.
            new AlertDialog.Builder(this)
                    .setTitle("替换柜员机提示")
                    .setIcon(null)
                    .setMessage("机型:" + salea.getMachine_name() + "  已有绑定样机\n\n 包装贴码:" + salea.getSn() + "\n\n是否解除绑定？该机将会失去柜员机资格！")
                    .setPositiveButton("否", new DialogInterface.OnClickListener() {//添加否按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setNegativeButton("是", new DialogInterface.OnClickListener() {//添加是按钮
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The row's sn with status 0 makes the unbind request; success comes back on
                    // HTTPPUT_BindMachine_All as msgCode 416.
                    getPrototypeMachine(salea.getSn(), 0, "");
                }
            }).show();
        }
    }

    /**
     * Request code 0; the result is handled in onActivityResult.
     */
    public void scanBar() {
        // 定义一个要跳转的Intent对象，这里是CaptureActivity类
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        // 启动这个Activity
        startActivityForResult(openCameraIntent, 0);

    }

    /**
     * scanBar runs only when every requested permission was granted. A denial opens the settings
     * dialog only when the permission is permanently denied; an ordinary denial does nothing.
     */
    private void checkAuth() {
        XXPermissions.with(getBContext())
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            scanBar();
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

    /**
     * The denied permissions list is forwarded to the system permission settings page when the
     * user chooses to go there.
     */
    private void showDialog(final List<String> permissions) {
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
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        // List, unbind and replace replies all share this event code, so msgCode decides which
        // case arrived.
        if (eventCode == EventCode.HTTPPUT_BindMachine_All) {//获取绑定样机列表 解绑 替换
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk()) {
                if (myEvent.getStrHttpResult() != null) {
                    HttpMachineBind httpData = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpMachineBind.class);
                    if (httpData != null) {
                        // Maintenance code: toast, post a re-login callback, and return early,
                        // which also skips the empty-list visibility update at the end.
                        if (httpData.getMsgCode() == 314) {//314 维护
                            toastManager.show(R.string.server_bussess_and_begin);
                            AndroidEventManager.getInstance().postEvent(
                                    new CallbackEvent(EventCode.MSG__Re_Login), 0);
                            return;
                        } else {
                            // 414 shows the server message, clears the list and input, and
                            // reloads. 302 replaces the list with the returned machines. 416
                            // (unbind success) clears and reloads. Any other code changes nothing.
                            if (httpData.getMsgCode() == 414) {
                                toastManager.show(httpData.getMessage());
                                // Passing null to replaceAll empties the list before the reload
                                // refills it.
                                adapter.replaceAll(null);
                                getPrototypeMachine("", -1, "");
                                editInputNum.setText("");
                            } else if (httpData.getMsgCode() == 302) {//获取到成功
                                List<MachineOne> list = httpData.getData();
                                adapter.replaceAll(list);

                            } else if (httpData.getMsgCode() == 416) {//解绑成功
                                toastManager.show(R.string.unbindok);
                                adapter.replaceAll(null);
                                getPrototypeMachine("", -1, "");
                            }
                        }
                    }
                }
            }
        }
        if (eventCode == EventCode.HTTPPUT_BindMachine_Sales) {//提交绑定样机
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk()) {
                if (myEvent.getStrHttpResult() != null) {
                    HttpBindMachin httpData = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpBindMachin.class);
                    if (httpData != null) {
                        if (httpData.getMsgCode() == 314) {//314 维护
                            toastManager.show(R.string.server_bussess_and_begin);
                            AndroidEventManager.getInstance().postEvent(
                                    new CallbackEvent(EventCode.MSG__Re_Login), 0);
                            return;
                        } else {
                            // Non-null data means this model already has a bound machine, so the
                            // user is asked whether to replace it instead of binding directly.
                            final MachineOne one = httpData.getData();
                            if (one != null) {
                                new AlertDialog.Builder(this)
                                        .setTitle("替换柜员机提示")
                                        .setIcon(null)
                                        .setMessage("机型:" + one.getMachine_name() + "  已有绑定样机\n\n 包装贴码:" + one.getSn() + "\n\n是否替换新样机")
                                        .setPositiveButton("否", new DialogInterface.OnClickListener() {//添加否按钮
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }).setNegativeButton("是", new DialogInterface.OnClickListener() {//添加是按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Status 2 sends the old sn and the new code. The new code
                                        // is read from the input box at click time, so any edit
                                        // made after submitting is what gets sent.
                                        getPrototypeMachine(one.getSn(), 2, editInputNum.getText().toString());
                                    }
                                }).show();
                            } else {
                                // Without existing-machine data the server message is shown as is.
                                // Only 414 also resets the list and input and reloads.
                                toastManager.show(httpData.getMessage());
                                if (httpData.getMsgCode() == 414) {
                                    adapter.replaceAll(null);
                                    editInputNum.setText("");
                                    getPrototypeMachine("", -1, "");
                                }
                            }

                        }
                    }
                }
            }
        }
        // The label is hidden whenever the list ends up empty after any event.
        if (adapter.getCount() < 1)
            showDomo.setVisibility(View.GONE);
        else
            showDomo.setVisibility(View.VISIBLE);
    }


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SalesMachineBindActivity.class);
        activity.startActivity(intent);
    }

    /*
   * 查看绑定柜员机型
   * */
    private void getPrototypeMachine(String sn, int status, String newSn) {
        // The logged-in user is parsed from the "KEY_userallInfo" preference. Without it, no
        // listener is registered and no request is sent.
        final LoginResult loginResult = SystemUtils.jsonToObject(BaseApplication.getDefaultSharedPreferences().getString("KEY_userallInfo", "").toString(), LoginResult.class);
        if (loginResult != null) {
            String strIp = NETurl.URL_PrototypeSetting;
            strIp += "userid=" + loginResult.getUserid();
            // Parameters are appended only when given. For example, sn "A1" with status 0 and no
            // new sn yields "userid=<id>&sn=A1&status=0".
            if (sn.trim().length() > 0)
                strIp += "&sn=" + sn;
            if (newSn.trim().length() > 0)
                strIp += "&sn_new=" + newSn;
            if (status > -1)
                strIp += "&status=" + status;
            try {
                // Re-decodes the URL bytes as UTF-8; if that throws, the trace is printed and the
                // string is kept unchanged.
                strIp = new String(strIp.getBytes(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registers before posting so the reply reaches onEventRunEnd under the same code.
            AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_BindMachine_All, this, true);
            AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_BindMachine_All, 0, strIp);
        }
    }

    /*
  * 验证绑定柜员机型
  * */
    private void commitToservice(String number) {
        final LoginResult loginResult = SystemUtils.jsonToObject(BaseApplication.getDefaultSharedPreferences().getString("KEY_userallInfo", "").toString(), LoginResult.class);
        if (loginResult != null) {
            showProgressDialog(null, R.string.userlogining);
            String strIp = NETurl.URL_PrototypeSetting;
            strIp += "userid=" + loginResult.getUserid();
            // onClick has already rejected empty input, so sn is always appended when called from
            // there.
            if (number.trim().length() > 0)
                strIp += "&sn=" + number;
            try {
                strIp = new String(strIp.getBytes(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uses its own event code so onEventRunEnd can tell a bind check apart from list,
            // unbind and replace replies.
            AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_BindMachine_Sales, this, true);
            AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_BindMachine_Sales, 0, strIp);
        }
    }


    /**
     * Navigation bar with a back button and a title, and no right button.
     */
    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.setHasRightButton(false);
        ba.setHasBackButton(true);
        ba.setHasTextViewInNavigationBarMiddle(true);
        ba.setTextViewInNavigationBarStringId(R.string.sales_machine_bind);
    }
}
