/*
 * Concrete manager of job schedulers. Each start call builds a JobDetail named after the class
 * plus a trigger, then doStartJob creates a separate Quartz scheduler for that class and records
 * it in schedulerMap. startAllJob finds BaseJob subclasses under the configured base package and
 * starts each annotated one according to its annotation type. Stopping shuts a scheduler down,
 * waiting for running jobs, and then drops it from the map. Pause and resume act on the job key
 * within that class's scheduler.
 */
package org.galletec.core.impl;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galletec.ClassCacheFactory;
import org.galletec.core.BaseJob;
import org.galletec.core.anotation.MyJob;
import org.galletec.core.api.MyJobInter;
import org.galletec.helper.ConfigHelper;

public class MyJobInstance extends MyAbstractJob  implements MyJobInter {
	private static final Logger log = LoggerFactory.getLogger(MyJobInstance.class);

	@Override
	public void startJob(Class jobClass, String cron) {
	  // A class whose scheduler has already started is skipped, so a repeated cron start does not
	  // create a second scheduler.
	  if(getJobStatus(jobClass)){
      return;
	  }
		Trigger trigger = createJobTrigger(jobClass, cron);
		JobDetail jobDetail = createJobDetail(jobClass);
		doStartJob(jobClass, jobDetail, trigger);
	}

	@Override
	public void startJob(Class jobClass, int seconds) {
		// A count of 0 means repeat forever, with no start or end bound.
		startJob(jobClass, 0, seconds);
	}

	@Override
	public void startJob(Class jobClass, int count, int seconds) {
		startJob(jobClass, count, seconds, null, null);
	}

	@Override
	public void startJob(Class jobClass, int count, int seconds, String start, String end) {
		Trigger trigger = createJobSimpleTriger(jobClass, count, seconds, start, end);
		JobDetail jobDetail =  createJobDetail(jobClass);
		doStartJob(jobClass, jobDetail, trigger);
	}

	@Override
	public void startAllJob() {
		// Only BaseJob subclasses under the configured base package are found; classes without
		// MyJob are skipped below.
		List<Class<?>> classList = ClassCacheFactory.getClassSupportApi().getClassListBySuper(ConfigHelper.getAppBasePackage(), BaseJob.class);
		if (null != classList && classList.size() > 0) {
			log.debug("检测到总共【" + classList.size() + "】个定时任务！");
			for (int index = 0; index < classList.size(); index++) {
				Class cls = classList.get(index);
				if (cls.isAnnotationPresent(MyJob.class)) {
					log.debug("正在启动第" + (index + 1) + "个，[ " + cls.getSimpleName() + " ]定时任务");
					MyJob job = (MyJob) cls.getAnnotation(MyJob.class);
					MyJob.JobType jobType = job.jobType();
					if (jobType.equals(MyJob.JobType.CRON)) {
						String cron = job.value();
						startJob(cls, cron);
					} else if (jobType.equals(MyJob.JobType.TIMER)) {
						// createJobSimpleTriger rereads these same annotation values, so the
						// trigger matches the annotation.
						startJob(cls, job.count(), job.seconds(), job.start(), job.end());
					}
				}
			}
		}
	}

	@Override
	public void stopJob(Class jobClass) {
		Scheduler scheduler = schedulerMap.get(jobClass);
		// A class that was never started, or is already stopped, is ignored.
		if (null == scheduler) {
			return;
		}
		try {
			// Passing true waits for running executions to finish. The entry is removed only after
			// a successful shutdown, so a failed one stays in the map.
			scheduler.shutdown(true);
			schedulerMap.remove(jobClass);
		} catch (SchedulerException e) {
			log.error("shutdown job " + jobClass.getSimpleName() + " error ");
		}
	}

