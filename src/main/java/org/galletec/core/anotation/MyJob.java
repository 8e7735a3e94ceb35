/*
 * Runtime annotation on job classes. With CRON, value() is the cron expression. With TIMER, count,
 * seconds and the start/end times (yyyy-MM-dd HH:mm:ss) define a repeating simple trigger.
 */
package org.galletec.core.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MyJob {
  String value() default "";
  enum JobType {
    CRON,
    TIMER
  }

  JobType jobType() default JobType.CRON;

  int seconds() default  0;

  int count() default 0;

  String start() default "";
  String end() default "";

}
