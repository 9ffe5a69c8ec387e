/*
 * Holds the single DownloadManager under the class lock. The first getDownloadManager call builds
 * it with the application context and starts this service. Destroying the service cancels every
 * running download but keeps the manager and its task list.
 */
package com.dortevio.cd.sales.client.downloadmanage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 持有进程里唯一的 DownloadManager；取它时启动本服务，下载期间进程不会被当作空进程回收
 */
public class DownloadService extends Service {
	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		Context appContext = context.getApplicationContext();
		if (downloadManager == null) {
			downloadManager = new DownloadManager(appContext);
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound; returning null means it cannot be bound.
		return null;
	}

	@Override
	public void onDestroy() {
		synchronized (DownloadService.class) {
			if (downloadManager != null) {
				downloadManager.stopAllDownload();
			}
		}
		super.onDestroy();
	}
}
