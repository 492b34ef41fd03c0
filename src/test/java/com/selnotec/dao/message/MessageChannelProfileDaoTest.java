/*
 * Tests the message channel profile DAO: folders below an existing root are inserted, renamed,
 * read and deleted with their children, unknown folder ids raise DaoException, and profiles are
 * inserted, renamed, looked up singly, by id set and in full. Each step runs in its own
 * transaction over the shared database.
 */
package com.selnotec.dao.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.dao.DaoException;
import com.selnotec.dao.DaoTestSupport;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.MessageChannelProfileFolder;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MessageChannelProfileDaoTest
    extends DaoTestSupport
{
  /**
   * The tests expect a folder with this id to exist already.
   */
  private static final Long ROOT_FOLDER_ID = 1L;

  private final MessageChannelProfileDao dao = CONTEXT.getBean( MessageChannelProfileDao.class );

  private static MessageChannelProfile profile( String name )
  {
    MessageChannelProfile profile = new MessageChannelProfile();
    profile.setName( name );
    return profile;
  }

  private static Set<Long> ids( Set<MessageChannelProfile> profiles )
  {
    return profiles.stream().map( MessageChannelProfile::getId ).collect( Collectors.toSet() );
  }

  @Test
  void foldersAreWrittenFoundAndDeleted()
  {
    Long parentId = tx( () -> dao.insertFolder( ROOT_FOLDER_ID, "Mail" ) );
    Long childId = tx( () -> dao.insertFolder( parentId, "Sms" ) );
    run( () -> dao.renameFolder( childId, "Text" ) );
    run( () -> assertEquals( List.of( "Text" ), dao.getFolder( parentId ).getChildrenFolder().stream()
        .map( MessageChannelProfileFolder::getName ).toList() ) );
    // Deleting the parent is expected to remove the child folder as well.
    run( () -> dao.deleteFolder( parentId ) );
    assertNull( tx( () -> dao.getFolder( parentId ) ) );
    assertNull( tx( () -> dao.getFolder( childId ) ) );
    // Id -1 names no folder.
    assertThrows( DaoException.class, () -> run( () -> dao.insertFolder( -1L, "Orphan" ) ) );
    assertThrows( DaoException.class, () -> run( () -> dao.renameFolder( -1L, "Nothing" ) ) );
  }

  @Test
  void profilesAreWrittenFoundAndDeleted()
  {
    MessageChannelProfile first = profile( "First" );
    Long firstId = tx( () -> dao.insertProfile( first ) );
    Long secondId = tx( () -> dao.insertProfile( profile( "Second" ) ) );
    // Changed outside any transaction; only updateProfile writes it.
    first.setName( "Renamed" );
    run( () -> dao.updateProfile( first ) );
    run( () -> {
      assertEquals( "Renamed", dao.getProfile( firstId ).getName() );
      assertEquals( Set.of( firstId ), ids( dao.getProfiles( Set.of( firstId ) ) ) );
      // Other tests may have added profiles, so only containment is checked.
      assertTrue( ids( dao.getProfiles() ).containsAll( Set.of( firstId, secondId ) ) );
      // An empty id set yields an empty set, not every profile.
      assertTrue( dao.getProfiles( Set.of() ).isEmpty() );
    } );
    run( () -> dao.deleteProfile( firstId ) );
    // After delete the lookup gives null rather than an exception.
    assertNull( tx( () -> dao.getProfile( firstId ) ) );
  }
}
