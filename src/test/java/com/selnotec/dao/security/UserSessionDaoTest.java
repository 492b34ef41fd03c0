/*
 * Checks UserSessionDao: sessions are keyed by token, touched to refresh their activity time,
 * renamed, deleted, and purged when idle for too long. Each session is built with a chosen
 * last-activity time from fromNow, so the test sets its idle age.
 */
package com.selnotec.dao.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.dao.DaoTestSupport;
import com.selnotec.domain.model.security.UserSession;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class UserSessionDaoTest
    extends DaoTestSupport
{
  private final UserSessionDao dao = CONTEXT.getBean( UserSessionDao.class );

  private static UserSession session( String token, Calendar lastActivityAt )
  {
    UserSession session = new UserSession();
    session.setToken( token );
    session.setLastActivityAt( lastActivityAt );
    return session;
  }

  @Test
  void sessionsAreWrittenFoundTouchedAndDeleted()
  {
    UserSession session = session( "token-1", fromNow( -60000 ) );
    Long id = tx( () -> dao.insertUserSession( session ) );
    assertTrue( tx( () -> dao.userSessionExists( "token-1" ) ) );
    // touchUserSession reports whether a session with that token existed, so an unknown token
    // gives false.
    assertTrue( tx( () -> dao.touchUserSession( "token-1" ) ) );
    assertFalse( tx( () -> dao.touchUserSession( "unknown" ) ) );
    run( () -> {
      UserSession found = dao.getUserSessionByToken( "token-1" );
      // Within one run block, lookups by token and by id are expected to return the very same
      // instance.
      assertSame( found, dao.getUserSessionById( id ) );
      // The session was created 60000 in the past, so after the touch its stored activity time
      // must be later than the one still held in memory.
      assertTrue( found.getLastActivityAt().after( session.getLastActivityAt() ) );
    } );
    // Changing the token and updating keeps the id, so the old token no longer exists and the new
    // one finds the same row.
    session.setToken( "token-2" );
    run( () -> dao.updateUserSession( session ) );
    assertFalse( tx( () -> dao.userSessionExists( "token-1" ) ) );
    assertEquals( id, tx( () -> dao.getUserSessionByToken( "token-2" ).getId() ) );
    run( () -> dao.deleteUserSession( id ) );
    assertNull( tx( () -> dao.getUserSessionById( id ) ) );
  }

  @Test
  void onlySessionsIdleLongerThanTheTimeoutAreDeleted()
  {
    run( () -> {
      dao.insertUserSession( session( "idle", fromNow( -120000 ) ) );
      dao.insertUserSession( session( "active", fromNow( -1000 ) ) );
    } );
    // With a timeout of 60000, the session idle for 120000 is deleted and returned, while the one
    // idle for 1000 stays.
    List<UserSession> deleted = tx( () -> dao.deleteInactiveUserSessions( 60000 ) );
    assertEquals( List.of( "idle" ), deleted.stream().map( UserSession::getToken ).toList() );
    assertFalse( tx( () -> dao.userSessionExists( "idle" ) ) );
    assertTrue( tx( () -> dao.userSessionExists( "active" ) ) );

    // Thirty days in milliseconds is 2,592,000,000, above the int maximum of 2,147,483,647, so the
    // long literal 30L keeps the product from overflowing.
    long thirtyDays = 30L * 24 * 60 * 60 * 1000;
    run( () -> dao.insertUserSession( session( "month-idle", fromNow( -thirtyDays - 60000 ) ) ) );
    // Only the session idle 60000 beyond thirty days is removed; "idle" was already deleted and
    // "active" is well within the timeout.
    assertEquals( List.of( "month-idle" ), tx( () -> dao.deleteInactiveUserSessions( thirtyDays ) ).stream().map( UserSession::getToken ).toList() );
    assertTrue( tx( () -> dao.userSessionExists( "active" ) ) );
  }
}
