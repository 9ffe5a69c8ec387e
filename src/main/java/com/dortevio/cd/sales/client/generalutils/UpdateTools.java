/*
 * Checks for a newer app build. The constructor starts a background thread that reads the URL's
 * text, parses it with Gson and hands the result to the main thread. There, onResult posts
 * MSG_UPDATE_COMPLENT and, if findNewer picks an entry, offers a dialog whose button opens
 * fileurl. When reading or parsing fails, onResult returns on null without posting anything.
 */
package com.dortevio.cd.sales.client.generalutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.entity.net.GetUpdataVision;
import com.dortevio.cd.sales.client.entity.net.UpdateEntity;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.EventCode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * 类的功能： 网络升级。构造时在工作线程取升级信息(GetUpdataVision)，取到后通知 MSG_UPDATE_COMPLENT；
 * 有比本应用 versionCode 新的版本时，弹框让用户用浏览器下载 fileurl
 */
public class UpdateTools {
	private final Context context;
	/**
	 * Tied to the main looper so onResult can show a dialog even though the work ran on a
	 * background thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UpdateTools(Context context, final String url) {
		this.context = context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// read returns null on any failure, and Gson maps null text to null, so result is
				// null in every failure case.
				final GetUpdataVision result = SystemUtils.jsonToObject(read(url), GetUpdataVision.class);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onResult(result);
					}
				});
			}
		}).start();
	}

	/**
	 * 回复的文本，失败时为 null（url 里的中文按 UTF-8 编码后再请求）
	 */
	private static String read(String url) {
		HttpURLConnection conn = null;
		try {
			// URI.toASCIIString percent-encodes non-ASCII characters as UTF-8, but characters URI
			// rejects, such as a space, throw here and yield null.
			conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void onResult(GetUpdataVision result) {
		if (result == null) {
			return;
		}
		// Posted before the version check, so listeners hear of a completed check even when no
		// newer version exists.
		AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG_UPDATE_COMPLENT), 0);
		final UpdateEntity newer = findNewer(result);
		if (newer == null || newer.getFileurl() == null) {
			return;
		}
		// Skips the dialog when the activity is finishing, since its window may already be gone.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + (newer.getVer() == null ? "" : newer.getVer()))
				.setMessage("是否下载新版本？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newer.getFileurl()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 本应用包名（或不带包名）的项里 verno 最大且大于当前 versionCode 的一项；verno 按数字比较
	 */
	private UpdateEntity findNewer(GetUpdataVision result) {
		if (result.getObj() == null) {
			return null;
		}
		long current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return null;
		}
		UpdateEntity newest = null;
		// Starting at the installed versionCode means only strictly larger verno values qualify,
		// e.g. with versionCode 12, entries 12, 15 and 14 leave the one with 15.
		long newestNo = current;
		for (UpdateEntity entity : result.getObj()) {
			// An entry with no package name applies to every app, while one naming another package
			// is skipped.
			if (entity.getPackagename() != null && !entity.getPackagename().equals(context.getPackageName())) {
				continue;
			}
			try {
				// A null verno throws NullPointerException here and is skipped like a non-numeric
				// one; " 15 " is trimmed to 15.
				long verno = Long.parseLong(entity.getVerno().trim());
				if (verno > newestNo) {
					newest = entity;
					newestNo = verno;
				}
			} catch (Exception e) {
				// verno 不是数字：跳过这一项
			}
		}
		return newest;
	}
}
