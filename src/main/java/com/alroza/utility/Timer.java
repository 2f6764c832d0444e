/*
 * A scheduled executor, with one thread by default, that runs TimerTasks and hands each one its
 * future so the task can report its run times and cancel itself.
 */
package com.alroza.utility;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Timer extends ScheduledThreadPoolExecutor {
	
	static final int CORE_POOL_SIZE = 1;
	
	public Timer(String name, boolean daemon) {
		super(CORE_POOL_SIZE);
	}
	
	public Timer(String name) {
		super(CORE_POOL_SIZE);
	}
	
	public Timer() {
		super(CORE_POOL_SIZE);
	}
	
	public Timer(int corePoolSize) {
		super(corePoolSize);
	}
	
	public void cancel() {
		// With the executor's defaults, shutdown drops periodic tasks, while one-shot delayed
		// tasks that are already queued still run.
		super.shutdown();
	}
	
	public ScheduledFuture<?> schedule(TimerTask task, long delay, long period) {
		// Fixed delay: the period counts from the end of one run to the start of the next.
		ScheduledFuture<?> future = super.scheduleWithFixedDelay(task, delay, period, TimeUnit.MILLISECONDS);
		task.setScheduledFuture(future, period);
		return future;
	}
	
	public ScheduledFuture<?> schedule(TimerTask task, long delay) {
		ScheduledFuture<?> future = super.schedule(task, delay, TimeUnit.MILLISECONDS);
		// A period of 0 marks the task as one-shot.
		task.setScheduledFuture(future, 0);
		return future;
	}
}
