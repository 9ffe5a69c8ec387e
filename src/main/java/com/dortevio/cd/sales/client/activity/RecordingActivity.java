/*
 * Takes a product serial or barcode, typed in or scanned with the camera, checks it with the
 * server, and routes to the matching sales entry screen. The caller's alluserAndNetaddr extra
 * picks the flow. When it is empty, the user must first choose a sales network, and the final
 * screen receives that network; otherwise the network-address flow screen is used. Commit
 * validates the code, registers for a verify event and posts it. onEventRunEnd then reads the
 * reply's message code to show an error, force a re-login, warn about a bound machine, show the
 * already-sold screen, or continue to sales. Camera scans, the already-sold confirmation and
 * network selection each come back through onActivityResult under their own request codes.
 */
package com.dortevio.cd.sales.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.fivesixpoint.FiveNetworkListActivity;
import com.dortevio.cd.sales.client.activity.fivesixpoint.FiveSubmitSalesActivity;
import com.dortevio.cd.sales.client.entity.VerifyProductInfo;
import com.dortevio.cd.sales.client.entity.fivesixpoint.GFiveNetwokList;
import com.dortevio.cd.sales.client.entity.net.HttpVerifyProductInfo;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.List;

import zxing.CaptureActivity;

/**
 *  选择输入条码SN码
 */
public class RecordingActivity extends BaseActivity
{

    @ViewInject(R.id.ScanBarFromBeginreturn)
    private EditText editCode;

    @ViewInject(R.id.inputToServerre)
    private Button btnCommit;

    @ViewInject(R.id.btnscanBarreturn)
    private Button btnScan;
    @ViewInject(R.id.choose_network_tv)
    private TextView ChooseNetworkNameTv;
    @ViewInject(R.id.choose_network_ly)
    private RelativeLayout chooseNetworkNameLy;

    /**
     * The chosen sales network. It is set only from the selection screen's result and is required
     * only when pageType is 1.
     */
    private GFiveNetwokList.FiveNetwork networkInfo;

    /**
     * The last scanned or submitted code, kept so the already-sold confirmation can continue with
     * the same code after that screen returns.
     */
    private String scanResult="";
    private String andmimId="";

    private String userAndNetaddr="";
    /**
     * Product name from the verify reply, kept for the same reason; a null name from the server
     * becomes an empty string.
     */
    private String nameString="";
    private int pageType=0;//0 就是走老流程,1就是走新流程

