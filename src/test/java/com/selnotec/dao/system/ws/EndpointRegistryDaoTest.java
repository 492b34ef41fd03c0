/*
 * Checks EndpointRegistryDao, which stores services, their endpoints and each endpoint's named
 * operations, plus call statistics for each operation. The helpers build and insert each level at
 * once, so ids exist for the later updates, lookups and deletes. Operations are attached to their
 * endpoint in memory and saved with it by insertEndpoint.
 */
package com.selnotec.dao.system.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selnotec.dao.DaoTestSupport;
import com.selnotec.domain.model.system.ws.Service;
import com.selnotec.domain.model.system.ws.ServiceEndpoint;
import com.selnotec.domain.model.system.ws.ServiceEndpointOperation;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class EndpointRegistryDaoTest
    extends DaoTestSupport
{
  private final EndpointRegistryDao dao = CONTEXT.getBean( EndpointRegistryDao.class );

  private Service service( String name )
  {
    Service service = new Service();
    service.setName( name );
    run( () -> dao.insertService( service ) );
    return service;
  }

  /**
   * Operations are added in argument order, so index 0 is the first name given. Each operation
   * points back to its endpoint as well as sitting in the endpoint's list.
   */
  private ServiceEndpoint endpoint( Service service, String implClass, String... operations )
  {
    ServiceEndpoint endpoint = new ServiceEndpoint();
    endpoint.setService( service );
    endpoint.setServerImplClass( implClass );
    for ( String name : operations )
    {
      ServiceEndpointOperation operation = new ServiceEndpointOperation();
      operation.setEndpoint( endpoint );
      operation.setName( name );
      endpoint.getOperation().add( operation );
    }
    run( () -> dao.insertEndpoint( endpoint ) );
    return endpoint;
  }

  @Test
  void servicesEndpointsAndOperationsAreWrittenFoundAndDeleted()
  {
    Service mail = service( "mail" );
    Service sms = service( "sms" );
    ServiceEndpoint send = endpoint( mail, "com.example.MailSend", "send", "resend" );
    ServiceEndpoint read = endpoint( mail, "com.example.MailRead", "read" );
    ServiceEndpoint text = endpoint( sms, "com.example.SmsSend", "text" );
    mail.setName( "email" );
    run( () -> dao.updateService( mail ) );
    send.setServerImplClass( "com.example.MailSender" );
    run( () -> dao.updateEndpoint( send ) );
    // Index 1 is "resend", the second operation given for the send endpoint.
    ServiceEndpointOperation resend = send.getOperation().get( 1 );
    resend.setName( "retry" );
    run( () -> dao.updateOperation( resend ) );

    run( () -> {
      // The lookups use the new values set above, so they confirm that updateEndpoint,
      // updateOperation and updateService were written.
      assertEquals( send.getId(), dao.getEndpointByImplClass( "com.example.MailSender" ).getId() );
      assertEquals( "com.example.MailRead", dao.getEndpoint( read.getId() ).getServerImplClass() );
      // A service's endpoints come back in creation order, send before read.
      assertEquals( List.of( send.getId(), read.getId() ), dao.getEndpoints( mail.getId() ).stream().map( ServiceEndpoint::getId ).toList() );
      assertEquals( resend.getId(), dao.getOperationByName( send.getId(), "retry" ).getId() );
      assertEquals( mail.getId(), dao.getServiceByName( "email" ).getId() );
      assertEquals( mail.getId(), dao.getServiceForEndpoint( read.getId() ).getId() );
      // Other tests' services share the database; only this test's own are compared.
      List<Service> services = dao.getServices().stream()
          .filter( service -> List.of( mail.getId(), sms.getId() ).contains( service.getId() ) ).toList();
      assertEquals( List.of( mail.getId(), sms.getId() ), services.stream().map( Service::getId ).toList() );
      // mail has two endpoints at this point, send and read; read is deleted only further down.
      assertEquals( 2, services.get( 0 ).getEndpoint().size() );
    } );

    // Each delete is checked in its own tx block, after the run that performed it.
    run( () -> dao.deleteOperationById( resend.getId() ) );
    assertNull( tx( () -> dao.getOperationByName( send.getId(), "retry" ) ) );
    run( () -> dao.deleteEndpointById( read.getId() ) );
    assertNull( tx( () -> dao.getEndpoint( read.getId() ) ) );
    // Deleting the sms service is expected to take its text endpoint with it, as the check two
    // lines down asserts.
    run( () -> dao.deleteServiceById( sms.getId() ) );
    assertNull( tx( () -> dao.getServiceByName( "sms" ) ) );
    assertNull( tx( () -> dao.getEndpoint( text.getId() ) ) );
  }

  /**
   * Works on a clone because Calendar is mutable: adding to start itself would shift the start
   * time passed to every later call and checked below.
   */
  private static Calendar later( Calendar calendar, int millis )
  {
    Calendar later = (Calendar) calendar.clone();
    later.add( Calendar.MILLISECOND, millis );
    return later;
  }

  @Test
  void operationStatisticsCountSuccessesAndErrorsUntilReset()
  {
    ServiceEndpoint endpoint = endpoint( service( "stats" ), "com.example.Stats", "call", "other" );
    Long id = endpoint.getOperation().get( 0 ).getId();
    Calendar start = Calendar.getInstance();
    run( () -> {
      // The test expects a blank description and a null one to count as successes and "timed out"
      // to count as an error. So successes are 2 with time 100 + 200 = 300, and errors are 1 with
      // time 30.
      dao.updateOperationStatistics( id, start, later( start, 100 ), " " );
      dao.updateOperationStatistics( id, start, later( start, 200 ), null );
      dao.updateOperationStatistics( id, start, later( start, 30 ), "timed out" );
    } );
    run( () -> {
      ServiceEndpointOperation operation = dao.getOperationByName( endpoint.getId(), "call" );
      assertEquals( List.of( 2L, 300L, 1L, 30L ), List.of( operation.getCountSuccess(), operation.getTimeSuccess(),
                                                           operation.getCountError(), operation.getTimeError() ) );
      // The last call sets the last duration, 30, and the last error text; the stored start time
      // is the one passed in.
      assertEquals( 30L, operation.getLastDuration() );
      assertEquals( "timed out", operation.getLastErrorDesc() );
      assertEquals( start.getTimeInMillis(), operation.getLastStartedAt().getTimeInMillis() );
    } );
    // Reset takes the endpoint id. The test expects the "call" operation's counters and times to
    // return to zero and its last start and last error to be cleared.
    run( () -> dao.resetOperationStatistics( endpoint.getId() ) );
    run( () -> {
      ServiceEndpointOperation operation = dao.getOperationByName( endpoint.getId(), "call" );
      assertEquals( List.of( 0L, 0L, 0L, 0L ), List.of( operation.getCountSuccess(), operation.getTimeSuccess(),
                                                        operation.getCountError(), operation.getTimeError() ) );
      assertNull( operation.getLastStartedAt() );
      assertNull( operation.getLastErrorDesc() );
    } );
  }
}
