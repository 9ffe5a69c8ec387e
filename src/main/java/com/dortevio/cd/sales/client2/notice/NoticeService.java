/*
 * Keeps a per-user MQTT subscription alive and turns incoming messages into system notifications
 * and an app broadcast. Each onStartCommand calls subscribe, which works on a new thread. It keeps
 * a connected client for the same user; otherwise it clears the topic list, disconnects, builds a
 * new client and subscribes to goods_<userid> and announce_<userid>. mSubscribes is shared by that
 * thread and the MQTT callback, which drops messages from topics not in the list. onDestroy clears
 * the list and disconnects.
 */
package com.dortevio.cd.sales.client2.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseService;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.main.MainActivity;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;

import java.util.ArrayList;

import org.json.JSONObject;

public class NoticeService extends BaseService {

    /**
     * Topic names this service accepts; messageArrived ignores any other topic. unsubscribe only
     * clears this list and sends nothing to the broker.
     */
    private final ArrayList<String> mSubscribes = new ArrayList<>();

    private MqttClient mMqttClient = null;
    /**
     * User id of the last subscription, compared with the current user to decide whether the
     * connection can be kept.
     */
    private long mUserID = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.log();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.log();
        subscribe();
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    private void subscribe(){

        // The connection work runs on a new thread, and the lock on the service makes overlapping
        // start commands run one after another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (NoticeService.this) {

                try {
                    // With no current user, getGUser().userid below throws; the catch keeps the
                    // existing client and the code goes on.
                    if(mMqttClient != null) {
                        // If the same user is already subscribed and still connected, the
                        // connection is kept. Otherwise, the topic list and connection are dropped
                        // before reconnecting.
                        if(mUserID == getGUser().userid && mMqttClient.isConnected()){
                            return;
                        }else{
                            unsubscribe();
                            mMqttClient.disconnect();
                            mMqttClient = null;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (mMqttClient == null || !mMqttClient.isConnected()) {

                    // The device's android_id is the MQTT client id, so the broker sees one client
                    // per device.
                    final String DEVICE_ID = Settings.Secure.getString(
                            getContentResolver(), "android_id");

                    try {
                        mMqttClient = new MqttClient(NetUrl.MQTT_SERVICE, DEVICE_ID, null);

                        MqttConnectOptions connectOptions = new MqttConnectOptions();
                        // A non-clean session asks the broker to keep this client id's
                        // subscriptions and queued QoS 1 messages across reconnects; the
                        // keep-alive is 30 seconds.
                        connectOptions.setCleanSession(false);
                        connectOptions.setKeepAliveInterval(30);
                        connectOptions.setUserName(NetUrl.MQTT_USERNAME);
                        connectOptions.setPassword(NetUrl.MQTT_PWD.toCharArray());

                        mMqttClient.setCallback(mMqttCallback);
                        GUser user = getGUser();
                        if (user != null) {
                            // The topics are added to the accept list before connect, because a
                            // non-clean session may deliver queued messages as soon as the
                            // connection opens.
                            mSubscribes.add("goods_" + user.userid);
                            mSubscribes.add("announce_" + user.userid);
                        }
                        mMqttClient.connect(connectOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                GUser noahUser = getGUser();
                // Without a current user, no topic is subscribed and mUserID keeps its old value.
                if(noahUser != null) {
                    mUserID = noahUser.userid;
                    String TOPIC = String.valueOf(mUserID);
                    String subscribe = "goods_" + TOPIC;
                    try {
                        // The contains check keeps the list free of duplicates across repeated
                        // start commands; QoS 1 asks for at-least-once delivery.
                        if(!mSubscribes.contains(subscribe)) mSubscribes.add(subscribe);
                        // If connect failed, this call throws and is caught, so the topic is
                        // listed but not subscribed.
                        mMqttClient.subscribe(subscribe, 1);
                        Debug.log("subscribe:" + subscribe);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    subscribe = "announce_" + TOPIC;
                    try {
                        if(!mSubscribes.contains(subscribe)) mSubscribes.add(subscribe);
                        mMqttClient.subscribe(subscribe, 1);
                        Debug.log("subscribe:" + subscribe);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                }
            }
        }).start();
    }

    private MqttCallback mMqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {

        }

        @Override
        public void messageArrived(MqttTopic topic, MqttMessage message) throws Exception {
            // The topic name is matched exactly against mSubscribes, so messages on another user's
            // topics are dropped.
            String from = topic.getName();
            String msg = message.toString();

            Debug.log("\nmqtt from-->" + from + "\nmqtt msg-->" + msg);
            if(!mSubscribes.contains(from)){
                return;
            }

            if(from.startsWith("goods_")) {
                try {
                    JSONObject jo = new JSONObject(msg);
                    String productname = jo.optString("productname", "");
                    String sn = jo.optString("sn", "");
                    // A goods_ payload is JSON with productname and sn, e.g.
                    // {"productname":"A","sn":"7"} gives "A:7已退货！"; absent keys become empty
                    // strings.
                    showNotification(R.drawable.btn_notice_new, "退货通知", productname + ":" + sn + "已退货！");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(from.startsWith("announce_")){
                // An announce_ payload is shown word for word as the notification text.
                showNotification(R.drawable.btn_notice_new, "通知", msg);
            }else {
                return;
            }

            // Both handled topic kinds end in this broadcast, which carries the topic and the raw
            // payload, even when the goods_ JSON failed to parse.
            Intent intent = new Intent("com.client.mqtt.notice");
            intent.putExtra("from", from);
            intent.putExtra("msg", msg);
            sendBroadcast(intent);
        }

        @Override
        public void deliveryComplete(MqttDeliveryToken token) {

        }
    };

    void showNotification(int iconRes, String title, String summary){

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notice", "notice");
        // Tapping the notification opens MainActivity with a notice extra.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // With the fixed id 110, each new notification replaces the previous one instead of
        // stacking.
        int NOTIFICATION_BASE_NUMBER = 110;
        Notification.Builder mBuilder = new Notification.Builder(this);
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a notification is shown only on a channel.
            nm.createNotificationChannel(new NotificationChannel("notice", "通知", NotificationManager.IMPORTANCE_DEFAULT));
            mBuilder.setChannelId("notice");
        }
        mBuilder.setContentIntent(contentIntent)
                .setSmallIcon(iconRes).setTicker(title)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setWhen(System.currentTimeMillis()).setContentTitle(title)
                .setContentText(summary).setAutoCancel(true);
        Notification n;
        // build() is used from API 16; older versions fall back to getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            n = mBuilder.build();
        } else {
            n = mBuilder.getNotification();
        }
        n.defaults |= Notification.DEFAULT_SOUND;

        nm.notify(NOTIFICATION_BASE_NUMBER, n);
    }

    private void unsubscribe(){
        mSubscribes.clear();
    }

    @Override
    public void onDestroy() {
        Debug.log();

        try {
            unsubscribe();
            // If no client was ever created, this throws; the catch still lets super.onDestroy
            // run.
            mMqttClient.disconnect();
            mMqttClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
