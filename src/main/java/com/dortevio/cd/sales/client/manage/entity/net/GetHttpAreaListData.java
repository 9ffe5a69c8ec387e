/*
 * Requests area and network lists over the app's event bus and keeps the latest results for
 * callers. A postHttpMessage overload builds the URL, shows a blocking progress dialog, registers
 * this object for the request's event code and posts that code with the URL. The event system
 * later calls onEventRunEnd with the completed HTTP event. onEventRunEnd closes the dialog,
 * reports connection or server failures, parses the JSON reply by event code and stores the list
 * in AreaList or netWorklist. When postMessageFlag is set, it then registers the context for a
 * follow-up callback code and posts it, so the screen can read the stored list through the
 * getters.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpEvent;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.generalutils.ToastManager;

import java.util.List;
import java.util.Random;

/**
 * 获取区域信息
 */
public class GetHttpAreaListData implements EventManager.OnEventListener {

    private static final String TAG = "GetHttpAreaListData";
    /**
     * Both request overloads share this dialog. It is created on the first request and handed to
     * SystemUtils.dismissProgressDialog when an async event ends or when a caller invokes
     * dismissProgressDialog.
     */
    private ProgressDialog pd;
    private Context context;

    /**
     * Replaced only by area-list replies with code 302 or 225, and null until the first such
     * reply.
     */
    private List<AreaInfoResult> AreaList;// 区域信息列表
    /**
     * Replaced only by network-list replies with code 302.
     */
    private List<NetworkListResult> netWorklist;// 网点信息列表

    /**
     * A 302 area reply sets this to 1 and a 225 area reply sets it to 0. Network-list replies and
     * other codes leave it unchanged, so -1 means no such area reply has been handled since
     * construction or since the last setDataflag(-1).
     */
    private int dataflag = -1;// 0--无数据 1--有数据 -1--初始状态

    public int getDataflag() {
        return dataflag;
    }

    public void setDataflag(int dataflag) {
        this.dataflag = dataflag;
    }

    /**
     * While false, replies are stored but the context is not notified. While true, the context
     * must implement EventManager.OnEventListener, because it is cast to that type before
     * registration.
     */
    private boolean postMessageFlag;// 是否向context发送回调消息

    private ToastManager toastManager;

    /**
     * The context owns the progress dialog and also serves as callback listener when
     * postMessageFlag is set. A null context skips the dialog.
     */
    public GetHttpAreaListData(Context context, ToastManager toastManager) {
        this.context = context;
        postMessageFlag = false;
        this.toastManager = toastManager;

    }

