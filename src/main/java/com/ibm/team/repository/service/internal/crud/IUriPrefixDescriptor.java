package com.ibm.team.repository.service.internal.crud;

/**
 * Describes the <code>uriPrefix</code> child of a <code>crudService</code> extension: the patterns
 * of the relative URIs the crud service handles.
 */
public interface IUriPrefixDescriptor {

	/**
	 * @param relativeUri a URI relative to the server
	 * @return whether one of the patterns matches the whole URI
	 */
	boolean matchesUri(String relativeUri);
}
