package com.ibm.team.workitem.service.internal.oslc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The resource handlers of the OSLC service, each under its id with the path template of its
 * resources. A resource is found by matching its path against the templates.
 */
public class ResourceHandlerRegistry {

	private static final ResourceHandlerRegistry INSTANCE= new ResourceHandlerRegistry();

	private final Map<String, VariablePath> fPaths= new LinkedHashMap<String, VariablePath>();
	private final Map<String, IResourceHandler> fHandlers= new LinkedHashMap<String, IResourceHandler>();

	/**
	 * @return the registry of the server
	 */
	public static ResourceHandlerRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * @param handlerId the id of the handler
	 * @param template the path template of its resources, variables in braces
	 * @param handler the handler
	 */
	public synchronized void register(String handlerId, String template, IResourceHandler handler) {
		fPaths.put(handlerId, new VariablePath(template));
		fHandlers.put(handlerId, handler);
	}

	/**
	 * @param handlerId the id of a handler
	 * @return the path template of its resources
	 * @throws IllegalArgumentException when no handler has the id
	 */
	public synchronized VariablePath getPath(String handlerId) {
		VariablePath path= fPaths.get(handlerId);
		if (path == null)
			throw new IllegalArgumentException("no resource handler " + handlerId); //$NON-NLS-1$
		return path;
	}

	/**
	 * @param path the actual path of a resource
	 * @param parameters the parameters of the request; a resource that a handler's template names
	 *         itself is found by its path alone
	 * @return the resource the handler of the first matching template makes, or null when no
	 *         template matches the path
	 */
	public synchronized IResource getResource(IPath path, RequestParameters parameters) {
		for (Map.Entry<String, VariablePath> entry : fPaths.entrySet()) {
			if (entry.getValue().matches(path))
				return fHandlers.get(entry.getKey()).getResource(new ResourceContext(path, entry.getValue().getVariablePath()));
		}
		return null;
	}
}
