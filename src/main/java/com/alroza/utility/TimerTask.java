package com.alroza.utility;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class TimerTask implements Runnable {
	
	private ScheduledFuture<?> scheduledFuture = null;
	private long scheduledExecutionTime = 0;
	private long scheduledPeriod = 0;
	
	public abstract void run();
	
	void setScheduledFuture(ScheduledFuture<?> future, long period) {
		this.scheduledFuture = future;
		this.scheduledPeriod = period;
		// The absolute due time in epoch milliseconds, e.g. a delay of 500 at time 10000 gives
		// 10500.
		this.scheduledExecutionTime = scheduledFuture.getDelay(TimeUnit.MILLISECONDS) + System.currentTimeMillis();
	}
	
	public long scheduledExecutionTime() {
		// For a periodic task, the next due time minus the period gives the start of the most
		// recent run. While a run is going on, the future still holds that run's own due time,
		// which has passed, so nothing is subtracted.
		long delay = scheduledFuture.getDelay(TimeUnit.MILLISECONDS);
		long lastExecutionTime = delay + System.currentTimeMillis() - (delay > 0 ? scheduledPeriod : 0);
		if (scheduledPeriod == 0 && scheduledExecutionTime >= lastExecutionTime) return scheduledExecutionTime;
		else return lastExecutionTime;
	}
	
    public boolean cancel() {
    	// Returns false if the task was never scheduled through Timer; otherwise it interrupts a
    	// task that is running.
    	if (scheduledFuture == null) return false;
    	else return scheduledFuture.cancel(true);
	}
}
