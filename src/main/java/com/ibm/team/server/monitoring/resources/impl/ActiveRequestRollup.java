/*
 * Aggregates incoming request resources under one name, reporting the same "Request" type and
 * resource type as the individual requests. Minimum, maximum and average request sizes are read
 * from a RequestRollup created in the constructor. getAdapter hands that rollup to callers asking
 * for RequestRollup.class, and the public old-size fields are initialized through JMXResources
 * once the parent constructor has run.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.server.monitoring.jmx.JMXResources;
import com.ibm.team.server.monitoring.oslc.schemas.SmarterServer;
import com.ibm.team.server.monitoring.resources.IActiveRequest;
import com.ibm.team.server.monitoring.resources.IActiveRequestRollup;
import com.ibm.team.server.monitoring.rollup.RequestRollup;

public class ActiveRequestRollup extends ActiveResourceRollup<IActiveRequest, RequestRollup> implements IActiveRequestRollup{

    private static final long serialVersionUID = 1L;
    public long oldAverageSize;
    public long oldMaxSize;
    public long oldMinSize;

    ActiveRequestRollup(String name)
    {
        super(name, new RequestRollup());
        // Each JMXResources call receives this instance and initializes one of the oldAverageSize,
        // oldMaxSize and oldMinSize fields, after the rollup already exists.
        JMXResources.ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldAverageSize(this);
        JMXResources.ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldMaxSize(this);
        JMXResources.ajc$interFieldInit$com_ibm_team_server_monitoring_jmx_JMXResources$com_ibm_team_server_monitoring_resources_impl_ActiveRequestRollup$oldMinSize(this);
    }

    public Resource getResourceType() {
        return SmarterServer.ActiveRequest;
    }
   
   
    public String getType()
    {
        return "Request";
    }

    public long getMinimumRequestSize() {
        return getRollup().getMinimumRequestSize();
    }

    public long getMaximumRequestSize() {
        return getRollup().getMaximumRequestSize();
    }

    public long getAverageRequestSize() {
        return getRollup().getAverageRequestSize();
    }

    @Override
    public Object getAdapter(Class adapter) {
        // Returns the RequestRollup itself; any other class goes to the parent's adapter lookup.
        if(adapter.equals(RequestRollup.class)) {
            return getRollup();
        }
        return super.getAdapter(adapter);
    }
}
