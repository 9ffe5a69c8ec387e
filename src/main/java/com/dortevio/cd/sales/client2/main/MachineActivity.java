/*
 * Shows the sample machines bound to the signed-in user and lets them bind, replace or unbind one
 * by product barcode. The screen loads the list on creation, and every change goes through a
 * server request whose JSON reply carries a msgCode and, on failure, a message. Binding runs in
 * order: checkInput tests the barcode locally, verifyProductInfo asks the server about it,
 * checkOldMachineNumberError tests the returned or typed internal code, and bindMachine submits
 * it; if the model already has a sample, a dialog offers requestReplaceMachine. mMachineList is
 * the one list shared by the adapter, the loaders and the unbind handler, and each change to it is
 * followed by notifyDataSetChanged.
 */
package com.dortevio.cd.sales.client2.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.base.BaseApplication;
import com.dortevio.cd.sales.client2.gson.GMachine;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import zxing.CaptureActivity;

public class MachineActivity extends BaseActivity implements View.OnClickListener{
    /**
     * This is the same list object handed to MachineAdapter, so it must be changed in place
     * (clear, add, remove) and never reassigned, or the ListView would keep showing the old list.
     */
    private ArrayList<GMachine> mMachineList;// 样机列表
    private MachineAdapter mMachineAdapter;
    private ListView mMachineListView;
    private EditText mEditText;
    /**
     * onActivityResult checks for this value to pick out results that come back from the QR
     * scanner.
     */
    private final static int QR_CODE_SCAN_REQUEST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine);
        setTopBarView(true,null,"样机绑定",null,null);
        initViews();
        // Must run after initViews, because getData clears and fills mMachineList and notifies
        // mMachineAdapter, which are both created there.
        getData();
    }

    /**
     * 初始化view
     */
    private void initViews(){
        TextView titleView = (TextView) findViewById(R.id.btb_top_title_tv);
        titleView.setText("样机绑定");
        mEditText = (EditText) findViewById(R.id.am_code_et);
        findViewById(R.id.am_scan_btn).setOnClickListener(this);
        findViewById(R.id.am_commit_btn).setOnClickListener(this);

        mMachineListView = (ListView) findViewById(R.id.am_machine_list);
        mMachineList = new ArrayList<>();
        mMachineAdapter = new MachineAdapter(this,mMachineList);
        mMachineListView.setAdapter(mMachineAdapter);

    }
    /**
     * 获取数据
     */
    private void getData(){
        // Empties the screen first, so after a bind, replace or failed request the old rows do not
        // stay on screen as if they were current.
        mMachineList.clear();
        mMachineAdapter.notifyDataSetChanged();
        BaseApplication bApplication = (BaseApplication) getApplication();
        // The URL template gets only the current user's id, so the server returns that user's
        // bindings.
        String url = String.format(NetUrl.URL_SAMPLE_MACHINE_LIST,getGUser().userid);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                try {
                    JSONObject js = new JSONObject(s);
                    // For this endpoint 302 is the success code, and data holds the machine array
                    // as JSON text.
                    if (js.getInt("msgCode") == 302) {
                        String data = js.getString("data");
                        // Gson converts the data text into GMachine objects; the null check skips
                        // the add and the notify when nothing could be built.
                        ArrayList<GMachine> machinesList = new Gson().fromJson(data,new TypeToken<ArrayList<GMachine>>(){}.getType());
                        if (machinesList != null) {
                            for (GMachine item : machinesList) {
                                mMachineList.add(item);
                            }
                            mMachineAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showToast(js.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();;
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

    @Override
    public void onClick(View view) {
        // Commit checks the typed barcode locally and only then asks the server; scan first
        // requests the camera permission and only then opens the scanner.
        switch (view.getId()){
            case R.id.am_commit_btn:
                //校验是否能绑定
                if (checkInput()) {
                    // Trimmed the same way as in checkInput, so the value sent to the server is
                    // exactly the one that was validated.
                    String sn = mEditText.getText().toString().trim();
                    verifyProductInfo(sn);
                }
                break;
            case R.id.am_scan_btn:
                checkAuth();
                break;
            default:
                break;
        }
    }



    /**
     * 开始二维码扫描
     */
    private void startQRCodeScan(){
        // The scanner returns its text in the result extra, which onActivityResult copies into the
        // barcode field.
        Intent intent = new Intent(this,CaptureActivity.class);
        startActivityForResult(intent,QR_CODE_SCAN_REQUEST);
    }
    /**
     * 检查权限
     */
    private void checkAuth() {
        XXPermissions.with(getBContext())
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The scanner opens only when every requested permission was granted.
                        if (all) {
                            startQRCodeScan();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A dialog appears only when the user has denied the permission for good,
                        // since the system will not ask again then; an ordinary denial does
                        // nothing.
                        if (never) {
                            showDialog(permissions);
                        }
                    }
                });
    }

    private void showDialog(final List<String> permissions) {
        final DefDialog defDialog = new DefDialog(getBContext(),"为保证你正常使用该功能，请前往系统设置开启相机拍摄和录制权限。" , false);
        defDialog.setRightBtn("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defDialog.dismiss();
                // 跳转到系统设置权限页面，或者直接跳转到应用权限说明页
                XXPermissions.startPermissionActivity(getBContext(), permissions);
            }
        });
        defDialog.setLeftBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defDialog.dismiss();
            }
        });
        defDialog.show();
    }

    /**
     * 检查输入的条码是否合格
     * @return
     */
    public boolean checkInput(){
        String barCode = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(barCode)) {
            showToast("条码不能为空");
            return false;
        }
        // Matches any barcode that contains a colon, such as ABC:123, so the user gets a specific
        // hint before the more general character check below.
        Pattern pattern = Pattern.compile(".*:.*");
        Matcher matcher = pattern.matcher(barCode);
        boolean match = matcher.matches();
        if(match) {
            showToast("机身条码中带“:”的产品，只需输入“:”后的数字即可");
            return false;
        }
        //校验是否只含数字和字母
        String reg = "[0-9a-zA-Z]*";
        Pattern p = Pattern.compile(reg);
        match = p.matcher(barCode).matches();
        if (!match) {
            showToast("该条码不是正确的公司产品条码！");
            return false;
        }

        return true;
    }

    /**
     * 校验产品信息，检查是否能够绑定
     * @param sn
     */
    private void verifyProductInfo(final String sn){
        String url = String.format(NetUrl.URL_VERIFY_PRODUCT_INFO,sn);
        showDefProgressDialog("正在进行条码校验...");
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                try {
                    JSONObject js = new JSONObject(s);
                    if (js.getInt("msgCode") == 302) {
                        // machineNo is the internal code the server holds for this barcode, and it
                        // is checked locally before it is used.
                        String machineNo =js.getJSONObject("data").getString("machineNo");
                        // A prtStatus of 1 stops the flow here, since the product is already sold
                        // and may not be bound.
                        if (js.getJSONObject("data").getInt("prtStatus")==1){
                            showToast("该商品已销售");
                            return;
                        }
                        // If the server's internal code passes the local rule it is bound at once;
                        // otherwise the user has to type the internal code from the machine.
                        if (checkOldMachineNumberError(machineNo)) {
                            bindMachine(sn,machineNo);
                        }else {
                            View contentView = getLayoutInflater().inflate(R.layout.dialog_authorization_check, null);
                            final EditText machineNumberet = (EditText) contentView.findViewById(R.id.dac_machine_barcode);
                            final DefDialog defDialog = new DefDialog(MachineActivity.this, contentView, false);
                            defDialog.setRightBtn("确 定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String machineNumber = machineNumberet.getText().toString().trim();
                                    // An empty or wrong entry only shows a toast and leaves the
                                    // dialog open. Only a code that passes
                                    // checkOldMachineNumberError binds and closes it.
                                    if (machineNumber.length()==0){
                                        showToast("请输入内码");
                                    }else{
                                        if (checkOldMachineNumberError(machineNumber)) {
                                            showToast("内码校验成功");
                                            bindMachine(sn,machineNumber);
                                            defDialog.dismiss();
                                        }else {
                                            showToast("请输入正确的内码");
                                        }
                                    }
                                }
                            });
                            //如果内码有错误，就弹出要输入内码的dialog
                            defDialog.show();
                        }
                    } else {
                        String message =js.getString("message");
                        showToast(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
            }
        });

    }

    /**
     * 绑定机器
     * @param sn
     * @param machiNumber
     */
    private void bindMachine(final String sn,String machiNumber){
        String url = String.format(NetUrl.URL_BIND_MACHINE,getGUser().userid,sn,machiNumber);
        showDefProgressDialog("正在进行绑定...");
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                try {
                    JSONObject js = new JSONObject(s);
                    // For binding, 414 means success, and 302 means the model already has a bound
                    // sample, whose details are in data.
                    int msgCode = js.getInt("msgCode");
                    if (msgCode == 414) {//绑定成功
                        showToast("绑定样机成功");
                        getData();
                        mEditText.setText("");
                    }else if (msgCode == 302) {//绑定的机型中，已经存在了绑定的产品
                        js = js.getJSONObject("data");
                        String old_sn = js.getString("sn");
                        String machineName = js.getString("machine_name");
                        // The old barcode and the model name come from the server; the new barcode
                        // is the one the user entered, so the replace request can swap old for
                        // new.
                        showReplaceMachineDialog(old_sn,machineName,sn);
                    }else {
                        String message =js.getString("message");
                        showToast(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
            }
        });

    }

    /**
     * 显示替换已经绑定的商品的对话框
     * @param oldSn
     * @param MachineName
     */
    private void showReplaceMachineDialog(final String oldSn,String MachineName,final String newSn){
        final DefDialog defDialog = new DefDialog(this,String.format("机型%s已有绑定样机，包装贴码：%s",MachineName,oldSn),false);
        defDialog.setLeftBtn("取消",null);
        defDialog.setRightBtn("替换",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is started before the dialog is dismissed; the progress dialog shown
                // by requestReplaceMachine then takes over the screen.
                requestReplaceMachine(oldSn,newSn);
                defDialog.dismiss();
            }
        });
        defDialog.show();
    }

    /**
     * 请求替换绑定的产品
     * @param oldSn
     * @param newSn
     */
    private void requestReplaceMachine(String oldSn,String newSn){
        showDefProgressDialog("正在绑定新的样机...");
        String url = String.format(NetUrl.URL_BIND_REPLACE_MACHINE,getGUser().userid,oldSn,newSn);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                try {
                    JSONObject js = new JSONObject(s);
                    int msgCode = js.getInt("msgCode");
                    // The message is read before the code is checked, so both success and failure
                    // show the server's own text; if the key is missing, the exception skips both
                    // toasts.
                    String message = js.getString("message");
                    if (msgCode == 414) {//绑定成功
                        showToast(message);
                        getData();
                        mEditText.setText("");
                    }else {
                        showToast(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanned text only fills the barcode field; the user still has to press commit, which
        // runs checkInput on it.
        if(resultCode == RESULT_OK  && requestCode == QR_CODE_SCAN_REQUEST){
            String str = data.getStringExtra("result");
            Debug.log("result-->"+str);
            mEditText.setText(str);
        }
    }

    //解绑监听器
    class UnbindListener implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The tag is the row index set in getView. It picks the machine, and that machine's
            // row is removed after unbinding.
            int position = (int) view.getTag();
            // The machine is captured before the request and removed as that object, not by
            // position, once the server replies.
            final GMachine machine = mMachineList.get(position);
            String url = String.format(NetUrl.URL_UNBIND_MACHINE,getGUser().userid,machine.sn);
            requestString(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    dismissDefProgressDialog();
                    try {
                        JSONObject js = new JSONObject(s);
                        // For unbinding, 416 is the success code; the row is then removed locally
                        // with no reload of the list.
                        if (js.getInt("msgCode") == 416) {
                            showToast("解绑样机成功");
                            mMachineList.remove(machine);
                            mMachineAdapter.notifyDataSetChanged();
                        } else {
                            showToast(js.getString("message"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissDefProgressDialog();
                    showToast(volleyError.getMessage());
                }
            });
        }
    }

    /**
     * 样机适配器
     */
    class MachineAdapter extends ArrayAdapter<GMachine>{
        public MachineAdapter(Context context, List<GMachine> objects) {
            // No layout resource is given because getView always inflates its own row layout.
            super(context,-1,objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_unlock_machine,null);
            }
            View rootLayout = ViewHolder.get(convertView,R.id.ium_root_layout);
            // Even positions (0, 2, 4…) are gray and odd ones white. Both branches set a color,
            // because a recycled row still has the color of the row it last showed.
            if (position%2 == 0) {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.gray));
            }else {
                rootLayout.setBackgroundColor(getResources().getColor(com.luck.picture.lib.R.color.white));
            }

            // Rows are read straight from mMachineList, the list this adapter wraps. Below, an
            // empty value or the literal text null shows as blank, and both branches set the text
            // so a recycled row does not keep an old name or barcode.
            GMachine machine = mMachineList.get(position);
            //初始化机身型号
            if (!TextUtils.isEmpty(machine.machine_name) && !machine.machine_name.equals("null")) {
                ((TextView)ViewHolder.get(convertView, R.id.ium_machine_name_tv)).setText(machine.machine_name);
            }else {
                ((TextView)ViewHolder.get(convertView, R.id.ium_machine_name_tv)).setText("");
            }
            //加载sn
            if (!TextUtils.isEmpty(machine.sn) && !machine.sn.equals("null")) {
                ((TextView)ViewHolder.get(convertView, R.id.ium_sn_tv)).setText(machine.sn);
            }else {
                ((TextView)ViewHolder.get(convertView, R.id.ium_sn_tv)).setText("");
            }

            Button unBindBtn = (Button) ViewHolder.get(convertView, R.id.ium_unbink_btn);
            // The tag is set again on every call because the button may belong to a recycled row
            // that showed another position before.
            unBindBtn.setTag(position);
            unBindBtn.setOnClickListener(new UnbindListener());
            return convertView;
        }
    }


    //机身内码规则
    public Boolean checkOldMachineNumberError(String softwarecode) {
        // Recognized model prefixes for internal codes that are not all digits; the text before
        // the first dash must equal one of them, ignoring case.
        String[] strings = { "U18", "U18S", "U6S", "U7" };

        System.out.println("softwarecode=" + softwarecode);
        // The whole string must be digits, so an empty string or one with letters goes to the
        // prefix rule in the else branch.
        boolean isNum = softwarecode.matches("[0-9]+");
        if (isNum) {
            String s = softwarecode.trim();
            // All-digit codes must be exactly 19 digits long.
            if (s.length() != 19) {
                return false;
            }
            // Takes the 15 digits at positions 3 to 17, leaving out the first three and the last
            // one. Fifteen digits are at most 999,999,999,999,999, which is well under the long
            // range, so parseLong cannot overflow.
            String val = s.substring(3, 18);
            Long n = Long.parseLong(val);
            String aaa = Long.toHexString(n).toUpperCase();
            // The middle digits, written as uppercase hex, must start with one of two prefixes,
            // and each prefix has its own checksum. With this prefix, all 19 decimal digits of the
            // full code must add up to a multiple of 10; a sum of 50 passes and 51 fails.
            if (aaa.startsWith("4E4F48")) {
                int a = 0;
                for (int i = 0; i < s.length(); i++) {
                    String aa = s.substring(i, i + 1);
                    a += Integer.parseInt(aa);
                }
                if (a % 10 != 0) {
                    return false;
                }
            } else if (aaa.startsWith("55")) {
                int a = 0;
                // With the 55 prefix, the hex text is read two characters at a time as bytes, and
                // the bytes must add up to a multiple of 256. For example, 55AB gives 0x55 + 0xAB
                // = 85 + 171 = 256, which passes.
                for (int i = 0; i < aaa.length(); i += 2) {
                    String aa = aaa.substring(i, i + 2);
                    int b = Integer.parseInt(aa, 16);
                    a += b;
                }
                if (a % 256 != 0) {
                    return false;
                }
            } else {
                // Any other hex prefix is rejected.
                return false;
            }

        } else {
            for (int i = 0; i < strings.length; i++) {
                try {
                    // With no dash, indexOf returns -1 and substring throws. The catch below then
                    // shows the invalid-code toast and returns false.
                    int position = softwarecode.indexOf("-");
                    String text = softwarecode.substring(0, position);
                    if (text.equalsIgnoreCase(strings[i])) {
                        // The prefix must be followed by a dash, 078079072 and at least one more
                        // digit. For example, U7-0780790721234 passes, while U7-123 fails.
                        boolean judge = softwarecode.matches(text+ "-078079072[0-9]+");
                        if (judge) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {
					showToast("你输入的内码不合规则");
					e.printStackTrace();
                    return false;
                }
            }
            // The part before the dash matched none of the known prefixes.
            return false;
        }
        // Only all-digit codes that passed the length, prefix and checksum tests reach this point.
        return true;
    }
}
