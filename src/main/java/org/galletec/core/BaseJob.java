/*
 * Adapts the Quartz Job interface to a no-argument execute(). The final Quartz entry point stores
 * the context for getContext(), then runs the subclass's execute(). Any Exception is logged and
 * not rethrown, so a failing run never reaches Quartz as a JobExecutionException.
 */
package org.galletec.core;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseJob implements Job {
	private final static Logger log = LoggerFactory.getLogger(BaseJob.class);
	private  JobExecutionContext context;
	@Override
	public final void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			// MyJobInstance's job factory builds a new instance for each firing, so this field
			// holds only the current firing's context.
			this.context = context;
			this.execute();
		} catch (Exception e) {
			log.error("job execute error  {}",e);
		}
	}

	public abstract void execute();

	public JobExecutionContext getContext() {
		return context;
	}
}
