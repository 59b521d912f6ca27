/*
 * Groups statistics for "Service" resources, reusing the default Rollup from ActiveResourceRollup
 * and reporting the SmarterServer ActiveService RDF type.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.server.monitoring.oslc.schemas.SmarterServer;
import com.ibm.team.server.monitoring.resources.IActiveService;
import com.ibm.team.server.monitoring.resources.IActiveServiceRollup;

public class ActiveServiceRollup extends ActiveResourceRollup<IActiveService, IActiveServiceRollup> implements IActiveServiceRollup
{
  private static final long serialVersionUID = 1L;

  /**
   * @param resourceName
   */
  ActiveServiceRollup(String resourceName)
  {
    super(resourceName);
  }
  
  public String getType()
  {
    return "Service";
  }
  
  public Resource getResourceType() 
  {
    return SmarterServer.ActiveService;
  }
}
