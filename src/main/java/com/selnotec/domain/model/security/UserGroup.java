package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

/**
 * Links a user to a group.
 */
public class UserGroup
    extends DomainModel
{
  /**
   * User.
   */
  private User user;

  /**
   * Group.
   */
  private Group group;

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
  public UserGroup withUser( User user )
  {
    // Chaining form of setUser; it does not add this link to user.getUserGroup(), so the caller
    // updates both sides.
    this.user = user;
    return this;
  }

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
  public UserGroup withGroup( Group group )
  {
    // Likewise, group.getUserGroup() is not updated here.
    this.group = group;
    return this;
  }
}
