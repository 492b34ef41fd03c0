package com.selnotec.dao.security;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.security.EffectiveUserPermission;
import com.selnotec.domain.model.security.EffectiveUserPermissionSource;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupPermission;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserAccountLockReason;
import com.selnotec.domain.model.security.UserAccountStatus;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserPermission;
import com.selnotec.domain.model.security.UserStub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * DAO for users, their group links, direct permissions and account locking. It works on the
 * current Hibernate session, which must be inside a transaction.
 */
public class UserDao extends AbstractDao
{
  private static final Logger log = LoggerFactory.getLogger(UserDao.class);

  private GroupDao groupDao;

  public UserDao()
  {
  }

  /**
   * Deletes a User with the specified ID.
   *
   * @param userId User ID.
   */
  public void deleteUser(Long userId)
  {
    Session session = getSessionFactory().getCurrentSession();

    // use load to avoid two selects
    User user = session.load(User.class, userId);

    session.delete(user);
  }

  /**
   * Gets a list of effective permissions of a User.
   *
   * @param user User.
   * @return a list of effective permissions of a User.
   */
  public List<EffectiveUserPermission> getEffectivePermissions(User user)
  {
    // An EnumMap holds one entry per permission and iterates in enum order. A later put for the
    // same permission replaces the earlier one.
    Map<Permission, EffectiveUserPermission> permissionMap = new EnumMap<>(Permission.class);

    for (UserGroup userGroup : user.getUserGroup())
    {
      Group group = userGroup.getGroup();
      for (GroupPermission groupPermission : group.getGroupPermission())
      {
        permissionMap.put(
          groupPermission.getPermission(),
          new EffectiveUserPermission()
            .withPermission(groupPermission.getPermission())
            .withSource(EffectiveUserPermissionSource.GROUP)
            .withSourceId(group.getId())
            .withSourceName(group.getName())
        );
      }
    }

    // Direct user permissions are applied after group permissions, so they overwrite the entry for
    // the same permission and report USER as the source. When several groups grant the same
    // permission, the last group iterated is reported.
    for (UserPermission userPermission : user.getUserPermission())
    {
      permissionMap.put(
        userPermission.getPermission(),
        new EffectiveUserPermission()
          .withPermission(userPermission.getPermission())
          .withSource(EffectiveUserPermissionSource.USER)
          .withSourceId(user.getId())
          .withSourceName(user.getUsername())
      );
    }

    List<EffectiveUserPermission> result = new ArrayList<>(permissionMap.size());
    for (Map.Entry<Permission, EffectiveUserPermission> entry : permissionMap.entrySet())
    {
      result.add(entry.getValue());
    }

    return result;
  }

  /**
   * Gets a set of effective permissions of a User.
   *
   * @param user User.
   * @return a set of effective permissions of a User.
   */
  public Set<Permission> getEffectivePermissionsSet(User user)
  {
    // Gives the same permissions as getEffectivePermissions but without source details. A user
    // with no groups or permissions yields an empty set.
    Set<Permission> result = EnumSet.noneOf(Permission.class);

    for (UserGroup userGroup : user.getUserGroup())
    {
      Group group = userGroup.getGroup();
      for (GroupPermission groupPermission : group.getGroupPermission())
      {
        result.add(groupPermission.getPermission());
      }
    }

    for (UserPermission userPermission : user.getUserPermission())
    {
      result.add(userPermission.getPermission());
    }

    return result;
  }

  /**
   * Gets a User with the specified external ID.
   *
   * @param externalUserId User external ID.
   * @return User with the specified external ID.
   */
  public User getUserByExternalId(String externalUserId)
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<User> query = session.createQuery(
      "from " + User.class.getName() + " u where u.externalId = :externalUserId",
      User.class
    );

