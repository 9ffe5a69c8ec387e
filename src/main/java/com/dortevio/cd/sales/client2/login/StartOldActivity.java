/*
 * Runs the splash and startup sequence: after a fade-in animation it asks for missing permissions,
 * optionally checks the server for a newer APK, then tries automatic login. The steps run in a
 * fixed order, with each step calling the next from its callback: onAnimationEnd, then
 * checkManage, then checkUpdate, then checkApkUpdate or tryToLogin. An update is either installed
 * through the system installer or skipped, and in both cases bUpdateComplete is set before login
 * starts. Auto login uses credentials saved in the "config" preferences. Role ids the new endpoint
 * does not route fall back to the event-based legacy login handled in netLogin.
 */
package com.dortevio.cd.sales.client2.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.ManageMainActivity;
import com.dortevio.cd.sales.client.entity.net.HttpLoginEntity;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.HttpUtils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.local.LocalUserManager;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.base.BaseAnimationListener;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.main.MainActivity;
import com.dortevio.cd.sales.client2.utils.CheckPermission;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.FileUtils;
import com.dortevio.cd.sales.client2.utils.MD5Utils;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.io.File;

import org.json.JSONObject;

public class StartOldActivity extends BaseActivity {

    /**
     * Set to true just before each tryToLogin call that follows the update step; onRestart reads
     * it to decide whether to retry login.
     */
    private boolean bUpdateComplete = false;
    private boolean bAnimComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any request is built, so NetUrl already has the stored service index and
        // logging is set up for every URL used below.
        initConfig();

        View view = View.inflate(this, R.layout.activity_start, null);
        setContentView(view);
        TextView textView = (TextView)findViewById(R.id.as_version_tv);
        String curVerName = getVerName();
        if(!TextUtils.isEmpty(curVerName)) {
            String appName = getResources().getString(com.x.patch.R.string.app_name);
            // A non-zero service index adds a "t" to the label, e.g. "Vt1.2.3" instead of
            // "V1.2.3"; the same index drives NetUrl in initConfig.
            if (Config.getServiceIndex(getBContext()) != 0) {
                textView.setText(appName + " Vt" + curVerName);
            } else {
                textView.setText(appName + " V" + curVerName);
            }
        }
        else{
            // getVerName returns null when the package lookup fails, so the label is cleared
            // instead.
            textView.setText("");
        }