	@Override
	public void stopAllJob() {
		if (log.isDebugEnabled()) {
			log.debug("shutdown all jobs start....");
		}
		// Removing through the iterator lets entries be dropped while walking the map without a
		// ConcurrentModificationException.
		Iterator<Map.Entry<Class, Scheduler>> iterator = schedulerMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Class, Scheduler> entry = iterator.next();
			Class jobClass = entry.getKey();
			Scheduler scheduler = entry.getValue();
			try {
				scheduler.shutdown(true);
				iterator.remove();
			} catch (SchedulerException e) {
				log.error("shutdown job " + jobClass.getSimpleName() + " error ");
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("shutdown all jobs end ....");
		}
	}
	/**
	 * 暂停定时
	 * @param jobClass
	 */
	public void  pauseJob(Class jobClass) throws SchedulerException{
	  // The key is the class name, matching the identity that createJobDetail gives; a class not
	  // in the map is ignored.
	  if(schedulerMap.containsKey(jobClass)){
	    Scheduler scheduler = schedulerMap.get(jobClass);
	      scheduler.pauseJob(new JobKey(jobClass.getName()));
	 }
	}
	/**
	 * 继续定时
	 * @param jobClass
	 * @throws SchedulerException
	 */
	public void resumeJob(Class jobClass)throws SchedulerException{
	  if(schedulerMap.containsKey(jobClass)){
	    Scheduler scheduler = schedulerMap.get(jobClass);
	    scheduler.resumeJob(new JobKey(jobClass.getName()));
	  }
	}

	private static JobDetail createJobDetail(Class jobClass) {
		// Uses the full class name in the default group; the pause/resume keys and the scheduler
		// instance name depend on it.
		return JobBuilder.newJob(jobClass).withIdentity(jobClass.getName()).build();
	}

	private SimpleTrigger createJobSimpleTriger(Class jobClass, int count, int seconds) {
		return this.createJobSimpleTriger(jobClass, count, seconds, null, null);
	}

	private SimpleTrigger createJobSimpleTriger(Class jobClass, int seconds) {
		return this.createJobSimpleTriger(jobClass, 0, seconds, null, null);
	}

	@Override
	SimpleTrigger doCreateJobSimpleTrigger(TriggerBuilder<SimpleTrigger> triggerBuilder, String start, String end) {
		// A null or empty value means no bound. An unparsable value is printed and skipped, so the
		// trigger runs without that bound.
		if (StringUtils.isNotEmpty(start)) {
			try {
				triggerBuilder.startAt(DateUtils.parseDate(start, "yyyy-MM-dd HH:mm:ss"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (StringUtils.isNotEmpty(end)) {
			try {
				triggerBuilder.endAt(DateUtils.parseDate(end, "yyyy-MM-dd HH:mm:ss"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return triggerBuilder.build();
	}

	@Override
	public Scheduler createScheduler(JobDetail jobDetail, Trigger trigger) throws SchedulerException {
		// Each job class gets a scheduler of its own, named after the job, so that stopJob ends that
		// job only; its pool has the ten threads of the default scheduler.
		Properties properties = new Properties();
		// StdSchedulerFactory returns an existing scheduler already registered under the same
		// instance name, so this per-class name is what keeps the schedulers apart.
		properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, jobDetail.getKey().getName());
		properties.setProperty("org.quartz.threadPool.threadCount", "10");
		Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
		// Builds a new job instance for each firing through the no-argument constructor; throws a
		// SchedulerException with the cause if that fails.
		scheduler.setJobFactory(new JobFactory() {
			public Job newJob(TriggerFiredBundle triggerFiredBundle, Scheduler scheduler) throws SchedulerException {
				JobDetail jobDetail = triggerFiredBundle.getJobDetail();
				Class jobClass = jobDetail.getJobClass();
				try {
					// Requires a public no-argument constructor. Because each firing gets a fresh
					// object, fields set in one run, such as BaseJob's context, do not carry over
					// to the next.
					return (Job) jobClass.newInstance();
				} catch (InstantiationException e) {
					throw new SchedulerException("new job " + jobClass.getName() + " error", e);
				} catch (IllegalAccessException e) {
					throw new SchedulerException("new job " + jobClass.getName() + " error", e);
				}
			}
		});
		// The job is added while the scheduler is still in standby; it fires only once doStartJob
		// calls start().
		scheduler.scheduleJob(jobDetail, trigger);
		return scheduler;
	}

	@Override
  	Scheduler getScheduler(Class jobClass) {
		// Returns null for a class with no scheduler in the map.
		Scheduler  scheduler = null;
		if (schedulerMap.containsKey(jobClass)) {
			scheduler = schedulerMap.get(jobClass);
		}
		return scheduler;
	}
}
