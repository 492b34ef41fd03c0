package com.selnotec.domain.model.audit;

/**
 * An audit trail entry about any object of the application.
 */
public class GeneralAuditTrailEntry
    extends AuditTrailEntry
{
}
