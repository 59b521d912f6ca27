package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.jmx.beans.ActivityMBean;
import com.ibm.team.server.monitoring.management.IManagedProblem;
import com.ibm.team.server.monitoring.management.IManagedResource;
import com.ibm.team.server.monitoring.resources.serialize.rdf.RDFResource;

import java.util.Date;

/**
 * 
 * In-memory representation of the resource for activity The user scenario could be associated with multiple
 * activities and multiple request executions.
 * 
 * Time measuring and resource counting is non-blocking for this class, though accumulation of process-wide
 * statistics
 * 
 */
@RDFResource
public interface IActivity extends ActivityMBean, IManagedResource, IVisitableResource, IManagedProblem
{
    /**
     * Start n-th call to active resource within activity
     * 
     * @param resource
     *            Active resource
     */
    public void beginCall(IActiveResource resource);

    /**
     * Finish n-th call to active resource within activity
     * 
     * @param resource
     *            Active resource
     */
    public void endCall(IActiveResource resource);

    /**
     * 
     * Finish the activity
     */
    public void finished();

    /**
     * 
     * @param date
     *            Date when activity has started
     */
    public void setStartDate(Date date);

    /**
     * 
     * @param date
     *            Date when activity was marked as completed
     */
    public void setFinishDate(Date date);

    /**
     * add another rollup which has registered problems
     */
    public void incrementProblemRegistration();

    /**
     * work that we are waiting for to finish
     * 
     */
    public long getPendingRegistrations();

    /**
     * Counts work this activity waits for. Each increment needs a matching
     * decrementPendingRegistrations, or getPendingRegistrations never falls back.
     */
    public void incrementPendingRegistrations();

    /**
     * Counterpart of incrementPendingRegistrations. It takes the parent execution context of the
     * finishing work.
     */
    public void decrementPendingRegistrations(ExecutionContext parentContext);

    /**
     * Set the activity short name
     * 
     * @param name
     */
    public void setName(String name);

    /**
     * Set the activity full name
     * 
     * @param name
     */
    public void setFullName(String name);

    /**
     * Set the scenario name of activity
     * 
     * @param name
     */
    public void setScenarioName(String name);

    /**
     * Scenario ID of the activity, set alongside setScenarioName. It matches
     * IActiveScenarioResource.setScenarioID.
     */
    public void setScenarioID(String ID);

}
