package org.galletec.example;

import org.galletec.core.BaseJob;
import org.galletec.core.anotation.MyJob;

/**
 * Example job on a cron: every second.
 */
@MyJob("* * * * * ?")
public class CronExampleJob extends BaseJob {
	@Override
	public void execute() {
		System.out.println("CronExampleJob fired at " + getContext().getFireTime());
	}
}
