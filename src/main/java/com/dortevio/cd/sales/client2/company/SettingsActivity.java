/*
 * Settings screen for a company user: it opens the profile, privacy and delete-account pages,
 * toggles auto-login, logs out and checks for app updates. The update path starts in
 * checkApkUpdate, which fetches version data and compares it with the installed version. It then
 * either downloads at once or asks first through showUpdateDialog, and both paths end in
 * updateApk. Its DownloadTask saves the APK into app storage and shows percent progress. It hands
 * the file to the system installer only after isSameSignedPackage confirms the package name and
 * signing certificates match the running app. The title is the logged-in user's company name, read
 * again on each restart.
 */
package com.dortevio.cd.sales.client2.company;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.login.LoginActivity;
import com.dortevio.cd.sales.client2.settings.DeleteAccountActivity;
import com.dortevio.cd.sales.client2.settings.UserPrivacyActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.FileUtils;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.DefDialog;
import com.dortevio.cd.sales.client2.views.SelectableImageView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_settings);
        setTopBarView(true, null, getGUser().company_name, null, null);

        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The title is read again from the current user each time the activity comes back, so it
        // follows any change to the company name.
        setTopTitle(getGUser().company_name);
    }

    private void initViews(){
        findViewById(R.id.as_profile_v).setOnClickListener(this);
        findViewById(R.id.as_logout_v).setOnClickListener(this);
        findViewById(R.id.privacy_ly).setOnClickListener(this);
        findViewById(R.id.delete_ly).setOnClickListener(this);

        // 自动登录
        {
            // The stored flag is shown on the switch and written back unchanged, so a value is
            // stored even on the first visit.
            boolean f = Config.getAutoLoginFlag(this);
            SelectableImageView siv = findViewById(R.id.as_autologin_siv);
            siv.setSelected(f);
            siv.setOnClickListener(this);
            Config.saveAutoLoginFlag(this, f);
        }

        // 版本更新
        {
            TextView tv = findViewById(R.id.as_update_tv);
            try {
                PackageManager manager = getPackageManager();
                String packageName = getPackageName();
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                String version = info.versionName;
                // A non-zero service index adds a "t" to the label. For example, version 2.3.1
                // shows "Vt2.3.1" instead of "V2.3.1".
                if (Config.getServiceIndex(getBContext())!=0) {
                    tv.setText(tv.getText()+" Vt" + version);
                }else{
                    tv.setText(tv.getText()+" V" + version);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the version lookup fails, the whole label is cleared, not just the version
                // part.
                tv.setText("");
            }

            View v = findViewById(R.id.as_update_v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkApkUpdate();
                }
            });
        }
    }

    private void checkApkUpdate(){
        // No request is sent while the device is offline.
        if (!Utils.isNetConnected(this)){
            showToast("网络连接异常");
            return;
        }
        String url_str = NetUrl.URL_UPDATE;
        requestString(url_str, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject data = new JSONObject(response);
                    // Any code other than 309 just shows the server's message.
                    if (data.getInt("msgCode")!=309) {
                        String msg = data.getString("message");
                        showToast(msg);
                    }else {
                        JSONArray obj = data.getJSONArray("obj");
                        // Only the first entry of the "obj" array is used.
                        data = obj.getJSONObject(0);

                        String serverVersionStr = data.getString("ver");
                        String serverPackageName = data.getString("packagename");

                        PackageManager manager = getPackageManager();
                        String packageName = getPackageName();
                        PackageInfo info = manager.getPackageInfo(packageName, 0);
                        String versionName = info.versionName;

                        String fileUrl = data.getString("fileurl");
                        // An empty file URL or a different package name ends the check silently,
                        // with no toast.
                        if (!TextUtils.isEmpty(fileUrl) && packageName.equals(serverPackageName)) {
                            // A negative comparison result is treated as the installed version
                            // being older, for example installed 1.2 against server 1.3.
                            if (Utils.compareVersion(versionName, serverVersionStr)<0){
                                // An upgradeuseflag of 1 downloads at once without asking; any
                                // other value offers the user a choice.
                                if (data.getInt("upgradeuseflag")==1){
                                    showToast("发现新版本，需要强制更新");
                                    updateApk(fileUrl);
                                }else{
                                    showUpdateDialog(fileUrl);
                                }
                            }else{
                                showToast("当前已是最新版本");
                            }
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(error.getMessage());
            }
        });
    }

    private void updateApk(String fileUrl){
        DownloadTask task = new DownloadTask();
        task.execute(fileUrl);
    }

    /**
     * Returns true only if the downloaded archive parses, names the same package as this app, and
     * both have at least one signature with equal sets. Comparing sets means signature order does
     * not matter. Any exception counts as a mismatch.
     */
    private boolean isSameSignedPackage(String apkPath) {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showUpdateDialog(final String fileUrl){
        final DefDialog dialog = new DefDialog(SettingsActivity.this, "发现新版本，是否现在更新？", false);
        dialog.setLeftBtn("下次吧", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtn("现在更新", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                updateApk(fileUrl);
            }
        });
        // Not cancellable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.as_logout_v:{
                logout();
                break;
            }
            case R.id.as_autologin_siv:{
                // Saves the switch's selection state as read when the click is delivered.
                boolean f = v.isSelected();
                Config.saveAutoLoginFlag(this, f);
                break;
            }
            case R.id.as_profile_v:{
                Intent intent = new Intent(getBContext(), DetailActivity.class);
                // The profile opens with the logged-in user's own company id and name.
                intent.putExtra("company_id", getGUser().company_id);
                intent.putExtra("company_name", getGUser().company_name);
                startActivity(intent);
                break;
            }
            case R.id.privacy_ly://用户隐私
                startActivity(UserPrivacyActivity.class);
                break;
            case R.id.delete_ly://删除账号
                startActivity(DeleteAccountActivity.class);
                break;
        }
    }
    private void logout(){
        final DefDialog defDialog = new DefDialog(SettingsActivity.this,"确认要退出登录吗？",false);
        defDialog.setRightBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defDialog.dismiss();
                // The logout broadcast is sent before the login screen starts.
                sendBroadcast("com.client.logout");
                startActivity(LoginActivity.class);
            }
        });
        defDialog.show();
    }

    /**
     * Downloads in the background and reports progress as a percent, then installs the file on the
     * main thread. The result string is the saved file path, and null is treated as a failure.
     */
    private class DownloadTask extends AsyncTask<String, Float, String> {

        @Override
        protected String doInBackground(String... strings) {
            File root = getFilesDir();
            // Fixed file name in the app's private files directory, so every download uses the
            // same path.
            File saveFile = new File(root, "NoahSalesClient.apk");
            String result = FileUtils.download(strings[0], saveFile.getAbsolutePath(), new FileUtils.DownloadListener() {
                @Override
                public void onProgressChange(int cur, int total) {
                    // Percent as a float; for example, 512 of 2048 bytes gives 25.0.
                    float p = (cur*100.0f/total);
                    publishProgress(p);
                }
            });
            return result;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            synchronized (this) {
                String msg = "正在下载更新文件...%.1f%%";
                // "%.1f%%" renders one decimal and a literal percent sign, for example "25.0%".
                // The progress dialog is shown again with each new message.
                msg = String.format(msg, values[0]);
                showDefProgressDialog(msg);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            dismissDefProgressDialog();
            // The installer starts only for a file that passes the package and signature check;
            // otherwise a failure toast is shown.
            if (s != null && isSameSignedPackage(s)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri data;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        String providerName = "com.dortevio.cd.sales.client.provider";
                        data = FileProvider.getUriForFile(getBContext(), providerName, new File(s));
                    } else {
                        data = Uri.fromFile(new File(s));
                    }
                    intent.setDataAndType(data, "application/vnd.android.package-archive");
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("安装更新文件失败");
                }
            } else {
                showToast("安装更新文件失败!");
            }
        }
    }
}
