package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

/**
 * A permission granted to a user directly.
 */
public class UserPermission
    extends DomainModel
{
  /**
   * User.
   */
  private User user;

  /**
   * Permission.
   */
  private Permission permission;

  /**
   * @return the user.
   */
  public User getUser()
  {
    return user;
  }

  /**
   * @param user the user.
   */
  public void setUser( User user )
  {
    this.user = user;
  }

  /**
   * @param user the user.
   * @return this instance.
   */
  public UserPermission withUser( User user )
  {
    // Chaining form of setUser; it does not add this permission to user.getUserPermission(), so
    // the caller keeps both sides in step.
    this.user = user;
    return this;
  }

  /**
   * @return the permission.
   */
  public Permission getPermission()
  {
    return permission;
  }

  /**
   * @param permission the permission.
   */
  public void setPermission( Permission permission )
  {
    this.permission = permission;
  }

  /**
   * @param permission the permission.
   * @return this instance.
   */
  public UserPermission withPermission( Permission permission )
  {
    // Chaining form of setPermission; null is accepted.
    this.permission = permission;
    return this;
  }
}
