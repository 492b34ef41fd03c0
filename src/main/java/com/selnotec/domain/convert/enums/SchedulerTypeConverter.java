package com.selnotec.domain.convert.enums;

import com.selnotec.domain.convert.DomainEnumConverter;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.util.Map;

/**
 * Converts {@link SchedulerType} constants to and from their fixed integer codes.
 */
public final class SchedulerTypeConverter
    extends DomainEnumConverter<SchedulerType>
{
  /**
   * The shared converter instance.
   */
  public static final SchedulerTypeConverter INSTANCE = new SchedulerTypeConverter();

  /**
   * Private, so INSTANCE is the only converter.
   */
  private SchedulerTypeConverter()
  {
    // Codes are fixed. A new scheduler type needs a distinct code here, or toInt throws.
    super( SchedulerType.class,
           Map.of(
                 SchedulerType.QUARTZ, 1,
                 SchedulerType.CRON, 2 ) );
  }
}
