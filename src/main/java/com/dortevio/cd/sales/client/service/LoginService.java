/*
 * Android service that posts a callback event each time it is started and then logs the device
 * user into an XMPP server on a background thread. onStart calls loginApp, which reads the first
 * row of a content provider to get a username. useLogin then opens the shared XmppTool connection,
 * logs in, announces availability and saves the credentials and chat target in the default shared
 * preferences. Any failure during login closes the connection, and nothing is saved. Binding
 * returns a LocalBinder that gives in-process callers the service instance.
 */
package com.dortevio.cd.sales.client.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.xmpp.XmppTool;

import org.jivesoftware.smack.packet.Presence;

public class LoginService extends Service{
    /**
     * The same binder instance is returned to every bind call.
     */
    private IBinder binder=new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Posted before loginApp runs, so it fires on every start whatever the login outcome.
        AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG_UPDATE_COMPLENT_TEST), 0);
        loginApp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("-----stop-------", "stop");
    }

    private void useLogin(final String USERID,final String PWD,final String targ) {
        // Network work needs its own thread because onStart runs on the main thread, and each
        // start spawns a separate login attempt.
        new Thread(new Runnable() {

            public void run() {
                try {
                    XmppTool.openConnection();// 开启xmpp
                    XmppTool.getConnection().login(USERID, PWD);
                    Presence presence = new Presence(Presence.Type.available);
                    XmppTool.getConnection().sendPacket(presence);

                    // Preferences are written only after login and the presence packet succeed, so
                    // this code sets Key_has_logined only for a completed login.
                    SharedPreferences.Editor editor = BaseApplication.getDefaultSharedPreferences().edit();
                    editor.putString("name", USERID);
                    editor.putString("userPassword", PWD);
                    editor.putString("Key_chat_to_who", targ);
                    editor.putBoolean("Key_has_logined", true);
                    editor.commit();

                    Log.e("---log---", "服务线程登陆成功");

                } catch (Exception e) {
                    Log.e("---log---", "login failed in service thread", e);
                    // Any exception, including a login failure after the connection opened, closes
                    // the shared connection.
                    XmppTool.closeConnection();// 关闭连接
                }
            }
        }).start();
    }

    private void loginApp(){
        String nameString="";
        ContentResolver contentResolver = getContentResolver();
        final Uri CURRENT_USER_CONTENT_URI = Uri.parse("content://com.dortevio.provider.personalinfo/personalinfo");
        Cursor cursor = null;
        try {
            //得到本机id,用作本机用户名
            cursor = contentResolver.query(CURRENT_USER_CONTENT_URI, new String[] { "UID", "_ID",
                    "REALNAME", "GRADE_ID", "USERNAME", "PW" }, null, null, null);

            // Only the first row is read. An empty or null USERNAME stops login, but a null cursor or no
            // rows continues with an empty name.
            if (cursor != null && cursor.moveToNext()) {
                nameString=cursor.getString(cursor.getColumnIndex("USERNAME"));
                if(nameString == null || nameString.equals("")) return;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            // A query failure ends the attempt without starting the login thread.
            return ;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.e("---本机用户-----", nameString);
        useLogin(nameString,"123456","noahTest20");
    }

    /**
     * Returned from onBind; getService is package-private, so only classes in this package can
     * reach the service through it.
     */
    public class LocalBinder extends Binder {
        LoginService getService(){
            return LoginService.this;
        }
    }
}
