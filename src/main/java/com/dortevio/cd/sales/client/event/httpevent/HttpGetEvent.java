package com.dortevio.cd.sales.client.event.httpevent;

import com.dortevio.cd.sales.client.generalutils.HttpUtils;

import org.apache.http.client.methods.HttpGet;

/*
* 说明：GET 请求事件，params[0] 为URL，通过共用的 HttpClient(保持登录会话) 发送
*/
public class HttpGetEvent extends HttpEvent {

	public HttpGetEvent(int nEventCode) {
		super(nEventCode);
	}

	@Override
	public void run(Object... objs) throws Exception {
		super.run(objs);
		// A request that throws leaves httpResponse null, so no earlier reply is read again.
		httpResponse = null;
		httpResponse = HttpUtils.getHttpClient().execute(new HttpGet(strUrl));
		verifyResponse();
	}
}
