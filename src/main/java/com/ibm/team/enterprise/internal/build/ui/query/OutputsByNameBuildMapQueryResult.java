/*
 * Holds the items and total reference count produced by OutputsByNameBuildMapQuery.run, which
 * stores them through setResults. The query creates one instance lazily and reuses it, and items
 * built from rows point back to it as their owning result.
 */
package com.ibm.team.enterprise.internal.build.ui.query;

import com.ibm.team.enterprise.build.ui.query.IBuildMapQuery;
import com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem;
import com.ibm.team.enterprise.build.ui.query.IBuildMapQueryResults;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for a BuildMap's query result set.
 */
public class OutputsByNameBuildMapQueryResult implements IBuildMapQueryResults {

	private static final String RESULT_LABEL = Messages.OutputsByNameBuildMapQueryResult_RESULTLABEL;
	private OutputsByNameBuildMapQuery fQuery;
	private List<IBuildMapQueryItem> fResults;
	/**
	 * Counts output references (sub-items), not top-level items, as passed from run.
	 */
	private int fTotalResults;
	private String label;
	
	/**
	 * Default Ctor
	 * @param query
	 */
	public OutputsByNameBuildMapQueryResult(OutputsByNameBuildMapQuery query) {
		fQuery = query;
		label = RESULT_LABEL;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryResults#getLabel()
	 */
	public String getLabel() {
		return label;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryResults#getQuery()
	 */
	public IBuildMapQuery getQuery() {
		return fQuery;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryResults#getResults()
	 */
	public List<IBuildMapQueryItem>  getResults() {
		if (fResults == null) {
			// Before setResults is called, each call returns a new empty list.
			return new ArrayList<IBuildMapQueryItem>(0);
		}
		return fResults;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryResults#getTotalResults()
	 */
	public int getTotalResults() {
		return fTotalResults;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQueryResults#setResults(java.util.List, int)
	 */
	public void setResults(List<IBuildMapQueryItem>  results, int totalResults) {
		// The list is kept by reference; run passes in the list it built.
		fResults = results;
		fTotalResults = totalResults;
	}

}
