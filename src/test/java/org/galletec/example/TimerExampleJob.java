package org.galletec.example;

import org.galletec.core.BaseJob;
import org.galletec.core.anotation.MyJob;

/**
 * Example job on a timer: three times, one second apart.
 */
@MyJob(jobType = MyJob.JobType.TIMER, seconds = 1, count = 3)
public class TimerExampleJob extends BaseJob {
	@Override
	public void execute() {
		System.out.println("TimerExampleJob fired at " + getContext().getFireTime());
	}
}
