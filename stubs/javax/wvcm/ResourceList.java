/*
 * Stand-in for javax.wvcm.ResourceList of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import java.util.Iterator;
import java.util.List;

/**
 * A list of resources of a provider (made by {@link Provider#resourceList}).
 */
public interface ResourceList<T extends Resource> extends List<T> {

	/** An iterator over the answers of a request, each a resource. */
	public interface ResponseIterator<V> extends Iterator<V> {
	}

	/** Runs each resource of this list as a query, and iterates over what they find. */
	ResponseIterator<Object> doFind(Feedback feedback) throws WvcmException;
}
