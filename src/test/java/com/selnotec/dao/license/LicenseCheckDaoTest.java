/*
 * Checks how the license-check DAO derives the trial from the schema update history, which each
 * test rewrites with SQL.
 */
package com.selnotec.dao.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.dao.DaoTestSupport;

import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Schema updates are written with SQL, as the schema upgrade does.
 */
class LicenseCheckDaoTest
    extends DaoTestSupport
{
  private static final long DAY = 24L * 3600 * 1000;

  private final LicenseCheckDao dao = CONTEXT.getBean( LicenseCheckDao.class );

  @BeforeEach
  void clear()
  {
    JDBC.update( "DELETE FROM qd_schema_update" );
  }

  private static Calendar applied( long daysAgo, String licenseType )
  {
    // Negated so the update lies daysAgo days in the past.
    Calendar appliedAt = fromNow( -daysAgo * DAY );
    JDBC.update( "INSERT INTO qd_schema_update (applied_at, license_type) VALUES (?, ?)",
                 new Timestamp( appliedAt.getTimeInMillis() ), licenseType );
    return appliedAt;
  }

  @Test
  void theTrialRunsFromTheOldestTemporaryUpdateOnTop()
  {
    applied( 300, "TEMPORARY" );
    applied( 200, "PERMANENT" );
    // The TEMPORARY updates after the latest PERMANENT one start here, 40 days ago, so the trial
    // ends 60 days later and 40 days of use are within it.
    Calendar start = applied( 40, "TEMPORARY" );
    applied( 10, "TEMPORARY" );
    run( () -> {
      assertEquals( start.getTimeInMillis(), dao.getTrialStartDate().getTimeInMillis() );
      assertEquals( start.getTimeInMillis() + 60 * DAY, dao.getMaxTrialEndDate().getTimeInMillis() );
      assertFalse( dao.isTrialAbusedByUsageLength() );
    } );
    // Falls after the PERMANENT update, so the trial now starts 61 days ago, past the 60-day
    // limit.
    applied( 61, "TEMPORARY" );
    assertTrue( tx( dao::isTrialAbusedByUsageLength ) );
  }

  @Test
  void thereIsNoTrialWithoutATemporaryUpdateOnTop()
  {
    // An empty history gives no trial start.
    run( () -> assertNull( dao.getTrialStartDate() ) );
    applied( 100, "TEMPORARY" );
    // The latest update is PERMANENT, so no trial is current.
    applied( 1, "PERMANENT" );
    run( () -> {
      assertNull( dao.getTrialStartDate() );
      assertNull( dao.getMaxTrialEndDate() );
      assertFalse( dao.isTrialAbusedByUsageLength() );
    } );
  }
}
