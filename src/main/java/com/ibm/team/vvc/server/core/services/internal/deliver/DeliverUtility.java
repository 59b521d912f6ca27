/*
 * Holds the web error codes and merge option names shared inside the deliver package, plus helpers
 * that throw a ServerRuntimeException carrying HTTP status 423 Locked.
 */
package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import org.apache.http.HttpStatus;

public class DeliverUtility {
	static final String WEB_ERROR_CANNOT_LOCK_NON_PARTIAL_CHANGESETS = "CANNOT_LOCK_NON_PARTIAL_CHANGESETS";
	static final String WEB_ERROR_CONFLICTS_REMAIN_NON_PARTIAL_CHANGESETS = "CONFLICTS_REMAIN_NON_PARTIAL_CHANGESETS";
	static final String WEB_ERROR_CANNOT_DELIVER_TO_FLOW_TARGET_WITH_CONFLICTS =  "CANNOT_DELIVER_TO_FLOW_TARGET_WITH_CONFLICTS";
	
	static final String MERGE_OPTIONS_APPLY_COMPELTED_CHANGESETS_ONLY = "applyCompletedChangesets";
	static final String MERGE_OPTIONS_APPLY_PARTIAL_CHANGESETS = "applyPartialChangesets";
	static final String MERGE_OPTIONS_COMPARE_ONLY = "compareOnly";
	
    public static void throwLockedError(String message) {
    	// Same as the two-argument form with no resource.
    	throwLockedError(message, null);
    }	
	/**
	 * Always throws, tagged with the CANNOT_LOCK_NON_PARTIAL_CHANGESETS code whatever the message
	 * says.
	 */
	public static void throwLockedError(String message, String resource) {
		ServerRuntimeException exception = new ServerRuntimeException(message, resource, WEB_ERROR_CANNOT_LOCK_NON_PARTIAL_CHANGESETS);
		exception.setStatus(HttpStatus.SC_LOCKED);
		throw exception;
	}
}