        AlphaAnimation aa = new AlphaAnimation(0.5F, 1.0F);
        aa.setDuration(3000);
        aa.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // A zero delay posts the next step to run after the animation callback returns,
                // not inside it.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bAnimComplete = true;
                        checkManage();
                    }
                }, 0);
            }
        });
        view.findViewById(R.id.as_bg_view).startAnimation(aa);
    }

    private void checkManage(){
        CheckPermission checkPermission = new CheckPermission(this);
        // permissionSet() being true sends the flow through the permission request first;
        // onRequestPermissionsResult then resumes it at checkUpdate.
        if (checkPermission.permissionSet()) {
            requestPermissions(CheckPermission.PERMISSION);
        }
        else{
            checkUpdate();
        }
    }

    private void checkUpdate(){
        // When the stored flag disables update checks, the network request is skipped and login
        // starts at once.
        if (Config.getCheckUpdateFlag(this)) {
            checkApkUpdate();
        } else {
            bUpdateComplete = true;
            tryToLogin();
        }
    }

    private String getVerName() {
        PackageManager pm = getPackageManager();
        String curPackageName = getPackageName();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(curPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers test the result with TextUtils.isEmpty, so null simply drops the version
            // text or URL parameter.
            return null;
        }
        return pi.versionName;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only retries when the update step has finished; otherwise leaving and returning
        // mid-update would start login early.
        if (bUpdateComplete) {
            tryToLogin();
        }
    }

    private void initConfig() {
        int serviceIndex = Config.getServiceIndex(this);
        NetUrl.setServiceIndex(serviceIndex);

        Debug.setLogEnable(Config.getBLog(this));
    }

    private void checkApkUpdate() {
        // With no network the update check is skipped instead of waiting for a failing request.
        if (!Utils.isNetConnected(this)) {
            showToast("网络连接异常");
            bUpdateComplete = true;
            tryToLogin();
            return;
        }

        String urlStr = NetUrl.URL_UPDATE;
        requestString(urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int msgCode = jo.getInt("msgCode");
                    // Only code 309 is parsed for update data; any other code shows the server
                    // message and falls through to login below.
                    if (msgCode != 309) {
                        String msg = jo.getString("message");
                        showToast(msg);
                    } else {
                        // Only the first entry of "obj" is read.
                        jo = jo.getJSONArray("obj").getJSONObject(0);
                        String verName = jo.getString("ver");
                        String packageName = jo.getString("packagename");
                        PackageManager pm = getPackageManager();
                        String curPackageName = getPackageName();
                        PackageInfo pi = pm.getPackageInfo(curPackageName, 0);
                        String curVerName = pi.versionName;
                        String fileUrl = jo.getString("fileurl");

                        // All three must hold to offer an update: a non-empty file URL, the same
                        // package name, and a server version strictly newer than the installed
                        // one, e.g. installed "1.2" vs server "1.10" gives -1.
                        if (!TextUtils.isEmpty(fileUrl) && curPackageName.equals(packageName) && compareVersion(curVerName, verName) < 0) {
                            int upgradeFlag = jo.getInt("upgradeuseflag");
                            // Flag 1 downloads at once without asking; any other value lets the
                            // user choose in showUpdateDialog.
                            if (upgradeFlag == 1) {
                                showToast("发现新版本，需要强制更新");
                                updateApk(fileUrl);
                            } else {
                                showUpdateDialog(fileUrl);
                            }
                            return;// add to skip tryToLogin branch
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, including a NumberFormatException from compareVersion on
                    // a non-numeric version part, skips the update and continues to login.
                    e.printStackTrace();
                    bUpdateComplete = true;
                    tryToLogin();
                    return;
                }

                bUpdateComplete = true;
                tryToLogin();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error never blocks startup; it goes straight on to login.
                bUpdateComplete = true;
                tryToLogin();
            }
        }, 3000);
    }

    /**
     * Compares dot-separated numeric versions part by part. Trailing zero parts are ignored: "1.2"
     * vs "1.2.0" walks both shared parts with diff 0, finds no part above zero in the extra tail
     * and returns 0. Parts are compared as integers, so "1.10" vs "1.9" gives 10-9=1 and returns
     * 1.
     */
    public static int compareVersion(String sVer1, String sVer2) {
        if (sVer1.equals(sVer2)) {
            return 0;
        }
        String[] saVer1 = sVer1.split("\\.");
        String[] saVer2 = sVer2.split("\\.");
        int index = 0;
        int minLen = Math.min(saVer1.length, saVer2.length);
        int diff = 0;
        // The loop stops at the first differing part, leaving that difference in diff, or at the
        // end of the shorter array with diff 0.
        while (index < minLen
                && (diff = Integer.parseInt(saVer1[index])
                - Integer.parseInt(saVer2[index])) == 0) {
            index++;
        }
        // Shared parts are equal, so the longer version is greater only if one of its remaining
        // parts is above zero.
        if (diff == 0) {
            for (int i = index; i < saVer1.length; i++) {
                if (Integer.parseInt(saVer1[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < saVer2.length; i++) {
                if (Integer.parseInt(saVer2[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * Both buttons dismiss the dialog; "later" continues to login, "update now" starts the
     * download.
     */
    private void showUpdateDialog(final String fileUrl) {
        DefDialog dialog = new DefDialog(this, "发现新版本，是否现在更新？", false);
        dialog.setLeftBtn("下次吧", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bUpdateComplete = true;
                tryToLogin();
            }
        });
        dialog.setRightBtn("现在更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateApk(fileUrl);
            }
        });
        // Not cancelable, so the user must pick a button and the startup flow cannot stall with
        // the dialog gone.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 检查自动登录
     */
    private void checkAutoLogin() {
        // Missing keys default to false and empty strings, so auto login only runs after the flag
        // has been saved.
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        boolean autoLoginFlag = sp.getBoolean("auto_login", false);
        if (autoLoginFlag) {
            String name = sp.getString("username", "");
            String pwd = sp.getString("pwd", "");

            requestLogin(name, pwd);
        } else {
            startLoginActivity();
        }
    }

    private void requestLogin(final String username, final String pwd) {
        // The password is sent as an MD5 hex string of its default-charset bytes, not in plain
        // text.
        String md5Pwd = MD5Utils.getMD5String(pwd.getBytes());
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String urlStr = String.format(NetUrl.URL_LOGIN, username, md5Pwd, androidId);
        urlStr += "&flag=" + Config.getModuleFlag(this);
        String verName = getVerName();
        if(!TextUtils.isEmpty(verName)){
            urlStr += "&version=" + verName;
        }

        showDefProgressDialog("自动登录中...");
        requestString(urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                try {
                    JSONObject js = new JSONObject(response);
                    int msgCode = js.getInt("msgCode");
                    // Any code other than 300 counts as failure and opens the manual login screen.
                    if (msgCode != 300) {
                        startLoginActivity();
                        showToast("自动登录失败");
                        return;
                    }

                    String data = js.getString("data");
                    GUser gUser = new Gson().fromJson(data, GUser.class);
                    if (gUser != null) {
                        // Only role ids 4 and 10 are handled by this endpoint: 10 opens the
                        // company main screen and 4 the regular main screen.
                        if (gUser.roleid == 4 || gUser.roleid == 10) {
                            setGUser(gUser, data);
                            if (gUser.roleid == 10) {
                                startCompanyActivity();
                            } else {
                                startMainActivity();
                            }
                            showToast("自动登录");
                        } else {
                            // Other roles are retried through the legacy login, whose result
                            // arrives in netLogin; returning here keeps the fallback below from
                            // also opening the login screen.
                            String md5Pwd = MD5Utils.getMD5String(pwd.getBytes());
                            login(username, md5Pwd);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the data is null, parsing failed, or a navigation already ran; in
                // that last case finish() has been called, so isFinishing() is true and the login
                // screen is not opened a second time.
                if (!isFinishing()) {
                    startLoginActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                startLoginActivity();
                showToast("自动登录失败," + volleyError.getMessage());
            }
        });
    }

    // region 启动Activity
    private void startLoginActivity() {
        // Each launcher finishes this activity so the splash screen is not left behind the next
        // screen.
        startActivity(LoginActivity.class);
        finish();
    }

    private void startMainActivity() {
        startActivity(MainActivity.class);
        finish();
    }

    private void startCompanyActivity() {
        startActivity(com.dortevio.cd.sales.client2.company.MainActivity.class);
        finish();
    }

    // endregion

    private void updateApk(String fileUrl) {
        // Downloads the APK in the background into the app's private files directory, shows
        // progress on the main thread, then hands the file to the package installer.
        new AsyncTask<String, Float, String>() {
            @Override
            protected String doInBackground(String... params) {
                File dir = getFilesDir();
                File apkFile = new File(dir, "NoahSalesClient.apk");
                String path = FileUtils.download(params[0], apkFile.getAbsolutePath(), new FileUtils.DownloadListener() {
                    @Override
                    public void onProgressChange(int cur, int total) {
                        // Converts bytes to a percentage, e.g. 512 of 2048 gives 25.0, shown as
                        // "25.0%" by the format string below.
                        float progress = cur * 100.f / total;
                        Float[] fs = {Float.valueOf(progress)};
                        publishProgress(fs);
                    }
                });
                return path;
            }

            @Override
            protected void onProgressUpdate(Float... values) {
                synchronized (this) {
                    String progressText = "正在下载更新文件...%.1f%%";
                    progressText = String.format(progressText, values[0]);
                    showDefProgressDialog(progressText);
                }
            }

            @Override
            protected void onPostExecute(String apkFilePath) {
                dismissDefProgressDialog();
                // A null path means the download failed, so the update is skipped and startup
                // continues to login.
                if (apkFilePath != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(apkFilePath));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上需经FileProvider交给安装程序
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(getBContext(), "com.dortevio.cd.sales.client.provider", new File(apkFilePath));
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                    // The activity finishes once the installer is launched; login is not attempted
                    // in this run.
                    finish();
                } else {
                    showToast("下载更新文件失败!");
                    bUpdateComplete = true;
                    tryToLogin();
                }
            }
        }.execute(fileUrl);
    }

    /**
     * Single entry point to the login stage; each path that completes the update step calls it.
     */
    private void tryToLogin() {
        checkAutoLogin();
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On denial the flow is not halted: the deny dialog's button also proceeds to checkUpdate.
        if (PERMISSION_REQUEST_CODE == requestCode && hasAllPermissionGranted(grantResults)) {
            checkUpdate();
        } else {
            showDenyDialog();
        }
    }

    private void showDenyDialog() {
        DefDialog dialog = new DefDialog(this, "软件缺少必要权限可能会影响到软件运行,请在手机设置→权限管理中打开应用权限", true);
        dialog.setOneBtn("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void login(String uName, String uPwd) {
        showProgressDialog(null, R.string.userlogining);
        String urlString = NETurl.URL_Login;
        String verName = getVerName();
        try {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The username is passed through SystemUtils.getUTF8 and uPwd is appended as given;
            // requestLogin's fallback passes it already MD5-hashed.
            urlString += "username=" + SystemUtils.getUTF8(uName) + "&password=" + uPwd + "&password=" + uPwd + "&devicecode=" + androidId;
            if(!TextUtils.isEmpty(verName)){
                urlString += "&version=" + verName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the stored local user and HTTP cookies before the new request, so it is not sent
        // with an old session.
        LocalUserManager.getsInstance().clearLocalUser();
        HttpUtils.clearCookies();
        AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_Login, this, true);
        // The request runs through the event manager; its result reaches onEventRunEnd, which
        // passes the login event to netLogin.
        AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_Login, 0L, urlString);
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (eventCode == EventCode.HTTPPUT_Login) {
            netLogin(event);
        }
    }

    public void netLogin(Event event) {
        // The event is assumed to be an HttpGetEvent, as posted by login().
        HttpGetEvent myEvent = (HttpGetEvent) event;
        if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
            HttpLoginEntity myEntity = (HttpLoginEntity) SystemUtils
                    .jsonToObject(myEvent.getStrHttpResult(),
                            HttpLoginEntity.class);
            if (myEntity != null) {
                LoginResult uResult = myEntity.getData();
                if (uResult != null) {
                    SharedPreferences sp = BaseApplication.getDefaultSharedPreferences();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("KEY_userallInfo", SystemUtils.objectToJson(uResult));
                    // commit() writes synchronously, so the user info is stored before the next
                    // activity is launched.
                    editor.commit();
                    // Role id 5 is sent to the manual login screen; every other role opens
                    // ManageMainActivity with the result.
                    if (uResult.getRoleid() == 5) {
                        startLoginActivity();
                    } else {
                        ManageMainActivity.launch(this, uResult);
                    }
                    this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    this.finish();
                } else {
                    // A parsed response with no data shows the server message and returns to the
                    // login screen.
                    toastManager.show(myEntity.getMessage());
                    startLoginActivity();
                }
            }
        }
        // Covers a failed request, an empty result and an unparseable body; the success and
        // no-data paths have already called finish(), so this does not open a second screen.
        if (!isFinishing()) {
            startLoginActivity();
        }
    }
}
