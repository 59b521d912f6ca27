package com.ibm.team.workitem.service.process.internal.oslc.trs;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.internal.oslc.IMultiTypedResource;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;
import com.ibm.team.workitem.service.internal.oslc.resources.Resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Resource for one workflow's state collection in a project area. It shares HANDLER_ID with
 * WorkflowResolutionsBaseResource, and the two differ only in the value bound to "coll".
 */
public class WorkflowStatesBaseResource extends Resource implements IMultiTypedResource {
	private static final String HANDLER_ID = "com.ibm.team.workitem.resourceHandler.workflow.collection"; //$NON-NLS-1$
	private static final String VAR_PROJECT_AREA_ID = "projectAreaId"; //$NON-NLS-1$
	private static final String VAR_WORKFLOW_ID = "workflowId"; //$NON-NLS-1$

	private static final String VAR_COLL = "coll"; //$NON-NLS-1$
	private static final String VAR_COLL_STATES = "states"; //$NON-NLS-1$

	public WorkflowStatesBaseResource(ResourceContext context) {
		super(context, null);
	}

	/**
	 * Create a new resource handler for the Workflow Definition Collection
	 * 
	 * @param projectAreaID
	 * @param workflowID
	 * @return A valid resource Handler
	 * @throws TeamRepositoryException
	 */
	public static WorkflowStatesBaseResource createResource(String projectAreaID, String workflowID) throws TeamRepositoryException {
		ResourceContext context = createContext(projectAreaID, workflowID);
		return new WorkflowStatesBaseResource(context);
	}

	/**
	 * Create a new Resource Context for the Workflow Definition Collection
	 * 
	 * @param projectAreaID
	 * @param workflowID
	 * @return A valid, non-null Resource Context
	 * @throws TeamRepositoryException
	 */
	public static ResourceContext createContext(String projectAreaID, String workflowID) throws TeamRepositoryException {
		Map<String, String> bindings = new HashMap<String, String>();
		bindings.put(VAR_PROJECT_AREA_ID, projectAreaID);
		// Binding "coll" to "states" selects the state collection on the shared workflow handler
		// path. The keys must match the variable names in the registered path.
		bindings.put(VAR_COLL, VAR_COLL_STATES);
		bindings.put(VAR_WORKFLOW_ID, workflowID);
		VariablePath variablePath = ResourceHandlerRegistry.getInstance().getPath(HANDLER_ID);
		IPath actualPath = variablePath.bind(bindings);
		// The context keeps both the bound path and the unbound template it came from.
		return new ResourceContext(actualPath, variablePath.getVariablePath());
	}
}
