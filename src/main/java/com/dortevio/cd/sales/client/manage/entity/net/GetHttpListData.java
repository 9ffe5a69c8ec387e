/*
 * Sends account, user, network and network-type requests over the app's event bus and keeps each
 * parsed reply for the calling screen. A postHttpMessage overload shows a blocking progress
 * dialog, registers this object for the request's event code and posts the URL as the event
 * argument; onEventRunEnd then receives the finished HTTP event. That method closes the dialog for
 * async events, reports connection or server failures, and dispatches on the event code to parse
 * the JSON body into the matching reply type. A 314 code in any branch triggers a re-login event.
 * Success codes store data in the matching field and usually post a callback code to the context,
 * which then reads the result through the getters and isHaveWebnameFlag.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpEvent;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.generalutils.ToastManager;

import java.util.List;

/**
 * 获取账户信息、用户信息
 */
public class GetHttpListData implements EventManager.OnEventListener {

    private static final String TAG = "GetHttpAccountListData";
    /**
     * Created lazily by either overload and closed when an async event ends or when
     * dismissProgressDialog is called.
     */
    private ProgressDialog pd;
    private Context context;

    /**
     * Replaced only by an account-list reply with code 302.
     */
    private List<AccountResult> AccounList;// 账户信息列表
    /**
     * Shared by user-detail and HTTPPUT_FIVE_GET_ACCOUNT_INFO replies; whichever 302 reply arrives
     * last wins.
     */
    private AccountDetailResult AccounDetail;// 账户信息详情
    /**
     * Replaced only by a network-type reply with code 302.
     */
    private List<NetWorkTypeResult> NetworkTypeList;// 网点类别信息列表
    /**
     * Replaced only by a network-info reply with code 302.
     */
    private NetworkInfoResult Networkinfo;// 网点信息
    /**
     * Set to true only by a 512 reply to a user update while postMessageFlag is set. Only the
     * constructor and setHaveWebnameFlag clear it, so it stays true across later replies until the
     * caller resets it.
     */
    private boolean haveWebnameFlag;//标记有没有同名

    public boolean isHaveWebnameFlag() {
        return haveWebnameFlag;
    }

    public void setHaveWebnameFlag(boolean haveWebnameFlag) {
        this.haveWebnameFlag = haveWebnameFlag;
    }

    /**
     * Only the account-list, network-modify and user-update branches check this flag. The detail,
     * network and network-type replies post their callback regardless, so the context must
     * implement EventManager.OnEventListener whenever those requests are made.
     */
    private boolean postMessageFlag;// 是否向context发送回调消息

    private ToastManager toastManager;

    /**
     * Both flags start false. The context owns the dialog and serves as callback listener.
     */
    public GetHttpListData(Context context, ToastManager toastManager) {
        this.context = context;
        postMessageFlag = false;
        this.toastManager = toastManager;
        haveWebnameFlag = false;

    }

