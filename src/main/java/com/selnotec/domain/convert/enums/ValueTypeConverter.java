package com.selnotec.domain.convert.enums;

import com.selnotec.domain.convert.DomainEnumConverter;
import com.selnotec.domain.model.config.ValueType;

import java.util.Map;

/**
 * Converts {@link ValueType} constants to and from their fixed integer codes.
 */
public final class ValueTypeConverter
    extends DomainEnumConverter<ValueType>
{
  /**
   * The shared converter instance.
   */
  public static final ValueTypeConverter INSTANCE = new ValueTypeConverter();

  /**
   * Private, so INSTANCE is the only converter.
   */
  private ValueTypeConverter()
  {
    // Codes are fixed. A new value type needs a distinct code here, or toInt throws for it.
    super( ValueType.class,
           Map.of(
                 ValueType.STRING, 1,
                 ValueType.INTEGER, 2,
                 ValueType.BOOLEAN, 3 ) );
  }
}
