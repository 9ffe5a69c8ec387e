/*
 * Runs downloads on a fixed pool and keeps each task both in memory and in the database, reloading
 * saved tasks when constructed. addNewDownload saves, lists and starts a task. start submits
 * download and records its Future in running, which stopDownload cancels to interrupt the worker.
 * download performs the HTTP transfer with optional Range resume, updates the DownloadInfo, and
 * stores only the final state in the database. running is shared with the worker threads and is
 * always accessed under its own lock; downloadInfoList is used only by the public methods and
 * holds no lock.
 */
package com.dortevio.cd.sales.client.downloadmanage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cdnoah.jeson.DbUtils;
import com.cdnoah.jeson.db.sqlite.Selector;
import com.cdnoah.jeson.exception.DbException;
import com.cdnoah.jeson.exception.HttpException;
import com.cdnoah.jeson.http.ResponseInfo;
import com.cdnoah.jeson.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 下载列表：任务存在数据库里，最多 3 个同时下载；回调都在主线程
 */
public class DownloadManager {
	private static final int TIMEOUT = 15000;

	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private final Map<DownloadInfo, Future<?>> running = new HashMap<DownloadInfo, Future<?>>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final DbUtils db;

	DownloadManager(Context appContext) {
		db = DbUtils.create(appContext);
		try {
			// Reloaded tasks are only listed, not restarted, and keep their saved states. A
			// database error leaves the list empty.
			List<DownloadInfo> saved = db.findAll(Selector.from(DownloadInfo.class));
			if (saved != null) {
				downloadInfoList.addAll(saved);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	/**
	 * @param target     保存的文件路径
	 * @param autoResume 文件已有一部分时从断点续传
	 * @param autoRename 下载完按服务器给的文件名(Content-Disposition)改名
	 * @param callback   可以为 null
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) throws DbException {
		DownloadInfo info = new DownloadInfo();
		info.downloadUrl = url;
		info.fileName = fileName;
		info.fileSavePath = target;
		info.autoResume = autoResume;
		info.autoRename = autoRename;
		info.state = DownloadInfo.STATE_WAITING;
		// The task is saved before it is listed and started, so download's later db.update calls
		// find the record. If saving throws, nothing is listed or started.
		db.saveBindingId(info);
		downloadInfoList.add(info);
		start(info, callback);
	}

	public void removeDownload(int index) throws DbException {
		DownloadInfo info = downloadInfoList.get(index);
		// The worker is interrupted first; the task then leaves both the list and the database.
		stopDownload(info);
		downloadInfoList.remove(index);
		db.delete(info);
	}

	public void stopAllDownload() {
		// The loop iterates over a copy and only cancels work, so every task stays listed with
		// whatever state its worker sets.
		for (DownloadInfo info : new ArrayList<DownloadInfo>(downloadInfoList)) {
			stopDownload(info);
		}
	}

	private void stopDownload(DownloadInfo info) {
		Future<?> future;
		synchronized (running) {
			future = running.remove(info);
		}
		if (future != null) {
			future.cancel(true);
		}
	}

	private void start(final DownloadInfo info, final RequestCallBack<File> callback) {
		// stopDownload cancels this Future with interruption. The worker drops its own entry when
		// download returns.
		Future<?> future = executor.submit(new Runnable() {
			@Override
			public void run() {
				download(info, callback);
				synchronized (running) {
					running.remove(info);
				}
			}
		});
		synchronized (running) {
			running.put(info, future);
		}
	}

	private void download(final DownloadInfo info, final RequestCallBack<File> callback) {
		File file = new File(info.fileSavePath);
		HttpURLConnection conn = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// A download resumes only when asked to and a file is already there. For example, 4000
			// bytes on disk sends "Range: bytes=4000-".
			long existing = info.autoResume && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (existing > 0) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			final int code = conn.getResponseCode();
			// If the server ignores the Range and answers 200, existing drops to 0 and the file is
			// rewritten from the start; only a 206 keeps appending. Any other code fails as an
			// HttpException.
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				existing = 0;
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new HttpException(code, code + " " + conn.getResponseMessage());
			}
			long length = conn.getContentLengthLong();
			// Example: 4000 bytes kept plus a content length of 6000 gives fileLength 10000 and a
			// starting progress of 4000. An unknown length stays -1.
			info.fileLength = length < 0 ? -1 : existing + length;
			info.progress = existing;
			info.state = DownloadInfo.STATE_LOADING;
			notifyStart(callback);
			InputStream in = conn.getInputStream();
			// The file is opened in append mode only when resuming after a 206.
			OutputStream out = new FileOutputStream(file, existing > 0);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					// The interrupt comes from future.cancel(true) and is checked once per chunk,
					// so a cancel takes effect after the current read returns. The partial file
					// stays on disk for a later resume.
					if (Thread.currentThread().isInterrupted()) {
						info.state = DownloadInfo.STATE_CANCELLED;
						db.update(info);
						return;
					}
					out.write(buffer, 0, len);
					info.progress += len;
					// The callback gets one main-thread post per chunk of at most 8192 bytes.
					notifyLoading(callback, info.fileLength, info.progress);
				}
			} finally {
				out.close();
				in.close();
			}
			// The file is renamed only after a complete download. With no usable header name, or
			// if renameTo fails, the file keeps its path.
			if (info.autoRename) {
				String serverName = fileNameOf(conn.getHeaderField("Content-Disposition"));
				if (serverName != null) {
					File renamed = new File(file.getParentFile(), serverName);
					if (file.renameTo(renamed)) {
						file = renamed;
						info.fileSavePath = renamed.getAbsolutePath();
					}
				}
			}
			info.state = DownloadInfo.STATE_SUCCESS;
			db.update(info);
			final File result = file;
			if (callback != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(new ResponseInfo<File>(code, result));
					}
				});
			}
		} catch (Exception e) {
			// A failure on an interrupted thread counts as cancelled and gets no callback; only
			// real failures reach onFailure, with other exceptions wrapped in HttpException.
			info.state = Thread.currentThread().isInterrupted() ? DownloadInfo.STATE_CANCELLED : DownloadInfo.STATE_FAILURE;
			try {
				db.update(info);
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			if (callback != null && info.state == DownloadInfo.STATE_FAILURE) {
				final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// String.valueOf turns a null message into the text "null".
						callback.onFailure(error, String.valueOf(error.getMessage()));
					}
				});
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void notifyStart(final RequestCallBack<File> callback) {
		if (callback == null) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
	}

	private void notifyLoading(final RequestCallBack<File> callback, final long total, final long current) {
		if (callback == null) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(total, current, false);
			}
		});
	}

	/**
	 * filename="x" 或 filename=x；没有时返回 null
	 */
	private static String fileNameOf(String contentDisposition) {
		// Example: attachment; filename="a.apk" gives a.apk. getName strips any directory part, so
		// the renamed file stays in the save folder. The match is case-sensitive, and a filename*=
		// part does not match.
		if (contentDisposition == null) return null;
		for (String part : contentDisposition.split(";")) {
			part = part.trim();
			if (part.startsWith("filename=")) {
				String name = part.substring(9).replace("\"", "").trim();
				name = new File(name).getName();
				return name.length() > 0 ? name : null;
			}
		}
		return null;
	}
}
