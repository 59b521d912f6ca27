package com.ibm.rdm.fronting.server.common.diff;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.List;

/**
 * The differences between two versions of a resource (or, for a new resource, between nothing
 * and its first version).
 */
public interface IResourceDiffDescriptor {

	/**
	 * @return the URI of the resource compared
	 */
	String getResourceUri();

	/**
	 * @return the URI of the type of the resource compared
	 */
	String getResourceTypeUri();

	/**
	 * @return the description before the change, or <code>null</code> for a new resource
	 */
	Model getOriginalResource();

	/**
	 * @return the description after the change
	 */
	Model getUpdatedResource();

	/**
	 * @param changeType
	 *            the kind of change wanted, such as {@link IRDFPropertyValueChange}
	 * @return the changes of that kind
	 */
	<T extends IRDFChange> List<T> getChanges(Class<T> changeType);
}
