package com.selnotec.domain.model.system;

import com.selnotec.domain.model.DomainModel;

import java.util.Calendar;

/**
 * A random key of a given type, valid until a given time.
 */
public class RandomKey
    extends DomainModel
{
  /**
   * Value.
   */
  private String value;

  /**
   * Type.
   */
  private RandomKeyType type;

  /**
   * Created at.
   */
  private Calendar createdAt;

  /**
   * Created by.
   */
  private String createdBy;

  /**
   * Valid to.
   */
  private Calendar validTo;

  /**
   * @return the value.
   */
  public String getValue()
  {
    // Stored as given; nothing here checks length, content or uniqueness.
    return value;
  }

  /**
   * @param value the value.
   */
  public void setValue( String value )
  {
    this.value = value;
  }

  /**
   * @param value the value.
   * @return this instance.
   */
  public RandomKey withValue( String value )
  {
    // Same as setValue but returns this, so a key can be built in one chained expression.
    this.value = value;
    return this;
  }

  /**
   * @return the type.
   */
  public RandomKeyType getType()
  {
    return type;
  }

  /**
   * @param type the type.
   */
  public void setType( RandomKeyType type )
  {
    this.type = type;
  }

  /**
   * @param type the type.
   * @return this instance.
   */
  public RandomKey withType( RandomKeyType type )
  {
    this.type = type;
    return this;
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
   * @param createdAt the created at.
   * @return this instance.
   */
  public RandomKey withCreatedAt( Calendar createdAt )
  {
    this.createdAt = createdAt;
    return this;
  }

  /**
   * @return the created by.
   */
  public String getCreatedBy()
  {
    return createdBy;
  }

  /**
   * @param createdBy the created by.
   */
  public void setCreatedBy( String createdBy )
  {
    this.createdBy = createdBy;
  }

  /**
   * @param createdBy the created by.
   * @return this instance.
   */
  public RandomKey withCreatedBy( String createdBy )
  {
    // Plain text; nothing here ties it to a User.
    this.createdBy = createdBy;
    return this;
  }

  /**
   * @return the valid to.
   */
  public Calendar getValidTo()
  {
    // Returns the stored Calendar itself; changing it moves the end of this key's validity.
    return validTo;
  }

  /**
   * @param validTo the valid to.
   */
  public void setValidTo( Calendar validTo )
  {
    this.validTo = validTo;
  }

  /**
   * @param validTo the valid to.
   * @return this instance.
   */
  public RandomKey withValidTo( Calendar validTo )
  {
    // No check that this comes after createdAt; a key built with an earlier validTo is accepted.
    this.validTo = validTo;
    return this;
  }
}
