package com.selnotec.domain.model.system;

/**
 * Purpose of a random key.
 */
public enum RandomKeyType
{
  /**
   * A key holds exactly one of these, set through setType or withType.
   */
  LICENSE_ACTIVATION,
  LICENSE_CHECK_BROADCAST
}
