/*
 * Holds the settings of one text search: the query string, whether it searches history files, and
 * optional filters such as baselines, owning contexts, content types, storage areas, front-side
 * URLs and VVC configurations, plus an index time and retry settings. Only the constructor checks
 * its input. Each setter replaces its field outright, and the matching getter returns that field
 * as stored, null until it is set.
 */
package com.ibm.team.jfs.sdk.search.internal;

import com.ibm.team.jfs.sdk.search.ITextQuery;
import com.ibm.team.jfs.sdk.search.internal.nls.Messages;

import java.util.Date;
import java.util.List;

/**
 * Query for searching keywords in the contents of resources. 
 *
 */
public class TextQuery implements ITextQuery {
	
	String textQuery;
	private TextQueryService queryService;
	private List<String> baselineNames;
	private boolean isAllowedInMigration;
	private List<String> owningContextsList;
	private Date indexTime;
	private boolean isHistoryQuery;
	/**
	 * These defaults are what the retry getters report when setRetryFrequency has never been
	 * called.
	 */
	private long retryFrequency = -1L;
	private long retryTimeout = 0L;
    private List<String> contentTypes;
	private List<String> storageAreaRestrictions;
	private List<String> frontSideURLRestrictions;
	private List<String> vvcConfigurations;
	
	public TextQuery(String textQuery, boolean isHistoryQuery, TextQueryService queryService) {
		this.queryService = queryService;
		// Null and "" are rejected, but a string of only spaces such as " " passes this check.
		if (textQuery == null || "".equals(textQuery))
			throw new IllegalArgumentException(Messages.getClientString("SparqlQuery.BadQueryString"));
		this.textQuery = textQuery;
		this.isHistoryQuery = isHistoryQuery;
	}
	
	@Override
	public void setBaselines(List<String> baselineNames) {
		// The caller's list is kept by reference, so later changes the caller makes to it show
		// through getBaselines.
		this.baselineNames = baselineNames;
	}
	 
    @Override
	public void setIndexTime(Date date) {
		indexTime = date;
	}
	
	@Override
	public void setIsAllowedInMigration(boolean allowed) {
		isAllowedInMigration = allowed;
	}
	
	@Override
	public void setOwningContexts(List<String> owningContextsList) {
		this.owningContextsList = owningContextsList;
	}
	
	@Override
	public void setRetryFrequency(long frequency, long timeout) {
		// The frequency and timeout are always replaced together, with no range check, so a
		// negative timeout is stored as given.
		this.retryFrequency = frequency;
		this.retryTimeout = timeout;
	}
	
	@Override
	public String getQueryString() {
		return textQuery;
	}
	
	@Override
	public List<String> getVVCConfigurations() {
		return vvcConfigurations;
	}
	
	@Override
    public long getRetryFrequency() {
		return retryFrequency;
	}

	@Override
    public long getRetryTimeout() {
		return retryTimeout;
	}
	
	@Override
    public List<String> getOwningContexts() {
		return owningContextsList;
	}

	@Override
	public Date getIndexTime() {
		return indexTime;
	}

	@Override
	public boolean isHistoryQuery() {
		return isHistoryQuery;
	}

	@Override
	public List<String> getBaselines() {
		return baselineNames;
	}
	
	@Override
	public boolean isAllowedInMigration() {
		return isAllowedInMigration;
	}
	
	@Override
	public List<String> getContentTypes() {
		return contentTypes;
	}
	
	@Override
	public void setContentTypes(List<String> contentTypes) {
		this.contentTypes = contentTypes;
	}
	
	@Override
	public List<String> getStorageAreaRestrictions() {
		return storageAreaRestrictions;
	}

	@Override
	public void setStorageAreaRestrictions(List<String> storageAreaNames) {
		this.storageAreaRestrictions = storageAreaNames;
	}
	
	@Override
	public void setFrontSideURLRestrictions(List<String> frontSideURLs) {
		this.frontSideURLRestrictions = frontSideURLs;
	}
	
	@Override
	public List<String> getFrontSideURLRestrictions() {
		return frontSideURLRestrictions;
	}

	@Override
	public void setVVCConfigurations(List<String> configUrls) {
		// The URIs are stored exactly as passed and are not turned into a VVC configuration here.
		this.vvcConfigurations = configUrls;
	}
}
