/*
 * Static entry point for event recording. init stores the app key, configuration and logger and
 * builds an HTTP uploader. The onEvent methods turn a user action into a RecordActionEntity and
 * insert it through an AsyncTask. startTask and stopTask drive the RecordActionTask loop, which
 * reads, uploads and deletes rows through the DAO helpers here. An event is dropped, with only a
 * log line, when init stored no configuration or the configuration yields an empty user, product
 * or role id. All state lives in static fields shared by every caller.
 */
package com.veldatix.record;

import android.content.Context;

import com.veldatix.base.http.HttpUtils;
import com.blankj.utilcode.util.StringUtils;
import com.x.http.XHttp;
import com.x.http.XMediaType;
import com.x.utilcode.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RecordActionUtils {
    private static String server_release;
    private static String sAppKey;
    private static Configuration sConfiguration;
    private static Logger sLogger;
    private static XHttp xHttp;
    /**
     * Set only by an init call with a non-empty key. RecordActionTask skips uploading while it is
     * null.
     */
    private static Uploader sUploader;//日志提交

    static {
        server_release = "https://records.example/hadRecord/record";
    }

    public interface Configuration {
        /**
         * @return 用户id
         */
        public String getUserId();

        /**
         * @return 年级id
         */
        public String getProductId();

        /**
         * @return 角色id
         */
        public String getRoleId();

        /**
         * @return 平台类型 web app ios Android
         */
        public String getPlatformType();
    }

    public interface Uploader {

        public int upload(RecordActionEntity entity) throws Exception;

        public long period();
    }

    /**
     * The key is stored even when empty, but an empty key then returns early and leaves
     * configuration, logger and uploader unset. On a first call the logger is still unset, so that
     * log line goes nowhere.
     */
    public static void init(String appKey, Configuration configuration, Logger logger) {
        sAppKey = appKey;
        if (StringUtils.isEmpty(appKey)) {
            log("appKey is invalid.");
            return;
        }
        sConfiguration = configuration;
        sLogger = logger;
        xHttp = new XHttp(HttpUtils.createClientWithJwt(30000, 30000, 30000));
        sUploader = new Uploader() {

            @Override
            public int upload(RecordActionEntity entity) throws Exception {
                if (xHttp == null) return -1;
                log("====RecordActionTask upload======");
                String serverUrl = server_release;
                String app_key = entity.appKey;
                long timestamp = entity.timeStamp;
                String appinfo = entity.appInfo;
                String deviceinfo = entity.deviceInfo;
                String device_id = entity.deviceId;
                String events = entity.events;
                String product_type = entity.productType;
                boolean delay = entity.delay;
                // All the data travels in the query string. The POST body is an empty string typed
                // as JSON.
                RequestBody body = RequestBody.create(XMediaType.JSON, "");
                // Each text value is URL-encoded. A null value turns into the literal text null
                // through %s. Keys such as begin_session and action are sent with no value.
                Request request = new Request.Builder()
                        .url(String.format(
                                "%s/upload?app_key=%s&timestamp=%s" +
                                        "&begin_session&session_duration&end_session" +
                                        "&appinfo=%s&deviceinfo=%s&device_id=%s" +
                                        "&events=%s&action&remark" +
                                        "&product_type=%s&delay=%s",
                                serverUrl, encodeParam(app_key), timestamp,
                                encodeParam(appinfo), encodeParam(deviceinfo), encodeParam(device_id),
                                encodeParam(events),
                                encodeParam(product_type), delay
                        )).post(body).build();
                String response = xHttp.request(request);

                // Success means the response JSON has msgCode 301, which is mapped to 0 for the
                // task. A missing msgCode reads as -1. A response that is not a JSON object throws
                // a non-I/O exception, which the task logs without retrying.
                JSONObject json = new JSONObject(response);
                int msgCode = json.optInt("msgCode", -1);
                if (msgCode == 301) {
                    log("记录提交成功>>>>> " + entity.toString());
                    return 0;
                } else {
                    return -1;
                }
            }

            @Override
            public long period() {
                // A fixed 2000 ms between passes of the upload loop.
                return 2000L;
            }
        };

    }

    public static void onEventPageExpose(Context context, String title) {
        // Page views send no segmentation, count 1, sum 1 and delay false.
        onEvent(context, "PAGE_EXPOSE", title, null, 1, 1, false);
    }

    public static void onEventButtonClick(Context context, String title, String name, String content) {
        // An empty name or content is left out of the map instead of being sent as an empty value.
        Map<String, String> segmentation = new HashMap<>();
        if (!StringUtils.isEmpty(name)) {
            segmentation.put("buttonName", name);//"buttonName": button按钮名称
        }
        if (!StringUtils.isEmpty(content)) {
            segmentation.put("buttonContent", content);//"buttonContent": button按钮内容
        }
        onEvent(context, "BUTTON_CLICK", title, segmentation, 1, 1, false);
    }

    public static void onEventElementExpose(Context context, String title, String type, String name) {
        Map<String, String> segmentation = new HashMap<>();
        if (!StringUtils.isEmpty(type)) {
            segmentation.put("elementType", type);//"elementType": 元素类别（目录、视频、文章、课程等，为字符串）
        }
        if (!StringUtils.isEmpty(name)) {
            segmentation.put("elementName", name);//"elementName": 元素id（为string类型）
        }
        onEvent(context, "ELEMENT_EXPOSE", title, segmentation, 1, 1, false);
    }

    public static void onEvent(Context context, String key, String title) {
        onEvent(context, key, title, null);
    }

    public static void onEvent(Context context, String key, String title, Map<String, String> segmentation) {
        onEvent(context, key, title, segmentation, 1, 1, false);
    }

    public static void onEvent(Context context, String key, String title, Map<String, String> segmentation,
                               int count, double sum, boolean delay) {
        // The required ids are checked in turn, and the first empty one aborts. An empty platform
        // type falls back to app instead.
        if (sConfiguration == null) {
            log("configuration is not init.");
            return;
        }
        String userId = sConfiguration.getUserId();
        if (StringUtils.isEmpty(userId)) {
            log("userId is invalid.");
            return;
        }
        String productId = sConfiguration.getProductId();
        if (StringUtils.isEmpty(productId)) {
            log("productId is invalid.");
            return;
        }
        String roleId = sConfiguration.getRoleId();
        if (StringUtils.isEmpty(roleId)) {
            log("roleId is invalid.");
            return;
        }
        String platformType = sConfiguration.getPlatformType();
        if (StringUtils.isEmpty(platformType)) {
            platformType = "app";
        }

        RecordActionEntity entity = new RecordActionEntity();
        entity.appKey = sAppKey;
        entity.timeStamp = DeviceInfo.currentTimestamp();
        entity.productType = DeviceInfo.getDeviceName();
        entity.delay = delay;
        entity.deviceId = DeviceInfo.getDeviceID(context);
        entity.appInfo = DeviceInfo.getAppInfo(context, platformType, title);
        entity.deviceInfo = DeviceInfo.getDeviceInfo(context, userId, productId, roleId);
        // The event is built from the timeStamp just assigned, so the event time and the row time
        // agree.
        entity.events = DeviceInfo.getEvent(key, segmentation, entity.timeStamp, count, sum, delay);
        // created and lCreated come from one Date, so the text form and the millisecond form name
        // the same instant.
        Date date = new Date();
        entity.created = RecordActionUtils.getFormatTime(date);
        entity.lCreated = date.getTime();
        // The insert is handed to an AsyncTask instead of being run directly in onEvent.
        new AsyncTask<String>() {

            @Override
            public String call() throws Exception {
                insertEntity(entity);
                return null;
            }
        }.execute();
    }

    public static void startTask() {
        RecordActionTask task = RecordActionTask.instance();
        task.start();
    }

    public static void stopTask() {
        RecordActionTask task = RecordActionTask.instance();
        task.stop();
    }

    /**
     * insertEntity and getRecordActionEntities share the class lock, so these two never overlap.
     * The delete helpers are not synchronized.
     */
    synchronized static void insertEntity(RecordActionEntity entity) {
        RecordActionDatabase database = RecordActionDatabase.getInstance();
        RecordActionDao recordActionDao = database.getRecordActionDao();
        recordActionDao.insert(entity);
    }

    synchronized static List<RecordActionEntity> getRecordActionEntities(int limit) {
        RecordActionDatabase database = RecordActionDatabase.getInstance();
        RecordActionDao recordActionDao = database.getRecordActionDao();
        return recordActionDao.getEntities(limit);
    }

    static void deleteEntity(int id) {
        RecordActionDatabase database = RecordActionDatabase.getInstance();
        RecordActionDao recordActionDao = database.getRecordActionDao();
        recordActionDao.delete(id);
    }

    /**
     * Deletes the whole batch in one transaction, so a failure part-way leaves every id in place.
     */
    static void deleteEntity(ArrayList<Integer> idList) {
        final RecordActionDatabase database = RecordActionDatabase.getInstance();
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (int id : idList) {
                    RecordActionDao recordActionDao = database.getRecordActionDao();
                    recordActionDao.delete(id);
                }
            }
        });
    }

    /**
     * Runs in a transaction like the batch delete. The DAO decides how before is compared; the
     * task passes 30 days in ms.
     */
    static void deleteOldEntity(long before) {
        final RecordActionDatabase database = RecordActionDatabase.getInstance();
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                RecordActionDao recordActionDao = database.getRecordActionDao();
                recordActionDao.deleteOld(before);
            }
        });
    }

    private static String encodeParam(String value) throws UnsupportedEncodingException {
        // Null stays null, so the URL shows the word null. Other text is percent-encoded as UTF-8,
        // and a space becomes +.
        return value == null ? null : URLEncoder.encode(value, "UTF-8");
    }

    static String getFormatTime(Date date) {
        // Uses a new formatter on each call and the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(date);
    }

    public interface Logger {
        void i(String msg);

        void e(Throwable throwable);
    }

    /**
     * Logging stays silent until init stores a logger.
     */
    static void log(String msg) {
        if (sLogger != null) {
            sLogger.i(msg);
        }
    }

    static void logTrace(Throwable throwable) {
        if (sLogger != null) {
            sLogger.e(throwable);
        }
    }

    public static Uploader getUploader() {
        return sUploader;
    }
}
