package com.selnotec.domain.model.security;

/**
 * The most used attributes of a group, without its collections.
 */
public class GroupStub
{
  /**
   * Group ID.
   */
  private Long id;

  /**
   * Name.
   */
  private String name;

  /**
   * System.
   */
  private Boolean system;

  /**
   * @return the id.
   */
  public Long getId()
  {
    // Null until withId is called; a stub holds only ID, name and flag, never the group's lists.
    return id;
  }

  /**
   * @param id the id.
   * @return this instance.
   */
  public GroupStub withId( Long id )
  {
    this.id = id;
    return this;
  }

  /**
   * @return the name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * @param name the name.
   * @return this instance.
   */
  public GroupStub withName( String name )
  {
    this.name = name;
    return this;
  }

  /**
   * @return the system.
   */
  public Boolean getSystem()
  {
    // May be null; unlike Group there is no isSystem here, so callers handle null themselves.
    return system;
  }

  /**
   * @param system the system.
   * @return this instance.
   */
  public GroupStub withSystem( Boolean system )
  {
    this.system = system;
    return this;
  }
}
