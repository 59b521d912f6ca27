/*
 * Holds the properties of a compare provider as a mutable bean. Each setter stores its argument
 * unchanged and the matching getter returns it, with no validation, copying or synchronization, so
 * a null or empty string stays as given.
 */
package com.ibm.team.vvc.sdk.impl;

import com.ibm.team.vvc.sdk.ICompareProvider;

public class CompareProvider implements ICompareProvider {
	
	private String  uri;
	private   String title ;
	/**
	 * Both boolean flags start as false and every string field starts as null until its setter is
	 * called.
	 */
	private boolean canProvideWebFunctionality;
	private String providerCompareWebUri ;
	private String providerMergeWebUri;
	private boolean hasSeparateMergeProvider;
	
	
	
	@Override
	public String getUri() {
		return uri;
	}
	@Override
	public void setUri(String uri) {
		this.uri = uri;
	}
	@Override
	public String getTitle() {
		return title;
	}
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public boolean canProvideWebFunctionality() {
		return canProvideWebFunctionality;
	}
	@Override
	public void setCanProvideWebFunctionality(boolean canProvideWebFunctionality) {
		this.canProvideWebFunctionality = canProvideWebFunctionality;
	}
	@Override
	public String getProviderCompareWebUri() {
		return providerCompareWebUri;
	}
	@Override
	public void setProviderCompareWebUri(String providerCompareWebUri) {
		this.providerCompareWebUri = providerCompareWebUri;
	}
	@Override
	public String getProviderMergeWebUri() {
		return providerMergeWebUri;
	}
	@Override
	public void setProviderMergeWebUri(String providerMergeWebUri) {
		this.providerMergeWebUri = providerMergeWebUri;
	}
	@Override
	public boolean hasSeparateMergeProvider() {
		return hasSeparateMergeProvider;
	}
	/**
	 * This flag is set separately from providerMergeWebUri, and nothing here keeps the two
	 * consistent.
	 */
	@Override
	public void setHasSeparateMergeProvider(boolean hasSeparateMergeProvider) {
		this.hasSeparateMergeProvider = hasSeparateMergeProvider;
	}
	

}
