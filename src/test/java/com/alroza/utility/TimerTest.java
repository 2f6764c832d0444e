/*
 * Checks the project's own Timer and TimerTask from this package: one-shot and fixed-period
 * scheduling, scheduledExecutionTime, cancelling a task and a whole timer, and isShutdown. Each
 * wait is bounded by a latch with a timeout, so a stuck timer fails within seconds instead of
 * hanging the run.
 */
package com.alroza.utility;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Timer and TimerTask as the host schedules its checks. */
class TimerTest {

	@Test
	void oneShotTaskRunsOnceAtItsTime() throws Exception {
		Timer timer = new Timer("one shot", true);
		CountDownLatch ran = new CountDownLatch(1);
		long[] at = new long[1];
		TimerTask task = new TimerTask() {
			public void run() {
				at[0] = System.currentTimeMillis();
				ran.countDown();
			}
		};
		long before = System.currentTimeMillis();
		timer.schedule(task, 200);
		long after = System.currentTimeMillis();
		assertTrue(ran.await(2, TimeUnit.SECONDS));
		long due = task.scheduledExecutionTime();
		// The due time must fall between the call's start plus 200 ms and its end plus 200 ms,
		// with 1 ms of slack on each side.
		assertTrue(due >= before + 199 && due <= after + 201);
		// A run may start at most 20 ms before its due time.
		assertTrue(at[0] >= due - 20);
		timer.cancel();
	}

	@Test
	void periodicTaskRepeatsUntilCancelled() throws Exception {
		Timer timer = new Timer();
		AtomicInteger runs = new AtomicInteger();
		CountDownLatch three = new CountDownLatch(3);
		TimerTask task = new TimerTask() {
			public void run() {
				runs.incrementAndGet();
				three.countDown();
			}
		};
		timer.schedule(task, 0, 50);
		assertTrue(three.await(2, TimeUnit.SECONDS));
		long last = task.scheduledExecutionTime();
		// After three runs, scheduledExecutionTime is the latest due time, and it must lie within
		// the last 500 ms.
		assertTrue(last <= System.currentTimeMillis() && last > System.currentTimeMillis() - 500);
		assertTrue(task.cancel());
		int count = runs.get();
		Thread.sleep(200);
		// A run already under way when cancel is called may still finish, which is why count + 1
		// is allowed.
		assertTrue(runs.get() <= count + 1);
		timer.cancel();
		assertTrue(timer.isShutdown());
	}

	@Test
	void periodicTaskSeesTheTimeOfItsOwnRun() throws Exception {
		Timer timer = new Timer();
		CountDownLatch two = new CountDownLatch(2);
		long[] lag = new long[1];
		TimerTask task = new TimerTask() {
			public void run() {
				// Read inside run, scheduledExecutionTime should give this run's own due time. The
				// second run is due at 700 ms, so reporting the first run's time at 100 ms would
				// give a lag of about 600 ms, above the 300 ms limit.
				lag[0] = System.currentTimeMillis() - scheduledExecutionTime();
				two.countDown();
			}
		};
		timer.schedule(task, 100, 600);
		assertTrue(two.await(3, TimeUnit.SECONDS));
		assertTrue(lag[0] >= 0 && lag[0] < 300, "lag " + lag[0]);
		timer.cancel();
	}

	@Test
	void cancelOfUnscheduledTaskIsFalse() {
		// A task that was never scheduled has nothing to cancel, so cancel returns false.
		assertFalse(new TimerTask() {
			public void run() {
			}
		}.cancel());
	}
}
