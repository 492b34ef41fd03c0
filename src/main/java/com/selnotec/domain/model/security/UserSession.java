package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

import java.util.Calendar;

/**
 * A session of a logged-in user, found by its token.
 */
public class UserSession
    extends DomainModel
{
  /**
   * Token.
   */
  private String token;

  /**
   * Last activity at.
   */
  private Calendar lastActivityAt;

  /**
   * Created at.
   */
  private Calendar createdAt;

  /**
   * Updated at.
   */
  private Calendar updatedAt;

  /**
   * @return the token.
   */
  public String getToken()
  {
    // The session is looked up by this value, so it must not change while the session is in use.
    return token;
  }

  /**
   * @param token the token.
   */
  public void setToken( String token )
  {
    // Stored as given; nothing here checks that it is non-null or unique.
    this.token = token;
  }

  /**
   * @return the last activity at.
   */
  public Calendar getLastActivityAt()
  {
    // Returns the stored Calendar itself; changing it changes this session.
    return lastActivityAt;
  }

  /**
   * @param lastActivityAt the last activity at.
   */
  public void setLastActivityAt( Calendar lastActivityAt )
  {
    // Set apart from updatedAt; nothing here updates one when the other changes.
    this.lastActivityAt = lastActivityAt;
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
}
