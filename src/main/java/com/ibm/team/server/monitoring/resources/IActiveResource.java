package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.ResourceInstanceMBean;
import com.ibm.team.server.monitoring.management.IManagedProblem;
import com.ibm.team.server.monitoring.management.IManagedResource;

/**
 * Active resource detected by diagnostic monitoring. Can represent processes, threads, service methods, service
 * requests, etc.
 */
public interface IActiveResource extends ResourceInstanceMBean, IManagedResource, IManagedProblem, IVisitableResource
{

    /**
     * Check whether the resource has expired
     * 
     * @return
     */
    public boolean isExpired();

    /**
     * Set expiry interval
     * 
     * @param expiry
     *            interval to an explicit one
     */
    public void setExpiryInterval(long expiry);

    /**
     * Activity this resource is associated with. It is paired with setActivity.
     */
    public IActivity getActivity();

    /**
     * Replaces the associated activity returned by getActivity.
     */
    public void setActivity(IActivity activity);

    /**
     * Expiry interval, as set through setExpiryInterval.
     */
    public long getExpiryInterval();

    boolean isActive();
}
