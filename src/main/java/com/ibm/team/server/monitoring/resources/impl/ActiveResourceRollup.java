/*
 * Exposes response-time statistics for one named group of active resources by delegating every
 * call to a wrapped IRollup. When no rollup is supplied, the constructor creates a plain Rollup
 * and casts it to K. The rollup is initialised with a zero time window at construction. The old*
 * fields hold earlier statistic values whose starting values come from JMXResources. In the
 * "default" JMX context the registration name is built from the type and the quoted name.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.jmx.JMXResources;
import com.ibm.team.server.monitoring.management.AbstractManagedItem;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActiveResourceRollup;
import com.ibm.team.server.monitoring.rollup.IRollup;
import com.ibm.team.server.monitoring.rollup.Rollup;

import javax.management.ObjectName;

public abstract class ActiveResourceRollup<T extends IActiveResource, K extends IRollup<T>> extends AbstractManagedItem implements IActiveResourceRollup<T>
{
  private static final long serialVersionUID = 1L;
  
  private K rollup = null;
  protected String name;
  public long oldCount;
  public long oldAverageResponse;
  public long oldMaxResponse;
  public long oldMinResponse;

  ActiveResourceRollup(String name)
  {
    // The cast is unchecked, so K must be a type that Rollup implements or a later use of K fails.
    this(name, (K) new Rollup<T>());
  }

  ActiveResourceRollup(String name, K rollup)
  {
    this(name, null, rollup);
  }

  ActiveResourceRollup(String name, String id, K rollup) {
    super(id);
    this.rollup = rollup;
    this.name = name;
    // The old statistics get their starting values from JMXResources.
    JMXResources.ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldCount(this);
    JMXResources.ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldAverageResponse(this);
    JMXResources.ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldMaxResponse(this);
    JMXResources.ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveResourceRollup$oldMinResponse(this);
    
    // Runs after the rollup is assigned, because init delegates straight to it.
    init(0);
  }
  
  public void init(long timeWindow)
  {
    rollup.init(timeWindow);
  }
  
  public long getMinimumResponseTime() 
  {
    return rollup.getMinimumResponseTime();
  }

  public long getMaximumResponseTime() 
  {
    return rollup.getMaximumResponseTime();
  }
  
  public long getAverageResponseTime() 
  {
    return rollup.getAverageResponseTime();
  }
  
  public long getCount() 
  {
    return rollup.getCount();
  }
  
  public void reset()
  {
    rollup.reset();
  }
  
  public long getDuration() 
  {
    return rollup.getDuration();
  }
  
  public long getTimeSinceLastReset() 
  {
    return rollup.getTimeSinceLastReset();
  }

  public String getName()
  {
    return name;
  }

  public void rollup(T resource)
  {
    rollup.rollup(resource);    
  }

  public void chain(IRollup<T> newRollup)
  {
    rollup.chain(newRollup);   
  }

  /**
   * Both the IRollup and Rollup adapter requests return the same wrapped object; any other class
   * gives null.
   */
  public Object getAdapter(Class adapter)
  {
    if (adapter.equals(IRollup.class))
    {
      return rollup;
    }
    else if(adapter.equals(Rollup.class))
    {
      return rollup;
    }
    return null;
  }

  protected K getRollup()
  {
    return rollup;
  }
  
  public String computeRegistrationName(String context)
  {
    String name = null;
    // Only the "default" context yields a name such as type=Service,name="x"; any other context
    // returns null.
    if (context.equals("default"))
    {
      if (this.getName() == null)
        return null;

      StringBuffer buffer = new StringBuffer();
      String contextName = this.getName();
      
      buffer.append("type=" + getType() + ",");
      
      if (contextName != null)
      {
        buffer.append("name=");
        buffer.append( ObjectName.quote(contextName));
      }
      name = buffer.toString();
    }
    return name;
  }
}
