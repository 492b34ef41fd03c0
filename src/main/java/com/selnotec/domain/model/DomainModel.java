package com.selnotec.domain.model;

/**
 * Base of the persistent domain model: holds the identifier that the data store assigns.
 */
public abstract class DomainModel
{
  /**
   * Identifier; {@code null} until the object is first saved.
   */
  private Long id;

  /**
   * @return the identifier.
   */
  public Long getId()
  {
    // Boxed and null until saved, so check for null before unboxing.
    return id;
  }

  /**
   * @param id the identifier.
   */
  public void setId( Long id )
  {
    this.id = id;
  }
}
