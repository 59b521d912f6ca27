/*
 * Base class for the authoring REST resources. The public delete, head, get, post and put entry
 * points forward to overridable doX hooks that answer 405 by default, and turn a
 * ProcessAuthoringException into an error response or a TeamRepositoryException.
 * doOperationWithPermissionCheck runs the action from createResourceAction in one of two ways. For
 * a process template it runs directly after a role check. For any other document it is wrapped in
 * a save operation and executed through the server process of the owning project or team area.
 * Helpers write XML, text and error bodies, and the injected factory builds a storage client per
 * request.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.service.operations.AbstractResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.AbstractSaveBaseResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.ActionType;
import com.ibm.team.process.internal.authoring.service.operations.CreateProcessDescriptionAction;
import com.ibm.team.process.internal.authoring.service.operations.DeleteProcessDescriptionAction;
import com.ibm.team.process.internal.authoring.service.operations.ModifyProcessDescriptionAction;
import com.ibm.team.process.internal.authoring.service.operations.SaveProcessDescriptionOperation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ProcessDescriptionModelRepresentation;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.AuthenticationRequiredException;
import com.ibm.team.process.internal.authoring.service.utils.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.PermissionHelper;
import com.ibm.team.process.internal.authoring.service.utils.PracticeElement;
import com.ibm.team.process.internal.service.rest.AbstractResource;
import com.ibm.team.process.internal.service.rest.IRestServiceContext;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public abstract class AuthoringResource extends AbstractResource {

	/**
	 * Set once by the subclass constructor; createJfsClient passes each request, response and
	 * context to it unchanged.
	 */
	private IJfsClientFactory jfsClientFactory;

	protected AuthoringResource(IJfsClientFactory jfsClientFactory) {
		this.jfsClientFactory = jfsClientFactory;
	}

	/**
	 * Each call asks the factory for a client for this one request; subclasses use it to reach
	 * content storage.
	 */
	protected AbstractProcessAuthoringJfsClient createJfsClient(HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		return jfsClientFactory.createJfsClient(request, response, context);
	}

	/**
	 * Default for every HTTP hook: answer 405 with no body, so a subclass overrides only the verbs
	 * it supports.
	 */
	public void doDelete(String relativePath, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void doGet(String relativePath, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void doHead(String relativePath, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void doPost(String relativePath, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void doPut(String relativePath, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/**
	 * Returns true and sets Cache-Control: no-cache only when dojo.preventCache is non-empty; e.g.
	 * ?dojo.preventCache=123 disables caching, while an absent or empty parameter leaves headers
	 * alone and returns false.
	 */
	protected boolean preventCache(HttpServletRequest request, HttpServletResponse response) {
		String preventCache = request.getParameter("dojo.preventCache"); //$NON-NLS-1$
		if (!StringUtils.isEmpty(preventCache)) {
			response.setHeader("Cache-Control", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	/**
	 * Creates a resource action to be used by {@link #doOperationWithPermissionCheck(String, HttpServletRequest, HttpServletResponse, Object, Document, PracticeElement, String, ActionType)}
	 * 
	 * @return the resource action.
	 */
	protected AbstractResourceAction createResourceAction() {
		return null;
	}

	/**
	 * Runs the action from createResourceAction once it has been initialised with the request
	 * data. Process-template documents need only an admin role and skip the process-area path. For
	 * any other document the last path segment of documentURI is the owning area's UUID.
	 */
	public void doOperationWithPermissionCheck(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context, Document xml, PracticeElement processDescription,
			String documentURI, ActionType actionType) throws TeamRepositoryException {
		AbstractResourceAction resourceAction = createResourceAction();
		// init must run before either branch below, since the direct run and the wrapping save
		// actions both take this initialised action.
		resourceAction.init(actionType, resourceId, request, response, context, xml, processDescription);
		AbstractSaveBaseResourceAction action = null;

		// Templates are checked only by container role membership; a user in neither role gets a
		// 401 with the template message and the action never runs.
		if (PermissionHelper.isProcessTemplate(documentURI)) {
			if (request.isUserInRole("JazzProjectAdmins") || request.isUserInRole("JazzAdmins")) {
				resourceAction.run();
			} else {
				writeExceptionResponse(response, PermissionHelper.getProcessTemplateDescriptionUnauthMessage(), HttpServletResponse.SC_UNAUTHORIZED);
			}
			// Template requests end here, so the area lookup and the advised save below apply only
			// to documents owned by a process area.
			return;
		}

		// determine whether the owner is a project area or a team area
		String projectAreaUUID = null;
		String teamAreaUUID = null;
		// For a URI ending /project-areas/P1 the index is -1 and projectAreaUUID becomes P1; for
		// one containing /team-areas/ and ending T1, teamAreaUUID becomes T1. Exactly one of the
		// two is set.
		int index = documentURI.indexOf("/team-areas/"); //$NON-NLS-1$
		if (index == -1) {
			projectAreaUUID = documentURI.substring(documentURI.lastIndexOf('/') + 1);
		} else {
			teamAreaUUID = documentURI.substring(documentURI.lastIndexOf('/') + 1);
		}

		IRepositoryItemService itemService = (IRepositoryItemService) ((IServiceContext) context).getPeerService(IRepositoryItemService.class);
		// Picks the save wrapper: create for posting or importing a description into an area,
		// modify for edits to a description or its practices, elements and attachments, and delete
		// for removing a description. Any other action type leaves action null.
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
			break;
		}

		// Only one UUID is non-null, so exactly one branch runs; each fetches the complete area
		// item and binds the save operation to it.
		AdvisableOperation operation = null;
		IProcessArea processArea = null;
		if (projectAreaUUID != null) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUID), null);
			processArea = (IProcessArea) itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
			operation = new SaveProcessDescriptionOperation(action, processArea);
		} else if (teamAreaUUID != null) {
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(teamAreaUUID), null);
			processArea = (IProcessArea) itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
			operation = new SaveProcessDescriptionOperation(action, processArea);
		}

		// The operation runs through the area's server process; a TeamOperationCanceledException
		// from it is answered with a 401 carrying its message.
		try {
			IProcessServerService processService = (IProcessServerService) ((IServiceContext) context).getPeerService(IProcessServerService.class);
			IServerProcess serverProcess = processService.getServerProcess(processArea);
			serverProcess.adviseAndExecute(operation);
		} catch (TeamOperationCanceledException e) {
			// translate the cancelation exception into a 401
			writeExceptionResponse(response, e.getMessage(), HttpServletResponse.SC_UNAUTHORIZED);
		} catch (TeamRepositoryException e) {
			// Only a ServiceException cause becomes an HTTP error response via BaseResource; any
			// other repository failure propagates unchanged.
			if (!(e.getCause() instanceof ServiceException)) {
				// just rethrow the exception
				throw e;
			}

			ServiceException se = (ServiceException) e.getCause();
			try {
				BaseResource.handleException(se, request, response);
			} catch (ProcessAuthoringException ex) {
				// A failure while writing that error response is wrapped, so the method still
				// throws only TeamRepositoryException.
				throw new TeamRepositoryException(ex);
			}
		}
	}

	/**
	 * Each verb entry point forwards to its doX hook and routes a ProcessAuthoringException
	 * through handleException, so hooks may throw it freely.
	 */
	public void delete(String relativePath, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		try {
			doDelete(relativePath, request, response, context);
		} catch (ProcessAuthoringException e) {
			handleException(e, request, response);
		}
	}

	public void head(String relativePath, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		try {
			doHead(relativePath, request, response, context);
		} catch (ProcessAuthoringException e) {
			handleException(e, request, response);
		}
	}

	@Override
	public void get(String relativePath, HttpServletRequest request, HttpServletResponse response, IRestServiceContext context) throws TeamRepositoryException {
		try {
			doGet(relativePath, request, response, context);
		} catch (ProcessAuthoringException e) {
			handleException(e, request, response);
		}
	}

	@Override
	public void post(String relativePath, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		try {
			doPost(relativePath, request, response, context);
		} catch (ProcessAuthoringException e) {
			handleException(e, request, response);
		}
	}

	public void put(String relativePath, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		try {
			doPut(relativePath, request, response, context);
		} catch (ProcessAuthoringException e) {
			handleException(e, request, response);
		}
	}

	/**
	 * True only when the element's model is a process description or practice representation whose
	 * shared flag is set; any other model type counts as not shared.
	 */
	public boolean isSharedResource(PracticeElement element) {
		ModelRepresentation modelRepresentation = element.getModelRepresentation();
		if (modelRepresentation instanceof ProcessDescriptionModelRepresentation) {
			return ((ProcessDescriptionModelRepresentation) modelRepresentation).shared;
		}
		if (modelRepresentation instanceof PracticeModelRepresentation) {
			return ((PracticeModelRepresentation) modelRepresentation).shared;
		}

		return false;
	}

	/**
	 * The status is set before the plain-text body is written, since status must precede the body
	 * on the response.
	 */
	protected void writeExceptionResponse(HttpServletResponse response, String msg, int status) throws TeamRepositoryException {
		response.setStatus(status);
		writePlainTextResponse(response, msg);
	}

	/**
	 * An exception whose cause is AuthenticationRequiredException is dropped and nothing more is
	 * written. Otherwise a ServiceException becomes an error response via BaseResource, and any
	 * other subtype is rethrown wrapped in TeamRepositoryException.
	 */
	private void handleException(ProcessAuthoringException e, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		if (!(e.getCause() instanceof AuthenticationRequiredException)) {
			if (!(e instanceof ServiceException)) {
				throw new TeamRepositoryException(e);
			}

			try {
				BaseResource.handleException((ServiceException) e, request, response);
			} catch (ProcessAuthoringException ex) {
				throw new TeamRepositoryException(ex);
			}
		}
	}

	/**
	 * XML bodies are sent as UTF-8 bytes with a matching content type.
	 */
	protected void doWriteXmlResponse(HttpServletResponse response, String output) throws ProcessAuthoringException {
		doWriteTextResponse(response, output, "application/xml;charset=UTF-8"); //$NON-NLS-1$
	}

	/**
	 * The content type is set before the stream is opened. The whole string is encoded as UTF-8,
	 * written, flushed and the stream closed, so nothing can be written to the response
	 * afterwards. An IOException becomes a ProcessAuthoringException.
	 */
	protected static void doWriteTextResponse(HttpServletResponse response, String output, String contentTypeString) throws ProcessAuthoringException {
		response.setContentType(contentTypeString);
		try {
			ServletOutputStream outputStream = response.getOutputStream();
			outputStream.write(output.getBytes("UTF-8")); //$NON-NLS-1$
			outputStream.flush();
			outputStream.close();
		} catch (IOException exception) {
			throw new ProcessAuthoringException(exception);
		}
	}

	/**
	 * For code that may throw only ProcessAuthoringException: the TeamRepositoryException from
	 * writeExceptionResponse is wrapped.
	 */
	protected void doWriteExceptionResponse(HttpServletResponse response, String msg, int status) throws ProcessAuthoringException {
		try {
			writeExceptionResponse(response, msg, status);
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
	}

}
