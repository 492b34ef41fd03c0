package com.selnotec.domain.model.security;

/**
 * A permission that a user has, with the user or group that grants it.
 */
public class EffectiveUserPermission
{
  /**
   * Permission.
   */
  private Permission permission;

  /**
   * Source.
   */
  private EffectiveUserPermissionSource source;

  /**
   * ID of the user or group that grants the permission.
   */
  private Long sourceId;

  /**
   * Name of the user or group that grants the permission.
   */
  private String sourceName;

  /**
   * @return the permission.
   */
  public Permission getPermission()
  {
    // Returns whatever was set last; nothing here requires the permission to be non-null.
    return permission;
  }

  /**
   * @param permission the permission.
   * @return this instance.
   */
  public EffectiveUserPermission withPermission( Permission permission )
  {
    // Returns this, so the four with-calls can be chained; no field is checked, and any may stay
    // null.
    this.permission = permission;
    return this;
  }

  /**
   * @return the source.
   */
  public EffectiveUserPermissionSource getSource()
  {
    return source;
  }

  /**
   * @param source the source.
   * @return this instance.
   */
  public EffectiveUserPermission withSource( EffectiveUserPermissionSource source )
  {
    this.source = source;
    return this;
  }

  /**
   * @return the source id.
   */
  public Long getSourceId()
  {
    return sourceId;
  }

  /**
   * @param sourceId the source id.
   * @return this instance.
   */
  public EffectiveUserPermission withSourceId( Long sourceId )
  {
    // Nothing checks this against source; the caller must pass a group ID with GROUP and a user ID
    // with USER.
    this.sourceId = sourceId;
    return this;
  }

  /**
   * @return the source name.
   */
  public String getSourceName()
  {
    return sourceName;
  }

  /**
   * @param sourceName the source name.
   * @return this instance.
   */
  public EffectiveUserPermission withSourceName( String sourceName )
  {
    this.sourceName = sourceName;
    return this;
  }
}
