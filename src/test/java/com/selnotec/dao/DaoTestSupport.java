package com.selnotec.dao;

import java.util.Calendar;
import java.util.function.Supplier;
import javax.sql.DataSource;

import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The caller's part, as the example does it: an H2 in-memory data source with the shipped schema,
 * the shipped context over it, and transactions. One database serves all tests, so each test
 * writes rows of its own.
 */
public abstract class DaoTestSupport
{
  /**
   * Static fields start in the order written, so CONTEXT must come before JDBC and TX, which read
   * beans from it.
   */
  protected static final GenericXmlApplicationContext CONTEXT = start();

  protected static final JdbcTemplate JDBC = new JdbcTemplate( CONTEXT.getBean( DataSource.class ) );

  private static final TransactionTemplate TX =
      new TransactionTemplate( CONTEXT.getBean( PlatformTransactionManager.class ) );

  private static GenericXmlApplicationContext start()
  {
    GenericXmlApplicationContext context = new GenericXmlApplicationContext();
    // The data source is registered before the XML is loaded and refreshed, so the context finds a
    // bean named dataSource when it starts.
    context.getBeanFactory().registerSingleton( "dataSource", new EmbeddedDatabaseBuilder()
        .setType( EmbeddedDatabaseType.H2 ).addScript( "classpath:com/selnotec/dao/schema.sql" ).build() );
    context.load( "classpath:com/selnotec/dao/dao-context.xml" );
    context.refresh();
    return context;
  }

  /** Runs the action in a transaction of its own and returns its result. */
  protected static <T> T tx( Supplier<T> action )
  {
    return TX.execute( status -> action.get() );
  }

  /** Runs the action in a transaction of its own. */
  protected static void run( Runnable action )
  {
    TX.executeWithoutResult( status -> action.run() );
  }

  /** Lets the clock move, so that what comes next happens measurably later. */
  protected static void sleep()
  {
    try
    {
      // Five milliseconds is enough for later timestamps to differ from earlier ones.
      Thread.sleep( 5 );
    }
    catch ( InterruptedException e )
    {
      throw new IllegalStateException( e );
    }
  }

  /** A calendar the given milliseconds from now. */
  protected static Calendar fromNow( long millis )
  {
    Calendar calendar = Calendar.getInstance();
    // A negative count goes into the past: fromNow( -1000 ) is one second ago.
    calendar.setTimeInMillis( calendar.getTimeInMillis() + millis );
    return calendar;
  }
}
