package com.ibm.team.fulltext.common.service.rest;

import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * This interface defines a Full text service
 *
 */
public interface IFullTextRestService extends ITeamModelledRestService {
	
	/**
	 * Parameters used to find full text results
	 */
	public final static class ParamsFind implements IParameterWrapper{
		/**
		 * Text to search for
		 */
		public String text;

	}
	/**
	 * Perform a full text search against the search index and return an array of
     * IScoredResult.
	 * 
	 * @param params parameters
	 * @return Array of scored results
	 * @throws TeamRepositoryException
	 */
	public IScoredResult[] getFind(ParamsFind params) throws TeamRepositoryException;
	
}
