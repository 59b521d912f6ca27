/*
 * Builds resource references for one work item type shape in one project area. The path template
 * registered for the shape handler is bound with the project area id and type id, and the
 * resulting context seeds a new resource. createResource is the entry point; createContext can
 * also be called alone when only the context is needed.
 */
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
 * Represents a identity link for a specific workitemtype in trs.
 */
public class WorkItemTypeShapeBaseResource extends Resource implements IMultiTypedResource {

	private static final String HANDLER_ID = "com.ibm.team.workitem.resourceHandler.trs.shape"; //$NON-NLS-1$

	private static final String VAR_PROJECT_AREA_ID = "projectAreaId"; //$NON-NLS-1$

	private static final String VAR_TYPE_ID = "typeId"; //$NON-NLS-1$

	/**
	 * Constructor to seed the actual factory resource.
	 * 
	 * @param rc
	 *            incoming resource context
	 */
	public WorkItemTypeShapeBaseResource(ResourceContext rc) {
		super(rc, null);
	}

	/**
	 * Creates resource reference for the given project-area ID and type ID.
	 */
	public static WorkItemTypeShapeBaseResource createResource(String projectAreaId, String typeId)
			throws TeamRepositoryException {
		ResourceContext rc = createContext(projectAreaId, typeId);
		return new WorkItemTypeShapeBaseResource(rc);
	}

	public static ResourceContext createContext(String projectAreaId, String typeId) throws TeamRepositoryException {
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put(VAR_PROJECT_AREA_ID, projectAreaId);
		kvs.put(VAR_TYPE_ID, typeId);
		// The map keys must match the variable names in the template registered under HANDLER_ID
		// for both values to be bound.
		VariablePath varPath = ResourceHandlerRegistry.getInstance().getPath(HANDLER_ID);
		IPath actualPath = varPath.bind(kvs);
		// The context keeps both the bound path and the unbound template.
		return new ResourceContext(actualPath, varPath.getVariablePath());
	}

}
