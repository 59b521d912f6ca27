/*
 * Holds the settings for one data source identified by a URL: label, rewrite pattern, refresh
 * rate, thread limits, OAuth properties, and the error policy made of retryable and skippable
 * error types, skip-all, retry parameters and continue-with-update. Creating an instance registers
 * it with BasicDataSources under its URL. Every other member is a getter or setter over a single
 * field, and arrays and maps are stored and returned as the same references.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.ITRSDescription;

import java.util.Map;

public class BasicTRSDescription implements ITRSDescription {
	private final String url;
	private String label;
	private String rewritePattern;
	/**
	 * Boxed so that null can mean "never set", which lets the getter fall back to its default.
	 */
	private Long refreshRate;
	/**
	 * Primitive int, so it reads as 0 until the setter is called.
	 */
	private int maxThreadsBase;
	private int maxThreadsChangeLog;
	private Map<String, String> oauthProps;
	/**
	 * These package-private fields can be read and written directly by other classes in this
	 * package, not only through the setters.
	 */
	Integer [] retyrables;
	boolean skipAll;
	Integer [] skippables;
	Map<String,String> retryParams;
	boolean continueWithUpdate;

	public BasicTRSDescription(String url) {
		this.url = url;
		// Registration happens in the constructor, before any setter runs, so the registered
		// object still has its default field values at that point.
		BasicDataSources.add(url, this);
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getRewritePattern() {
		return rewritePattern;
	}

	@Override
	public void setRewritePattern(String rewritePattern) {
		this.rewritePattern = rewritePattern;
	}

	@Override
	public Long getRefreshRate() {
		// Defaults to 2 when no rate has been set
		return refreshRate == null ? 2 : refreshRate;
	}

	@Override
	public void setRefreshRate(long rate) {
		// The argument is autoboxed, so after the first call the field is never null again and the
		// default of 2 no longer applies.
		this.refreshRate = rate;
	}

	@Override
	public int getMaxThreadsBase() {
		return maxThreadsBase;
	}

	@Override
	public void setMaxThreadsBase(int count) {
		maxThreadsBase = count;
	}

	@Override
	public int getMaxThreadsChangeLog() {
		return maxThreadsChangeLog;
	}

	@Override
	public void setMaxThreadsChangeLog(int count) {
		maxThreadsChangeLog = count;
	}

	@Override
	public void setOAuthProperties(Map<String, String> properties) {
		this.oauthProps = properties;		
	}

	@Override
	public Map<String, String> getOAuthProperties() {
		return oauthProps;
	}

	@Override
	public Integer[] getSkippableErrorTypes() {		
		return skippables;
	}

	@Override
	public void setSkippableErrorTypes(Integer[] types) {
		skippables = types;		
	}

	@Override
	public void setRetryParams(Map<String, String> params) {
		this.retryParams = params;		
	}

	@Override
	public Map<String, String> getRetryParams() {
		return retryParams;
	}

	@Override
	public boolean isSkipAll() {		
		return skipAll;
	}

	@Override
	public void setSkipAll(boolean skipAll) {
		this.skipAll = skipAll;		
	}

	@Override
	public Integer[] getRetryableErrorTypes() {		
		return retyrables;
	}

	@Override
	public void setRetryableErrorTypes(Integer[] types) {
		retyrables = types;
		
	}

	@Override
	public boolean isContinueWithUpdate() {		
		return continueWithUpdate;
	}

	@Override
	public void setContinueWithUpdate(boolean proceed) {
		continueWithUpdate = proceed;
		
	}

}
