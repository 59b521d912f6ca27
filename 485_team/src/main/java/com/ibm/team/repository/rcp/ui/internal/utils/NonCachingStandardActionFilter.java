/*
 * Shared action filter that calls flushCache before every attribute test, then defers to
 * StandardActionFilter.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

public class NonCachingStandardActionFilter extends StandardActionFilter {
	private static NonCachingStandardActionFilter instance = null;

	/**
	 * Lazily creates one shared instance on the first call.
	 */
	public static NonCachingStandardActionFilter getInstance() {
		if (instance == null) {
			instance = new NonCachingStandardActionFilter();
		}
		return instance;
	}	
	
	public boolean testAttribute(Object target, String name, String value) {
		flushCache();
		return super.testAttribute(target, name, value);
	}
}
