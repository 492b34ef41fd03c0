/*
 * Exercises the audit-trail DAO over general and quartz entries, which live in two tables that
 * each test empties first. Entries get timestamps a whole number of minutes before one instant, so
 * periods and cutoffs can be compared exactly. The expected lists show the read order: general
 * entries before quartz ones, each part newest first.
 */
package com.selnotec.dao.audit;

import static com.selnotec.domain.model.audit.AuditTrailEntryCategory.QUARTZ_JOB;
import static com.selnotec.domain.model.audit.AuditTrailEntryCategory.QUARTZ_TRIGGER;
import static com.selnotec.domain.model.audit.AuditTrailEntryCategory.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.dao.DaoTestSupport;
import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.GeneralAuditTrailEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzAuditTrailEntry;
import com.selnotec.domain.type.TimeInstant;
import com.selnotec.domain.type.TimePeriod;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuditTrailDaoTest
    extends DaoTestSupport
{
  private final AuditTrailDao dao = CONTEXT.getBean( AuditTrailDao.class );

  /**
   * Taken once per test instance, and every timestamp in a test is an offset from it, so
   * minutesAgo(30) equals the createdAt of an entry made with 30 exactly.
   */
  private final Calendar now = Calendar.getInstance();

  @BeforeEach
  void clear()
  {
    // Raw JDBC deletes bypass the DAO, so each test starts from empty tables although the database
    // is shared.
    JDBC.update( "DELETE FROM qd_audit_trail" );
    JDBC.update( "DELETE FROM qd_quartz_audit_trail" );
  }

  private Calendar minutesAgo( int minutes )
  {
    Calendar calendar = (Calendar) now.clone();
    calendar.add( Calendar.MINUTE, -minutes );
    return calendar;
  }

  /**
   * Fills the common fields and inserts in a transaction of its own; callers read the id from the
   * returned entry afterwards, so insertEntry is expected to set it.
   */
  private <T extends AuditTrailEntry> T insert( T entry, AuditTrailEntryCategory category, int minutesAgo, Long userId )
  {
    entry.setCategory( category );
    entry.setCreatedAt( minutesAgo( minutesAgo ) );
    entry.setUserId( userId );
    run( () -> dao.insertEntry( entry ) );
    return entry;
  }

  private GeneralAuditTrailEntry general( int minutesAgo, Long userId )
  {
    return insert( new GeneralAuditTrailEntry(), USER, minutesAgo, userId );
  }

  /**
   * Job and trigger groups are fixed, the target object id is the trigger name, and the user is
   * always 1, which the per-user query relies on.
   */
  private QuartzAuditTrailEntry quartz( AuditTrailEntryCategory category, int minutesAgo, String scheduler, String job,
                                        String trigger )
  {
    QuartzAuditTrailEntry entry = new QuartzAuditTrailEntry();
    entry.setTargetSchedulerObjectName( scheduler );
    entry.setTargetJobGroupName( "jobs" );
    entry.setTargetJobName( job );
    entry.setTargetTriggerGroupName( "triggers" );
    entry.setTargetTriggerName( trigger );
    entry.setTargetObjectId( trigger );
    return insert( entry, category, minutesAgo, 1L );
  }

  private static List<Long> ids( List<? extends AuditTrailEntry> entries )
  {
    return entries.stream().map( AuditTrailEntry::getId ).toList();
  }

  private static List<Long> ids( AuditTrailEntry... entries )
  {
    return ids( List.of( entries ) );
  }

  @Test
  void entriesAreInsertedUpdatedAndDeleted()
  {
    GeneralAuditTrailEntry general = general( 1, 7L );
    QuartzAuditTrailEntry quartz = quartz( QUARTZ_JOB, 1, "s1", "j1", null );
    general.setTargetObjectId( "user 8" );
    run( () -> dao.updateEntry( general ) );
    assertEquals( ids( general ), ids( tx( () -> dao.getGeneralEntriesForTargetObject( USER, "user 8", null, null ) ) ) );

    // The entry class is passed with the id; general and quartz entries are stored in separate
    // tables.
    run( () -> dao.deleteEntry( general.getId(), GeneralAuditTrailEntry.class ) );
    run( () -> dao.deleteEntry( quartz.getId(), QuartzAuditTrailEntry.class ) );
    assertTrue( tx( () -> dao.getAllEntries( null, null ) ).isEmpty() );
  }

  @Test
  void generalEntriesComeFirstEachPartNewestFirstAndLimited()
  {
    GeneralAuditTrailEntry g30 = general( 30, 1L );
    GeneralAuditTrailEntry g10 = general( 10, 1L );
    GeneralAuditTrailEntry g20 = general( 20, 2L );
    QuartzAuditTrailEntry q5 = quartz( QUARTZ_JOB, 5, "s1", "j1", null );
    QuartzAuditTrailEntry q40 = quartz( QUARTZ_JOB, 40, "s1", "j1", null );
    TimePeriod period = new TimePeriod( new TimeInstant( minutesAgo( 30 ) ), new TimeInstant( minutesAgo( 10 ) ) );

    assertEquals( ids( g10, g20, g30, q5, q40 ), ids( tx( () -> dao.getAllEntries( null, null ) ) ) );
    // The limit of 2 applies to each part: the two newest general entries, then both quartz ones.
    assertEquals( ids( g10, g20, q5, q40 ), ids( tx( () -> dao.getAllEntries( null, 2 ) ) ) );
    // From 30 minutes ago, included, to 10 minutes ago, excluded: g30 sits exactly on the start
    // and is kept, g10 on the end is dropped, and both quartz entries fall outside.
    assertEquals( ids( g20, g30 ), ids( tx( () -> dao.getAllEntries( period, null ) ) ) );
    // g20 belongs to user 2, while the quartz helper always assigns user 1.
    assertEquals( ids( g10, g30, q5, q40 ), ids( tx( () -> dao.getEntriesForUser( 1L, null, null ) ) ) );
  }

  @Test
  void quartzEntriesAreFoundByTheirTarget()
  {
    QuartzAuditTrailEntry jobEntry = quartz( QUARTZ_JOB, 1, "s1", "j1", "t1" );
    // Has null job and trigger names, yet the job and trigger queries below still expect it.
    QuartzAuditTrailEntry noJobEntry = quartz( QUARTZ_JOB, 2, "s1", null, null );
    QuartzAuditTrailEntry triggerEntry = quartz( QUARTZ_TRIGGER, 3, "s1", "j1", "t1" );
    QuartzAuditTrailEntry otherJobEntry = quartz( QUARTZ_JOB, 4, "s1", "j2", "t2" );
    // On scheduler s2, so every query for s1 must leave it out.
    quartz( QUARTZ_TRIGGER, 5, "s2", "j1", "t1" );

    assertEquals( ids( jobEntry, noJobEntry ), ids( tx( () -> dao.getQuartzEntriesForJob( "s1", "jobs", "j1", null, null, false ) ) ) );
    // With the flag set, the trigger entry of the same job is added.
    assertEquals( ids( jobEntry, noJobEntry, triggerEntry ),
                  ids( tx( () -> dao.getQuartzEntriesForJob( "s1", "jobs", "j1", null, null, true ) ) ) );
    assertEquals( ids( triggerEntry ), ids( tx( () -> dao.getQuartzEntriesForTrigger( "s1", "triggers", "t1", null, null, false ) ) ) );
    // With the flag set, the job entries are added too, including the one with no job or trigger
    // name.
    assertEquals( ids( jobEntry, noJobEntry, triggerEntry ),
                  ids( tx( () -> dao.getQuartzEntriesForTrigger( "s1", "triggers", "t1", null, null, true ) ) ) );
    assertEquals( ids( jobEntry, noJobEntry, triggerEntry, otherJobEntry ),
                  ids( tx( () -> dao.getQuartzEntriesForJobGroup( "s1", "jobs", null, null ) ) ) );
    assertEquals( ids( jobEntry, noJobEntry, triggerEntry, otherJobEntry ),
                  ids( tx( () -> dao.getQuartzEntriesForTriggerGroup( "s1", "triggers", null, null ) ) ) );
    assertEquals( ids( jobEntry, noJobEntry, triggerEntry, otherJobEntry ),
                  ids( tx( () -> dao.getQuartzEntriesForScheduler( "s1", null, null ) ) ) );
    // jobEntry has the same target id t1 but category QUARTZ_JOB, so only the trigger entry
    // matches.
    assertEquals( ids( triggerEntry ),
                  ids( tx( () -> dao.getQuartzEntriesForTargetObject( "s1", QUARTZ_TRIGGER, "t1", null, null ) ) ) );
  }

  @Test
  void oldEntriesArePurgedOldestAndGeneralFirstWithinTheBatch()
  {
    general( 50, 1L );
    general( 40, 1L );
    GeneralAuditTrailEntry recent = general( 30, 1L );
    quartz( QUARTZ_JOB, 45, "s1", "j1", null );
    QuartzAuditTrailEntry lastQuartz = quartz( QUARTZ_JOB, 35, "s1", "j1", null );
    // Four entries are older than this cutoff: general at 50 and 40 minutes, quartz at 45 and 35.
    Calendar olderThan = minutesAgo( 32 );

    // Each call removes at most the batch size, here 1, and returns how many it removed.
    assertEquals( 1, tx( () -> dao.purgeOldEntries( olderThan, 1 ) ) );
    assertEquals( 2, tx( () -> dao.purgeOldEntries( olderThan, 2 ) ) );
    // After three removals the quartz entry at 35 minutes is still older than the cutoff but waits
    // for the next batch.
    assertEquals( ids( recent, lastQuartz ), ids( tx( () -> dao.getAllEntries( null, null ) ) ) );
    assertEquals( 1, tx( () -> dao.purgeOldEntries( olderThan, 5 ) ) );
    assertEquals( 0, tx( () -> dao.purgeOldEntries( olderThan, 5 ) ) );
    assertEquals( ids( recent ), ids( tx( () -> dao.getAllEntries( null, null ) ) ) );
  }
}
