package com.selnotec.domain.convert.enums;

import com.selnotec.domain.convert.DomainEnumConverter;
import com.selnotec.domain.model.system.RandomKeyType;

import java.util.Map;

/**
 * Converts {@link RandomKeyType} constants to and from their fixed integer codes.
 */
public final class RandomKeyTypeConverter
    extends DomainEnumConverter<RandomKeyType>
{
  /**
   * The shared converter instance.
   */
  public static final RandomKeyTypeConverter INSTANCE = new RandomKeyTypeConverter();

  /**
   * Private, so INSTANCE is the only converter.
   */
  private RandomKeyTypeConverter()
  {
    // Codes are fixed. A new key type needs its own distinct code here, or toInt throws for it.
    super( RandomKeyType.class,
           Map.of(
                 RandomKeyType.LICENSE_ACTIVATION, 1,
                 RandomKeyType.LICENSE_CHECK_BROADCAST, 2 ) );
  }
}
