package com.selnotec.common;

/**
 * Constants shared across the application.
 */
public final class CommonConst
{
  /**
   * The line separator of this platform.
   */
  public static final String NL = System.lineSeparator();

  /**
   * Holds constants only and is never instantiated.
   */
  private CommonConst()
  {
  }
}
