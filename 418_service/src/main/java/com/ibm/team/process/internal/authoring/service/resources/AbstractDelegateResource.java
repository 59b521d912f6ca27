/*
 * Adapts REST requests for process authoring onto a ResourceAdapter delegate supplied by each
 * subclass, and runs permission-checked changes through the process advice framework. Each HTTP
 * verb method forwards to the delegate and turns a ProcessAuthoringException into an HTTP error
 * response or a TeamRepositoryException. doOperationWithPermissionCheck builds the subclass's
 * resource action and wraps it in a create, modify or delete process-description action chosen by
 * ActionType. It then executes that as a SaveProcessDescriptionOperation against the project or
 * team area named in the URI, so the area's configured advice runs before the change.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.jfs.resources.BaseResource;
import com.ibm.team.process.internal.authoring.jfs.resources.ResourceAdapter;
import com.ibm.team.process.internal.authoring.jfs.util.PracticeElement;
import com.ibm.team.process.internal.authoring.service.operations.AbstractResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.AbstractSaveBaseResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.ActionType;
import com.ibm.team.process.internal.authoring.service.operations.CreateProcessDescriptionAction;
import com.ibm.team.process.internal.authoring.service.operations.DeleteProcessDescriptionAction;
import com.ibm.team.process.internal.authoring.service.operations.ModifyProcessDescriptionAction;
import com.ibm.team.process.internal.authoring.service.operations.SaveProcessDescriptionOperation;
import com.ibm.team.process.internal.authoring.service.utils.AuthenticationRequiredException;
import com.ibm.team.process.internal.service.rest.IRestServiceContext;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.process.internal.service.rest.Resource;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public abstract class AbstractDelegateResource extends Resource {
	
	/**
	 * Each subclass returns the adapter that does the real work for every HTTP verb below.
	 */
	protected abstract ResourceAdapter getDelegate();
	
	/**
	 * The base version returns null, so a subclass that calls doOperationWithPermissionCheck has
	 * to override this; ProcessAreaResource does.
	 */
	protected AbstractResourceAction createResourceAction() {
		return null;
	}
	
	/**
	 * The request is not executed directly: it becomes an AdvisableOperation on the addressed
	 * process area, and any advice failure or ServiceException is written to the response instead
	 * of propagating.
	 */
	public void doOperationWithPermissionCheck(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, 
			Document doc, PracticeElement element, String processAreaURI, ActionType actionType) throws TeamRepositoryException {
		
		String projectAreaUUID = null;
		String teamAreaUUID = null;
		
		// A URI containing the team-area segment names a team area, otherwise a project area;
		// either way the UUID is the text after the last slash, e.g.
		// ".../project-areas/P1/team-areas/T1" gives team area T1 and ".../project-areas/P1" gives
		// project area P1.
		int index = processAreaURI.indexOf(ProcessAreaResource.TEAM_AREA_URL_PART);
		if (index == -1) {
			projectAreaUUID = processAreaURI.substring(processAreaURI.lastIndexOf('/') + 1);
		} else {
			teamAreaUUID = processAreaURI.substring(processAreaURI.lastIndexOf('/') + 1);
		}
		
		IRepositoryItemService itemService = (IRepositoryItemService) ((IServiceContext) context).getPeerService(IRepositoryItemService.class);
		
		AbstractResourceAction resourceAction = createResourceAction();
		
		// Hands the request state to the action so its run method can perform the work later from
		// inside the advised operation; doc and element may be null, as ProcessAreaResource passes
		// them.
		resourceAction.init(actionType, relativeUri, request, response, context, doc, element);

		AbstractSaveBaseResourceAction action = null;
		
		// Several ActionTypes share one wrapper, so adding a new ActionType means adding it to a
		// case here.
		switch (actionType) {
			
		case IMPORT_PROCESS_DESCRIPTION_INTO_PROCESS_AREA:
		case POST_PROCESS_DESCRIPTION_INTO_PROCESS_AREA:
			action = new CreateProcessDescriptionAction(resourceAction);
			break;
			
		case IMPORT_PRACTICE_INTO_PROCESS_DESCRIPTION:
		case POST_PRACTICE_INTO_PROCESS_DESCRIPTION:
		case PUT_PROCESS_DESCRIPTION:
		case POST_ELEMENT_INTO_PRACTICE:
		case PUT_PRACTICE:
		case DELETE_PRACTICE:
		case PUT_PRACTICE_ELEMENT:
		case POST_ATTACHMENT:
		case DELETE_ATTACHMENT:
			action = new ModifyProcessDescriptionAction(resourceAction);
			break;

		case DELETE_PROCESS_DESCRIPTION:
			action = new DeleteProcessDescriptionAction(resourceAction);
			break;
			
		default:			
		}
		AdvisableOperation operation = null;
		IProcessArea processArea = null;
		if (projectAreaUUID != null) {
			// The complete item is fetched because the same area is both the operation's target
			// and the key for looking up its server process.
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUID), null);
			processArea = (IProcessArea) itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
			operation = new SaveProcessDescriptionOperation(action, processArea);
		} else if (teamAreaUUID != null) {
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(teamAreaUUID), null);
			processArea = (IProcessArea) itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
			operation = new SaveProcessDescriptionOperation(action, processArea);
		}
		try {
			IProcessServerService processService = (IProcessServerService) ((IServiceContext) context).getPeerService(IProcessServerService.class);
			IServerProcess serverProcess = processService.getServerProcess(processArea);
			// Advice configured for the area runs before the wrapped action; a cancellation is
			// answered with 401 and its message.
			serverProcess.adviseAndExecute(operation);
		} catch (TeamOperationCanceledException e) {
			// Canceled operation
			writeExceptionResponse(response, e.getMessage(), HttpServletResponse.SC_UNAUTHORIZED);
		} catch (TeamRepositoryException e) {
			// Only a ServiceException cause is turned into an HTTP error by BaseResource; any
			// other repository failure reaches the caller unchanged.
			if (e.getCause() instanceof ServiceException) {
				final ServiceException se = (ServiceException) e.getCause();
				try {
					BaseResource.handleException(se, response);
				} catch (ProcessAuthoringException ex) {
					throw new TeamRepositoryException(ex);
				}
			} else {
				throw e;
			}
		}
	}
	
	/**
	 * delete, head, get, post and put all follow one pattern: forward to the delegate and route
	 * its ProcessAuthoringException through handleException.
	 */
	public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		try {
			getDelegate().delete(relativeUri, request, response, context);
		} catch (ProcessAuthoringException pae) {
			handleException(pae, response);
		}
	}

	public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		try {
			getDelegate().head(relativeUri, request, response, context);
		} catch (ProcessAuthoringException pae) {
			handleException(pae, response);
		}
	}

	@Override
	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, IRestServiceContext context) throws TeamRepositoryException {
		try {
			getDelegate().get(relativeUri, request, response, context);
		} catch (ProcessAuthoringException pae) {
			handleException(pae, response);
		}
	}

	public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		try {
			getDelegate().post(relativeUri, request, response, context);
		} catch (ProcessAuthoringException pae) {
			handleException(pae, response);
		}
	}

	public void put(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		try {
			getDelegate().put(relativeUri, request, response, context);
		} catch (ProcessAuthoringException pae) {
			handleException(pae, response);
		}
	}

	/**
	 * True only when the "shared" model property is a String that parses as true, ignoring case; a
	 * missing property or a Boolean object yields false.
	 */
	public boolean isSharedResource(PracticeElement element) {
		Object value = element.getModelPropertyMap().get("shared"); //$NON-NLS-1$
		if (value instanceof String && Boolean.parseBoolean((String) value)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the status before writing the plain-text body, since the status has to be in place
	 * before the body is sent.
	 */
	protected void writeExceptionResponse(HttpServletResponse response,String msg, int status) throws TeamRepositoryException {
		response.setStatus(status);
		writePlainTextResponse(response, msg);
	}
	/**
	 * Decides whether a delegate failure becomes an HTTP error response or a
	 * TeamRepositoryException for the caller.
	 */
	private void handleException(ProcessAuthoringException pae, HttpServletResponse response) throws TeamRepositoryException {
		// A failure caused by AuthenticationRequiredException returns without writing anything
		// further to the response.
		if (pae.getCause() instanceof AuthenticationRequiredException) {
			return;
		} 
		// A ServiceException carries its own HTTP status, so BaseResource writes it; any other
		// ProcessAuthoringException is wrapped and rethrown.
		if (pae instanceof ServiceException) {
			try {
				BaseResource.handleException((ServiceException) pae, response);
			} catch (ProcessAuthoringException ex) {
				throw new TeamRepositoryException(ex);
			}
		} else {
			throw new TeamRepositoryException(pae);
		}
	}
}
