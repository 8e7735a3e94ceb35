/*
 * Drives MyJobInstance against live Quartz schedulers: interval, cron and counted timer starts,
 * start and end bounds, annotation settings, stop, stop-all, pause and resume. Each nested job
 * records its running instance in the shared fired list, and tests count entries by exact class to
 * learn how often a job ran. Positive checks poll with awaitFired, while checks that nothing more
 * fires use a fixed sleep of 1.5 seconds, longer than one firing interval. Scheduler state is read
 * through the static MyAbstractJob.schedulerMap, so the @After hook stops all jobs and clears
 * fired to keep tests apart.
 */
package org.galletec.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.galletec.core.BaseJob;
import org.galletec.core.anotation.MyJob;
import org.galletec.example.CronExampleJob;
import org.galletec.example.TimerExampleJob;
import org.junit.After;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;

public class MyJobInstanceTest {
	/** Each firing's job instance, in firing order. */
	static final List<BaseJob> fired = new CopyOnWriteArrayList<BaseJob>();

	/**
	 * Base recording job; every subclass below inherits this execute, so each firing adds one
	 * entry.
	 */
	public static class CountJob extends BaseJob {
		@Override
		public void execute() {
			fired.add(this);
		}
	}

	public static class OtherJob extends CountJob {
	}

	/**
	 * Records before throwing, so failed firings still count and show whether the schedule goes on
	 * after an exception.
	 */
	public static class FailingJob extends CountJob {
		@Override
		public void execute() {
			super.execute();
			throw new IllegalStateException("FailingJob fails on purpose");
		}
	}

	@MyJob("* * * * * ?")
	public static class CronAnnotatedJob extends CountJob {
	}

	/**
	 * The test starts this job with different call arguments, so firing exactly twice, the
	 * annotation's count, shows the annotation won.
	 */
	@MyJob(jobType = MyJob.JobType.TIMER, seconds = 1, count = 2)
	public static class TimerAnnotatedJob extends CountJob {
	}

	private static final String EVERY_SECOND = "* * * * * ?";
	private static final String YEAR_2099 = "0 0 0 1 1 ? 2099";
	/**
	 * JUnit makes a new test object per method, but schedulers live in a static map, which is why
	 * stopAll must run after every test.
	 */
	private final MyJobInstance myJob = new MyJobInstance();

	@After
	public void stopAll() {
		myJob.stopAllJob();
		fired.clear();
	}

	private static int count(Class jobClass) {
		int count = 0;
		for (BaseJob job : fired) {
			// Exact class match, so OtherJob and FailingJob firings never add to CountJob's count.
			if (job.getClass() == jobClass) {
				count++;
			}
		}
		return count;
	}

	/** Waits at most five seconds for jobClass to fire n times in all; returns how often it fired. */
	private static int awaitFired(Class jobClass, int n) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		// Stops polling as soon as n is reached; callers assert >= n, or == n where the job must
		// stop at n, since the count may grow after return.
		while (count(jobClass) < n && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		return count(jobClass);
	}

	private static Trigger triggerOf(Class jobClass) throws Exception {
		// Assumes the job was started: takes the scheduler kept for the class and the first
		// trigger under a JobKey named after the class; get(0) throws when it has none.
		return MyAbstractJob.schedulerMap.get(jobClass).getTriggersOfJob(new JobKey(jobClass.getName())).get(0);
	}

	@Test
	public void eachFiringHasANewInstanceWithItsContextAndAThrowingJobGoesOn() throws Exception {
		myJob.startJob(CountJob.class, 1);
		myJob.startJob(FailingJob.class, 1);
		// FailingJob reaching two firings shows an exception in execute does not end its schedule.
		assertTrue(awaitFired(CountJob.class, 2) >= 2);
		assertTrue(awaitFired(FailingJob.class, 2) >= 2);
		BaseJob first = null;
		for (BaseJob job : fired) {
			// Every instance matches its context's job instance, and no two CountJob firings share
			// an instance.
			assertSame(job, job.getContext().getJobInstance());
			if (job.getClass() == CountJob.class) {
				if (first == null) {
					first = job;
				} else {
					assertNotSame(first, job);
				}
			}
		}
	}

	@Test
	public void cronJobFiresAndASecondStartWhileItRunsChangesNothing() throws Exception {
		myJob.startJob(CountJob.class, EVERY_SECOND);
		assertTrue(awaitFired(CountJob.class, 1) >= 1);
		Scheduler scheduler = MyAbstractJob.schedulerMap.get(CountJob.class);
		// Starting again with another cron while running keeps the same scheduler, and firings
		// still come each second, so the new cron is not applied.
		myJob.startJob(CountJob.class, YEAR_2099);
		assertSame(scheduler, MyAbstractJob.schedulerMap.get(CountJob.class));
		assertTrue(awaitFired(CountJob.class, 3) >= 3);
	}

