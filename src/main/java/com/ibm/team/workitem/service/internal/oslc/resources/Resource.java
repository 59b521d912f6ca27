package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

/**
 * A resource of a given type, at the path of its context.
 */
public abstract class Resource implements IResource {

	private final ResourceContext fContext;
	private final String fType;

	/**
	 * @param context where the resource stands
	 * @param type the type of the resource
	 */
	public Resource(ResourceContext context, String type) {
		fContext= context;
		fType= type;
	}

	public ResourceContext getContext() {
		return fContext;
	}

	/**
	 * @return the type of the resource
	 */
	public String getType() {
		return fType;
	}

	/**
	 * @return the title the resource is shown by
	 * @throws TeamRepositoryException when the item behind the resource can't be read
	 * @throws BadRequestException when the path names no valid item
	 */
	public abstract String getTitle() throws TeamRepositoryException, BadRequestException;
}
