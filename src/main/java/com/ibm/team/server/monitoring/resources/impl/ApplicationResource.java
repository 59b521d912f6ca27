/*
 * Describes the application as a whole. It holds a fixed start time and a table of properties
 * given at construction, both returned as they are.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IApplicationResource;

import java.util.Date;

import javax.management.openmbean.TabularDataSupport;

/**
 * Concrete implementation of IApplicationResource based on AbstractManagedResource.  Also
 * has methods that are used in application-wide metrics
 */
public class ApplicationResource extends AbstractManagedResource implements IApplicationResource
{
  private static final long serialVersionUID = 1L;
  private final TabularDataSupport properties;
  private final Date startTime;

  ApplicationResource(String name, TabularDataSupport properties, Date startTime)
  {
    super(name);
    this.properties = properties;
    this.startTime = startTime;
  }

  public String getType()
  {
    return "Application";
  }
  
  public Date getStartTime() {
    return startTime;
  }

  
  public String computeRegistrationName(String context)
  {
    if(context.equals("default"))
    {
      // The name is not quoted here, unlike the other resources; for example, an application named
      // ccm registers as type=Application,name=ccm.
      return String.format("type=%s,name=%s", getType(), getName());
    }
    
    return super.computeRegistrationName(context);
  }


  
  /* (non-Javadoc)
   * @see com.ibm.team.server.monitoring.resources.IApplicationResource#getAllApplicationProperties()
   */
  public TabularDataSupport getAllApplicationProperties()
  {
    return properties;
  }
}
