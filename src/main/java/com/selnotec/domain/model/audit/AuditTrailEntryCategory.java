package com.selnotec.domain.model.audit;

/**
 * Category of the object an audit trail entry is about.
 */
public enum AuditTrailEntryCategory
{
  /**
   * Each constant needs a code in AuditTrailEntryCategoryConverter, or toInt fails.
   */
  QUARTZ_JOB,
  QUARTZ_TRIGGER,
  USER,
  CONNECTION
}
