package com.ibm.team.serversplit.service;

import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.annotation.Remoteable;
import com.ibm.juno.server.RestResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IJazzRestResource;
import com.ibm.team.serversplit.service.internal.AbstractServerSplitRestResourceService;

import java.net.URL;
import java.util.List;

/**
 * Marked remoteable so its methods can be called through a remote proxy as well as over REST. Each
 * action method takes the RestResponse and returns a String. Projects can be chosen either by UUID
 * list or by name list, and the target either by UUID or by name. How the two forms combine is
 * left to the implementation. The task actions (cancel, revert, restart, remove, purge) all share
 * one shape: a list of task UUIDs plus a target UUID.
 */
@Remoteable
public interface IServerSplitRestService extends IJazzRestResource {
    /**
     * The only method here with neither a parameter nor a declared TeamRepositoryException. Its
     * result is an untyped ObjectList.
     */
    public ObjectList getOperations();
    /**
     * analyze projects
     * 
     * @param resp
     * @param projectAreas
     * @param projectAreasByName
     * @param targetUUID
     * @param targetName
     */
    public String analyzeProjects(RestResponse resp, List<UUID> projectAreas, List<String> projectAreasByName, UUID targetUUID, String targetName) throws TeamRepositoryException;
    /**
     * copy a list of projects from this source repository to a target repository.
     * 
     * @param resp
     * @param targetTeamRepositoryAddress
     * @param projectAreas
     * @param projectAreasByName
     * @param targetUUID
     * @param targetName
     */
    public String copyProjectsToTarget(RestResponse resp, URL targetTeamRepositoryAddress,  List<UUID> projectAreas, List<String> projectAreasByName, UUID targetUUID, String targetName) throws TeamRepositoryException;
    /**
     * purge the projects from this source repository.
     * 
     * @param resp
     * @param projectAreas
     * @param projectAreasByName
     * @param targetUUID
     * @param targetName
     */
    public String purgeProjects(RestResponse resp, List<UUID> projectAreas, List<String> projectAreasByName, UUID targetUUID, String targetName) throws TeamRepositoryException;

    /**
     * suspends the active task.
     * 
     * @param resp
     */
    public String suspendActiveTask(RestResponse resp) throws TeamRepositoryException;

    /**
     * resumes the active task.
     * 
     * @param resp
     */
    public String resumeActiveTask(RestResponse resp) throws TeamRepositoryException;

    /**
     * cancels the tasks
     * 
     * @param resp
     */
    public String cancelTasks(RestResponse resp, List<UUID> serverSplitTaskUuids, UUID targetUUID) throws TeamRepositoryException;
    /**
     * reverts the tasks
     * 
     * @param resp
     * @param serverSplitTaskUuids
     * @throws TeamRepositoryException
     */
    public String revertTasks(RestResponse resp, List<UUID> serverSplitTaskUuids, UUID targetUUID) throws TeamRepositoryException;

    /**
     * restarts the tasks
     * 
     * @param resp
     */
    public String restartTasks(RestResponse resp, List<UUID> serverSplitTaskUuids, UUID targetUUID) throws TeamRepositoryException;

    /**
     * remove/delete the tasks from the list.
     * 
     * @param resp
     */
    public String removeTasks(RestResponse resp, List<UUID> serverSplitTaskUuids, UUID targetUUID) throws TeamRepositoryException;
    /**
     * purge the tasks.
     * 
     * @param resp
     */
    public String purgeTasks(RestResponse resp, List<UUID> serverSplitTaskUuids, UUID targetUUID) throws TeamRepositoryException;
    ////////////////////////////////////////////////////////////
    //////    Status and UI support methods
    ////////////////////////////////////////////////////////////
    /**
     * returns a snapshot summary.
     */
    public Object getSnapshot() throws TeamRepositoryException;
    /**
     * return the project areas.
     */
    public List<AbstractServerSplitRestResourceService.ProjectBean> getProjects() throws TeamRepositoryException;
    /**
     * returns the possible source repositories.
     */
    public List<AbstractServerSplitRestResourceService.ServerBean> getSources() throws TeamRepositoryException;
    /**
     * returns the possible target repositories.
     */
    public List<AbstractServerSplitRestResourceService.ServerBean> getTargets() throws TeamRepositoryException;
    /**
     * return the name of the logic component for server split task actions
     */
    public String getTaskActionsLogic() throws TeamRepositoryException;
    /**
     * returns the OSLC location for an item id
     * @param stringId
     */
    public String getOslcLocation(UUID stringId);
}
