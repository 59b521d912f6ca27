/*
 * Holds the settings for one query run: its result sink, repository context root, row limit,
 * context IDs, consumer key, baseline identifiers, user, optional timeout and query scope
 * configurations. Most of these are fixed when the object is built. The dataset, describe
 * strategy, wait time and dynamic-property flag are set afterwards through setters, and abort()
 * raises a flag that is never cleared. toString gives a multi-line summary meant for logging.
 */
package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.hp.hpl.jena.query.Dataset;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;
import java.util.List;

public class QueryContext implements IQueryContext {
	private IQueryResult queryResult;
	private String repositoryContextRoot;
	private int limit;
	private UUID[] contextIDs;
	private String appID;
	private String[] baselineJPIs;
	private Dataset dataset;
	private String userId;
	/**
	 * Stays at -1 until setWaitTime is called.
	 */
	private long waitTime = -1;
	/**
	 * Stays null until setDescribeStrategy is called.
	 */
	private Integer describeStrategy = null;
	/**
	 * Null means no per-query timeout was given; toString leaves out the timeout line in that
	 * case.
	 */
	private Long timeOut;
	/**
	 * Package-visible and set only by abort(); nothing in this class resets it.
	 */
	boolean abort = false;
	private List<String> queryScopeConfigurations;
	private boolean useDynamicSystemProperties = false;
	

	public QueryContext(IQueryResult queryResult, String repositoryContextroot, int limit, UUID[] contextIDs, String consumerKey, String[] baselineJPIs, String userId, Long timeOut) throws IOException {
		// Passes null for the query scope configurations, so getQueryScopeConfigurations returns
		// null for contexts built this way.
		this(queryResult, repositoryContextroot, limit, contextIDs, consumerKey, baselineJPIs, userId, timeOut, null);
	}

	public QueryContext(IQueryResult queryResult, String repositoryContextroot, int limit, UUID[] contextIDs, String consumerKey, String[] baselineJPIs, String userId, Long timeOut, List<String> qsConfigurations) throws IOException {
		this.queryResult = queryResult;
		this.repositoryContextRoot = repositoryContextroot;
		this.limit = limit;
		this.contextIDs = contextIDs;
		// The consumer key is stored as the app ID, and getAppID returns it.
		this.appID = consumerKey;
		// The arrays are stored by reference, so later changes the caller makes to them show
		// through the getters.
		this.baselineJPIs = baselineJPIs;
		this.userId = userId;
		this.timeOut = timeOut;
		this.queryScopeConfigurations = qsConfigurations;
	}

	@Override
	public void abort() {
		abort = true;
	}

	@Override
	public String getAppID() {
		return appID;
	}

	@Override
	public String[] getBaselineJPIs() {
		return baselineJPIs;
	}

	@Override
	public UUID[] getContextIDs() {
		return contextIDs;
	}

	@Override
	public Dataset getDataset() {
		return dataset;
	}

	public Integer getDescribeStrategy() {
		return describeStrategy;
	}

	public int getLimit() {
		return limit;
	}

	public IQueryResult getQueryResult() {
		return queryResult;
	}

	@Override
	public List<String> getQueryScopeConfigurations() {
		return (queryScopeConfigurations);
	}

	public String getRepositoryContextRoot() {
		return repositoryContextRoot;
	}

	@Override
	public Long getTimeOut() {
		return timeOut;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public long getWaitTime() {
		return waitTime;
	}

	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}

	public void setDescribeStrategy(Integer describeStrategy) {
		this.describeStrategy = describeStrategy;
	}

	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}

	/**
	 * The dataset, user ID, wait time and describe strategy are not printed. A null array prints
	 * as [], exactly like an empty array.
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(super.toString());
		buffer.append("\n-repositoryContextRoot: ").append(repositoryContextRoot); //$NON-NLS-1$
		if(timeOut != null) {
			buffer.append("\n-queryTimeOut: " ).append(timeOut); //$NON-NLS-1$
		}
		buffer.append("\n-limit: " ).append(limit); //$NON-NLS-1$
		buffer.append("\n-contextIDs: " ); //$NON-NLS-1$
		if (contextIDs != null) {
			buffer.append('[');
			for (int i = 0, max = contextIDs.length; i < max; i++) {
				// Puts a comma before every element except the first, so IDs a and b print as
				// [a,b] with no trailing comma.
				if (i > 0)
					buffer.append(',');
				buffer.append(contextIDs[i]);
			}
			buffer.append(']');
		} else {
			buffer.append("[]"); //$NON-NLS-1$
		}
		buffer.append("\n-consumerKey: ").append(appID); //$NON-NLS-1$
		buffer.append("\n-baselineJPIs: "); //$NON-NLS-1$
		if (baselineJPIs != null) {
			buffer.append('[');
			for (int i = 0, max = baselineJPIs.length; i < max; i++) {
				if (i > 0)
					buffer.append(',');
				buffer.append(baselineJPIs[i]);
			}
			buffer.append(']');
		} else {
			buffer.append("[]"); //$NON-NLS-1$
		}
		return buffer.toString();
	}

	@Override
	public boolean useDynamicSystemProperties() {
		return useDynamicSystemProperties;
	}

	public void setUseDynamicSystemProperties(boolean b) {
		useDynamicSystemProperties = b;
	}
}
