/*
 * Maps the four audit trail entry categories to fixed integer codes 1 to 4 through the shared base
 * class. For example, fromInt(3) gives USER, toInt(CONNECTION) gives 4, and an unknown code such
 * as 5 throws IllegalArgumentException.
 */
package com.selnotec.domain.convert.enums;

import com.selnotec.domain.convert.DomainEnumConverter;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;

import java.util.Map;

/**
 * Converts {@link AuditTrailEntryCategory} constants to and from their fixed integer codes.
 */
public final class AuditTrailEntryCategoryConverter
    extends DomainEnumConverter<AuditTrailEntryCategory>
{
  /**
   * The shared converter instance.
   */
  public static final AuditTrailEntryCategoryConverter INSTANCE = new AuditTrailEntryCategoryConverter();

  private AuditTrailEntryCategoryConverter()
  {
    // Codes must stay distinct, because the base class builds its code-to-constant map from these
    // pairs.
    super( AuditTrailEntryCategory.class,
           Map.of(
                 AuditTrailEntryCategory.QUARTZ_JOB, 1,
                 AuditTrailEntryCategory.QUARTZ_TRIGGER, 2,
                 AuditTrailEntryCategory.USER, 3,
                 AuditTrailEntryCategory.CONNECTION, 4 ) );
  }
}
