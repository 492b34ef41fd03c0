package com.selnotec.domain.model.security;

/**
 * Why a user account was locked.
 */
public enum UserAccountLockReason
{
  /**
   * Stored beside UserAccountStatus; nothing here ties a reason to status LOCKED.
   */
  FAILED_LOGINS,
  ADMINISTRATOR
}
