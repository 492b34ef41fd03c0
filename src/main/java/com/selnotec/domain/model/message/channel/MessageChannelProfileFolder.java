package com.selnotec.domain.model.message.channel;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of message channel profiles in a tree of folders.
 */
public class MessageChannelProfileFolder
    extends DomainModel
{
  /**
   * Name.
   */
  private String name;

  /**
   * Parent folder.
   */
  private MessageChannelProfileFolder parentFolder;

  /**
   * Child folders.
   */
  private List<MessageChannelProfileFolder> childrenFolder = new ArrayList<>();

  /**
   * @return the name.
   */
  public String getName()
  {
    // Names are not checked for uniqueness among sibling folders.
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
  public MessageChannelProfileFolder withName( String name )
  {
    // Same as setName, but returns this for chaining.
    this.name = name;
    return this;
  }

  /**
   * @return the parent folder.
   */
  public MessageChannelProfileFolder getParentFolder()
  {
    return parentFolder;
  }

  /**
   * @param parentFolder the parent folder.
   */
  public void setParentFolder( MessageChannelProfileFolder parentFolder )
  {
    // Sets only this side; the parent's childrenFolder is not changed, so callers keep both in
    // step.
    this.parentFolder = parentFolder;
  }

  /**
   * @param parentFolder the parent folder.
   * @return this instance.
   */
  public MessageChannelProfileFolder withParentFolder( MessageChannelProfileFolder parentFolder )
  {
    // Like setParentFolder, it leaves the parent's childrenFolder as it is.
    this.parentFolder = parentFolder;
    return this;
  }

  /**
   * @return the children folder.
   */
  public List<MessageChannelProfileFolder> getChildrenFolder()
  {
    // Returns the live list, so changes to it change this folder.
    return childrenFolder;
  }

  /**
   * @param childrenFolder the children folder.
   */
  public void setChildrenFolder( List<MessageChannelProfileFolder> childrenFolder )
  {
    // Replaces the list with the caller's own. Null is kept, and the getter then returns null.
    this.childrenFolder = childrenFolder;
  }
}
