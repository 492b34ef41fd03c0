package com.selnotec.domain.model.connection;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of connections in a tree of folders.
 */
public class ConnectionFolder
    extends DomainModel
{
  /**
   * Name.
   */
  private String name;

  /**
   * Parent folder.
   */
  private ConnectionFolder parentFolder;

  /**
   * Child folders.
   */
  private List<ConnectionFolder> childrenFolder = new ArrayList<>();

  /**
   * Connections in this folder.
   */
  private List<Connection> connection = new ArrayList<>();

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
   * @param name the name.
   * @return this instance.
   */
  public ConnectionFolder withName( String name )
  {
    // Same as setName, but returns this for chaining.
    this.name = name;
    return this;
  }

  /**
   * @return the parent folder.
   */
  public ConnectionFolder getParentFolder()
  {
    return parentFolder;
  }

  /**
   * @param parentFolder the parent folder.
   */
  public void setParentFolder( ConnectionFolder parentFolder )
  {
    // Sets only this side; the parent's childrenFolder is not changed, so callers keep both in
    // step.
    this.parentFolder = parentFolder;
  }

  /**
   * @param parentFolder the parent folder.
   * @return this instance.
   */
  public ConnectionFolder withParentFolder( ConnectionFolder parentFolder )
  {
    // Like setParentFolder, it leaves the parent's childrenFolder as it is.
    this.parentFolder = parentFolder;
    return this;
  }

  /**
   * @return the children folder.
   */
  public List<ConnectionFolder> getChildrenFolder()
  {
    // Returns the live list, so changes to it change this folder.
    return childrenFolder;
  }

  /**
   * @param childrenFolder the children folder.
   */
  public void setChildrenFolder( List<ConnectionFolder> childrenFolder )
  {
    // Replaces the list with the caller's own. Null is kept, and the getter then returns null.
    this.childrenFolder = childrenFolder;
  }

  /**
   * @return the connection.
   */
  public List<Connection> getConnection()
  {
    // Returns the live list of connections in this folder.
    return connection;
  }

  /**
   * @param connection the connection.
   */
  public void setConnection( List<Connection> connection )
  {
    // Replaces the list with the caller's own. Null is kept as given.
    this.connection = connection;
  }
}
