package com.selnotec.dao.security;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupPermission;
import com.selnotec.domain.model.security.GroupStub;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserStub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * DAO for groups, their memberships and their permissions. It works on the current Hibernate
 * session, so callers must run it inside an active transaction.
 */
public class GroupDao extends AbstractDao
{
  private static final Logger log = LoggerFactory.getLogger(GroupDao.class);

  private UserDao userDao;

  public GroupDao()
  {
  }

  /**
   * Deletes a Group with the specified ID.
   *
   * @param groupId Group ID.
   */
  public void deleteGroup(Long groupId)
  {
    Session session = getSessionFactory().getCurrentSession();

    // use load to avoid two selects
    Group group = session.load(Group.class, groupId);

    // With a load proxy, deleting an ID that does not exist fails here or at flush, not with a
    // null check.
    session.delete(group);
  }

  /**
   * Gets a set of effective permissions of a Group.
   *
   * @param group Group.
   * @return a set of effective permissions of a Group.
   */
  public Set<Permission> getEffectivePermissions(Group group)
  {
    // An EnumSet removes duplicate permissions and iterates in enum declaration order. A group
    // with no permissions yields an empty set, not null.
    Set<Permission> result = EnumSet.noneOf(Permission.class);
    for (GroupPermission groupPermission : group.getGroupPermission())
    {
      result.add(groupPermission.getPermission());
    }

    return result;
  }

  /**
   * Gets a Group with the specified ID.
   *
   * @param groupId Group ID.
   * @return Group with the specified ID.
   */
  public Group getGroupById(Long groupId)
  {
    Session session = getSessionFactory().getCurrentSession();
    return session.get(Group.class, groupId);
  }

  /**
   * Gets a Group with the specified name.
   *
   * @param name Group name.
   * @return Group with the specified name.
   */
  public Group getGroupByName(String name)
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<Group> query = session.createQuery(
      "from " + Group.class.getName() + " g where g.name = :name",
      Group.class
    );