    /**
     * Request codes for onActivityResult; the camera scan uses 0.
     */
    private static final int REQUEST_SHOW_HAVE_SALED=110;
    private static final int REQUEST_SELECT_NETWORK_INFO=111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        andmimId=intent.getStringExtra("adminUserId");
        userAndNetaddr=intent.getStringExtra("alluserAndNetaddr");
        // Example: a null alluserAndNetaddr gives pageType 1 and shows the network chooser, while
        // any non-empty value gives 0 and hides it.
        pageType=TextUtils.isEmpty(userAndNetaddr)?1:0;
        if(pageType==1){
            chooseNetworkNameLy.setVisibility(View.VISIBLE);
        }else{
            chooseNetworkNameLy.setVisibility(View.GONE);
        }
        TextView txtinput = (TextView) findViewById(R.id.txtinputtitle);
        txtinput.setText(Html
                .fromHtml(getResources().getString(R.string.input_number_title)));
        btnCommit.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        ChooseNetworkNameTv.setOnClickListener(this);
        // When the stored preference is true, the scanner opens straight away through scanBar, not
        // through the camera permission request in checkAuth.
        boolean isStartScan = BaseApplication.getDefaultSharedPreferences().getBoolean("KEY_isStarScan", false);
        if(isStartScan){
        	scanBar();
        }
    }
    
    public void onClick(View v)
    {
        super.onClick(v);
        // Each branch returns, so only one action runs per click.
        if (clickedViewId == R.id.btnscanBarreturn)
        {
        	checkAuth();
        	return ;
        }
        if(clickedViewId== R.id.choose_network_tv){
            Intent intent=new Intent(getBContext(), FiveNetworkListActivity.class);
            intent.putExtra("pageType",1);
            startActivityForResult(intent, REQUEST_SELECT_NETWORK_INFO);
            return;
        }

        if (clickedViewId == R.id.inputToServerre)
        {
            // The network check runs before the code is read, so in the network flow an empty code
            // is reported only after a network is chosen.
            if((pageType==1&&networkInfo==null)){
                showToast("请选择销售网点");
                return;
            }

            final String NoStr = editCode.getText().toString();
            // The untrimmed text is stored before validation. Only the emptiness check trims; the
            // barcode check, the request and the later screens all use the text as typed.
            scanResult=NoStr;
             if (NoStr.trim().length() < 1)
            {
                toastManager
                        .show(R.string.input_number_bar);
            }else if (!SystemUtils
                    .isBarcodeNo(NoStr)){
                toastManager.show(R.string.bar_number_err);
            }else
            {
                getSaleInfoList(NoStr);
            }
        }
    }

    private void getSaleInfoList(String sn) {
        showProgressDialog(null, R.string.userlogining);
        String urlString = NETurl.URL_VerifyProductInfo;

        // The serial goes in as the sn query value, appended to the base URL exactly as typed.
        urlString += "sn=" + sn;

        try {
            // Re-encodes with the platform default charset and decodes the bytes as UTF-8; if that
            // throws, the string built above is kept.
            urlString = new String(urlString.getBytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is registered before the post, so this activity's onEventRunEnd receives
        // the verify result.
        AndroidEventManager.getInstance().addEventListener(
                EventCode.HTTPPUT_VerifyProductInfo, RecordingActivity.this, true);
        AndroidEventManager.getInstance().postEvent(
                EventCode.HTTPPUT_VerifyProductInfo, 0, new Object[] {
                        urlString,
                });
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (eventCode == EventCode.HTTPPUT_VerifyProductInfo){
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null){
                HttpVerifyProductInfo myEntity = SystemUtils
                        .jsonToObject(myEvent.getStrHttpResult(),HttpVerifyProductInfo.class);
                if (myEntity != null){
                    // Code 314 forces a new login, and any code other than 302 shows the server's
                    // message. Only 302 goes on to read the product data.
                    if (myEntity.getMsgCode() == 314){
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0, new Object[]{});
                    }else if(myEntity.getMsgCode() != 302){
                        toastManager.show(myEntity.getMessage());
                    }else{
                        VerifyProductInfo verifyProductInfo = myEntity.getData();
                        if (verifyProductInfo != null){
                            // A VIP machine with at least one binding cannot be sold here. The
                            // first binding's outlet, guide and phone are shown instead, each
                            // replaced by the unknown placeholder when empty.
                            if (verifyProductInfo.isVipMachine()&&verifyProductInfo.getBindData()!=null&&verifyProductInfo.getBindData().size()>0){
                                VerifyProductInfo.BindData bindData=verifyProductInfo.getBindData().get(0);
                                String bindOutletName="未知";
                                if(!TextUtils.isEmpty(bindData.bindOutletName)){
                                    bindOutletName=bindData.bindOutletName;
                                }
                                String bindGuide="未知";
                                if(!TextUtils.isEmpty(bindData.bindGuide)){
                                    bindGuide=bindData.bindGuide;
                                }
                                String guidePhone="未知";
                                if(!TextUtils.isEmpty(bindData.guidePhone)){
                                    guidePhone=bindData.guidePhone;
                                }

                                showVipMachineDialog(bindOutletName,bindGuide,guidePhone);

                            }else{

                                nameString = verifyProductInfo.getName() == null ? "" : verifyProductInfo.getName();
                                // prtStatus 1 opens the already-sold screen for this code, and
                                // sales continue only if that screen returns RESULT_OK. Any other
                                // status goes straight to sales.
                                if (verifyProductInfo.getPrtStatus() == 1) {
                                    Intent intent=new Intent(getBContext(), SalesHaveSaledActivity.class);
                                    intent.putExtra("sn",scanResult);
                                    startActivityForResult(intent,REQUEST_SHOW_HAVE_SALED);
                                    // The toast is shown while the already-sold screen opens.
                                    toastManager.show(R.string.bar_code_salesed);
                                }else{
                                    goSalesActivity(this,nameString,scanResult,true,andmimId,userAndNetaddr);
                                }

                            }

                        }
                    }
                }
            }
        }
    }

    private void goSalesActivity(Activity activity,String name,String number,boolean isSale,String adminID,String SalesUserAndNetAddr){
        Intent intent=null;
        // A non-empty address string chooses the network-address flow screen. Otherwise the
        // five-point submit screen is used and receives the network chosen in this activity.
        if(!TextUtils.isEmpty(SalesUserAndNetAddr)) {
            intent=new Intent(activity,SalesWriterePaircarActivity.class);
            intent.putExtra("myMachinesales", isSale);
        }else{
            intent= new Intent(activity, FiveSubmitSalesActivity.class);
            // The isSale value put below replaces this false, so both target screens receive
            // isSale.
            intent.putExtra("myMachinesales", false);
            intent.putExtra("networkInfo",networkInfo);
        }
        intent.putExtra("myMachineNO", number);
        intent.putExtra("myMachineName", name);
        intent.putExtra("myMachinesales", isSale);
        intent.putExtra("adminUserId", adminID);
        // Forwarded unchanged; it is null or empty in the network flow.
        intent.putExtra("alluserAndNetaddr", SalesUserAndNetAddr);

        activity.startActivity(intent);
    }

    @Override
    protected void onInitAttribute(BaseAttribute ba)
    {
        super.onInitAttribute(ba);
        ba.setHasNavigationBar(false);
    }

    /**
     * 权限检查
     */
    private void checkAuth(){
        XXPermissions.with(getBContext())
                .permission(Manifest.permission.CAMERA)//拍照权限
                .request(new OnPermissionCallback(){
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Scanning starts only when every requested permission is granted, which
                        // here means the camera.
                        if (all){
                        	scanBar();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A denial that is not permanent does nothing. Only a permanent denial
                        // offers the settings dialog, which opens the system permission page for
                        // the denied permissions.
                        if (never){
                            showDialog(permissions);
                        }
                    }
                });
    }

    private void showDialog(final List<String> permissions){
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

    /**绑定小机弹窗提示*/
    private void showVipMachineDialog(String bindSchool,String bindGuide, String guideTel){
        String bindName="绑定门店："+bindSchool;
        String bindGuideName="绑定导购："+bindGuide;
        String guideTelName="导购电话："+guideTel;

        // The dialog only informs: its one button just dismisses it, and the user stays on this
        // screen.
        final DefDialog dialog =new DefDialog(getBContext(), "操作提示", "柜员机请先解绑，并将小机清除数据记录、恢复出厂设置后才能销售！\n\n"+bindName+"\n"+bindGuideName+"\n"+guideTelName+"\n", true);
        dialog.setRightBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void scanBar() {
        Intent openCameraIntent = new Intent(RecordingActivity.this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
        	// The decoded text arrives under the result key and is written into the input box even
        	// when empty, after a warning toast. The user still has to press commit.
        	case 0: {
        		if (resultCode == RESULT_OK) {
        			Bundle bundle = data.getExtras();
        			scanResult = bundle.getString("result");
        			if(scanResult.length () <1){
        				toastManager.show("条码解析不符合要求，请重试");
        			}
        			editCode.setText(scanResult);
        		}
        		break;
        	}
            case REQUEST_SHOW_HAVE_SALED:
            {
                if (resultCode == RESULT_OK) {
                 // Continues with the name and code saved from the earlier verify reply, because
                 // this callback has no access to that reply.
                 goSalesActivity(this,nameString,scanResult,true,andmimId,userAndNetaddr);
                }
                break;
            }
            case REQUEST_SELECT_NETWORK_INFO:
            {
                if (resultCode == RESULT_OK) {
                  // If the networkInfo extra is missing, the previous choice and its label stay as
                  // they were.
                  if(data.getSerializableExtra("networkInfo")!=null){
                      networkInfo=(GFiveNetwokList.FiveNetwork) data.getSerializableExtra("networkInfo");
                      ChooseNetworkNameTv.setText(networkInfo.name);
                  }
                    return;
                }
                break;
            }
           
            default:
                break;
    	}
    }

    /**
     * Pass a null or empty alluserAndNetaddr to open the network-selection flow.
     */
    public static void launch(Activity activity, String adminUserId,String alluserAndNetaddr) {
        Intent intent = new Intent(activity, RecordingActivity.class);
        intent.putExtra("adminUserId", adminUserId);
        intent.putExtra("alluserAndNetaddr", alluserAndNetaddr);
        activity.startActivity(intent);
    }

    protected void onRestart() {
    	super.onRestart();
    	
    }
}
