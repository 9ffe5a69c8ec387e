/*
 * Plain record of one download task, persisted by DownloadManager. state holds one of the five
 * STATE_ constants. progress counts the bytes in the file at fileSavePath, including any part kept
 * from an earlier resumed run.
 */
package com.dortevio.cd.sales.client.downloadmanage;

/**
 * 一个下载任务，DownloadManager 用 DbUtils 存到数据库（表按类名）
 */
public class DownloadInfo {
	public static final int STATE_WAITING = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAILURE = 3;
	public static final int STATE_CANCELLED = 4;

	private long id;
	public String downloadUrl;
	public String fileName;
	public String fileSavePath;
	public boolean autoResume;
	public boolean autoRename;
	public int state;
	public long progress;
	/** -1 while the length is not known */
	public long fileLength = -1;
}
