package com.selnotec.domain.model.system.ws;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.List;

/**
 * An endpoint of a service, served by one implementation class.
 */
public class ServiceEndpoint
    extends DomainModel
{
  /**
   * Service.
   */
  private Service service;

  /**
   * Name of the implementation class.
   */
  private String serverImplClass;

  /**
   * Operations of the endpoint.
   */
  private List<ServiceEndpointOperation> operation = new ArrayList<>();

  /**
   * @return the service.
   */
  public Service getService()
  {
    return service;
  }

  /**
   * @param service the service.
   */
  public void setService( Service service )
  {
    // Does not add this endpoint to service.getEndpoint(); the caller keeps both sides in step.
    this.service = service;
  }

  /**
   * @return the server impl class.
   */
  public String getServerImplClass()
  {
    return serverImplClass;
  }

  /**
   * @param serverImplClass the server impl class.
   */
  public void setServerImplClass( String serverImplClass )
  {
    // A class name stored as text; nothing here checks that the class exists.
    this.serverImplClass = serverImplClass;
  }

  /**
   * @return the operation.
   */
  public List<ServiceEndpointOperation> getOperation()
  {
    // Returns the stored list itself; adding an operation here does not set its endpoint back to
    // this.
    return operation;
  }

  /**
   * @param operation the operation.
   */
  public void setOperation( List<ServiceEndpointOperation> operation )
  {
    // Passing null replaces the default empty list.
    this.operation = operation;
  }
}
