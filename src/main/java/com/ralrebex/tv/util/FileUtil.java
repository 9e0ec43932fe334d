package com.ralrebex.tv.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级包下载与安装。
 */
public class FileUtil {

	/**
	 * 下载APK到SD卡RalreBexTV/save，经handler通知：38文件大小，36已下载字节，39完成（data中intent_name_download_file为文件）。
	 * 失败时抛出异常。
	 */
	public static void downloadInstall(String url, Handler handler) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), Constants.RALREBEX_TV_SAVE_PATH);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null || name.length() == 0) {
			name = "ralrebex_tv.apk";
		}
		File file = new File(dir, name);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			int total = conn.getContentLength();
			handler.sendMessage(handler.obtainMessage(Constants.MSG_HANDLER_DOWNLOAD_TOTAL, total, 0));
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				int done = 0;
				while ((n = in.read(buf)) != -1) {
					if (Thread.currentThread().isInterrupted()) {
						throw new IOException("download interrupted");
					}
					out.write(buf, 0, n);
					done += n;
					handler.sendMessage(handler.obtainMessage(Constants.MSG_HANDLER_DOWNLOAD_UPDATE, done, 0));
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		Message msg = handler.obtainMessage(Constants.MSG_HANDLER_DOWNLOAD_FINISH);
		Bundle bundle = new Bundle();
		bundle.putSerializable("intent_name_download_file", file);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 打开安装界面安装APK。
	 */
	public static void openFile(File file, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 允许以file://地址交给安装程序
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
