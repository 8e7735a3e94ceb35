/*
 * Shared scheduling steps for job classes. It builds cron or simple triggers, and a class's MyJob
 * annotation overrides the passed values when its type matches. doStartJob starts one Quartz
 * scheduler per class and records it in the static schedulerMap, keyed by class. getJobStatus
 * reads that map so callers can skip a class whose scheduler is already started. Subclasses supply
 * how a scheduler is created and how start/end times are applied to a simple trigger.
 */
package org.galletec.core.impl;

import java.util.HashMap;
import java.util.Map;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galletec.core.anotation.MyJob;

public  abstract class MyAbstractJob {
  private static final Logger log = LoggerFactory.getLogger(MyAbstractJob.class);
  /**
   * Static, so every instance shares one class-to-scheduler map; it is a plain HashMap with no
   * locking around it.
   */
  public static final Map<Class, Scheduler> schedulerMap = new HashMap<Class, Scheduler>();
  protected void doStartJob(Class jobClass, JobDetail jobDetail, Trigger trigger) {
    try {
      // If creating, scheduling or starting fails, the class is not put in the map, so a later
      // start call can try again.
      Scheduler scheduler = createScheduler(jobDetail, trigger);
      scheduler.start();
      schedulerMap.put(jobClass, scheduler);
      log.debug("[MyJobInstance] started job: " + jobClass.getName());
    } catch (SchedulerException e) {
      log.error("start job " + jobClass.getSimpleName() + "  error ");
    }
  }
  protected boolean getJobStatus(Class jobClass) {
    // Stays false when the class has no entry or when the scheduler's state can't be read.
    boolean flag =false;
    if (schedulerMap.containsKey(jobClass)) {
      Scheduler scheduler = schedulerMap.get(jobClass);
      try {
        flag =  scheduler.isStarted();
        if(flag && log.isDebugEnabled()){
          log.debug("定时器"+jobClass.getSimpleName()+"已经启动,无需重复启动!");
        }
      } catch (SchedulerException e) {
        if (log.isErrorEnabled()){
          log.error("定时器获取启动状态异常"+e.getMessage());
        }
      }
    }
    return flag;
  }
  protected SimpleTrigger createJobSimpleTriger(Class jobClass, int count, int seconds, String start, String end) {
    if (jobClass.isAnnotationPresent(MyJob.class)) {
      MyJob job = (MyJob) jobClass.getAnnotation(MyJob.class);
      MyJob.JobType jobType = job.jobType();
      // A TIMER annotation replaces all four arguments, including those the caller passed: an
      // annotation with count=5 and seconds=10 wins over startJob(cls, 3, 60).
      if (jobType.equals(MyJob.JobType.TIMER)) {
        count = job.count();
        seconds = job.seconds();
        start = job.start();
        end = job.end();
      }
    }
    TriggerBuilder<SimpleTrigger> triggerBuilder;
    // A count above zero fires count times in total, seconds apart: count 3 and seconds 10 fire at
    // t, t+10 and t+20. Zero or less repeats forever.
    if (count > 0) {
      triggerBuilder = TriggerBuilder.newTrigger().withSchedule(SimpleScheduleBuilder.repeatSecondlyForTotalCount(count, seconds));
    } else {
      triggerBuilder = TriggerBuilder.newTrigger().withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(seconds));
    }
    return doCreateJobSimpleTrigger(triggerBuilder, start, end);
  }

  protected Trigger createJobTrigger(Class jobClass, String defaultCron) {
    String cron = defaultCron;
    if (jobClass.isAnnotationPresent(MyJob.class)) {
      MyJob job = (MyJob) jobClass.getAnnotation(MyJob.class);
      MyJob.JobType type = job.jobType();
      // Only a CRON annotation replaces the cron passed in; a class with a TIMER annotation keeps
      // defaultCron.
      if (type.equals(MyJob.JobType.CRON)) {
        cron = job.value();
      }
    }
    // The cron trigger is named after the class. The simple trigger is given no identity, so
    // TriggerBuilder generates one.
    return TriggerBuilder.newTrigger().withIdentity(jobClass.getName())
        .withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
  }
  /**
   * doStartJob only calls start() on the result, so the returned scheduler must already hold
   * jobDetail scheduled with trigger.
   */
  abstract  Scheduler createScheduler(JobDetail jobDetail, Trigger trigger) throws SchedulerException;
  abstract  Scheduler getScheduler(Class jobClass);
  abstract SimpleTrigger doCreateJobSimpleTrigger(TriggerBuilder<SimpleTrigger> triggerBuilder, String start, String end);
}
