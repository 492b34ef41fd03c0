package com.selnotec.domain.model.scheduler;

/**
 * Type of a scheduler that a connection leads to.
 */
public enum SchedulerType
{
  /**
   * Each constant needs a code in SchedulerTypeConverter, or toInt fails.
   */
  QUARTZ,
  CRON
}
