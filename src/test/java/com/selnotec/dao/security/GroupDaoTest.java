/*
 * Tests the group DAO, with the user DAO inserting members and the group and user builders taken
 * from UserDaoTest. The member and permission updates report whether anything changed, so each is
 * called twice with the same input, expecting true and then false.
 */
package com.selnotec.dao.security;

import static com.selnotec.dao.security.UserDaoTest.group;
import static com.selnotec.dao.security.UserDaoTest.user;
import static com.selnotec.domain.model.security.Permission.ADMINISTER;
import static com.selnotec.domain.model.security.Permission.READ;
import static com.selnotec.domain.model.security.Permission.WRITE;
import static com.selnotec.domain.model.security.UserAccountStatus.ACTIVE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.dao.DaoTestSupport;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserStub;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class GroupDaoTest
    extends DaoTestSupport
{
  private final UserDao userDao = CONTEXT.getBean( UserDao.class );

  private final GroupDao groupDao = CONTEXT.getBean( GroupDao.class );

  @Test
  void groupsAreWrittenFoundAndDeleted()
  {
    Group group = group( "Auditors", false );
    // Insert and permissions in one transaction; the group's id is taken from insertGroup.
    Long id = tx( () -> {
      Long groupId = groupDao.insertGroup( group );
      groupDao.updatePermissions( group, EnumSet.of( READ ) );
      return groupId;
    } );
    group.setName( "Senior auditors" );
    run( () -> groupDao.updateGroup( group ) );
    run( () -> {
      assertEquals( "Senior auditors", groupDao.getGroupById( id ).getName() );
      // Lookup by the new name finds the same id, so the rename is stored.
      assertEquals( id, groupDao.getGroupByName( "Senior auditors" ).getId() );
      assertTrue( groupDao.getGroupStubs().stream()
                      .anyMatch( stub -> stub.getId().equals( id ) && stub.getName().equals( "Senior auditors" ) ) );
    } );
    run( () -> groupDao.deleteGroup( id ) );
    assertNull( tx( () -> groupDao.getGroupById( id ) ) );
  }

  @Test
  void membersAreSetAndASystemGroupKeepsItsSystemUsers()
  {
    Group group = group( "Services", true );
    User system = user( "svc", ACTIVE, true );
    User leaving = user( "Judy", ACTIVE, false );
    User joining = user( "Ken", ACTIVE, false );
    run( () -> {
      groupDao.insertGroup( group );
      // Set.of has no fixed order, so the users may be inserted in any order.
      Set.of( system, leaving, joining ).forEach( userDao::insertUser );
      // The first member set holds svc and Judy; Ken is inserted but not yet a member.
      groupDao.updateMembers( group, Set.of( system.getId(), leaving.getId() ) );
    } );
    // Replacing the members with only Ken changes the group, so true; the same set again changes
    // nothing, so false.
    assertTrue( tx( () -> groupDao.updateMembers( groupDao.getGroupById( group.getId() ), Set.of( joining.getId() ) ) ) );
    assertFalse( tx( () -> groupDao.updateMembers( groupDao.getGroupById( group.getId() ), Set.of( joining.getId() ) ) ) );
    // Judy is gone but svc stays, though it was not in the new set.
    assertEquals( Set.of( "svc", "Ken" ), tx( () -> groupDao.getGroupMembers( group.getId() ) ).stream()
        .map( UserStub::getUsername ).collect( Collectors.toSet() ) );
  }

  @Test
  void permissionsOfAGroupAreSet()
  {
    Group group = group( "Editors", false );
    run( () -> {
      groupDao.insertGroup( group );
      groupDao.updatePermissions( group, EnumSet.of( READ, WRITE ) );
    } );
    // Moving from READ and WRITE to WRITE and ADMINISTER reports a change; repeating it does not.
    assertTrue( tx( () -> groupDao.updatePermissions( groupDao.getGroupById( group.getId() ), EnumSet.of( WRITE, ADMINISTER ) ) ) );
    assertFalse( tx( () -> groupDao.updatePermissions( groupDao.getGroupById( group.getId() ), EnumSet.of( WRITE, ADMINISTER ) ) ) );
    // The effective permissions then match the set last stored.
    assertEquals( EnumSet.of( WRITE, ADMINISTER ),
                  tx( () -> groupDao.getEffectivePermissions( groupDao.getGroupById( group.getId() ) ) ) );
  }
}
