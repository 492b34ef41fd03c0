package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

/**
 * A permission granted to a group.
 */
public class GroupPermission
    extends DomainModel
{
  /**
   * Group.
   */
  private Group group;

  /**
   * Permission.
   */
  private Permission permission;

  /**
   * @return the group.
   */
  public Group getGroup()
  {
    return group;
  }

  /**
   * @param group the group.
   */
  public void setGroup( Group group )
  {
    this.group = group;
  }

  /**
   * @param group the group.
   * @return this instance.
   */
  public GroupPermission withGroup( Group group )
  {
    // Chaining form of setGroup; it does not add this permission to group.getGroupPermission(), so
    // the caller keeps both sides in step.
    this.group = group;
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
  public GroupPermission withPermission( Permission permission )
  {
    // Chaining form of setPermission; null is accepted.
    this.permission = permission;
    return this;
  }
}
