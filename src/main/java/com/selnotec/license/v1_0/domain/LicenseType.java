package com.selnotec.license.v1_0.domain;

/**
 * Type of a license key.
 */
public enum LicenseType
{
  /**
   * Stored data holds these strings, so a renamed constant must keep its value.
   */
  TEMPORARY( "TEMPORARY" ),
  PERMANENT( "PERMANENT" );

  private final String value;

  LicenseType( String value )
  {
    this.value = value;
  }

  /**
   * @return the value that stands for this type in stored data.
   */
  public String value()
  {
    return value;
  }
}
