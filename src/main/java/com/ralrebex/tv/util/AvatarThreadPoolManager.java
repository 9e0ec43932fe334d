/*
 * Runs tasks on one shared pool built at class load.
 */
package com.ralrebex.tv.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AvatarThreadPoolManager {
	private static ThreadPoolExecutor threadPool;
	static {
		// Extra threads, up to three, start only once 30 tasks are queued and stop after 20 idle
		// seconds; when all are busy, the oldest queued task is dropped.
		threadPool = new ThreadPoolExecutor(1, 3, 20, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(30), new ThreadPoolExecutor.DiscardOldestPolicy());
	}
	public static void execute(Runnable task) {
		threadPool.execute(task);
	}
}
