package com.selnotec.domain.model.security;

/**
 * Where an effective user permission comes from.
 */
public enum EffectiveUserPermissionSource
{
  /**
   * Tells whether sourceId and sourceName refer to a group or a user.
   */
  GROUP,
  USER
}
