/*
 * Loads the saved sign-in state into a shared Account when the process starts, and keeps
 * per-chat-room message lists in memory for the whole run, so every activity that reaches this
 * object through getApplication sees the same data. onCreate also starts one low-priority
 * background thread that prunes the image cache. stopCleaningCache can interrupt that thread, and
 * its loop checks for an interrupt before each file.
 */
package com.ralrebex.tv;

import android.app.Application;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Account;
import com.ralrebex.tv.model.ChatMsg;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.ImageUtil;
import com.ralrebex.tv.util.PreferenceUtil;
import com.ralrebex.tv.util.URLHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class RalreBexApplication extends Application {
	private static final String TAG = "RalreBexApplication";

	/** 当前账号，启动时从设置读出 */
	public Account account = new Account();

	/** 服务器时间"yyyy-MM-dd HH:mm:ss"（clientVerify返回的TimeStamp） */
	public String systemTime;

	/** 本次运行中各聊天室（以聊天室id为键）保存的消息 */
	public HashMap<String, ArrayList<ChatMsg>> savedMsgs = new HashMap<String, ArrayList<ChatMsg>>();

	/**
	 * Held so stopCleaningCache can interrupt the same thread that onCreate started.
	 */
	private Thread cacheCleaner;

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceUtil pref = PreferenceUtil.getInstance(this);
		account.userId = pref.getString("key_uid", "");
		account.nickName = pref.getString("key_nickname", "");
		account.isSweiboCheck = pref.getBoolean("key_is_sweibo_check", false);
		account.isQweibocheck = pref.getBoolean("key_is_qweibo_check", false);
		account.isQZonecheck = pref.getBoolean("key_is_qzweibo_check", false);
		// Copies the id into the static used when building request URLs; an empty string means no
		// user has signed in yet.
		URLHelper.USER_ID = account.userId;
		startCleaningCache();
	}

	/**
	 * 后台清理图片缓存：删除超过一周未用的文件，总量仍超过上限时从最旧的删起。
	 */
	private void startCleaningCache() {
		cacheCleaner = new Thread(new Runnable() {
			@Override
			public void run() {
				// listFiles returns null when the directory is missing or cannot be read, and the
				// cleaner then does nothing.
				File[] files = ImageUtil.getCacheDir().listFiles();
				if (files == null) {
					return;
				}
				// Sorted oldest first, so files removed to get under the size limit go in order of
				// age.
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
					}
				});
				long now = System.currentTimeMillis();
				long total = 0;
				// Sums the full cache size first, so the size check below knows how much must go.
				for (File f : files) {
					total += f.length();
				}
				int deleted = 0;
				for (File f : files) {
					if (Thread.currentThread().isInterrupted()) {
						break;
					}
					// The difference is in milliseconds, so the constant must be a span in
					// milliseconds.
					boolean old = now - f.lastModified() > Constants.NUM_DAY_NOT_DELETE;
					// Example: with a limit of 10 MB and 12 MB cached, expired files are always
					// removed, and younger files are removed from the oldest until the running
					// total is at or below 10 MB.
					if (old || total > Constants.NUM_UPLINE_CACHE) {
						long len = f.length();
						// A failed delete leaves the total as it was, so the next file is tried
						// instead.
						if (f.delete()) {
							total -= len;
							deleted++;
						}
					}
				}
				Console.d(TAG, "cache cleaned, deleted " + deleted + ", left " + total + " bytes");
			}
		}, "cache-cleaner");
		// Lowest priority keeps the scan from competing with UI work at startup.
		cacheCleaner.setPriority(Thread.MIN_PRIORITY);
		cacheCleaner.start();
	}

	/** 停止后台清理 */
	public void stopCleaningCache() {
		if (cacheCleaner != null && cacheCleaner.isAlive()) {
			cacheCleaner.interrupt();
		}
	}
}
