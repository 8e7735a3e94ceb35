/*
 * Operations to start a job class by cron or by a repeat interval in seconds, with an optional
 * count and start/end times. A single job class can be stopped, paused or resumed, and every found
 * job can be started or stopped at once.
 */
package org.galletec.core.api;

import org.quartz.SchedulerException;

public interface MyJobInter {

  void startJob(Class jobClass, String cron);

  void startJob(Class jobClass, int seconds);

  void startJob(Class jobClass, int count, int seconds);

  void startJob(Class jobClass, int count, int seconds, String start,String end);

  void stopJob(Class jobClass);

  void startAllJob();

  void stopAllJob();
  /**
   * 暂停定时
   * @param jobClass
   */
  public void  pauseJob(Class jobClass) throws SchedulerException;
  /**
   * 继续定时
   * @param jobClass
   * @throws SchedulerException
   */
  public void resumeJob(Class jobClass)throws SchedulerException;
}
