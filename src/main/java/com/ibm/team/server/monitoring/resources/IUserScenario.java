package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.UserScenarioMBean;
import com.ibm.team.server.monitoring.resources.serialize.rdf.RDFResource;

import java.util.List;

/**
 * This is an interface which represents the user-driven execution scenario. In particular, the server does not marshal
 * incoming request to this object.
 * 
 */
@RDFResource
public interface IUserScenario extends UserScenarioMBean, IActiveResource
{
    /**
     * Activities associated with this user scenario
     * 
     * @return
     */
    public List<IActivity> getActivities();

    /**
     * Add an activity to completed activities
     * 
     * @param activity
     */
    public void addActivity(IActivity activity);

    /**
     * Problem count for this user scenario, returned as an int, unlike long counters such as
     * getPendingRegistrations.
     */
    public int getProblemCount();
}
