package com.selnotec.domain.model.message.channel;

import com.selnotec.domain.model.DomainModel;

/**
 * A message channel profile.
 */
public class MessageChannelProfile
    extends DomainModel
{
  /**
   * Name.
   */
  private String name;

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
    // No check on the name; null or blank is kept as given.
    this.name = name;
  }
}
