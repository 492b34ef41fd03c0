package com.selnotec.domain.model.security;

/**
 * A permission granted to a user directly or through a group.
 */
public enum Permission
{
  /**
   * Reordering these constants changes their ordinal() and compareTo results.
   */
  READ,
  WRITE,
  ADMINISTER
}
