package com.selnotec.domain.model.audit;

import com.selnotec.domain.model.DomainModel;

import java.util.Calendar;

/**
 * An audit trail entry: what happened, when, by whom and to which object.
 */
public abstract class AuditTrailEntry
    extends DomainModel
{
  /**
   * Category.
   */
  private AuditTrailEntryCategory category;

  /**
   * Created at.
   */
  private Calendar createdAt;

  /**
   * User id.
   */
  private Long userId;

  /**
   * Target object id.
   */
  private String targetObjectId;

  /**
   * @return the category.
   */
  public AuditTrailEntryCategory getCategory()
  {
    return category;
  }

  /**
   * @param category the category.
   */
  public void setCategory( AuditTrailEntryCategory category )
  {
    this.category = category;
  }

  /**
   * @return the created at.
   */
  public Calendar getCreatedAt()
  {
    // Returns the stored Calendar itself, so changing it changes this entry.
    return createdAt;
  }

  /**
   * @param createdAt the created at.
   */
  public void setCreatedAt( Calendar createdAt )
  {
    // Keeps the caller's Calendar as given, so the caller's later changes show here.
    this.createdAt = createdAt;
  }

  /**
   * @return the user id.
   */
  public Long getUserId()
  {
    return userId;
  }

  /**
   * @param userId the user id.
   */
  public void setUserId( Long userId )
  {
    // Boxed, so an entry may carry no user.
    this.userId = userId;
  }

  /**
   * @return the target object id.
   */
  public String getTargetObjectId()
  {
    return targetObjectId;
  }

  /**
   * @param targetObjectId the target object id.
   */
  public void setTargetObjectId( String targetObjectId )
  {
    // A string, so any kind of object id fits; numeric ids are stored as their text.
    this.targetObjectId = targetObjectId;
  }
}