	@Test
	public void timerJobFiresCountTimes() throws Exception {
		myJob.startJob(CountJob.class, 2, 1);
		assertEquals(2, awaitFired(CountJob.class, 2));
		// After exactly two firings, 1.5 seconds pass with no third.
		Thread.sleep(1500);
		assertEquals(2, count(CountJob.class));
	}

	@Test
	public void annotationReplacesTheCallArguments() throws Exception {
		myJob.startJob(CronAnnotatedJob.class, YEAR_2099);
		myJob.startJob(TimerAnnotatedJob.class, 0, 3600);
		assertTrue(awaitFired(CronAnnotatedJob.class, 1) >= 1);
		assertEquals(2, awaitFired(TimerAnnotatedJob.class, 2));
		Thread.sleep(1500);
		assertEquals(2, count(TimerAnnotatedJob.class));
	}

	@Test
	public void startAndEndBoundTheTimerAndAnUnparsableBoundStaysUnset() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Bounds one and two hours ahead, so CountJob must not fire here, as the last assertion
		// checks.
		String start = format.format(new Date(System.currentTimeMillis() + 3600000L));
		String end = format.format(new Date(System.currentTimeMillis() + 7200000L));
		myJob.startJob(CountJob.class, 0, 1, start, end);
		assertEquals(format.parse(start), triggerOf(CountJob.class).getStartTime());
		assertEquals(format.parse(end), triggerOf(CountJob.class).getEndTime());
		// An unparsable start and an empty end: the end stays unset and the job still fires, so no
		// bound was applied.
		myJob.startJob(OtherJob.class, 0, 1, "not a date", "");
		assertNull(triggerOf(OtherJob.class).getEndTime());
		assertTrue(awaitFired(OtherJob.class, 1) >= 1);
		assertEquals(0, count(CountJob.class));
	}

	@Test
	public void startAllJobStartsTheAnnotatedJobsOfTheConfiguredPackage() {
		myJob.startAllJob();
		// PlainJob, under the same package but without @MyJob, must not be started.
		assertEquals(new HashSet<Class>(Arrays.asList(CronExampleJob.class, TimerExampleJob.class)),
				MyAbstractJob.schedulerMap.keySet());
	}

	@Test
	public void stopJobStopsThatJobOnlyAndItCanStartAgain() throws Exception {
		myJob.startJob(CountJob.class, EVERY_SECOND);
		myJob.startJob(OtherJob.class, EVERY_SECOND);
		awaitFired(CountJob.class, 1);
		awaitFired(OtherJob.class, 1);
		myJob.stopJob(CountJob.class);
		// A second stop of the same job must not throw.
		myJob.stopJob(CountJob.class);
		int stopped = count(CountJob.class);
		int other = count(OtherJob.class);
		assertTrue(awaitFired(OtherJob.class, other + 2) >= other + 2);
		// OtherJob fires twice more while CountJob's count stays still, so stopJob touched only
		// CountJob.
		assertEquals(stopped, count(CountJob.class));
		myJob.startJob(CountJob.class, EVERY_SECOND);
		assertTrue(awaitFired(CountJob.class, stopped + 1) > stopped);
	}

	@Test
	public void stopAllJobStopsEveryJobAndTheyCanStartAgain() throws Exception {
		myJob.startJob(CountJob.class, EVERY_SECOND);
		myJob.startJob(OtherJob.class, 1);
		awaitFired(CountJob.class, 1);
		awaitFired(OtherJob.class, 1);
		myJob.stopAllJob();
		int total = fired.size();
		Thread.sleep(1500);
		// Nothing was added by either job during the wait after stopAllJob.
		assertEquals(total, fired.size());
		int before = count(CountJob.class);
		myJob.startJob(CountJob.class, EVERY_SECOND);
		assertTrue(awaitFired(CountJob.class, before + 1) > before);
	}

	@Test
	public void pauseHoldsFiringsResumeLetsThemGoOnAndANeverStartedJobIsIgnored() throws Exception {
		// Pause and resume on a job never started must not throw.
		myJob.pauseJob(OtherJob.class);
		myJob.resumeJob(OtherJob.class);
		myJob.startJob(CountJob.class, EVERY_SECOND);
		awaitFired(CountJob.class, 1);
		myJob.pauseJob(CountJob.class);
		int paused = count(CountJob.class);
		Thread.sleep(1500);
		assertEquals(paused, count(CountJob.class));
		myJob.resumeJob(CountJob.class);
		assertTrue(awaitFired(CountJob.class, paused + 1) > paused);
	}
}
