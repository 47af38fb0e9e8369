/*
 * Wraps one ThreadPoolExecutor with named threads; buildExecutor must run before getExecutorIsFull
 * or addTask, which read the executor field directly.
 */
package net.calmedor.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载线程池：core 个常驻线程，最多 max 个线程，空闲 keepAlive 秒回收，等待队列长 queueSize。
 */
public class BaseExecutor {

	private String m_name;

	public ThreadPoolExecutor executor;

	public BaseExecutor(String name) {
		m_name = name;
	}

	/**
	 * 创建线程池；已有未关闭的线程池时沿用它
	 */
	public void buildExecutor(String name, int core, int max, int keepAlive, int queueSize) {
		if (executor != null && !executor.isShutdown()) {
			return;
		}
		// Threads are named after both names plus a counter, for example base-img-1, then
		// base-img-2.
		final String threadName = m_name + "-" + name;
		final AtomicInteger count = new AtomicInteger();
		executor = new ThreadPoolExecutor(core, max, keepAlive, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(queueSize), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, threadName + "-" + count.incrementAndGet());
					}
				});
	}

	/**
	 * 线程池已关闭，或线程都在工作且等待队列已满时为 true，此时不能再加任务
	 */
	public boolean getExecutorIsFull() {
		// && binds tighter than ||, so this is true when shut down, or else when the pool is at
		// its maximum thread count and the queue has no room left.
		return executor.isShutdown() || executor.getPoolSize() >= executor.getMaximumPoolSize()
				&& executor.getQueue().remainingCapacity() == 0;
	}

	public void addTask(Runnable task) {
		// With the default rejection policy, a full or shut-down executor refuses the task with
		// RejectedExecutionException.
		executor.execute(task);
	}
}
