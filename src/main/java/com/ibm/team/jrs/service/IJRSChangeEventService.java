package com.ibm.team.jrs.service;

import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.service.internal.util.Stylesheet;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface provides ways to record a set of changes to be indexed.
 *
 */
public interface IJRSChangeEventService {

    /**
     * Called whenever an entity is changed to record a POST.
     */
    public void recordChangeForPOST(IResource resource, String method, String user)
        throws TeamRepositoryException;

    /**
     * Called whenever an entity is changed to record a PUT on a collection.
     */
    public void recordChangeForPUTC(IResource resource, String method, String user)
        throws TeamRepositoryException;

    /**
     * Called whenever an entity is changed to record a PUT on a member resource.
     */
    public void recordChangeForPUTU(IResource oldResource, IResource newResource, String method, String user)
        throws TeamRepositoryException;

    /**
     * Called whenever an entity is changed to record a DELETE.
     */
    public void recordChangeForDELETE(IResource oldResource, String method, String user, Timestamp timeStamp)
        throws TeamRepositoryException;

    /**
     * Called to accept a change event and to do any pre-processing of the event before returning control to the caller.
     *
     * @param changeEvent
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void accept(IJRSChangeEvent changeEvent)
        throws IOException, TeamRepositoryException;

    /**
     * Writes the list of change events for the project area to the response.
     *
     * @param request
     * @param response
     * @param processArea
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void getListOfChangeEventsForProject(HttpServletRequest request, HttpServletResponse response, IProjectArea processArea)
        throws TeamRepositoryException, IOException;

    /**
     * @param name name of change event to be specifically retrieved
     * @param request
     * @param response
     * @param stylesheet
     * @param processArea
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void getSpecificChangeEventFromProject(String name, HttpServletRequest request, HttpServletResponse response, Stylesheet stylesheet,
        IProjectArea processArea) throws TeamRepositoryException, IOException;
}
