package com.ibm.team.workitem.service.internal.oslc;

/**
 * Makes the resources of one path template of the {@link ResourceHandlerRegistry}.
 */
public interface IResourceHandler {

	/**
	 * @param context the path of the resource and the handler's template
	 * @return the resource at the path
	 */
	IResource getResource(ResourceContext context);

	/**
	 * @param type the kind of value
	 * @param value a value, such as an item, that the handler's resources stand for
	 * @return the resource of the value, or null when the handler makes none for it
	 */
	IResource getResourceFor(String type, Object value);
}
