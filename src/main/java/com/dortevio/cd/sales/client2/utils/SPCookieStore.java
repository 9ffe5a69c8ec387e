/*
 * Answers cookie lookups from an in-memory store and mirrors each add or remove into a private
 * preferences file, one entry per cookie. The constructor rebuilds the memory store from that file
 * and drops entries whose saved expiry has passed, so reads never touch the file.
 */
package com.dortevio.cd.sales.client2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * 保存在SharedPreferences中的Cookie(登录会话)，程序重启后会话仍然有效
 * 内存中的查找交给系统的CookieStore，每次增删同步写入"cookie"文件
 */
public class SPCookieStore implements CookieStore {

	private static final String SP_FILE_COOKIE = "cookie";
	private static final String SEPARATOR = "\n";

	/**
	 * Answers get, getCookies and getURIs; the preferences file is only written to after
	 * construction, never read.
	 */
	private final CookieStore mMemoryStore = new CookieManager().getCookieStore();
	private final SharedPreferences mSp;

	public SPCookieStore(Context context) {
		mSp = context.getSharedPreferences(SP_FILE_COOKIE, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		for (Map.Entry<String, ?> entry : mSp.getAll().entrySet()) {
			// key: 地址、名称、域、路径；value: 值、过期时间(毫秒，-1为会话Cookie)
			String[] keys = entry.getKey().split(SEPARATOR, -1);
			String[] values = String.valueOf(entry.getValue()).split(SEPARATOR, -1);
			if (keys.length != 4 || values.length != 2) {
				continue;
			}
			HttpCookie cookie = new HttpCookie(keys[1], values[0]);
			cookie.setVersion(0);
			cookie.setDomain(keys[2].isEmpty() ? null : keys[2]);
			cookie.setPath(keys[3].isEmpty() ? null : keys[3]);
			long expiry = Long.parseLong(values[1]);
			if (expiry != -1) {
				if (expiry <= now) {
					continue;
				}
				// Converts the absolute expiry back to seconds remaining: saved 3,600,000 ms ahead
				// and reloaded 1,800,000 ms later gives a max age of 1800.
				cookie.setMaxAge((expiry - now) / 1000);
			}
			mMemoryStore.add(URI.create(keys[0]), cookie);
		}
	}

	/**
	 * Key is scheme and host only (the URI's path and query are dropped), plus cookie name, domain
	 * and path; the value is left out, so re-adding the same cookie overwrites its entry. A null
	 * URI gives an empty host part.
	 */
	private static String keyOf(URI uri, HttpCookie cookie) {
		String host = uri == null ? "" : uri.getScheme() + "://" + uri.getHost();
		return host + SEPARATOR + cookie.getName() + SEPARATOR
				+ (cookie.getDomain() == null ? "" : cookie.getDomain()) + SEPARATOR
				+ (cookie.getPath() == null ? "" : cookie.getPath());
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		mMemoryStore.add(uri, cookie);
		SharedPreferences.Editor editor = mSp.edit();
		// A max age of 0 or an already expired cookie counts as a deletion, so its saved entry is
		// removed instead of written.
		if (cookie.getMaxAge() == 0 || cookie.hasExpired()) {
			editor.remove(keyOf(uri, cookie));
		} else {
			// Session cookies (negative max age) are saved as -1; others store an absolute time in
			// milliseconds so the remaining life can be recomputed after a restart.
			long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
			editor.putString(keyOf(uri, cookie), cookie.getValue() + SEPARATOR + expiry);
		}
		editor.apply();
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return mMemoryStore.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return mMemoryStore.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return mMemoryStore.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		mSp.edit().remove(keyOf(uri, cookie)).apply();
		return mMemoryStore.remove(uri, cookie);
	}

	@Override
	public boolean removeAll() {
		mSp.edit().clear().apply();
		return mMemoryStore.removeAll();
	}
}
