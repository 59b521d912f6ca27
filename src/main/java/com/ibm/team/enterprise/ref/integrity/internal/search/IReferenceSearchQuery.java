package com.ibm.team.enterprise.ref.integrity.internal.search;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.search.ui.ISearchQuery;

/**
 * Runs as an Eclipse ISearchQuery. The parameter map has String keys and Object values, so each
 * reader casts a value to the type it expects.
 */
public interface IReferenceSearchQuery extends ISearchQuery {

	/**
	 * Sets the parameters of the query.
	 * 
	 * @param searchParams
	 *            set the query parameters
	 */
	public void setSearchParameters(HashMap<String, Object> searchParams);

	/**
	 * Returns the hash map containing the search parameters
	 * 
	 * @return the hash map containing the search parameters.
	 */
	public HashMap<String, Object> getSearchParameters();

	/**
	 * Returns <code>true</code> if a reference was found.
	 * 
	 * @return <code>true</code> if a reference was found.
	 */
	public boolean isReferenceFound();

	/**
	 * Returns the configuration elements of the reference resolvers.
	 * 
	 * @return a list of 0 or more configuration elements.
	 */

	public List<IConfigurationElement> getResolvers();

}