    /**
     * 区域信息请求，参数拼接在区域信息地址之后
     *
     * @param urlPostData
     * @param messageID
     */
    public void postHttpMessage(String urlPostData, int messageID) {
        // A dialog is created only if none exists yet and a context is present. The last two
        // arguments make it indeterminate and not cancelable by the user.
        if (pd == null && context != null) {
            pd = ProgressDialog.show(context, null,
                    context.getString(R.string.userlogining), true, false);
        }
        // urlPostData goes directly after '?' and is followed at once by 'rd=', so it must be
        // empty or end with '&'. For example "a=1&" gives URL_AreaInfo?a=1&rd=3, where rd is a
        // random number that varies the URL from call to call.
        String urlString = NETurl.URL_AreaInfo + "?" + urlPostData + "rd="
                + (Math.abs(new Random().nextInt()) % 10);

        Log.v(TAG, "------urlString =" + urlString);
        // Decodes the URL's default-charset bytes as UTF-8. If that throws, the exception is
        // printed and the URL built above is kept.
        try {
            urlString = new String(urlString.getBytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registering before posting means this object is already in place to receive
        // onEventRunEnd for messageID. The URL travels as the single element of the event's
        // parameter array.
        AndroidEventManager.getInstance().addEventListener(messageID, this,
                true);
        AndroidEventManager.getInstance().postEvent(messageID, 0,
                new Object[]{urlString});
    }

    /**
     * 以完整地址发送请求
     *
     * @param urlPostData
     * @param messageID
     */
    public void postHttpMessage(String urlPostData, int messageID, int flag) {
        if (pd == null && context != null) {
            pd = ProgressDialog.show(context, null,
                    context.getString(R.string.userlogining), true, false);
        }
        // Here urlPostData is a full URL that must already contain a query string, because rd is
        // joined with '&'. For example "...?a=1" becomes "...?a=1&rd=4".
        String urlString = urlPostData + "&rd="
                + (Math.abs(new Random().nextInt()) % 10);
        Log.v(TAG, "------urlString =" + urlString);
        try {
            urlString = new String(urlString.getBytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AndroidEventManager.getInstance().addEventListener(messageID, this,
                true);
        AndroidEventManager.getInstance().postEvent(messageID, 0,
                new Object[]{urlString});

    }

    @Override
    public void onEventRunEnd(Event event) {
        // Copied into a local so a server-error reply can be rerouted below without changing the
        // event itself.
        int eventCode = event.getEventCode();

        // 异常情况
        if (event.isAsyncRun()) {
            // 关闭显示框
            SystemUtils.dismissProgressDialog(pd);
            // Only async events close the dialog and get failure messages here. The cast assumes
            // every async event delivered to this listener is an HttpEvent.
            HttpEvent httpEvent = (HttpEvent) event;
            if (httpEvent != null) {
                // The checks run in order and at most one message is shown: missing connectivity
                // first, then a failed transfer, then an internal server error.
                if (!SystemUtils.isNetConnected(context)) {
                    SystemUtils.showNetDialog(context);
                } else if (!httpEvent.isNetSuccess()) {
                    toastManager.show(R.string.service_wrong);
                } else if (httpEvent.isInternalServerError()) {
                    // Once the local code is overwritten with -1, the dispatch below no longer
                    // sees the request's code, so the body is not parsed and the stored lists stay
                    // as they were. A no-connection or failed-transfer result keeps its code and
                    // still reaches the isOk check.
                    eventCode = -1;
                    toastManager.show(R.string.service_wrong);
                }
            }
        }

        // The cast assumes the event for this code is an HttpGetEvent. Nothing is stored unless
        // isOk() holds, a body is present and the JSON parses to a non-null object.
        if (eventCode == EventCode.HTTPPUT_AreaList) {
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk()) {
                if (myEvent.getStrHttpResult() != null) {
                    HttpAreaInfo myEntity = SystemUtils.jsonToObject(
                            myEvent.getStrHttpResult(), HttpAreaInfo.class);
                    if (myEntity != null) {
                        // The list is stored only on 302 or 225, so 314 and other codes keep
                        // the previous list.
                        // Code 314 asks for a new login through MSG__Re_Login and leaves dataflag
                        // unchanged.
                        if (myEntity.getMsgCode() == 314) {// 会话已过期，请重登录
                            toastManager.show(R.string.server_bussess_and_begin);
                            AndroidEventManager.getInstance().postEvent(
                                    new CallbackEvent(
                                            EventCode.MSG__Re_Login), 0);
                        } else if (myEntity.getMsgCode() == 302) {// 成功
                            // A 302 reply replaces the list and sets dataflag to 1. The context is
                            // registered for MSG_AreaList just before the callback is posted, so
                            // it receives that callback.
                            AreaList = myEntity.getData();
                            Log.v(TAG, "-------HTTPPUT_AreaList----AreaList.size ="
                                    + AreaList.size());
                            dataflag = 1;
                            if (postMessageFlag) {
                                AndroidEventManager.getInstance().addEventListener(
                                        EventCode.MSG_AreaList,
                                        (EventManager.OnEventListener) context, true);
                                AndroidEventManager.getInstance()
                                        .postEvent(
                                                new CallbackEvent(
                                                        EventCode.MSG_AreaList),
                                                0);
                            }
                        } else if (myEntity.getMsgCode() == 225) {// 没有数据
                            // A 225 reply still replaces the list with whatever data the server
                            // sent, sets dataflag to 0 and then notifies exactly as on success.
                            // The receiver must read getDataflag() to tell the two cases apart.
                            AreaList = myEntity.getData();
                            dataflag = 0;
                            if (postMessageFlag) {
                                AndroidEventManager.getInstance().addEventListener(
                                        EventCode.MSG_AreaList,
                                        (EventManager.OnEventListener) context, true);
                                AndroidEventManager.getInstance()
                                        .postEvent(
                                                new CallbackEvent(
                                                        EventCode.MSG_AreaList),
                                                0);
                            }
                        } else {
                            // Any other code shows the server's own message and leaves the list
                            // and dataflag unchanged.
                            toastManager.show(myEntity.getMessage());
                        }
                    }
                }
            }
        } else if (eventCode == EventCode.HTTPPUT_NetworkList) {
            // Network-list replies follow the area pattern but have no 225 branch: a 225 here
            // reaches the final else and only shows the message. This branch never touches
            // dataflag.
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk()) {
                if (myEvent.getStrHttpResult() != null) {
                    HttpNetWorkList myEntity = SystemUtils.jsonToObject(
                            myEvent.getStrHttpResult(), HttpNetWorkList.class);
                    if (myEntity != null) {
                        if (myEntity.getMsgCode() == 314) {// 会话已过期，请重登录
                            toastManager.show(R.string.server_bussess_and_begin);
                            AndroidEventManager.getInstance().postEvent(
                                    new CallbackEvent(
                                            EventCode.MSG__Re_Login), 0);
                        } else if (myEntity.getMsgCode() == 302) {// 成功
                            // Every 302 reply stores the list. The context is notified with
                            // MSG_GetNetWork only when postMessageFlag is set; otherwise the list
                            // is held only for getNetWorklist().
                            netWorklist = myEntity
                                    .getData();
                            if (postMessageFlag) {
                                Log.v(TAG,
                                        "----------------------netWorklist.size ="
                                                + netWorklist.size());
                                AndroidEventManager
                                        .getInstance()
                                        .addEventListener(
                                                EventCode.MSG_GetNetWork,
                                                (EventManager.OnEventListener) context, true);
                                AndroidEventManager.getInstance().postEvent(
                                        new CallbackEvent(
                                                EventCode.MSG_GetNetWork), 0);
                            }
                        } else {
                            toastManager.show(myEntity.getMessage());
                        }
                    }
                }
            }
        }
    }

    public List<NetworkListResult> getNetWorklist() {
        return netWorklist;
    }

    public void setNetWorklist(List<NetworkListResult> netWorklist) {
        this.netWorklist = netWorklist;
    }

    public List<AreaInfoResult> getAreaList() {
        return AreaList;
    }

    public void setAreaList(List<AreaInfoResult> areaList) {
        AreaList = areaList;
    }

    public boolean isPostMessageFlag() {
        return postMessageFlag;
    }

    public void setPostMessageFlag(boolean postMessageFlag) {
        this.postMessageFlag = postMessageFlag;
    }

    /**
     * Lets the caller close the dialog itself, which onEventRunEnd does not do for events that are
     * not async.
     */
    public void dismissProgressDialog() {
        SystemUtils.dismissProgressDialog(pd);
    }

}
