/*
 * Drives the app from launch through the splash screen, the update check and the login screen, and
 * asserts which screen each path ends on. Each test takes the Backend from AppRun in setUp and
 * edits its store or the app's preferences before AppRun.launch. It then steps the app with AppRun
 * calls and checks the started activities, the toasts and the backend's request log and files. A
 * test that needs a newer version or a saved login makes that change before launching, because the
 * splash acts on those values while it runs.
 */
package com.dortevio.cd.sales.client2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortevio.cd.sales.AppRun;
import com.dortevio.cd.sales.backend.Backend;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.ManageMainActivity;
import com.dortevio.cd.sales.client2.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, login, server choice and exit: from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Fetched again in each setUp. Tests change its store and read back its request log and its
     * served files.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
    }

    /** Launcher, splash and update check: with no newer version and no saved login, the login screen. */
    private Activity loginScreen() throws Exception {
        Activity splash = AppRun.launch();
        // The launcher must open StartOldActivity first. After AppRun.pass(3500), with no newer
        // version and no saved login, the next started screen must be LoginActivity.
        assertTrue(splash instanceof StartOldActivity);
        AppRun.pass(3500);
        Activity login = AppRun.next(splash);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    @Test
    public void newerVersionAtStartIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The client reports version=1.0 in its login request, so setting 2.0 on the store's apk
        // record makes the start-up check offer an update.
        backend.store.data.getAsJsonObject("apk").addProperty("ver", "2.0");
        Activity splash = AppRun.launch();
        AppRun.pass(3500);
        // The right button of the offer dialog accepts the update and starts the download.
        AppRun.dialog(R.id.dtb_right_btn, "发现新版本，是否现在更新？").findViewById(R.id.dtb_right_btn).performClick();
        android.content.Intent[] install = {null};
        // install is a one-element array so the polled lambda can hand out the intent it found.
        // idleUntil keeps idling until the download has finished and the splash has started the
        // installer intent.
        assertTrue(AppRun.idleUntil(() -> (install[0] = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // handed on through the app's file provider, readable by the installer
        assertEquals("content", install[0].getData().getScheme());
        // The intent carries a content URI with the read-grant flag set, so the installer can open
        // the file through the app's provider.
        assertTrue((install[0].getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes read back through that URI must equal the apk file the backend serves at this
        // path.
        assertTrue(java.util.Arrays.equals(backend.files.get("/search/online/files/sales-client.apk"),
                splash.getContentResolver().openInputStream(install[0].getData()).readAllBytes()));
    }

    @Test
    public void leavingAndComingBackWhileTheUpdateIsOfferedWaitsForTheAnswer() throws Exception {
        backend.store.data.getAsJsonObject("apk").addProperty("ver", "2.0");
        Activity splash = AppRun.launch();
        AppRun.pass(3500);
        // The left button is only looked up here and tapped later. Tapping it declines the update.
        android.app.Dialog offer = AppRun.dialog(R.id.dtb_left_btn, "发现新版本，是否现在更新？");
        // Restarting the splash while the offer is still showing must not start any screen. Only
        // the user's answer moves the app on.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(splash);
        AppRun.idle();
        assertEquals(null, org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
        offer.findViewById(R.id.dtb_left_btn).performClick();
        // Declining the offer leads to the login screen.
        assertTrue(AppRun.next(splash) instanceof LoginActivity);
    }

    @Test
    public void updateWithAnUnreadableVersionOpensTheLoginScreenOnce() throws Exception {
        // This version string does not parse as a plain number, yet the check must still move on
        // to the login screen.
        backend.store.data.getAsJsonObject("apk").addProperty("ver", "1.0.1-beta");
        Activity splash = AppRun.launch();
        AppRun.pass(3500);
        assertTrue(AppRun.next(splash) instanceof LoginActivity);
        // Another 1000 passes with no further start, which shows the login screen was opened
        // exactly once.
        AppRun.pass(1000);
        assertEquals(null, org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void salesGuideReachesTheSalesMainScreen() throws Exception {
        // Each role name passed to loginAs ends on a different home activity: guide, company and
        // manager.
        assertTrue(AppRun.loginAs("guide") instanceof MainActivity);
    }

    @Test
    public void companyReachesTheCompanyHome() throws Exception {
        assertTrue(AppRun.loginAs("company") instanceof com.dortevio.cd.sales.client2.company.MainActivity);
    }

    @Test
    public void managerGoesThroughTheEventLoginToTheManagerHome() throws Exception {
        assertTrue(AppRun.loginAs("manager") instanceof ManageMainActivity);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // With a wrong password, the toast shows the backend's error text and no screen is
        // started.
        Activity login = AppRun.loginAs("guide", "654321");
        assertTrue(AppRun.idleUntil(() -> "用户名或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void statisticianIsRefused() throws Exception {
        Activity login = AppRun.loginAs("statistician", "123456");
        // The check uses startsWith, so the refusal text may go on past this prefix.
        assertTrue(AppRun.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("统计员没有登录权限")));
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void sixTapsOnTheVersionChooseTheServerThatLoginThenUses() throws Exception {
        Activity login = loginScreen();
        // Six taps on the version label open the server list dialog.
        for (int i = 0; i < 6; i++) {
            AppRun.click(login, R.id.al_version_tv);
        }
        // the server list
        AlertDialog dialog = (AlertDialog) AppRun.dialog(d -> d instanceof AlertDialog && ((AlertDialog) d).getListView() != null);
        // Item 2 is picked and confirmed. The version label then shows "-test-", and the login
        // request must go to the host checked below.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(((TextView) login.findViewById(R.id.al_version_tv)).getText().toString().contains("-test-"));
        AppRun.type((TextView) login.findViewById(R.id.al_username_et), "guide");
        AppRun.type((TextView) login.findViewById(R.id.al_pwd_et), "123456");
        // The privacy box is tapped only when it is not already selected, so login is never tried
        // with it unticked.
        if (!login.findViewById(R.id.privacy_cb).isSelected()) {
            AppRun.click(login, R.id.privacy_cb);
        }
        AppRun.click(login, R.id.al_login_btn);
        assertTrue(AppRun.next(login) instanceof MainActivity);
        // The whole logged request must match: the chosen host, the hashed password,
        // devicecode=null, version=1.0, flag=1 and phonetype=android.
        assertTrue(backend.log.contains("GET api-test.vendor-c.example/sale/userLogin?username=guide&password="
                + "e10adc3949ba59abbe56e057f20f883e&devicecode=null&version=1.0&flag=1&phonetype=android"));
    }

    @Test
    public void confirmedBackLogsOutAndClosesTheScreens() throws Exception {
        Activity main = AppRun.loginAs("guide");
        // A back press on the main screen brings up the exit prompt rather than closing it at
        // once.
        main.onBackPressed();
        AppRun.idle();
        // the exit prompt (the questionnaire prompt may be shown too)
        AppRun.dialog(R.id.dtb_right_btn, "确认要退出").findViewById(R.id.dtb_right_btn).performClick();
        // Confirming the exit logs out, and idleUntil waits until the main screen is finishing.
        assertTrue(AppRun.idleUntil(main::isFinishing));
    }

    @Test
    public void savedAutoLoginSkipsTheLoginScreen() throws Exception {
        // commit writes the config preferences synchronously, so the values are stored before
        // launch reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean("auto_login", true).putString("username", "guide").putString("pwd", "123456").commit();
        Activity splash = AppRun.launch();
        AppRun.pass(3500);
        // With auto_login set and credentials stored, the splash goes straight to the guide's main
        // screen and skips LoginActivity.
        assertTrue(AppRun.next(splash) instanceof MainActivity);
    }
}