    query.setParameter("name", name);
    // uniqueResult returns null when no group has this name and throws if the name matches more
    // than one group. The lookup is exact, with no case folding, unlike the username lookup in
    // UserDao.
    return query.uniqueResult();
  }

  /**
   * Gets a list of User stubs belonging to a Group.
   *
   * @param groupId Group ID.
   * @return a list of User stubs belonging to a Group.
   */
  public List<UserStub> getGroupMembers(Long groupId)
  {
    Session session = getSessionFactory().getCurrentSession();

    // Members are reached through the UserGroup link rows, so a user appears once for each link
    // row that joins it to this group.
    Query<User> query = session.createQuery(
      "select ug.user " +
        "from " + UserGroup.class.getName() + " ug " +
        "where ug.group.id = (:groupId)",
      User.class
    );

    query.setParameter("groupId", groupId);

    List<User> members = query.list();


    List<UserStub> memberStubs = new ArrayList<>();
    for (User member : members)
    {
      // Stubs copy plain fields only, so callers do not touch lazy Hibernate collections after the
      // session closes.
      memberStubs.add(userDao.getUserStub(member));
    }

    return memberStubs;
  }

  /**
   * Gets a list of all Group stubs.
   *
   * @return a list of all Group stubs.
   */
  public List<GroupStub> getGroupStubs()
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<Group> query = session.createQuery(
      "from " + Group.class.getName(),
      Group.class
    );

    List<Group> groups = query.list();

    List<GroupStub> groupStubs = new ArrayList<>();

    // copy only values needed in collections, drop heavy hibernate collections and polymorphic traits
    for (Group group : groups)
    {
      // Only ID, name and the system flag are copied. Any other group attribute a caller needs
      // must be read from a full Group.
      groupStubs.add(new GroupStub()
        .withId(group.getId())
        .withName(group.getName())
        .withSystem(group.getSystem()));
    }

    return groupStubs;
  }

  /**
   * Inserts a new Group.
   *
   * @param group Group to be inserted.
   * @return the ID of the inserted group.
   */
  public Long insertGroup(Group group)
  {
    Session session = getSessionFactory().getCurrentSession();

    Calendar now = Calendar.getInstance();

    // Both timestamps share one Calendar instance, so a new group starts with createdAt equal to
    // updatedAt.
    group.setCreatedAt(now);
    group.setUpdatedAt(now);

    return (Long) session.save(group);
  }

  /**
   * Injects the {@link UserDao} dependency needed by this DAO.
   *
   * @param userDao {@link UserDao}.
   */
  @Required
  public void setUserDao(UserDao userDao)
  {
    this.userDao = userDao;
  }

  /**
   * Updates a Group.
   *
   * @param group Group to be updated.
   */
  public void updateGroup(Group group)
  {
    Session session = getSessionFactory().getCurrentSession();

    // The updated timestamp is set on every update call, even if no other field changed.
    group.setUpdatedAt(Calendar.getInstance());

    session.update(group);
  }

  /**
   * Updates a set of Group members.
   *
   * @param group   Group.
   * @param userIds a set of User IDs to be set as members of the Group. All existing members of the group that are not
   *                part of this set will be removed, except for system users of a system group.
   * @return true if the group members were updated, false otherwise.
   */
  public boolean updateMembers(Group group, Set<Long> userIds)
  {
    // Becomes true on any removal or addition, so callers can skip follow-up work when nothing
    // changed.
    boolean changed = false;

    Session session = getSessionFactory().getCurrentSession();

    List<UserGroup> userGroups = group.getUserGroup();

    Iterator<UserGroup> i = userGroups.iterator();

    // 1. remove existing members that are NOT part of the new member set (they have been de-selected)
    //
    // if the group being modified is a 'system' group, don't remove any members of a system user (they already
    // have a 'system' group pre-set and this can't be modified)

    while (i.hasNext())
    {
      UserGroup userGroup = i.next();
      User user = userGroup.getUser();
      // IDs are compared by equals on Long, so a userIds set that holds boxed Long values matches
      // correctly.
      if (!userIds.contains(user.getId()))
      {
        // the user is not in the new member ID set

        if (group.isSystem() && user.isSystem())
        {
          // system group while user is a system user -> do nothing, leave the member
          continue;
        }
        else
        {
          // group is non-system or not a system user -> remove the member (previous if condition prevents us getting here with a system group & system user)
          i.remove();

          // The link row is deleted explicitly as well as removed from the list. Removing it from
          // the collection alone is not relied on to delete it.
          session.delete(userGroup);

          changed = true;
        }
      }
    }

    // 2. add new members that are NOT already present in the existing members collection
    for (Long userId : userIds)
    {
      boolean alreadyPresent = false;
      // This scan runs after the removals, so it sees only surviving links, including any kept
      // system users. Its cost is the number of requested IDs times the number of current links.
      for (UserGroup userGroup : userGroups)
      {
        if (userGroup.getUser().getId().equals(userId))
        {
          alreadyPresent = true;
          break;
        }
      }

      if (!alreadyPresent)
      {
        // The user is taken from the session by ID. An unknown ID yields a null user on the new
        // link, which is not checked here.
        User user = userDao.getUserById(userId);

        UserGroup userGroup = new UserGroup()
          .withGroup(group)
          .withUser(user);

        // The new link is only added to the collection and is not saved here. It must be persisted
        // through the group's mapping when the session flushes.
        userGroups.add(userGroup);

        changed = true;
      }
    }

    return changed;
  }

  /**
   * Updates Group's permissions.
   *
   * @param group       Group.
   * @param permissions a set of Permissions to be set as permissions of the Group. All existing permissions
   *                    not included in this parameter will be removed.
   * @return true if permissions were updated, false otherwise.
   */
  public boolean updatePermissions(Group group, Set<Permission> permissions)
  {
    boolean changed = false;

    Session session = getSessionFactory().getCurrentSession();

    List<GroupPermission> groupPermissions = group.getGroupPermission();

    Iterator<GroupPermission> i = groupPermissions.iterator();

    // 1. remove existing permissions that are NOT part of the new permission set (they have been de-selected)
    while (i.hasNext())
    {
      GroupPermission groupPermission = i.next();
      if (!permissions.contains(groupPermission.getPermission()))
      {
        i.remove();

        session.delete(groupPermission);

        changed = true;
      }
    }

    // 2. add new permission that are NOT already present in the existing permission collection
    for (Permission newPermission : permissions)
    {
      boolean alreadyPresent = false;
      for (GroupPermission groupPermission : groupPermissions)
      {
        // Permission is compared by identity, which is correct for enum constants.
        if (groupPermission.getPermission() == newPermission)
        {
          alreadyPresent = true;
          break;
        }
      }

      if (!alreadyPresent)
      {
        GroupPermission groupPermission = new GroupPermission()
          .withPermission(newPermission)
          .withGroup(group);

        // As with members, the new permission row is persisted only through the group's collection
        // mapping at flush. It is not saved explicitly.
        groupPermissions.add(groupPermission);

        changed = true;
      }
    }

    return changed;
  }
}
