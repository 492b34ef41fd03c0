/*
 * Stores message channel profiles and the folder tree holding them through the current Hibernate
 * session, so each call must run where the caller has bound a session. Folder changes are made
 * both on the parent's children collection and in the session, which keeps the in-memory tree
 * matching the database. Reads by ID return null when nothing matches, while deleting, inserting
 * under or renaming a missing folder throws DaoException.
 */
package com.selnotec.dao.message;

import com.selnotec.dao.AbstractDao;
import com.selnotec.dao.DaoException;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.MessageChannelProfileFolder;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.internal.util.collections.IdentitySet;
import org.hibernate.query.Query;

public class MessageChannelProfileDao extends AbstractDao
{
  public MessageChannelProfileDao()
  {
  }

  public void deleteFolder(Long folderId)
  {
    Session session = getSessionFactory().getCurrentSession();

    MessageChannelProfileFolder folder = session.get(MessageChannelProfileFolder.class, folderId);
    if (folder == null)
    {
      throw new DaoException("Folder with ID: " + folderId + " not found.");
    }

    // A folder without a parent, such as the tree root, is rejected, so the root can't be deleted
    // here.
    MessageChannelProfileFolder parentFolder = folder.getParentFolder();
    if (parentFolder == null)
    {
      throw new DaoException("Folder with ID: " + folderId + " has no parent folder.");
    }
    // The folder is first unlinked from its parent's children and only then deleted; if no child
    // has this ID, nothing is deleted and no error is raised.
    Iterator<MessageChannelProfileFolder> iter = parentFolder.getChildrenFolder().iterator();
    while (iter.hasNext())
    {
      MessageChannelProfileFolder childFolder = iter.next();
      if (childFolder.getId().equals(folderId))
      {
        iter.remove();
        session.delete(folder);
        break;
      }
    }
  }

  public void deleteProfile(Long profileId)
  {
    Session session = getSessionFactory().getCurrentSession();

    // load gives a reference without querying first, so the delete needs no separate select.
    MessageChannelProfile profile = session.load(MessageChannelProfile.class, profileId);

    session.delete(profile);
  }

  public MessageChannelProfileFolder getFolder(Long folderId)
  {
    Session session = getSessionFactory().getCurrentSession();
    return session.get(MessageChannelProfileFolder.class, folderId);
  }

  public MessageChannelProfile getProfile(Long profileId)
  {
    Session session = getSessionFactory().getCurrentSession();
    return session.get(MessageChannelProfile.class, profileId);
  }

  public Set<MessageChannelProfile> getProfiles()
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<MessageChannelProfile> query = session.createQuery(
      "from " + MessageChannelProfile.class.getName(),
      MessageChannelProfile.class
    );

    // IdentitySet compares by reference rather than equals/hashCode; within one session each row
    // maps to a single instance, so no row is dropped as a duplicate.
    Set<MessageChannelProfile> result = new IdentitySet();
    result.addAll(query.list());

    return result;
  }

  public Set<MessageChannelProfile> getProfiles(Set<Long> profileIds)
  {
    // An empty ID set returns an immutable empty set without querying, instead of binding an empty
    // IN list; other results are mutable IdentitySets.
    if (profileIds.isEmpty())
    {
      return Collections.emptySet();
    }

    Session session = getSessionFactory().getCurrentSession();

    Query<MessageChannelProfile> query = session.createQuery(
      "from " + MessageChannelProfile.class.getName() + " p where p.id in (:profileIds)",
      MessageChannelProfile.class
    );
    query.setParameterList("profileIds", profileIds);

    Set<MessageChannelProfile> result = new IdentitySet();
    result.addAll(query.list());

    return result;
  }

  public Long insertFolder(Long parentFolderId, String folderName)
  {
    Session session = getSessionFactory().getCurrentSession();

    MessageChannelProfileFolder parentFolder = session.get(MessageChannelProfileFolder.class, parentFolderId);
    if (parentFolder == null)
    {
      throw new DaoException("Parent folder with ID: " + parentFolderId + " not found.");
    }

    MessageChannelProfileFolder folder = new MessageChannelProfileFolder().withName(folderName).withParentFolder(parentFolder);

    // Linking the new folder into the parent's children keeps the loaded tree complete within this
    // session without reloading the parent.
    parentFolder.getChildrenFolder().add(folder);

    // save returns the generated identifier, which is cast to Long.
    return (Long) session.save(folder);
  }

  public Long insertProfile(MessageChannelProfile profile)
  {
    Session session = getSessionFactory().getCurrentSession();

    return (Long) session.save(profile);
  }

  public void renameFolder(Long folderId, String folderName)
  {
    Session session = getSessionFactory().getCurrentSession();

    MessageChannelProfileFolder folder = session.get(MessageChannelProfileFolder.class, folderId);
    if (folder == null)
    {
      throw new DaoException("Folder with ID: " + folderId + " not found.");
    }

    folder.setName(folderName);

    session.update(folder);
  }

  public void updateProfile(MessageChannelProfile profile)
  {
    Session session = getSessionFactory().getCurrentSession();

    // update attaches the given profile so its state is written on flush; Hibernate rejects it if
    // another instance with the same ID is already in this session.
    session.update(profile);
  }
}
