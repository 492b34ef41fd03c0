package com.selnotec.domain.convert.enums;

import com.selnotec.domain.convert.DomainEnumConverter;
import com.selnotec.domain.model.security.UserAccountStatus;

import java.util.Map;

/**
 * Converts {@link UserAccountStatus} constants to and from their fixed integer codes.
 */
public final class UserAccountStatusConverter
    extends DomainEnumConverter<UserAccountStatus>
{
  /**
   * The shared converter instance.
   */
  public static final UserAccountStatusConverter INSTANCE = new UserAccountStatusConverter();

  /**
   * Private, so INSTANCE is the only converter.
   */
  private UserAccountStatusConverter()
  {
    // Codes are fixed. Changing one makes existing codes convert to another status or fail. A new
    // status needs a distinct code.
    super( UserAccountStatus.class,
           Map.of(
                 UserAccountStatus.ACTIVE, 1,
                 UserAccountStatus.LOCKED, 2,
                 UserAccountStatus.DISABLED, 3 ) );
  }
}
