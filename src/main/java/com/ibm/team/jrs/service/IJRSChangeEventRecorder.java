package com.ibm.team.jrs.service;

import com.ibm.team.jrs.IResource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

/**
 * This interface defines the API that is used to record changes
 * that are identified as part of an event.
 * After an event has been received, and during commit, a change recorder is obtained (from
 * the event) and is used to record all the changes that occurred during the
 * event execution.
 *
 */
public interface IJRSChangeEventRecorder {

    /**
     * This method should be called to inform the registering object that a POST has occurred.
     */
    public void recordChangeForPOST(IResource resource, String method, String user)
        throws TeamRepositoryException;

    /**
     * This method should be called to inform the registering object that a PUT has occurred on a collection.
     */
    public void recordChangeForPUTC(IResource resource, String method, String user)
        throws TeamRepositoryException;

    /**
     * This method should be called to inform the registering object that a PUT has occurred on a member resource.
     */
    public void recordChangeForPUTU(IResource oldResource, IResource newResource, String method, String user)
        throws TeamRepositoryException;

    /**
     * This method should be called to inform the registering object that a DELETE has occurred.
     */
    public void recordChangeForDELETE(IResource oldResource, String method, String user, Timestamp timeStamp)
        throws TeamRepositoryException;
}
