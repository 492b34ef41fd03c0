package com.selnotec.domain.model.security;

import java.util.Calendar;

/**
 * The most used attributes of a user, without its collections.
 */
public class UserStub
{
  /**
   * User ID.
   */
  private Long id;

  /**
   * External id.
   */
  private String externalId;

  /**
   * Username.
   */
  private String username;

  /**
   * System.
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
   * @return the id.
   */
  public Long getId()
  {
    // Null until withId is called.
    return id;
  }

  /**
   * @param id the id.
   * @return this instance.
   */
  public UserStub withId( Long id )
  {
    // Returns this, so a stub can be built in one chained expression.
    this.id = id;
    return this;
  }

  /**
   * @return the external id.
   */
  public String getExternalId()
  {
    return externalId;
  }

  /**
   * @param externalId the external id.
   * @return this instance.
   */
  public UserStub withExternalId( String externalId )
  {
    this.externalId = externalId;
    return this;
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
   * @return this instance.
   */
  public UserStub withUsername( String username )
  {
    this.username = username;
    return this;
  }

  /**
   * @return the system.
   */
  public Boolean getSystem()
  {
    return system;
  }

  /**
   * @param system the system.
   * @return this instance.
   */
  public UserStub withSystem( Boolean system )
  {
    // May be null; unlike User there is no isSystem here, so callers must treat null themselves.
    this.system = system;
    return this;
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
   * @return this instance.
   */
  public UserStub withAccountStatus( UserAccountStatus accountStatus )
  {
    // Status, reason and lock times are set one by one; nothing keeps them consistent with each
    // other.
    this.accountStatus = accountStatus;
    return this;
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
   * @return this instance.
   */
  public UserStub withAccountLockReason( UserAccountLockReason accountLockReason )
  {
    // Nothing clears this when the status is not LOCKED.
    this.accountLockReason = accountLockReason;
    return this;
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
   * @return this instance.
   */
  public UserStub withAccountLockedAt( Calendar accountLockedAt )
  {
    this.accountLockedAt = accountLockedAt;
    return this;
  }

  /**
   * @return the account locked till.
   */
  public Calendar getAccountLockedTill()
  {
    // Returns the stored Calendar itself; changing it changes this stub.
    return accountLockedTill;
  }

  /**
   * @param accountLockedTill the account locked till.
   * @return this instance.
   */
  public UserStub withAccountLockedTill( Calendar accountLockedTill )
  {
    // Stores the caller's Calendar as is; later changes the caller makes to it show up here.
    this.accountLockedTill = accountLockedTill;
    return this;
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
   * @return this instance.
   */
  public UserStub withFirstName( String firstName )
  {
    this.firstName = firstName;
    return this;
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
   * @return this instance.
   */
  public UserStub withSurname( String surname )
  {
    this.surname = surname;
    return this;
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
   * @return this instance.
   */
  public UserStub withEmail( String email )
  {
    // Stored as given; nothing here checks the format.
    this.email = email;
    return this;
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
   * @return this instance.
   */
  public UserStub withAvatarType( String avatarType )
  {
    this.avatarType = avatarType;
    return this;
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
   * @return this instance.
   */
  public UserStub withAvatarUrl( String avatarUrl )
  {
    // Stored as given, with no link to avatarType enforced here.
    this.avatarUrl = avatarUrl;
    return this;
  }
}
