package com.dortevio.cd.sales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevio.cd.sales.backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Does the host's part for a run of the app under Robolectric: the backend stand-in as the servers (reached
 * through the proxy setting), the launcher from the manifest, the main looper, and the screens the app starts.
 */
public final class AppRun {

    private static Backend backend;

    private AppRun() {
    }

    /**
     * The backend stand-in, fresh data for each call, with this JVM's HTTP clients pointed at it. A new run is a
     * new process on a device: the old client's event bus (a process-wide singleton) forgets the listeners of the
     * screens of earlier runs in this JVM, which were never destroyed, and the action-record database (another
     * singleton) is opened anew in this run's data folder, without the records of earlier runs.
     */
    public static Backend backend() throws Exception {
        java.lang.reflect.Field listeners = com.dortevio.cd.sales.client.core.EventManager.class.getDeclaredField("mapCodeToListeners");
        listeners.setAccessible(true);
        ((java.util.Map<?, ?>) listeners.get(com.dortevio.cd.sales.client.AndroidEventManager.getInstance())).clear();
        com.veldatix.record.RecordActionDatabase.clear();
        if (backend != null) {
            backend.stop();
        }
        backend = Backend.start(0);
        backend.useAsProxy();
        return backend;
    }

    /**
     * Starts the LAUNCHER activity of the manifest, as for a user who allowed the permissions it asks for, on a
     * touch screen (in touch mode, a tap neither focuses nor scrolls to a list's clickable footer).
     */
    public static Activity launch() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * From the launcher through the login screen as the given seeded user (password 123456), as a user taps it:
     * returns the home screen the app opens for the user's role.
     */
    public static Activity loginAs(String name) throws Exception {
        return next(loginAs(name, "123456"));
    }

    /** From the launcher to the login screen, where it types the name and password and taps log in: returns the login screen. */
    public static Activity loginAs(String name, String password) throws Exception {
        Activity splash = launch();
        pass(3500);
        Activity login = next(splash);
        type((TextView) login.findViewById(com.dortevio.cd.sales.client.R.id.al_username_et), name);
        type((TextView) login.findViewById(com.dortevio.cd.sales.client.R.id.al_pwd_et), password);
        if (!login.findViewById(com.dortevio.cd.sales.client.R.id.privacy_cb).isSelected()) {
            click(login, com.dortevio.cd.sales.client.R.id.privacy_cb);
        }
        click(login, com.dortevio.cd.sales.client.R.id.al_login_btn);
        return login;
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** Waits (at most 20 s) until the activity starts another one, and starts that one as the host would. */
    public static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (started[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen; it shows " + texts(from));
        }
        return start(started[0]);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or 20 s pass (network replies come on other threads). */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the app's timers run (the splash animation, delayed posts). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static void type(TextView field, String text) {
        field.requestFocus();
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(e);
        }
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
        idle();
    }

    /** Waits for the latest shown dialog that passes the test (another dialog may show up at any time, so not just the latest). */
    public static Dialog dialog(Predicate<Dialog> holds) throws InterruptedException {
        Dialog[] found = {null};
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && holds.test(d) ? d : found[0];
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError("no such dialog");
        }
        return found[0];
    }

    /** Waits for the latest shown dialog that holds the view and shows the text. */
    public static Dialog dialog(int id, String text) throws InterruptedException {
        return dialog(d -> d.findViewById(id) != null && texts(d.getWindow().getDecorView()).toString().contains(text));
    }

    /** Draws the dialog two frames, as the host's screen would while it shows. */
    public static void draw(Dialog dialog) {
        for (int frame = 0; frame < 2; frame++) {
            dialog.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
    }

    /** The texts of the shown views, in layout order. */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Saves a PNG of the screen (needs @GraphicsMode(NATIVE) on the caller). */
    public static void screenshot(Activity a, File file) throws Exception {
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
