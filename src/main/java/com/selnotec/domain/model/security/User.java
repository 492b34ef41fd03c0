package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A user account with its groups and direct permissions.
 */
public class User
    extends DomainModel
{
  /**
   * External id.
   */
  private String externalId;

  /**
   * Username.
   */
  private String username;

  /**
   * Whether this is a system user.
   */
  private Boolean system;

  /**
   * Account status.
   */
  private UserAccountStatus accountStatus;

  /**
   * Account lock reason.
   */
  private UserAccountLockReason accountLockReason;

  /**
   * Account locked at.
   */
  private Calendar accountLockedAt;

  /**
   * Account locked till.
   */
  private Calendar accountLockedTill;

  /**
   * First name.
   */
  private String firstName;

  /**
   * Surname.
   */
  private String surname;

  /**
   * Email.
   */
  private String email;

  /**
   * Avatar type.
   */
  private String avatarType;

  /**
   * Avatar url.
   */
  private String avatarUrl;

  /**
   * Links to the groups of the user.
   */
  private List<UserGroup> userGroup = new ArrayList<>();

  /**
   * Permissions granted to the user directly.
   */
  private List<UserPermission> userPermission = new ArrayList<>();

  /**
   * Created at.
   */
  private Calendar createdAt;

  /**
   * Updated at.
   */
  private Calendar updatedAt;

  /**
   * Last failed login at.
   */
  private Calendar lastFailedLoginAt;

  /**
   * Failed login attempt count.
   */
  private Integer failedLoginAttemptCount;

  /**
   * @return the external id.
   */
  public String getExternalId()
  {
    return externalId;
  }

  /**
   * @param externalId the external id.
   */
  public void setExternalId( String externalId )
  {
    this.externalId = externalId;
  }

  /**
   * @return the username.
   */
  public String getUsername()
  {
    return username;
  }

  /**
   * @param username the username.
   */
  public void setUsername( String username )
  {
    this.username = username;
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
   * @return the account status.
   */
  public UserAccountStatus getAccountStatus()
  {
    return accountStatus;
  }

  /**
   * @param accountStatus the account status.
   */
  public void setAccountStatus( UserAccountStatus accountStatus )
  {
    // Setting LOCKED does not set the lock reason or lock times; the caller sets each of them.
    this.accountStatus = accountStatus;
  }

  /**
   * @return the account lock reason.
   */
  public UserAccountLockReason getAccountLockReason()
  {
    return accountLockReason;
  }

  /**
   * @param accountLockReason the account lock reason.
   */
  public void setAccountLockReason( UserAccountLockReason accountLockReason )
  {
    // Nothing here clears the reason when the status leaves LOCKED.
    this.accountLockReason = accountLockReason;
  }

  /**
   * @return the account locked at.
   */
  public Calendar getAccountLockedAt()
  {
    return accountLockedAt;
  }

  /**
   * @param accountLockedAt the account locked at.
   */
  public void setAccountLockedAt( Calendar accountLockedAt )
  {
    this.accountLockedAt = accountLockedAt;
  }

  /**
   * @return the account locked till.
   */
  public Calendar getAccountLockedTill()
  {
    // Returns the stored Calendar itself; changing it changes this user's lock end.
    return accountLockedTill;
  }

  /**
   * @param accountLockedTill the account locked till.
   */
  public void setAccountLockedTill( Calendar accountLockedTill )
  {
    // No check that this comes after accountLockedAt; the caller keeps that order.
    this.accountLockedTill = accountLockedTill;
  }

  /**
   * @return the first name.
   */
  public String getFirstName()
  {
    return firstName;
  }

  /**
   * @param firstName the first name.
   */
  public void setFirstName( String firstName )
  {
    this.firstName = firstName;
  }

  /**
   * @return the surname.
   */
  public String getSurname()
  {
    return surname;
  }

  /**
   * @param surname the surname.
   */
  public void setSurname( String surname )
  {
    this.surname = surname;
  }

  /**
   * @return the email.
   */
  public String getEmail()
  {
    return email;
  }

  /**
   * @param email the email.
   */
  public void setEmail( String email )
  {
    this.email = email;
  }

  /**
   * @return the avatar type.
   */
  public String getAvatarType()
  {
    return avatarType;
  }

  /**
   * @param avatarType the avatar type.
   */
  public void setAvatarType( String avatarType )
  {
    this.avatarType = avatarType;
  }

  /**
   * @return the avatar url.
   */
  public String getAvatarUrl()
  {
    return avatarUrl;
  }

  /**
   * @param avatarUrl the avatar url.
   */
  public void setAvatarUrl( String avatarUrl )
  {
    this.avatarUrl = avatarUrl;
  }

  /**
   * @return the user group.
   */
  public List<UserGroup> getUserGroup()
  {
    // Returns the stored list itself, not a copy, so changes made through it change this user.
    return userGroup;
  }

  /**
   * @param userGroup the user group.
   */
  public void setUserGroup( List<UserGroup> userGroup )
  {
    // Stores the list as given; passing null replaces the default empty list and makes the getter
    // return null.
    this.userGroup = userGroup;
  }

  /**
   * @return the user permission.
   */
  public List<UserPermission> getUserPermission()
  {
    // Also the stored list; adding a UserPermission here does not set its user field.
    return userPermission;
  }

  /**
   * @param userPermission the user permission.
   */
  public void setUserPermission( List<UserPermission> userPermission )
  {
    // Same as setUserGroup: null replaces the default empty list.
    this.userPermission = userPermission;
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
   * @return the last failed login at.
   */
  public Calendar getLastFailedLoginAt()
  {
    return lastFailedLoginAt;
  }

  /**
   * @param lastFailedLoginAt the last failed login at.
   */
  public void setLastFailedLoginAt( Calendar lastFailedLoginAt )
  {
    // Stored separately from the count; nothing here updates one when the other changes.
    this.lastFailedLoginAt = lastFailedLoginAt;
  }

  /**
   * @return the failed login attempt count.
   */
  public Integer getFailedLoginAttemptCount()
  {
    // Boxed with no default, so it is null until set, and unboxing it then throws
    // NullPointerException.
    return failedLoginAttemptCount;
  }

  /**
   * @param failedLoginAttemptCount the failed login attempt count.
   */
  public void setFailedLoginAttemptCount( Integer failedLoginAttemptCount )
  {
    // Any value is accepted, including null and negative numbers.
    this.failedLoginAttemptCount = failedLoginAttemptCount;
  }

  /**
   * @return true if this is a system user, which keeps its system groups.
   */
  public boolean isSystem()
  {
    // Null counts as false, so a user whose flag was never set is not a system user.
    return Boolean.TRUE.equals( system );
  }
}
