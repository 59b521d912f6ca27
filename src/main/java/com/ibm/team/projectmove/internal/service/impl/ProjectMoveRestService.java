/*
 * Exposes project-move operations as REST calls by unpacking request parameters and passing them
 * to the project move service, which is looked up through getService on each call. Analyze and
 * move requests first pass a system-property gate, then split the comma-separated project area
 * handles and read the target repository URL. Move also sends a GET to the target server's ping
 * endpoint before handing off. Suspend, resume and cancel turn a status item id into a UUID and
 * pass it on, and the listing call returns the service's records as they come.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.internal.projectmovedto.ProjectMoveStatusDTO;
import com.ibm.team.projectmove.service.IProjectMoveRestService;
import com.ibm.team.projectmove.service.IProjectMoveService;
import com.ibm.team.projectmove.service.IProjectMoveTargetRestService;
import com.ibm.team.projectmove.util.TargetServerClient;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

/**
 * Project Mover Rest Service implementation
 */
public class ProjectMoveRestService extends AbstractService implements IProjectMoveRestService {

    @Override
    public void postAnalyzeProjectsToMove(ParmsMoveProjects parmsAnalyzeMoveProjects) throws TeamRepositoryException {
	// The gate runs before any parameter is read, so a disabled server rejects the request
	// whatever its contents. Analysis does not ping the target server; only a move does.
	validateProjectMoveOperation();
	String[] projectAreaHandlesToMove = getProjectAreaHandlesToMove(parmsAnalyzeMoveProjects);
	String targetRepositoryURL = getTargetRepositoryURL(parmsAnalyzeMoveProjects);
	IProjectMoveService projectMoveService = (IProjectMoveService) getService(IProjectMoveService.class);
	projectMoveService.analyzeItemsForProjectMove(projectAreaHandlesToMove, targetRepositoryURL);
    }

    @Override
    public void postSuspendProjectMove(ParmsProjectMoveStatus parmsProjectMoveStatus) throws TeamRepositoryException {
	UUID projectMoveItemId = getProjectMoveStatusId(parmsProjectMoveStatus);
	IProjectMoveService projectMoveService = (IProjectMoveService) getService(IProjectMoveService.class);
	projectMoveService.suspendProjectMove(projectMoveItemId);
    }

    @Override
    public void postResumeProjectMove(ParmsProjectMoveStatus parmsProjectMoveStatus) throws TeamRepositoryException {
	UUID projectMoveItemId = getProjectMoveStatusId(parmsProjectMoveStatus);
	IProjectMoveService projectMoveService = (IProjectMoveService) getService(IProjectMoveService.class);
	projectMoveService.resumeProjectMove(projectMoveItemId);
    }

    @Override
    public void postCancelProjectMove(ParmsProjectMoveStatus parmsProjectMoveStatus) throws TeamRepositoryException {
	UUID projectMoveItemId = getProjectMoveStatusId(parmsProjectMoveStatus);
	IProjectMoveService projectMoveService = (IProjectMoveService) getService(IProjectMoveService.class);
	projectMoveService.cancelProjectMove(projectMoveItemId);
    }

    @Override
    public ProjectMoveStatusDTO[] getAllProjectMovesAttempted() throws TeamRepositoryException {
	IProjectMoveService projectMoveService = (IProjectMoveService) getService(IProjectMoveService.class);
	ProjectMoveStatusDTO[] projectMoveRecords = projectMoveService.getAllProjectMoveRecords();
	return projectMoveRecords;
    }

    @Override
    public void postMoveProjects(ParmsMoveProjects parmsMoveProjects) throws TeamRepositoryException {
	validateProjectMoveOperation();
	String[] projectAreasToMove = getProjectAreaHandlesToMove(parmsMoveProjects);
	String targetRepositoryURL = getTargetRepositoryURL(parmsMoveProjects);
	// The ping comes before moveProjects, so an exception raised while reaching the target ends
	// the request before the move service is called.
	pingTargetServer(targetRepositoryURL);
	IProjectMoveService projectMoveService = (IProjectMoveService) getService(IProjectMoveService.class);
	projectMoveService.moveProjects(projectAreasToMove, targetRepositoryURL);
    }

    private void validateProjectMoveOperation() throws TeamRepositoryException {
	// Project move feature is not yet complete. To try it out on test servers, server must be started with these
	// property values
	// e.g. -Dcom.ibm.test.projectmove=TRUE
	String allowProjectMove = System.getProperty("com.ibm.test.projectmove", Boolean.FALSE.toString());
	// The comparison is case-sensitive, so any value other than exactly "false" lets the operation
	// go ahead. An unset property takes the default and is rejected.
	if (allowProjectMove.equals(Boolean.FALSE.toString())) {
	    throw new TeamRepositoryException("Project move feature is not complete. To try out project move on a test server, the server must be started with 'com.ibm.test.projectmove' property");
	}
    }

    private UUID getProjectMoveStatusId(ParmsProjectMoveStatus parmsProjectMoveStatus) {
	String projectMoveStatusItemId = parmsProjectMoveStatus.moveStatusItemId;
	// The id arrives as a string in the request parameters and is converted here to the UUID type
	// the service methods take.
	return UUID.valueOf(projectMoveStatusItemId);
    }

    private String[] getProjectAreaHandlesToMove(ParmsMoveProjects parmsMoveProjects) {
	String allProjectAreas = parmsMoveProjects.projectAreas;
	// No trimming is done, so "a, b" yields "a" and " b" with its leading space. String.split
	// drops trailing empty entries, so "a,b," yields two handles. A null projectAreas throws
	// NullPointerException here.
	String[] projectAreasToMove = allProjectAreas.split(",");
	return projectAreasToMove;
    }

    private String getTargetRepositoryURL(ParmsMoveProjects parmsMoveProjects) {
	// The URL is passed on as given, with no trailing-slash handling, so constructPingRequestURI
	// appends "/service/" straight after it.
	String targetRepositoryURL = parmsMoveProjects.targetRepository;
	return targetRepositoryURL;
    }

    private void pingTargetServer(String targetRepositoryURL) throws TeamRepositoryException {
	String pingRequestURI = constructPingRequestURI(targetRepositoryURL);

	// A new client is built for each ping, using the authenticating client service.
	TargetServerClient client = new TargetServerClient((IAuthenticatingClientService) getService(IAuthenticatingClientService.class));
	client.performGet(pingRequestURI, "application/json");
    }

    private String constructPingRequestURI(String targetRepositoryURL) {
	// For a target "<target>" the result is "<target>/service/" followed by the target service
	// name and "/ping". The capacity of 100 is only the starting size, and the buffer grows if the
	// URL is longer.
	StringBuffer buffer = new StringBuffer(100);
	buffer.append(targetRepositoryURL);
	buffer.append("/service/");
	buffer.append(IProjectMoveTargetRestService.SERVICE_NAME);
	buffer.append("/");
	buffer.append("ping");
	return buffer.toString();
    }
    
}
