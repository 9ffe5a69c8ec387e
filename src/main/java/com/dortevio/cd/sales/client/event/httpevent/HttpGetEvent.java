package com.dortevio.cd.sales.client.event.httpevent;

import com.dortevio.cd.sales.client.generalutils.HttpUtils;

import org.apache.http.client.methods.HttpGet;

import java.nio.charset.StandardCharsets;

/*
* 说明：GET 请求事件，params[0] 为URL，通过共用的 HttpClient(保持登录会话) 发送
* The URL may hold the user's text: the characters a URI can't hold are sent escaped (UTF-8).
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
		httpResponse = HttpUtils.getHttpClient().execute(new HttpGet(escape(strUrl)));
		verifyResponse();
	}

	/** Escapes blanks, control and non-ASCII characters and "<>\^`{|}; leaves the rest, escapes already made too. */
	private static String escape(String url) {
		StringBuilder out = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			out.append(b > ' ' && b < 0x7f && "\"<>\\^`{|}".indexOf(b) < 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		return out.toString();
	}
}