    /**
     * 以完整地址发送请求，末尾追加NETurl.URL_Cace
     *
     * @param urlPostData
     * @param messageID
     */
    public void postHttpMessage(String urlPostData, int messageID) {
        // Shown only when no dialog exists yet and a context is present; it is indeterminate and
        // cannot be cancelled by the user.
        if (pd == null && context != null) {
            pd = ProgressDialog.show(context, null,
                    context.getString(R.string.userlogining), true, false);
        }
        // URL_Cace is appended directly with no separator, so any separator it needs must already
        // be part of urlPostData or of URL_Cace. Unlike GetHttpAreaListData, no random rd
        // parameter is added.
        String urlString = urlPostData + NETurl.URL_Cace;
        Log.v(TAG, "------urlString =" + urlString);
        try {
            // Decodes the default-charset bytes as UTF-8; on an exception the stack trace is
            // printed and the concatenated URL is kept.
            urlString = new String(urlString.getBytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener must be registered before the event is posted so this object receives
        // onEventRunEnd for messageID.
        AndroidEventManager.getInstance().addEventListener(messageID, this,
                true);
        AndroidEventManager.getInstance().postEvent(messageID, 0,
                new Object[]{urlString});
    }

    /**
     * 以完整地址原样发送请求
     *
     * @param urlPostData
     * @param messageID
     */
    public void postHttpMessage(String urlPostData, int messageID, int flag) {
        if (pd == null && context != null) {
            pd = ProgressDialog.show(context, null,
                    context.getString(R.string.userlogining), true, false);
        }

        // This overload sends urlPostData unchanged, with neither URL_Cace nor any extra
        // parameter.
        String urlString = urlPostData;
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
        // Kept in a local so an internal server error can divert the dispatch below.
        int eventCode = event.getEventCode();

        // 异常情况
        if (event.isAsyncRun()) {
            // 关闭显示框
            SystemUtils.dismissProgressDialog(pd);
            // Only async events reach this block; the cast assumes each of them is an HttpEvent,
            // and at most one failure message is shown.
            HttpEvent httpEvent = (HttpEvent) event;
            if (httpEvent != null) {
                if (!SystemUtils.isNetConnected(context)) {
                    SystemUtils.showNetDialog(context);
                } else if (!httpEvent.isNetSuccess()) {
                    toastManager.show(R.string.service_wrong);
                } else if (httpEvent.isInternalServerError()) {
                    // With the code replaced by -1, the branches below no longer see the request's
                    // code, so nothing is parsed or stored. Connectivity and transfer failures
                    // keep their code and fall through to the isOk check.
                    eventCode = -1;
                    toastManager.show(R.string.service_wrong);
                }
            }
        }

        // Each branch below needs isOk() and a non-null body together, and returns once a non-null
        // reply has been handled.
        if (eventCode == EventCode.HTTPPUT_AccountList) {// 账户信息
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpAccount myEntity = SystemUtils.jsonToObject(
                        myEvent.getStrHttpResult(), HttpAccount.class);
                if (myEntity != null) {
                    if (myEntity.getMsgCode() == 314) {// 会话已过期，请重登录
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG__Re_Login), 0);

                    } else if (myEntity.getMsgCode() == 302) {// 成功

                        // Among the read requests, only the account list checks postMessageFlag. A
                        // 302 replaces AccounList and notifies through MSG_AccountList.
                        AccounList = myEntity.getData();
                        if (postMessageFlag) {
                            AndroidEventManager.getInstance().addEventListener(
                                    EventCode.MSG_AccountList,
                                    (EventManager.OnEventListener) context, true);
                            AndroidEventManager.getInstance().postEvent(
                                    new CallbackEvent(EventCode.MSG_AccountList),
                                    0);
                        }

                    } else {
                        toastManager.show(myEntity.getMessage());
                    }
                    return;
                }

            }

        } else if (eventCode == EventCode.HTTPPUT_UserDetail) {
            // User detail and HTTPPUT_FIVE_GET_ACCOUNT_INFO are handled the same way: both parse
            // HttpAccountDetail, store it in AccounDetail and post MSG_AccountDetail. The receiver
            // cannot tell from the callback code which request finished.
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpAccountDetail myEntity = SystemUtils.jsonToObject(
                        myEvent.getStrHttpResult(), HttpAccountDetail.class);
                if (myEntity != null) {
                    if (myEntity.getMsgCode() == 314) {// 会话已过期，请重登录
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG__Re_Login), 0);

                    } else if (myEntity.getMsgCode() == 302) {// 成功
                        AccounDetail = myEntity.getData();
                        // Registered and posted without checking postMessageFlag, so the context
                        // is cast to EventManager.OnEventListener even when the flag is false.
                        AndroidEventManager.getInstance().addEventListener(
                                EventCode.MSG_AccountDetail,
                                (EventManager.OnEventListener) context, true);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG_AccountDetail),
                                0);
                    } else {
                        toastManager.show(myEntity.getMessage());
                    }

                    Log.v(TAG, "--------HTTPPUT_UserDetail-----------");
                    return;
                }

            }

        } else if (eventCode == EventCode.HTTPPUT_FIVE_GET_ACCOUNT_INFO) {
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpAccountDetail myEntity = SystemUtils.jsonToObject(
                        myEvent.getStrHttpResult(), HttpAccountDetail.class);
                if (myEntity != null) {
                    if (myEntity.getMsgCode() == 314) {// 会话已过期，请重登录
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG__Re_Login), 0);

                    } else if (myEntity.getMsgCode() == 302) {// 成功
                        // Same result as the user-detail branch, so both requests feed
                        // getAccounDetail().
                        AccounDetail = myEntity.getData();
                        AndroidEventManager.getInstance().addEventListener(
                                EventCode.MSG_AccountDetail,
                                (EventManager.OnEventListener) context, true);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG_AccountDetail),
                                0);
                    } else {
                        toastManager.show(myEntity.getMessage());
                    }

                    Log.v(TAG, "--------HTTPPUT_UserDetail-----------");
                    return;
                }

            }

        } else if (eventCode == EventCode.HTTPPUT_ModNetwork) {// 修改网点信息
            // For a network change the success code is 301, not 302. The reply carries only a code
            // and a message, so nothing is stored.
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                BaseNetEntity myEntity = SystemUtils.jsonToObject(
                        myEvent.getStrHttpResult(), BaseNetEntity.class);
                if (myEntity != null) {
                    Log.v(TAG, "-----------httpGetCode =" + myEntity.getMsgCode());
                    if (myEntity.getMsgCode() == 314) {// 会话已过期，请重登录
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG__Re_Login), 0);
                    } else if (myEntity.getMsgCode() == 301) {
                        if (postMessageFlag) {
                            AndroidEventManager.getInstance().addEventListener(
                                    EventCode.MSG_UpdataInfo,
                                    (EventManager.OnEventListener) context, true);
                            AndroidEventManager.getInstance().postEvent(
                                    new CallbackEvent(EventCode.MSG_UpdataInfo),
                                    0);
                        }
                        // The server message is shown after the optional MSG_UpdataInfo callback,
                        // so it appears on success as well as on failure.
                        toastManager.show(myEntity.getMessage());

                    } else {
                        // 更新失败
                        toastManager.show(myEntity.getMessage());
                    }
                    return;
                }
            }
        } else if (eventCode == EventCode.HTTPPUT_UserUpdata) {// 更新用户信息
            // A user update parses only BaseNetEntity, so the outcome reaches the caller through
            // the callback, the shown message and haveWebnameFlag rather than through stored data.
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                BaseNetEntity myEntity = SystemUtils.jsonToObject(
                        myEvent.getStrHttpResult(), BaseNetEntity.class);
                if (myEntity != null) {
                    Log.v(TAG, "-----------httpGetCode =" + myEntity.getMsgCode());
                    if (myEntity.getMsgCode() == 314) {// 会话已过期，请重登录
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG__Re_Login), 0);
                    } else if (myEntity.getMsgCode() == 506
                            || myEntity.getMsgCode() == 407
                            || myEntity.getMsgCode() == 409
                            || myEntity.getMsgCode() == 411) {// 通知回调并提示服务器消息
                        // For codes 506, 407, 409 and 411, the context gets MSG_UpdataInfo only
                        // when postMessageFlag is set, while the toast below is shown either way.
                        if (postMessageFlag) {
                            AndroidEventManager.getInstance().addEventListener(
                                    EventCode.MSG_UpdataInfo,
                                    (EventManager.OnEventListener) context, true);
                            AndroidEventManager.getInstance().postEvent(
                                    new CallbackEvent(EventCode.MSG_UpdataInfo),
                                    0);
                        }
                        toastManager.show(myEntity.getMessage());
                    } else if (myEntity.getMsgCode() == 512) {// 同名
                        if (postMessageFlag) {
                            // A 512 sets haveWebnameFlag and sends the same MSG_UpdataInfo as the
                            // other outcomes, with no message shown; the receiver tells the cases
                            // apart by reading isHaveWebnameFlag(). With postMessageFlag false, a
                            // 512 has no visible effect.
                            haveWebnameFlag = true;
                            AndroidEventManager.getInstance().addEventListener(
                                    EventCode.MSG_UpdataInfo,
                                    (EventManager.OnEventListener) context, true);
                            AndroidEventManager.getInstance().postEvent(
                                    new CallbackEvent(EventCode.MSG_UpdataInfo),
                                    0);
                        }

                    } else {
                        // 更新失败
                        toastManager.show(myEntity.getMessage());
                    }
                    return;
                }
            }

        } else if (eventCode == EventCode.HTTPPUT_GetNetwork) {// 网点信息
            // On 302 the server message is shown, the result is stored in Networkinfo and
            // MSG_GetNetWork is posted regardless of postMessageFlag. GetHttpAreaListData posts
            // the same code after a network-list reply.
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpNetworkInfo myEntity = SystemUtils.jsonToObject(
                        myEvent.getStrHttpResult(), HttpNetworkInfo.class);
                if (myEntity != null) {
                    Log.v(TAG, "-----------httpGetCode =" + myEntity.getMsgCode());
                    if (myEntity.getMsgCode() == 314) {// 会话已过期，请重登录
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG__Re_Login), 0);

                    } else if (myEntity.getMsgCode() == 302) {// 成功
                        toastManager.show(myEntity.getMessage());
                        Networkinfo = myEntity.getData();
                        AndroidEventManager.getInstance().addEventListener(
                                EventCode.MSG_GetNetWork,
                                (EventManager.OnEventListener) context, true);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG_GetNetWork), 0);
                    } else {
                        toastManager.show(myEntity.getMessage());
                    }
                }
                // Unlike the other branches, this return is also reached when parsing yields null.
                return;
            }
        } else if (eventCode == EventCode.HTTPPUT_GetNetworkType) {// 网点类别信息
            // Network-type replies store their list on 302 and always post MSG_GetNetworkType; any
            // code other than 314 or 302 only shows the server message.
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpNetWorkType myEntity = SystemUtils.jsonToObject(
                        myEvent.getStrHttpResult(), HttpNetWorkType.class);
                if (myEntity != null) {
                    Log.v(TAG, "-----------httpGetCode =" + myEntity.getMsgCode());
                    if (myEntity.getMsgCode() == 314) {// 会话已过期，请重登录
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG__Re_Login), 0);

                    } else if (myEntity.getMsgCode() == 302) {// 成功

                        NetworkTypeList = myEntity
                                .getData();
                        AndroidEventManager.getInstance().addEventListener(
                                EventCode.MSG_GetNetworkType,
                                (EventManager.OnEventListener) context, true);
                        AndroidEventManager.getInstance().postEvent(
                                new CallbackEvent(EventCode.MSG_GetNetworkType),
                                0);
                    } else {
                        toastManager.show(myEntity.getMessage());
                    }
                    return;
                }

            }

        }

    }

    public NetworkInfoResult getNetworkinfo() {
        return Networkinfo;
    }

    public void setNetworkinfo(NetworkInfoResult networkinfo) {
        Networkinfo = networkinfo;
    }

    public List<AccountResult> getAccounList() {
        return AccounList;
    }

    public void setAccounList(List<AccountResult> accounList) {
        AccounList = accounList;
    }

    public AccountDetailResult getAccounDetail() {
        return AccounDetail;
    }

    public void setAccounDetail(AccountDetailResult accounDetail) {
        AccounDetail = accounDetail;
    }

    public List<NetWorkTypeResult> getNetworkTypeList() {
        return NetworkTypeList;
    }

    public void setNetworkTypeList(List<NetWorkTypeResult> networkTypeList) {
        NetworkTypeList = networkTypeList;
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
