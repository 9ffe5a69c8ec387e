/*
 * Shows each task of the shared download manager as one text row and rebuilds the list every 500
 * ms while the activity is in front.
 */
package com.dortevio.cd.sales.client.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dortevio.cd.sales.client.downloadmanage.DownloadInfo;
import com.dortevio.cd.sales.client.downloadmanage.DownloadManager;
import com.dortevio.cd.sales.client.downloadmanage.DownloadService;

/**
 * 下载列表：每个任务一行（文件、状态、进度），每半秒刷新；标题是 "playAddress"
 */
public class DownloadListActivity extends Activity {
	private static final String[] STATES = {"等待", "下载中", "完成", "失败", "已停止"};

	private DownloadManager downloadManager;
	private ArrayAdapter<String> adapter;
	private final Handler handler = new Handler();
	/**
	 * The runnable reposts itself after each refresh, so a single post starts a loop that lasts
	 * until removeCallbacks is called.
	 */
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			showList();
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String playAddress = getIntent().getStringExtra("playAddress");
		if (playAddress != null) {
			setTitle(playAddress);
		}
		downloadManager = DownloadService.getDownloadManager(this);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		setContentView(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Started in onResume and removed in onPause, so polling happens only while the screen is
		// visible.
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
	}

	private void showList() {
		adapter.clear();
		for (int i = 0; i < downloadManager.getDownloadInfoListCount(); i++) {
			DownloadInfo info = downloadManager.getDownloadInfo(i);
			// With a known length the row shows a share of it, so 512 of 2048 shows 25%. A length
			// of 0 or less shows the raw count with a B suffix instead.
			String progress = info.fileLength > 0 ? info.progress * 100 / info.fileLength + "%" : info.progress + "B";
			adapter.add(info.fileSavePath + "  " + STATES[info.state] + "  " + progress);
		}
	}
}
