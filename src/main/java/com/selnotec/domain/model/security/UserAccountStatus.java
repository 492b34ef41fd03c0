package com.selnotec.domain.model.security;

/**
 * Status of a user account.
 */
public enum UserAccountStatus
{
  /**
   * Status only; why and until when an account is locked are kept in separate User fields.
   */
  ACTIVE,
  LOCKED,
  DISABLED
}