    query.setParameter("externalUserId", externalUserId);
    // Returns null when no user has this external ID and throws if more than one user has it.
    return query.uniqueResult();
  }

  /**
   * Gets a User with the specified ID.
   *
   * @param userId User ID.
   * @return User with the specified ID.
   */
  public User getUserById(Long userId)
  {
    Session session = getSessionFactory().getCurrentSession();
    return session.get(User.class, userId);
  }

  /**
   * Gets a User with the specified username.
   *
   * @param username User username.
   * @return User with the specified username.
   */
  public User getUserByUsername(String username)
  {
    Session session = getSessionFactory().getCurrentSession();

    // username is handled as case-insensitive

    Query<User> query = session.createQuery(
      "from " + User.class.getName() + " u where lower(u.username) = :username",
      User.class
    );

    // Both sides are lower-cased, so "Admin" and "admin" find the same user. A null username
    // throws here before any query runs.
    query.setParameter("username", username.toLowerCase());
    return query.uniqueResult();
  }

  /**
   * Gets a stub (with most frequently used attributes) for a given User.
   *
   * @param user User.
   * @return stub (with most frequently used attributes) for a given User.
   */
  public UserStub getUserStub(User user)
  {
    // Null input gives a null stub, so callers can pass the result of a lookup that found nothing.
    if (user == null)
    {
      return null;
    }
    else
    {
      return new UserStub()
        .withId(user.getId())
        .withExternalId(user.getExternalId())
        .withUsername(user.getUsername())
        .withSystem(user.getSystem())
        .withAccountStatus(user.getAccountStatus())
        .withAccountLockReason(user.getAccountLockReason())
        .withAccountLockedAt(user.getAccountLockedAt())
        .withAccountLockedTill(user.getAccountLockedTill())
        .withFirstName(user.getFirstName())
        .withSurname(user.getSurname())
        .withEmail(user.getEmail())
        .withAvatarType(user.getAvatarType())
        .withAvatarUrl(user.getAvatarUrl());
    }
  }

  /**
   * Gets a list of stubs (with most frequently used attributes) for Users having any of the specified account statuses.
   *
   * @param accountStatuses account statuses.
   * @return a list of stubs (with most frequently used attributes) for Users having any of the specified account statuses.
   */
  public List<UserStub> getUserStubs(Set<UserAccountStatus> accountStatuses)
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<User> query = session.createQuery(
      "from " + User.class.getName() + " u where u.accountStatus in (:accountStatuses)",
      User.class
    );

    // An empty status set produces an empty IN list. The result of that depends on the database
    // and is not guarded here.
    query.setParameterList("accountStatuses", accountStatuses);

    List<User> users = query.list();

    List<UserStub> userStubs = new ArrayList<>();

    // copy only values needed in collections, drop heavy hibernate collections and polymorphic traits
    for (User user : users)
    {
      // Stubs copy plain fields only, so the list is safe to use after the session closes.
      userStubs.add(getUserStub(user));
    }

    return userStubs;
  }

  /**
   * Inserts a new User.
   *
   * @param user User to be inserted.
   * @return the ID of the inserted user.
   */
  public Long insertUser(User user)
  {
    Session session = getSessionFactory().getCurrentSession();

    Calendar now = Calendar.getInstance();
    user.setCreatedAt(now);
    user.setUpdatedAt(now);

    return (Long) session.save(user);
  }

  /**
   * Permanently locks a User account.
   *
   * @param user       User.
   * @param lockReason lock reason.
   */
  public void lockUser(User user, UserAccountLockReason lockReason)
  {
    // A null lockTill means the lock never expires. Such a user is never picked up by
    // unlockUserAccountsWithExpiredLocks.
    lockUser(user, lockReason, null);
  }

  /**
   * Temporarily locks a User account.
   *
   * @param user       User.
   * @param lockReason lock reason.
   * @param lockTill   indicates when the account should be unlocked again.
   */
  public void lockUser(User user, UserAccountLockReason lockReason, Calendar lockTill)
  {
    Calendar now = Calendar.getInstance();

    user.setAccountStatus(UserAccountStatus.LOCKED);
    user.setAccountLockReason(lockReason);
    // The lock time is taken at call time. lockTill is stored as given and is not checked to be
    // after it.
    user.setAccountLockedAt(now);
    user.setAccountLockedTill(lockTill);

    // Goes through updateUser, so updatedAt is refreshed as well.
    updateUser(user);
  }

  /**
   * Injects the {@link GroupDao} dependency needed by this DAO.
   *
   * @param groupDao {@link GroupDao}.
   */
  @Required
  public void setGroupDao(GroupDao groupDao)
  {
    this.groupDao = groupDao;
  }

  /**
   * Unlocks a locked/disabled User account by setting its status to {@link UserAccountStatus#ACTIVE}
   * and resetting the remaining lock-related attributes to default values.
   *
   * @param user User to be unlocked.
   */
  public void unlockUser(User user)
  {
    user.setAccountStatus(UserAccountStatus.ACTIVE);
    user.setAccountLockReason(null);
    user.setAccountLockedAt(null);
    user.setAccountLockedTill(null);
    // Clearing the failed-login state gives the user a full set of attempts after the unlock, not
    // just a lifted status.
    user.setLastFailedLoginAt(null);
    user.setFailedLoginAttemptCount(0);

    updateUser(user);
  }

  /**
   * Unlocks all User accounts which are temporarily locked and whose unlock date is in the past.
   *
   * @return list of IDs of unlocked user accounts.
   */
  public List<Long> unlockUserAccountsWithExpiredLocks()
  {
    Session session = getSessionFactory().getCurrentSession();

    // Only LOCKED users with a lockTill at or before now are selected. Permanent locks, which have
    // a null lockTill, are never selected.
    Query<User> query = session.createQuery(
      "from " + User.class.getName() +
        " u where" +
        " u.accountStatus = :accountStatus and" +
        " u.accountLockedTill is not null and" +
        " u.accountLockedTill <= :now" +
        " order by u.accountLockedTill",
      User.class
    );

    query.setParameter("accountStatus", UserAccountStatus.LOCKED);
    // A single "now" is taken for the whole query, so users whose lock expires while the batch
    // runs wait for the next call.
    query.setParameter("now", Calendar.getInstance());

    List<User> lockedUsers = query.list();

    List<Long> unlockedUserIds = new ArrayList<>();

    for (User user : lockedUsers)
    {
      // Each user is unlocked through unlockUser, which refreshes updatedAt and resets the
      // failed-login counters.
      unlockUser(user);
      unlockedUserIds.add(user.getId());
    }

    return unlockedUserIds;
  }

  /**
   * Updates a set of User groups.
   *
   * @param user     User.
   * @param groupIds a set of Group IDs to be set as User's groups. All existing groups that are not part of this set
   *                 will be removed, except for system groups of a system user.
   * @return true if the groups were updated, false otherwise.
   */
  public boolean updateGroups(User user, Set<Long> groupIds)
  {
    boolean changed = false;

    Session session = getSessionFactory().getCurrentSession();

    List<UserGroup> userGroups = user.getUserGroup();

    Iterator<UserGroup> i = userGroups.iterator();

    // 1. remove existing groups that are NOT part of the new groups set (they have been de-selected)
    //
    // if the group being removed is a 'system' group, don't remove it if it belongs to a system user (they already
    // have a 'system' group pre-set and this can't be modified)

    while (i.hasNext())
    {
      UserGroup userGroup = i.next();
      Group group = userGroup.getGroup();
      // Group IDs are Long values compared by equals. A group in a system user's set that is also
      // a system group stays even when it is not requested.
      if (!groupIds.contains(group.getId()))
      {
        // the group is not in the new group ID set

        if (group.isSystem() && user.isSystem())
        {
          // system group whilst user is a system user -> do nothing, leave the group
          continue;
        }
        else
        {
          // group is non-system or not a system user -> remove the group (previous if condition prevents us getting here with a system group & system user)
          i.remove();

          // The link row is deleted explicitly, not just dropped from the list.
          session.delete(userGroup);

          changed = true;
        }
      }
    }

    // 2. add new groups that are NOT already present in the existing groups collection
    for (Long groupId : groupIds)
    {
      boolean alreadyPresent = false;
      // This scan runs after the removals, so kept system groups count as already present and are
      // not added twice.
      for (UserGroup userGroup : userGroups)
      {
        if (userGroup.getGroup().getId().equals(groupId))
        {
          alreadyPresent = true;
          break;
        }
      }

      if (!alreadyPresent)
      {
        // An unknown group ID yields a null group on the new link. The link is not saved here and
        // is persisted only through the user's collection mapping at flush.
        Group group = groupDao.getGroupById(groupId);

        UserGroup userGroup = new UserGroup()
          .withGroup(group)
          .withUser(user);

        userGroups.add(userGroup);

        changed = true;
      }
    }

    return changed;
  }

  /**
   * Updates a set of permissions directly associated to a User.
   *
   * @param user        User.
   * @param permissions a set of Permissions to be set as User's permissions. All existing permissions
   *                    not included in this parameter will be removed.
   * @return true if permissions were updated, false otherwise.
   */
  public boolean updatePermissions(User user, Set<Permission> permissions)
  {
    boolean changed = false;

    Session session = getSessionFactory().getCurrentSession();

    List<UserPermission> userPermissions = user.getUserPermission();

    Iterator<UserPermission> i = userPermissions.iterator();

    // 1. remove existing permissions that are NOT part of the new permission set (they have been de-selected)
    while (i.hasNext())
    {
      UserPermission userPermission = i.next();
      // Any direct permission missing from the requested set is removed. An empty set removes all
      // direct permissions, but group-granted ones remain.
      if (!permissions.contains(userPermission.getPermission()))
      {
        i.remove();
        session.delete(userPermission);
        changed = true;
      }
    }

    // 2. add new permission that are NOT already present in the existing permission collection
    for (Permission newPermission : permissions)
    {
      boolean alreadyPresent = false;
      for (UserPermission userPermission : userPermissions)
      {
        // Enum constants, so identity comparison is correct.
        if (userPermission.getPermission() == newPermission)
        {
          alreadyPresent = true;
          break;
        }
      }

      if (!alreadyPresent)
      {
        UserPermission userPermission = new UserPermission()
          .withPermission(newPermission)
          .withUser(user);

        userPermissions.add(userPermission);

        changed = true;
      }
    }

    return changed;
  }

  /**
   * Updates a User.
   *
   * @param user User to be updated.
   */
  public void updateUser(User user)
  {
    Session session = getSessionFactory().getCurrentSession();

    // The update timestamp is refreshed on every update, including lock and unlock changes.
    user.setUpdatedAt(Calendar.getInstance());

    session.update(user);
  }
}
