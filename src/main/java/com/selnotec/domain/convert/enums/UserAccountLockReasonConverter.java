package com.selnotec.domain.convert.enums;

import com.selnotec.domain.convert.DomainEnumConverter;
import com.selnotec.domain.model.security.UserAccountLockReason;

import java.util.Map;

/**
 * Converts {@link UserAccountLockReason} constants to and from their fixed integer codes.
 */
public final class UserAccountLockReasonConverter
    extends DomainEnumConverter<UserAccountLockReason>
{
  /**
   * The shared converter instance.
   */
  public static final UserAccountLockReasonConverter INSTANCE = new UserAccountLockReasonConverter();

  /**
   * Private, so INSTANCE is the only converter.
   */
  private UserAccountLockReasonConverter()
  {
    // Codes are fixed. Changing one makes existing codes convert to another reason or fail. A new
    // reason needs a distinct code.
    super( UserAccountLockReason.class,
           Map.of(
                 UserAccountLockReason.FAILED_LOGINS, 1,
                 UserAccountLockReason.ADMINISTRATOR, 2 ) );
  }
}
