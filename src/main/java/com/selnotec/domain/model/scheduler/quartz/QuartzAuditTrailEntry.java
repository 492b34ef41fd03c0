package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.audit.AuditTrailEntry;

/**
 * An audit trail entry about an object of a Quartz scheduler.
 */
public class QuartzAuditTrailEntry
    extends AuditTrailEntry
{
  /**
   * Target scheduler object name.
   */
  private String targetSchedulerObjectName;

  /**
   * Target job group name.
   */
  private String targetJobGroupName;

  /**
   * Target job name.
   */
  private String targetJobName;

  /**
   * Target trigger group name.
   */
  private String targetTriggerGroupName;

  /**
   * Target trigger name.
   */
  private String targetTriggerName;

  /**
   * @return the target scheduler object name.
   */
  public String getTargetSchedulerObjectName()
  {
    // Holds the Quartz names next to the inherited targetObjectId string.
    return targetSchedulerObjectName;
  }

  /**
   * @param targetSchedulerObjectName the target scheduler object name.
   */
  public void setTargetSchedulerObjectName( String targetSchedulerObjectName )
  {
    // Kept as given; nothing here checks which target fields are filled.
    this.targetSchedulerObjectName = targetSchedulerObjectName;
  }

  /**
   * @return the target job group name.
   */
  public String getTargetJobGroupName()
  {
    // Quartz identifies a job by group and name together, so both are kept.
    return targetJobGroupName;
  }

  /**
   * @param targetJobGroupName the target job group name.
   */
  public void setTargetJobGroupName( String targetJobGroupName )
  {
    this.targetJobGroupName = targetJobGroupName;
  }

  /**
   * @return the target job name.
   */
  public String getTargetJobName()
  {
    // Only meaningful together with the job group name.
    return targetJobName;
  }

  /**
   * @param targetJobName the target job name.
   */
  public void setTargetJobName( String targetJobName )
  {
    this.targetJobName = targetJobName;
  }

  /**
   * @return the target trigger group name.
   */
  public String getTargetTriggerGroupName()
  {
    // Quartz identifies a trigger by group and name together, so both are kept.
    return targetTriggerGroupName;
  }

  /**
   * @param targetTriggerGroupName the target trigger group name.
   */
  public void setTargetTriggerGroupName( String targetTriggerGroupName )
  {
    this.targetTriggerGroupName = targetTriggerGroupName;
  }

  /**
   * @return the target trigger name.
   */
  public String getTargetTriggerName()
  {
    // Only meaningful together with the trigger group name.
    return targetTriggerName;
  }

  /**
   * @param targetTriggerName the target trigger name.
   */
  public void setTargetTriggerName( String targetTriggerName )
  {
    this.targetTriggerName = targetTriggerName;
  }
}
