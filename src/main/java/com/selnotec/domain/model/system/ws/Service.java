package com.selnotec.domain.model.system.ws;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A service of the endpoint registry.
 */
public class Service
    extends DomainModel
{
  /**
   * Name.
   */
  private String name;

  /**
   * Endpoints of the service.
   */
  private List<ServiceEndpoint> endpoint = new ArrayList<>();

  /**
   * @return the name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * @param name the name.
   */
  public void setName( String name )
  {
    this.name = name;
  }

  /**
   * @return the endpoint.
   */
  public List<ServiceEndpoint> getEndpoint()
  {
    // Returns the stored list itself; endpoints added here do not get their service set.
    return endpoint;
  }

  /**
   * @param endpoint the endpoint.
   */
  public void setEndpoint( List<ServiceEndpoint> endpoint )
  {
    // Passing null replaces the default empty list, so getEndpoint then returns null.
    this.endpoint = endpoint;
  }
}
