package com.selnotec.domain.model.connection;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.config.ConnectionConfigEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A connection with its configuration entries.
 */
public class Connection
    extends DomainModel
{
  /**
   * Configuration entries.
   */
  private List<ConnectionConfigEntry> configEntry = new ArrayList<>();

  /**
   * Created at.
   */
  private Calendar createdAt;

  /**
   * Updated at.
   */
  private Calendar updatedAt;

  /**
   * @return the config entry.
   */
  public List<ConnectionConfigEntry> getConfigEntry()
  {
    // Returns the live list, so adding to it changes this connection.
    return configEntry;
  }

  /**
   * @param configEntry the config entry.
   */
  public void setConfigEntry( List<ConnectionConfigEntry> configEntry )
  {
    // Replaces the list with the caller's own. Null is kept, and the getter then returns null.
    this.configEntry = configEntry;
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
    // Keeps the caller's Calendar as given, not a copy.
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
    // Keeps the caller's Calendar as given; nothing checks it against createdAt.
    this.updatedAt = updatedAt;
  }
}
