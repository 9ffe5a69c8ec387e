/*
 * A PUT event that takes a LoginObject as its second run argument and, on a 200 response, parses
 * the body into a LoginResult.
 */
package com.dortevio.cd.sales.client.event.httpevent;

import com.dortevio.cd.sales.client.entity.net.LoginObject;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;

public class LoginEvent2 extends HttpPutEvent {
	private LoginResult loginResult;
	private LoginObject loginObject;

	public LoginEvent2(int nEventCode) {
		super(nEventCode);
	}

	public LoginResult getLoginResult() {
		return loginResult;
	}

	public LoginObject getLoginObject() {
		return loginObject;
	}

	public void run(Object... objs) throws Exception {
		// Stored before super.run, so getLoginObject already returns it while the request runs;
		// objs needs at least two elements.
		loginObject = (LoginObject) objs[1];
		super.run(objs);
		if (isOk) {
			loginResult = SystemUtils.jsonToObject(strHttpResult,
					LoginResult.class);
		}
	}
}
