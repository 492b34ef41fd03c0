/*
 * Exercises UserDao, with GroupDao for setup, against the shared test database. Users and groups
 * are built in memory by the two static helpers and written inside run or tx blocks from
 * DaoTestSupport. They are then read back in later blocks, so each assertion sees what was stored
 * rather than the objects the test still holds. tx returns its lambda's value, which lets ids,
 * lists and boolean change flags be checked outside the block. Each test uses its own usernames
 * and group names, and its checks look only for those.
 */
package com.selnotec.dao.security;

import static com.selnotec.domain.model.security.EffectiveUserPermissionSource.GROUP;
import static com.selnotec.domain.model.security.EffectiveUserPermissionSource.USER;
import static com.selnotec.domain.model.security.Permission.ADMINISTER;
import static com.selnotec.domain.model.security.Permission.READ;
import static com.selnotec.domain.model.security.Permission.WRITE;
import static com.selnotec.domain.model.security.UserAccountStatus.ACTIVE;
import static com.selnotec.domain.model.security.UserAccountStatus.DISABLED;
import static com.selnotec.domain.model.security.UserAccountStatus.LOCKED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.dao.DaoTestSupport;
import com.selnotec.domain.model.security.EffectiveUserPermission;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserAccountLockReason;
import com.selnotec.domain.model.security.UserAccountStatus;
import com.selnotec.domain.model.security.UserStub;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UserDaoTest
    extends DaoTestSupport
{
  private final UserDao userDao = CONTEXT.getBean( UserDao.class );

  private final GroupDao groupDao = CONTEXT.getBean( GroupDao.class );

  static User user( String username, UserAccountStatus status, boolean system )
  {
    User user = new User();
    user.setUsername( username );
    user.setAccountStatus( status );
    user.setSystem( system );
    return user;
  }

  static Group group( String name, boolean system )
  {
    Group group = new Group();
    group.setName( name );
    group.setSystem( system );
    return group;
  }

  @Test
  void usersAreWrittenFoundAndDeleted()
  {
    User user = user( "Carol", ACTIVE, false );
    user.setExternalId( "ext-carol" );
    Long id = tx( () -> userDao.insertUser( user ) );
    user.setEmail( "carol@example.org" );
    // The email is set only after the insert, so the later read proves that updateUser wrote it.
    run( () -> userDao.updateUser( user ) );
    run( () -> {
      assertEquals( "carol@example.org", userDao.getUserById( id ).getEmail() );
      // The username is looked up in different letter case, so the test expects matching to ignore
      // case.
      assertEquals( id, userDao.getUserByUsername( "cAROL" ).getId() );
      assertEquals( id, userDao.getUserByExternalId( "ext-carol" ).getId() );
    } );
    run( () -> userDao.deleteUser( id ) );
    // Once the user is deleted, getUserById is expected to return null, not throw.
    assertNull( tx( () -> userDao.getUserById( id ) ) );
  }

  @Test
  void userStubsAreListedByAccountStatus()
  {
    run( () -> {
      userDao.insertUser( user( "Dave", DISABLED, false ) );
      userDao.insertUser( user( "Erin", ACTIVE, false ) );
    } );
    // The filter holds DISABLED and LOCKED but not ACTIVE, so Dave must match and Erin must not,
    // whatever other users the database holds.
    List<String> names = tx( () -> userDao.getUserStubs( EnumSet.of( DISABLED, LOCKED ) ) ).stream()
        .map( UserStub::getUsername ).toList();
    assertTrue( names.contains( "Dave" ) );
    assertFalse( names.contains( "Erin" ) );
  }

  @Test
  void onlyExpiredLocksAreLifted()
  {
    User permanent = user( "Frank", ACTIVE, false );
    User expired = user( "Grace", ACTIVE, false );
    User future = user( "Heidi", ACTIVE, false );
    // Failed-login state is seeded only on the user whose lock will have expired. The later checks
    // can then show that unlocking resets it: the count goes from 3 to 0 and the last failure time
    // becomes null.
    expired.setFailedLoginAttemptCount( 3 );
    expired.setLastFailedLoginAt( fromNow( -5000 ) );
    run( () -> {
      List.of( permanent, expired, future ).forEach( userDao::insertUser );
      // A lock with no end time must stay in place, as must the one ending 3600000 ahead; only the
      // lock that ended 1000 ago counts as expired.
      userDao.lockUser( permanent, UserAccountLockReason.FAILED_LOGINS );
      userDao.lockUser( expired, UserAccountLockReason.FAILED_LOGINS, fromNow( -1000 ) );
      userDao.lockUser( future, UserAccountLockReason.ADMINISTRATOR, fromNow( 3600000 ) );
    } );
    // unlockUserAccountsWithExpiredLocks returns the ids of the users it unlocked, which is why
    // membership is checked by id.
    List<Long> unlocked = tx( userDao::unlockUserAccountsWithExpiredLocks );
    assertTrue( unlocked.contains( expired.getId() ) );
    assertFalse( unlocked.contains( permanent.getId() ) || unlocked.contains( future.getId() ) );
    run( () -> {
      User user = userDao.getUserById( expired.getId() );
      assertEquals( ACTIVE, user.getAccountStatus() );
      assertNull( user.getAccountLockReason() );
      assertNull( user.getLastFailedLoginAt() );
      assertEquals( 0, user.getFailedLoginAttemptCount() );
      assertEquals( LOCKED, userDao.getUserById( permanent.getId() ).getAccountStatus() );
      // The permanent lock keeps its lock time as well as its status.
      assertNotNull( userDao.getUserById( permanent.getId() ).getAccountLockedAt() );
      assertEquals( LOCKED, userDao.getUserById( future.getId() ).getAccountStatus() );
    } );
  }

  @Test
  void groupsAndPermissionsOfAUserMakeItsEffectivePermissions()
  {
    Group admins = group( "Admins", false );
    Group readers = group( "Readers", false );
    User user = user( "Ivan", ACTIVE, false );
    run( () -> {
      groupDao.insertGroup( admins );
      groupDao.insertGroup( readers );
      userDao.insertUser( user );
      // Admins grant ADMINISTER and WRITE, and Readers only READ; the steps below narrow the user
      // to Admins alone, with a direct WRITE.
      groupDao.updatePermissions( admins, EnumSet.of( ADMINISTER, WRITE ) );
      groupDao.updatePermissions( readers, EnumSet.of( READ ) );
    } );
    // updateGroups and updatePermissions return true when they change something. Each call reloads
    // the user in its own tx block, so the comparison is made against stored state.
    assertTrue( tx( () -> userDao.updateGroups( userDao.getUserById( user.getId() ), Set.of( admins.getId(), readers.getId() ) ) ) );
    assertTrue( tx( () -> userDao.updateGroups( userDao.getUserById( user.getId() ), Set.of( admins.getId() ) ) ) );
    assertTrue( tx( () -> userDao.updatePermissions( userDao.getUserById( user.getId() ), EnumSet.of( WRITE, READ ) ) ) );
    assertTrue( tx( () -> userDao.updatePermissions( userDao.getUserById( user.getId() ), EnumSet.of( WRITE ) ) ) );
    // Repeating the same permission set changes nothing, so false is expected.
    assertFalse( tx( () -> userDao.updatePermissions( userDao.getUserById( user.getId() ), EnumSet.of( WRITE ) ) ) );
    run( () -> {
      User found = userDao.getUserById( user.getId() );
      List<EffectiveUserPermission> effective = userDao.getEffectivePermissions( found );
      // WRITE is both the user's own permission and an Admins one, yet it appears only once,
      // credited to the user; ADMINISTER comes only from Admins. The list therefore has two
      // entries, the user's first, and READ is absent because Readers was removed.
      assertEquals( List.of( WRITE, ADMINISTER ), effective.stream().map( EffectiveUserPermission::getPermission ).toList() );
      assertEquals( List.of( USER, GROUP ), effective.stream().map( EffectiveUserPermission::getSource ).toList() );
      assertEquals( List.of( "Ivan", "Admins" ), effective.stream().map( EffectiveUserPermission::getSourceName ).toList() );
      assertEquals( admins.getId(), effective.get( 1 ).getSourceId() );
      // The set form gives the same permissions without their sources.
      assertEquals( EnumSet.of( WRITE, ADMINISTER ), userDao.getEffectivePermissionsSet( found ) );
    } );
  }

  @Test
  void aSystemUserKeepsItsSystemGroups()
  {
    Group system = group( "System", true );
    Group plain = group( "Plain", false );
    // Both the user and the System group are flagged as system.
    User user = user( "root", ACTIVE, true );
    run( () -> {
      groupDao.insertGroup( system );
      groupDao.insertGroup( plain );
      userDao.insertUser( user );
      userDao.updateGroups( user, Set.of( system.getId(), plain.getId() ) );
    } );
    // Asking for no groups still returns true because Plain is removed, but the System group stays
    // linked to the system user.
    assertTrue( tx( () -> userDao.updateGroups( userDao.getUserById( user.getId() ), Set.of() ) ) );
    assertEquals( List.of( "System" ), tx( () -> userDao.getUserById( user.getId() ).getUserGroup().stream()
        .map( userGroup -> userGroup.getGroup().getName() ).toList() ) );
  }
}
