package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.TextQueryPage;
import com.ibm.team.repository.common.query.IScored;

/**
 * A cached query result for a IScored result.
 */
public class CachedTextQueryResult extends CachedQueryResult<IScored> {

	/**
	 * Fixed so that serialized instances stay readable; changing it makes previously serialized
	 * results fail to deserialize.
	 */
	private static final long serialVersionUID = -6295482645968676431L;

	/**
	 * Constructor.
	 * 
	 * @param result
	 *            The query result (assumed to be ordered).
	 */
	public CachedTextQueryResult(IScored[] result) {
		super(result);
	}

	/**
	 * Create an array with the specified length whose components are of type
	 * IScored.
	 * 
	 * @param length
	 *            The length of the array to create.
	 */
	protected IScored[] createResultArray(int length) {
		// Lets the generic base class build typed IScored arrays, since a generic array cannot be
		// created directly.
		return new IScored[length];
	}

	/**
	 * Get the maximum page size allowed.
	 * 
	 * @return The maximum page size allowed.
	 */
	@Override
	protected int getMaximumPageSize() {
		// Pages are capped at 512 entries, whatever page size is asked for.
		return 512;
	}

	/**
	 * Get the page specified.
	 * 
	 * @param startIndex
	 *            The starting index.
	 * @param pageSize
	 *            The page size.
	 * @param token
	 *            The token for the query result page.
	 * 
	 * @return The page of data requested.
	 */
	@Override
	protected TextQueryPage getPage(int startIndex, int pageSize, UUID token) {
		// Get subset of the result
		IScored[] subsetResult = getSubset(startIndex, pageSize);

		// Return query page
		return createTextQueryPage(subsetResult, fullResult.length, startIndex, token);
	}
	
	/**
	 * Create a text query page with the specified data.
	 * 
	 * @param results
	 *            The query results.
	 * @param resultSetSize
	 *            The result size.
	 * @param startIndex
	 *            The start index.
	 * @param token
	 *            The token.
	 * 
	 * @return The text query page.
	 */
	private TextQueryPage createTextQueryPage(IScored[] results,
			int resultSetSize, int startIndex, UUID token) {
		TextQueryPage page = RepositoryFactory.eINSTANCE.createTextQueryPage();
		// This is the size of the whole cached result, not of this page.
		page.setResultSize(resultSetSize);
		// This counts null slots too, so the handle list below can be shorter than the size.
		page.setSize(results.length);
		page.setStartPosition(startIndex);
		page.setToken(token);
		for (int i = 0; i < results.length; i++) {
			if (results[i] != null) {
				page.getScoredHandles().add(results[i]);
			}
		}
		return page;
	}

}
