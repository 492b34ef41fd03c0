package com.selnotec.dao.system.ws;

import com.selnotec.common.text.StringUtils;
import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.system.ws.Service;
import com.selnotec.domain.model.system.ws.ServiceEndpoint;
import com.selnotec.domain.model.system.ws.ServiceEndpointOperation;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * Persistent store of the service endpoint registry.
 *
 */
public class EndpointRegistryDao
  extends AbstractDao
{
  /**
   * Deletes a service endpoint.
   *
   * @param endpointId    endpoint ID.
   */
  public void deleteEndpointById( Long endpointId )
  {
    Session session = getSessionFactory().getCurrentSession();

    // load does not check existence; an unknown endpoint ID fails when the delete is flushed.
    ServiceEndpoint endpoint = session.load( ServiceEndpoint.class, endpointId );
    session.delete( endpoint );
  }

  /**
   * Deletes a service endpoint operation.
   *
   * @param operationId   endpoint operation ID.
   */
  public void deleteOperationById( Long operationId )
  {
    Session session = getSessionFactory().getCurrentSession();

    ServiceEndpointOperation operation = session.load( ServiceEndpointOperation.class, operationId );
    session.delete( operation );
  }

  /**
   * Deletes a service.
   *
   * @param serviceId   service ID.
   */
  public void deleteServiceById( Long serviceId )
  {
    Session session = getSessionFactory().getCurrentSession();

    Service service = session.load( Service.class, serviceId );
    session.delete( service );
  }

  /**
   * Returns a service endpoint instance given its endpoint ID.
   *
   * @param endpointId    endpoint ID.
   *
   * @return a service endpoint instance if found; returns {@code null} otherwise.
   */
  public ServiceEndpoint getEndpoint( Long endpointId )
  {
    Session session = getSessionFactory().getCurrentSession();
    return session.get( ServiceEndpoint.class, endpointId );
  }

  /**
   * Returns a service endpoint instance given its implementation class.
   *
   * @param implClassName endpoint implementation class.
   *
   * @return a service endpoint instance if found; returns {@code null} otherwise.
   */
  public ServiceEndpoint getEndpointByImplClass( String implClassName )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<ServiceEndpoint> query = session.createQuery( "from " + ServiceEndpoint.class.getName() + " e where e" +
                                                        ".serverImplClass=:serverImplClass", ServiceEndpoint.class );
    query.setParameter( "serverImplClass", implClassName );

    return query.uniqueResult();
  }

  /**
   * Returns a list of service endpoints for a given service.
   *
   * @param serviceId service ID.
   *
   * @return a list of {@link ServiceEndpoint} instances.
   */
  public List<ServiceEndpoint> getEndpoints( Long serviceId )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<ServiceEndpoint> query = session.createQuery( "from " + ServiceEndpoint.class.getName() + " e where e" +
                                                        ".service.id=:serviceId order by e.id", ServiceEndpoint.class );
    query.setParameter( "serviceId", serviceId );

    return query.list();
  }

  /**
   * Returns a service endpoint operation given its endpoint ID and operation name.
   *
   * @param endpointId    endpoint ID.
   * @param operationName operation name.
   *
   * @return a service endpoint operation instance if found; returns {@code null} otherwise.
   */
  public ServiceEndpointOperation getOperationByName( Long endpointId, String operationName )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<ServiceEndpointOperation> query = session.createQuery( "from " + ServiceEndpointOperation.class.getName() +
                                                                 " o where o.endpoint.id=:endpointId and o"
                                                                     + ".name=:operationName", ServiceEndpointOperation.class );
    query.setParameter( "endpointId", endpointId );
    query.setParameter( "operationName", operationName );

    return query.uniqueResult();
  }

  /**
   * Returns a service instance given its name.
   *
   * @param name service name.
   *
   * @return a service instance if found; returns {@code null} otherwise.
   */
  public Service getServiceByName( String name )
  {
    Session session = getSessionFactory().getCurrentSession();

    // Service names are expected to be unique; a second match throws from uniqueResult.
    Query<Service> query = session.createQuery( "from " + Service.class.getName() + " s where s.name=:name", Service.class );
    query.setParameter( "name", name );

    return query.uniqueResult();
  }

  /**
   * Returns a service corresponding to an endpoint ID.
   *
   * @param endpointId endpoint ID.
   *
   * @return the service corresponding to an endpoint ID, or {@code null} if no such service exist.
   */
  public Service getServiceForEndpoint( Long endpointId )
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<Service> query = session.createQuery( "select s from " + Service.class.getName() + " s join s.endpoint e" +
                                                " where e.id=:endpointId", Service.class );
    query.setParameter( "endpointId", endpointId );

    // The join can repeat the service once per matching endpoint row; the distinct transformer
    // collapses those into one root so uniqueResult does not fail.
    return query.setResultTransformer( Criteria.DISTINCT_ROOT_ENTITY ).uniqueResult();
  }

  /**
   * Returns a list of all services along with all their end points.
   *
   * @return a list of all services with endpoints.
   */
  public List<Service> getServices()
  {
    Session session = getSessionFactory().getCurrentSession();

    Query<Service> query = session.createQuery(
      "select s from " + Service.class.getName() + " s left join fetch s.endpoint e order by s.id", Service.class );

    // Distinct root transformer removes the duplicate service rows produced by the fetch join
    // while keeping id order.
    return query.setResultTransformer( Criteria.DISTINCT_ROOT_ENTITY ).list();
  }

  /**
   * Inserts a new service endpoint into the registry.
   *
   * @param endpoint endpoint to be added.
   *
   * @return the endpoint ID of the newly created service endpoint entity.
   */
  public Long insertEndpoint( ServiceEndpoint endpoint )
  {
    Session session = getSessionFactory().getCurrentSession();
    // The returned ID is cast to Long, so ServiceEndpoint must use a Long identifier.
    return ( Long ) session.save( endpoint );
  }

  /**
   * Inserts a new service into the registry.
   *
   * @param service service to be added.
   *
   * @return the service ID of the newly created service entity.
   */
  public Long insertService( Service service )
  {
    Session session = getSessionFactory().getCurrentSession();
    return ( Long ) session.save( service );
  }

  /**
   * Resets the invocation statistics of a service endpoint.
   *
   * @param endpointId    endpoint ID.
   */
  public void resetOperationStatistics( Long endpointId )
  {
    Session session = getSessionFactory().getCurrentSession();

    // Bulk update touches every operation of the endpoint in one statement; cached entities in
    // this session are not refreshed.
    Query query = session.createQuery(
        "update " + ServiceEndpointOperation.class.getName() +
        " set lastStartedAt=NULL, lastFinishedAt=NULL, lastDuration=NULL, lastErrorDesc=NULL, countSuccess=0, timeSuccess=0, countError=0, timeError=0" +
        " where endpoint.id=:endpointId" );

    query.setParameter( "endpointId", endpointId );
    query.executeUpdate();
  }

  /**
   * Updates a service endpoint entity.
   *
   * @param endpoint endpoint to be updated.
   *
   * @throws HibernateException if no endpoint with ID corresponding to {@code endpoint} exists.
   */
  public void updateEndpoint( ServiceEndpoint endpoint )
  {
    Session session = getSessionFactory().getCurrentSession();
    session.update( endpoint );
  }

  /**
   * Updates a service endpoint operation entity.
   *
   * @param operation service endpoint operation to be updated.
   *
   * @throws HibernateException if no service endpoint operation with ID corresponding to {@code operation} exists.
   */
  public void updateOperation( ServiceEndpointOperation operation )
  {
    Session session = getSessionFactory().getCurrentSession();
    session.update( operation );
  }

  /**
   * Updates the invocation statistics of a service operation.
   *
   * @param operationId   operation ID.
   * @param startedAt     date/time of the operation invocation.
   * @param finishedAt    date/time when the operation finished.
   * @param errorDesc     operation invocation error description; {@code null} if operation completed successfully.
   */
  public void updateOperationStatistics( Long operationId, Calendar startedAt, Calendar finishedAt, String errorDesc )
  {
    Session session = getSessionFactory().getCurrentSession();

    // compute the operation invocation duration in milliseconds
    long duration = finishedAt.getTimeInMillis() - startedAt.getTimeInMillis();

    Query query;
    // Blank and null error descriptions both count as success; only a non-blank text counts as an
    // error.
    if ( StringUtils.isBlank( errorDesc ) )
    {
      query = session.createQuery(
          "update " + ServiceEndpointOperation.class.getName() +
          " set lastStartedAt=:lastStartedAt, lastFinishedAt=:lastFinishedAt, lastDuration=:lastDuration, lastErrorDesc=:lastErrorDesc, countSuccess=countSuccess+1, timeSuccess=timeSuccess+" + duration +
          " where id=:id" );
    }
    else
    {
      query = session.createQuery(
          "update " + ServiceEndpointOperation.class.getName() +
          " set lastStartedAt=:lastStartedAt, lastFinishedAt=:lastFinishedAt, lastDuration=:lastDuration, lastErrorDesc=:lastErrorDesc, countError=countError+1, timeError=timeError+" + duration +
          " where id=:id" );
    }

    query.setParameter( "lastStartedAt", startedAt );
    query.setParameter( "lastFinishedAt", finishedAt );
    query.setParameter( "lastDuration", duration );
    // Blank descriptions are stored as NULL so success rows never carry an empty error text.
    query.setParameter( "lastErrorDesc", StringUtils.isBlank( errorDesc ) ? null : errorDesc );
    query.setParameter( "id", operationId );

    // Counters are incremented in the database expression, so concurrent invocations do not lose
    // updates.
    query.executeUpdate();
  }

  /**
   * Updates a service entity.
   *
   * @param service service to be updated.
   *
   * @throws HibernateException if no service with ID corresponding to {@code service} exists.
   */
  public void updateService( Service service )
  {
    Session session = getSessionFactory().getCurrentSession();
    session.update( service );
  }
}
