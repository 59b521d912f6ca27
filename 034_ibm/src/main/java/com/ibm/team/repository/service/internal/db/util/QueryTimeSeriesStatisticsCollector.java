package com.ibm.team.repository.service.internal.db.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryTimeSeriesStatisticsCollector implements IQueryStatisticsCollector {
	
	static final String MISSING_POINT_MSG = Messages.getServerString("QueryTimeSeriesStatisticsCollector.MissingDataPoint"); //$NON-NLS-1$
	static final String NO_DATA_MSG = Messages.getServerString("QueryTimeSeriesStatisticsCollector.NoDataPoints"); //$NON-NLS-1$
	
	// A map of dataSets: key is query (a String)
	private Map fQueryData;
	
	public QueryTimeSeriesStatisticsCollector() {
		super();
		fQueryData = new HashMap();
	}

	public Map queryData() {
		return fQueryData;
	}
	
	/**
	 * Keys are the query text as given, with no case folding.
	 */
	public DataSet getDataFor(String query) {
		DataSet data = (DataSet)queryData().get(query);
		
		if (data == null) {
			data = new DataSet(query, getMetadata());
			queryData().put(query, data);
		}
		return data;
	}

	public List getMetadata() {
		// sadly the QueryStatistics repesent a list of column names
		// not just the metric cord names!
		return QueryStatistics.COL_NAMES_LIST;
	}

	/**
	 * Get the last data point for a query
	 * @param query
	 * @return the datapoint array
	 */
	public int[] getLastDataPointFor(String query) {
		DataSet data = (DataSet)queryData().get(query);
		
		// No data point for this query
		if (data == null) {
			// Both conditions are runtime failures, so updateDataFor throws if collect was not
			// called first for the same query text.
			throw new RuntimeException(MISSING_POINT_MSG);
		}
		
		if (data.isEmpty()) {
			throw new RuntimeException(NO_DATA_MSG);
		}
		
		return (int[])data.last();
	}

	private int[] emptyDataPoint() {
		// Initialize the array -1 for not applicable
		int[] dp = {-1, -1, -1, -1};
		return dp;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.db.util.IQueryStatisticsCollector#collect(java.lang.String, int)
	 */
	public void collect(String query, int time) {
		int[] dp = emptyDataPoint();
		dp[0] = time;
		getDataFor(query).add(dp);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.db.util.IQueryStatisticsCollector#collect(java.lang.String, int, int)
	 */
	public void collect(String query, int time, int rowsAffected) {
		int[] dp = emptyDataPoint();
		dp[0] = time;
		dp[1] = rowsAffected;
		getDataFor(query).add(dp);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.db.util.IQueryStatisticsCollector#collect(java.lang.String, int, int, int)
	 */
	public void collect(String query, int time, int resultSetTime,
			int resultSetSize) {
		int[] dp = emptyDataPoint();
		dp[0] = time;
		dp[2] = resultSetTime;
		dp[3] = resultSetSize;
		getDataFor(query).add(dp);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.db.util.IQueryStatisticsCollector#updateDataFor(java.lang.String, int, int)
	 */
	public void updateDataFor(String query, int resultSetTime, int resultSetSize) {
		// Writes into the array returned by last(), filling in the result-set fields of the latest
		// execution.
		int[] dp = getLastDataPointFor(query);
		dp[2] = resultSetTime;
		dp[3] = resultSetSize;
	}
	
	

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.db.util.IQueryStatisticsCollector#toStatistics()
	 */
	public IQueryStatistics toStatistics() {
		return new QueryStatistics(this);
	}

}
