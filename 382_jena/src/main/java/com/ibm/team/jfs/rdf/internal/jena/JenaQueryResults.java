/*
 * Base for Jena query results that produce pages on request. Subclasses decide how a page is built
 * and stored, and every instance reports the Jena provider interface, by canonical class name, as
 * its provider.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.ibm.team.jfs.cache.service.IFetchableQueryResults;
import com.ibm.team.jfs.cache.service.internal.AbstractQueryResults;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaProvider;
import com.ibm.team.repository.common.TeamRepositoryException;

public abstract class JenaQueryResults extends AbstractQueryResults implements IFetchableQueryResults<JenaQueryPage> {

	public JenaQueryResults(int pageSize, String queryStr) {
		super(pageSize, queryStr);
	}

	@Override
	public abstract JenaQueryPage fetchPage(int page) throws TeamRepositoryException;

	public String getProviderName() {
		return IJenaProvider.class.getCanonicalName();
	}

}
