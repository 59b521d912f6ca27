package com.ibm.rdm.fronting.server.common.diff;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * Compares descriptions of resources of one kind.
 */
public interface IResourceDiffService {

	/**
	 * @return the differences between the description <code>from</code> and the description
	 *         <code>to</code> of a resource
	 */
	IResourceDiffDescriptor getDiffDescriptor(Model from, Model to);

	/**
	 * @return the changes that create the resource described by <code>to</code>
	 */
	IResourceDiffDescriptor getCreationDescriptor(Model to);
}
