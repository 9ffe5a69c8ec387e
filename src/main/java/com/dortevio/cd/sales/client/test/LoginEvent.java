/*
 * HTTP GET event that, when the base request reports success, parses the response body as JSON
 * into a LoginResult, which callers read through the getter.
 */
package com.dortevio.cd.sales.client.test;

import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;

public class LoginEvent extends HttpGetEvent {
    private LoginResult loginResult;

    public LoginEvent(int nEventCode) {
        super(nEventCode);
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    @Override
    public void run(Object... params) throws Exception {
        super.run(params);
        // On failure loginResult keeps its previous value, which is null if it was never set.
        if(isOk){
            loginResult=SystemUtils.jsonToObject(strHttpResult,LoginResult.class);
        }
    }
}
