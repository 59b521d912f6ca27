package com.ibm.team.repository.service.rdf.internal.tyto;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.webify.framework.triples.TripleStore;

/**
 * Provides access to the Tyto triple store
 */
public interface ITripleStoreProvider {

	/**
	 * Implementations report a store they cannot create through TeamRepositoryException rather
	 * than by returning null.
	 */
	TripleStore getTripleStore() throws TeamRepositoryException;

}
