package com.selnotec.domain.convert.enums;

import com.selnotec.domain.convert.DomainEnumConverter;
import com.selnotec.domain.model.security.Permission;

import java.util.Map;

/**
 * Converts {@link Permission} constants to and from their fixed integer codes.
 */
public final class PermissionConverter
    extends DomainEnumConverter<Permission>
{
  /**
   * The shared converter instance.
   */
  public static final PermissionConverter INSTANCE = new PermissionConverter();

  /**
   * Private, so INSTANCE is the only converter.
   */
  private PermissionConverter()
  {
    // Codes are fixed. Map.of rejects a repeated constant but not a repeated code, so keep the
    // codes distinct.
    super( Permission.class,
           Map.of(
                 Permission.READ, 1,
                 Permission.WRITE, 2,
                 Permission.ADMINISTER, 3 ) );
  }
}
