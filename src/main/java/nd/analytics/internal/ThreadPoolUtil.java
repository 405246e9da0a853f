/*
 * Runs tasks on one shared cached thread pool that is created on first use.
 */
package nd.analytics.internal;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolUtil {

	private static ThreadPoolExecutor sThreadPool;

	/**
	 * synchronized ensures only one pool is ever created. The returned Future holds any exception
	 * the task throws.
	 */
	public static synchronized Future<?> execute(Runnable task) {
		if (sThreadPool == null) {
			sThreadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		}
		return sThreadPool.submit(task);
	}

}
