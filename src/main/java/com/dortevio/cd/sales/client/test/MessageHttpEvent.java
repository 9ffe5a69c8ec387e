/*
 * HTTP GET event that, when the base request reports success, keeps the raw response body in
 * reString and logs it.
 */
package com.dortevio.cd.sales.client.test;

import android.util.Log;

import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;

public class MessageHttpEvent extends HttpGetEvent {
    public String reString;

    public MessageHttpEvent(int nEventCode) {
        super(nEventCode);
    }

    @Override
    public void run(Object... params) throws Exception {
        super.run(params);
        if(isOk){
            reString=strHttpResult;
            Log.e("------ff----",strHttpResult);
        }
    }

    /**
     * Set only through its setter; run never fills it.
     */
    private LoginResult loginResult;

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }
}
