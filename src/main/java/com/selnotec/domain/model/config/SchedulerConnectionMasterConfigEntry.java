package com.selnotec.domain.model.config;

import com.selnotec.domain.model.scheduler.SchedulerType;

/**
 * A master configuration entry of the connections to one type of scheduler.
 */
public class SchedulerConnectionMasterConfigEntry
    extends MasterConfigEntry
{
  /**
   * Scheduler type.
   */
  private SchedulerType schedulerType;

  /**
   * @return the scheduler type.
   */
  public SchedulerType getSchedulerType()
  {
    // May be null; nothing here requires a type to be set.
    return schedulerType;
  }

  /**
   * @param schedulerType the scheduler type.
   */
  public void setSchedulerType( SchedulerType schedulerType )
  {
    // Stored as given, with no check against the connections that use it.
    this.schedulerType = schedulerType;
  }
}
