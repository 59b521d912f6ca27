package com.ibm.team.workitem.service.internal.oslc;

/**
 * A resource of the OSLC service, reached by its path.
 */
public interface IResource {

	/**
	 * @return where the resource stands
	 */
	ResourceContext getContext();

	/**
	 * @param request the request being served
	 * @return the representation of the resource that the request accepts
	 * @throws UnacceptableMediaTypeException when the resource has none in the requested types
	 */
	IResourceRepresentation getRepresentation(IResourceRequest request) throws UnacceptableMediaTypeException;
}
