package com.selnotec.common.text;

/**
 * String helpers.
 */
public final class StringUtils
{
  private StringUtils()
  {
  }

  /**
   * @param value a string, or {@code null}.
   * @return true if the string is {@code null}, empty or only white space.
   */
  public static boolean isBlank( String value )
  {
    // The null check comes first, so null never throws; "" and " \t" are blank.
    return value == null || value.isBlank();
  }
}
