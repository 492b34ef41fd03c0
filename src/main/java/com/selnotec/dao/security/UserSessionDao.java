package com.selnotec.dao.security;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.security.UserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistent store for user sessions.
 */
public class UserSessionDao
  extends AbstractDao
{
  /**
   * Unused; kept so log output from this DAO carries its own category.
   */
  private static final Logger log = LoggerFactory.getLogger( UserSessionDao.class );


  /**
   * Deletes (expires) all user sessions with {@link UserSession#lastActivityAt last activity date/time} less than
   * {@code now - sessionTimeout}.
   *
   * @param sessionTimeout session timeout in milliseconds
   *
   * @return a list of deleted (expired) user sessions
   */
  public List<UserSession> deleteInactiveUserSessions( long sessionTimeout )
  {
    // Time instant at the time this method is invoked
    Calendar lastActivityAt = Calendar.getInstance();

    // subtract time-out duration from now to obtain the oldest date/time we can accept as a last activity date/time for an active session
    lastActivityAt.setTimeInMillis( lastActivityAt.getTimeInMillis() - sessionTimeout );

    // All methods use the current session, so they must run inside an active transaction bound to
    // the session factory; deletes are flushed when that transaction commits.
    Session session = getSessionFactory().getCurrentSession();

    // Sessions are strictly older than the cutoff; one whose last activity equals the cutoff
    // exactly stays alive. Newest-first ordering also fixes the order of the returned list.
    Query<UserSession> query = session.createQuery( "from " + UserSession.class.getName() +
                                                    " s where s.lastActivityAt < :lastActivityAt "
                                                        + "order by s.lastActivityAt desc", UserSession.class );
    query.setParameter( "lastActivityAt", lastActivityAt );

    List<UserSession> expiredUserSessions = new ArrayList<UserSession>();

    // read all expired user sessions so that we could return them and make querying easier (even though these
    // sessions will never be access again)
    for ( UserSession expiredUserSession : query.list() )
    {
      // Entities are deleted one by one rather than by a bulk HQL delete so the caller gets the
      // full objects back and any cascades mapped on the entity apply.
      expiredUserSessions.add( expiredUserSession );
      session.delete( expiredUserSession );
    }

    return expiredUserSessions;
  }

  /**
   * Deletes a user session.
   *
   * @param userSessionId ID of the user session to delete.
   *
   * @throws HibernateException if the session does not exist or it cannot be deleted.
   */
  public void deleteUserSession( Long userSessionId )
  {
    Session session = getSessionFactory().getCurrentSession();
    // load returns a proxy without hitting the database; a missing ID surfaces only when the
    // delete is flushed, not here.
    UserSession userSession = session.load( UserSession.class, userSessionId );
    session.delete( userSession );
  }

  /**
   * Returns a user session given its ID.
   *
   * @param userSessionId ID of the user session to return.
   *
   * @return the user session, or {@code null} if a session with the given ID could not be found.
   */
  public UserSession getUserSessionById( Long userSessionId )
  {
    Session session = getSessionFactory().getCurrentSession();
    return session.get( UserSession.class, userSessionId );
  }

  /**
   * Returns a user session given its token.
   *
   * @param sessionToken session authentication token.
   *
   * @return the user session, or {@code null} if a session with the given token could not be found.
   */
  public UserSession getUserSessionByToken( String sessionToken )
  {
    Session session = getSessionFactory().getCurrentSession();
    // A token is expected to match at most one row; uniqueResult throws if two sessions share a
    // token.
    Query<UserSession> query = session.createQuery( "from " + UserSession.class.getName() + " s where s" +
                                                    ".token = :token", UserSession.class );
    query.setParameter( "token", sessionToken );
    return query.uniqueResult();
  }

  /**
   * Inserts a new user session record into the data store.
   *
   * @param userSession user session to insert.
   *
   * @return the ID of the newly created user session record.
   */
  public Long insertUserSession( UserSession userSession )
  {
    Session session = getSessionFactory().getCurrentSession();

    Calendar now = Calendar.getInstance();
    userSession.setCreatedAt( now );
    userSession.setUpdatedAt( now );

    // createdAt and updatedAt share one Calendar instance, so both timestamps are identical on
    // insert.
    return ( Long ) session.save( userSession );
  }

  /**
   * Updates {@link UserSession#updatedAt updatedAt} and {@link UserSession#lastActivityAt lastActivityAt} attributes
   * of a user session identified by the session token. The attributes are set to current date/time.
   *
   * @param sessionToken session token identifying a user session.
   *
   * @return {@code true} if the user session record has been updated successfully; returns {@code false} if
   *   no such session was found.
   */
  public boolean touchUserSession( String sessionToken )
  {
    Session session = getSessionFactory().getCurrentSession();

    // Bulk HQL update bypasses the session cache, so a UserSession already loaded in this session
    // keeps its old timestamps.
    Query query = session.createQuery( "update " + UserSession.class.getName() + " set updatedAt = :updatedAt, " +
                                       "lastActivityAt = :lastActivityAt where token = :token" );

    Calendar now = Calendar.getInstance();
    query.setParameter( "updatedAt", now );
    query.setParameter( "lastActivityAt", now );
    query.setParameter( "token", sessionToken );

    int rows = query.executeUpdate();
    // Zero rows means no session with this token; more than one would only happen with duplicate
    // tokens.
    return rows > 0;
  }

  /**
   * Updates an existing user session in the data store.
   *
   * @param userSession user session to update.
   */
  public void updateUserSession( UserSession userSession )
  {
    Session session = getSessionFactory().getCurrentSession();
    // update reattaches a detached instance; it fails if an instance with the same ID is already
    // in this session.
    userSession.setUpdatedAt( Calendar.getInstance() );
    session.update( userSession );
  }

  /**
   * Tests if a user session with the given token exists.
   *
   * @param sessionToken session authentication token.
   *
   * @return {@code true} if a session with {@code sessionToken} exists; returns {@code false} otherwise.
   */
  public boolean userSessionExists( String sessionToken )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<Long> query = session.createQuery( "select count(*) from " + UserSession.class.getName() + " s where s" +
                                             ".token = :token", Long.class );
    query.setParameter( "token", sessionToken );

    // count(*) never returns null, so unboxing is safe even when no row matches.
    return query.uniqueResult() > 0;
  }
}
