/*
 * Runs the settings screen. It has an auto-login toggle, a version label, an update check, logout,
 * and links to the privacy, account-deletion and profile screens. The update flow goes
 * checkApkUpdate, then getUpdateInfo, then showUpdateInfoDialog, then updateApk, with fileUrl and
 * upgradeFlag set during the check and read later. DownloadTask saves the APK to the app's files
 * directory in the background and reports percent progress in a dialog. It starts the system
 * installer only when the archive's package name and signatures match the installed app; otherwise
 * it deletes the file.
 */
package com.dortevio.cd.sales.client2.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.UpdateInfoResponse;
import com.dortevio.cd.sales.client2.login.LoginActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.FileUtils;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.DefDialog;
import com.dortevio.cd.sales.client2.views.SelectableImageView;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mProfileBtn;
    /**
     * Holds "upgradeuseflag" from the latest check. A value of 1 makes the "later" button refuse
     * to close the update dialog.
     */
    private int upgradeFlag;
    /**
     * Holds the download URL from the latest successful check. The "update now" button reads it
     * later.
     */
    private String fileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTopBarView(true, null, "设置", null, null);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.as_profile_v).setOnClickListener(this);
        findViewById(R.id.as_logout_v).setOnClickListener(this);
        findViewById(R.id.privacy_ly).setOnClickListener(this);
        findViewById(R.id.delete_ly).setOnClickListener(this);
        boolean autoLoginFlag = Config.getAutoLoginFlag(this);
        SelectableImageView autoLoginBtn = (SelectableImageView) findViewById(R.id.as_autologin_siv);
        // The toggle starts in the stored state, and onClick later saves whatever selected state
        // it has.
        autoLoginBtn.setSelected(autoLoginFlag);
        autoLoginBtn.setOnClickListener(this);
        Config.saveAutoLoginFlag(this, autoLoginFlag);

        TextView textView = (TextView) findViewById(R.id.as_update_tv);
        try {
            PackageManager pm = getPackageManager();
            String curPackageName = getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(curPackageName, 0);
            String curVerName = packageInfo.versionName;// 当前版本名称
            // Appends " V" and the version name to the label's existing text; for example,
            // versionName "2.3.1" makes the label end in " V2.3.1". If the lookup fails, the label
            // is cleared.
            textView.setText(textView.getText() + " V"+ curVerName);
        } catch (Exception e) {
            e.printStackTrace();
            textView.setText("");
        }

        // 设置版本更新点击事件
        View updateView = findViewById(R.id.as_update_v);
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查版本更新
                checkApkUpdate();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The check reruns only for this request code with every permission granted. Any other
        // code or any denial opens the deny dialog, whose button also reruns the check.
        if(PERMISSION_REQUEST_CODE == requestCode && hasAllPermissionGranted(grantResults)) {
            checkApkUpdate();
        } else {
            showDenyDialog();
        }
    }
    private void showDenyDialog() {
        final DefDialog dialog = new DefDialog(this, "软件缺少必要权限可能会影响到软件运行,请在手机设置→权限管理中打开应用权限", true);
        dialog.setOneBtn("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkApkUpdate();
                dialog.dismiss();
            }
        });
        // Not cancelable, so the only way out is the button, which always starts the update check.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void checkApkUpdate() {
        // Stops before any request if there is no network.
        if(!Utils.isNetConnected(SettingsActivity.this)) {
            showToast("网络连接异常");
            return;
        }
        String urlStr = NetUrl.URL_UPDATE;
        requestString(urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only 309 carries version data, and only the first element of "obj" is used.
                    // Any other code shows the server message.
                    if (jo.getInt("msgCode") == 309) {
                        jo = jo.getJSONArray("obj").getJSONObject(0);
                        String verName = jo.getString("ver");
                        String packageName = jo.getString("packagename");

                        PackageManager pm = SettingsActivity.this.getPackageManager();
                        String curPackageName = SettingsActivity.this.getPackageName();
                        PackageInfo packageInfo = pm.getPackageInfo(curPackageName, 0);
                        String curVerName = packageInfo.versionName;// 当前版本名称

                        fileUrl = jo.getString("fileurl");

                        // Needs a non-empty fileurl and a packagename equal to this app's.
                        // Otherwise the reply is dropped silently, with no toast.
                        if (!TextUtils.isEmpty(fileUrl) && curPackageName.equals(packageName)) {
                            // A negative result is treated as the installed version being older.
                            // Any other result reports it as already latest.
                            if (Utils.compareVersion(curVerName, verName) < 0) {// 非最新版本
                                // optInt gives 0 when the key is missing, so the update is then
                                // optional.
                                upgradeFlag = jo.optInt("upgradeuseflag");
                                getUpdateInfo();// 获取并显示更新信息
                            } else {
                                showToast("当前已是最新版本");
                            }
                        }
                    }  else {
                        String msg = jo.getString("message");
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
            }
        });
    }

    private void getUpdateInfo() {
        final String url = NetUrl.GET_UPDATE_INFO;
        // The progress dialog is dismissed in both the success and error callbacks.
        showDefProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                dismissDefProgressDialog();
                Gson gson = new Gson();
                UpdateInfoResponse updateInfo = gson.fromJson(data, UpdateInfoResponse.class);
                // Only msgCode 302 opens the dialog. Other codes close the progress dialog with
                // nothing shown.
                if(updateInfo.msgCode == 302) {
                    showUpdateInfoDialog(updateInfo);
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

    private void showUpdateInfoDialog(UpdateInfoResponse updateInfo) {
        // Content starts empty and is filled with the HTML release notes only when both data and
        // updated_details are present.
        final DefDialog dialog = new DefDialog(this, "新版本提示", "", false);
        if(updateInfo.data != null && updateInfo.data.updated_details != null) {
            dialog.getContentTextView().setText(Html.fromHtml(updateInfo.data.updated_details));
        }
        dialog.setLeftBtn("下次吧", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With upgradeFlag 1 and a non-cancelable dialog, only "update now" can close it.
                if (upgradeFlag == 1) {
                    showToast("此版本需要强制更新");
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setRightBtn("现在更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passes the URL saved by the latest checkApkUpdate.
                updateApk(fileUrl);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The parameter shadows the field. AsyncTask runs the download off the UI thread.
     */
    private void updateApk(String fileUrl) {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(fileUrl);
    }

    /**
     * Returns true only when the archive's package name equals this app's and its signature array
     * equals the installed one element by element, in order. A missing archive info, empty or null
     * signatures, a name mismatch, or any exception all give false.
     */
    private boolean isSignedAsCurrentApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            String curPackageName = getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(curPackageName, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !curPackageName.equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.as_autologin_siv:
                // Saves the view's selected state as it stands when the click reaches this
                // listener.
                Config.saveAutoLoginFlag(this, v.isSelected());
                break;
            case R.id.as_logout_v:
                //进行退出逻辑
                logout();
                break;
            case R.id.privacy_ly:
                startActivity(UserPrivacyActivity.class);
                break;
            case R.id.delete_ly:
                startActivity(DeleteAccountActivity.class);
                break;
            case R.id.as_profile_v:
                startActivity(UserInfoActivity.class);
                break;
        }
    }

    private void logout() {
        final DefDialog defDialog = new DefDialog(this, "确认要退出登录吗？", false);

        defDialog.setRightBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
                // The logout broadcast is sent before the login screen opens.
                sendBroadcast("com.client.logout");
                startActivity(LoginActivity.class);
            }
        });
        defDialog.show();
    }

    /**
     * Takes the URL, reports Float percentages, and returns the saved path, or null when the
     * download fails.
     */
    private class DownloadTask extends AsyncTask<String, Float, String> {
        @Override
        protected String doInBackground(String... strs) {
            File dir = getFilesDir();
            // Always writes to the same file name inside internal storage.
            File apkFile = new File(dir, "NoahSalesClient.apk");
            String path = FileUtils.download(strs[0], apkFile.getAbsolutePath(), new FileUtils.DownloadListener() {

                @Override
                public void onProgressChange(int pos, int count) {
                    // For example, pos 512 of count 2048 gives 25.0. Float division means a count
                    // of 0 yields Infinity or NaN rather than an exception.
                    float progress = pos * 100.0f / count;
                    // publishProgress delivers the value to onProgressUpdate on the UI thread.
                    publishProgress(progress);
                }
            });
            return path;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            synchronized (this) {
                String msg = "正在下载更新文件...%.1f%%";
                // The format "%.1f%%" prints one decimal and a literal percent sign, so 25.0
                // becomes "25.0%".
                msg = String.format(msg, values[0]);
                showDefProgressDialog(msg);
            }
        }

        @Override
        protected void onPostExecute(String path) {
            dismissDefProgressDialog();
            if(path!=null) {
                // The signature check runs before any installer intent, and a rejected file is
                // deleted.
                if (!isSignedAsCurrentApp(path)) {
                    new File(path).delete();
                    showToast("安装更新文件失败");
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        String authority = "com.dortevio.cd.sales.client.provider";
                        uri = FileProvider.getUriForFile(getBContext(), authority, new File(path));
                    } else {
                        uri = Uri.fromFile(new File(path));
                    }
                    // This MIME type routes the intent to the system package installer.
                    intent.setDataAndType(uri,"application/vnd.android.package-archive");//打开app安装文件类型
                    startActivity(intent);//加上这句开启安装界面
                } catch(Exception e) {
                    e.printStackTrace();
                    showToast("安装更新文件失败");
                }
            } else {
                // A null path means FileUtils.download did not produce a file.
                showToast("安装更新文件失败!");
            }
        }
    }
}
