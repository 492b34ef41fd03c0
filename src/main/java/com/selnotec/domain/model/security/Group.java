package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A group of users with its permissions.
 */
public class Group
    extends DomainModel
{
  /**
   * Name.
   */
  private String name;

  /**
   * Whether this is a system group.
   */
  private Boolean system;

  /**
   * Permissions of the group.
   */
  private List<GroupPermission> groupPermission = new ArrayList<>();

  /**
   * Links to the members of the group.
   */
  private List<UserGroup> userGroup = new ArrayList<>();

  /**
   * Created at.
   */
  private Calendar createdAt;

  /**
   * Updated at.
   */
  private Calendar updatedAt;

  /**
   * @return the name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * @param name the name.
   */
  public void setName( String name )
  {
    this.name = name;
  }

  /**
   * @return the system.
   */
  public Boolean getSystem()
  {
    // May be null; use isSystem for a null-safe test.
    return system;
  }

  /**
   * @param system the system.
   */
  public void setSystem( Boolean system )
  {
    this.system = system;
  }

  /**
   * @return the group permission.
   */
  public List<GroupPermission> getGroupPermission()
  {
    // Returns the stored list itself, not a copy, so changes made through it change this group.
    return groupPermission;
  }

  /**
   * @param groupPermission the group permission.
   */
  public void setGroupPermission( List<GroupPermission> groupPermission )
  {
    // Stores the list as given; passing null replaces the default empty list and makes the getter
    // return null.
    this.groupPermission = groupPermission;
  }

  /**
   * @return the user group.
   */
  public List<UserGroup> getUserGroup()
  {
    // Also the stored list; adding a link here does not add it to the user's own list.
    return userGroup;
  }

  /**
   * @param userGroup the user group.
   */
  public void setUserGroup( List<UserGroup> userGroup )
  {
    this.userGroup = userGroup;
  }

  /**
   * @return the created at.
   */
  public Calendar getCreatedAt()
  {
    return createdAt;
  }

  /**
   * @param createdAt the created at.
   */
  public void setCreatedAt( Calendar createdAt )
  {
    this.createdAt = createdAt;
  }

  /**
   * @return the updated at.
   */
  public Calendar getUpdatedAt()
  {
    return updatedAt;
  }

  /**
   * @param updatedAt the updated at.
   */
  public void setUpdatedAt( Calendar updatedAt )
  {
    this.updatedAt = updatedAt;
  }

  /**
   * @return true if this is a system group, which keeps its system users.
   */
  public boolean isSystem()
  {
    // Null counts as false, so a group whose flag was never set is not a system group.
    return Boolean.TRUE.equals( system );
  }
}
