/*
 * Sends objs[1] as a JSON body by PUT through the shared client; objs needs at least two entries,
 * or run throws before anything is sent.
 */
package com.dortevio.cd.sales.client.event.httpevent;

import com.dortevio.cd.sales.client.generalutils.HttpUtils;
import com.dortevio.cd.sales.client.generalutils.JsonEntity;

import org.apache.http.client.methods.HttpPut;

/*
* 说明：PUT 请求事件，objs[0] 为URL，objs[1] 为请求对象，以JSON作为请求体发送
*/
public class HttpPutEvent extends HttpEvent {

	public HttpPutEvent(int nEventCode) {
		super(nEventCode);
	}

	@Override
	public void run(Object... objs) throws Exception {
		super.run(objs);
		// Cleared first so a failed request leaves null rather than the previous reply.
		httpResponse = null;
		HttpPut httpPut = new HttpPut(strUrl);
		httpPut.setEntity(new JsonEntity(objs[1]));
		httpResponse = HttpUtils.getHttpClient().execute(httpPut);
		verifyResponse();
	}
}
