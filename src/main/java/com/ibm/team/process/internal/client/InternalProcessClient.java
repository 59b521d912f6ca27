/*
 * Holds the plug-in id, the extension point ids and the tag names used by the process client,
 * together with static helpers that log at error level. Each log overload looks up the logger
 * named by PLUGIN_ID on every call and keeps no logger in a field.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IStatus;

/**
 * Shared constants and logging for the internal client library.
 * Provides access to strings for contributing to extension points.
 * 
 */
public class InternalProcessClient {
	
	/**
	 * The id for this plug-in.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.process.client"; //$NON-NLS-1$
	
	/**
	 * Extension point ids are plain simple names without the plug-in id in front.
	 */
	public static final String EXT_POINT_ID_ADVISOR_PROBLEM_RESOLUTIONS = "advisorProblemResolutions"; //$NON-NLS-1$
	public static final String EXT_POINT_ID_OPERATION_PARTICIPANTS = "operationParticipants"; //$NON-NLS-1$
	public static final String EXT_POINT_ID_OPERATION_ADVISORS = "operationAdvisors"; //$NON-NLS-1$
	public static final String EXT_POINT_ID_CONFIGURATION_POINTS = "configurationPoints"; //$NON-NLS-1$
	public static final String EXT_POINT_ID_EVENT_HANDLERS = "eventHandlers"; //$NON-NLS-1$
	public static final String EXT_POINT_ID_OPERATION_ADVICE_LISTENERS = "operationAdviceListeners"; //$NON-NLS-1$
	
	/**
	 * Tag names, kept apart from the extension point ids above; the same tag may be looked up
	 * under more than one extension point.
	 */
	public static final String TAG_OPERATION_ADVISOR = "operationAdvisor"; //$NON-NLS-1$
	public static final String TAG_OPERATION_PARTICIPANT = "operationParticipant"; //$NON-NLS-1$
	public static final String TAG_STATIC_CONFIGURATION_DATA = "staticConfigurationData"; //$NON-NLS-1$
	public static final String TAG_OPERATION = "operation"; //$NON-NLS-1$
	public static final String TAG_PROJECT_OPERATION = "projectOperation"; //$NON-NLS-1$
	public static final String TAG_EVENT = "event"; //$NON-NLS-1$
	public static final String TAG_PROJECT_EVENT = "projectEvent"; //$NON-NLS-1$
	
	public static final String TAG_CATEGORY = "category"; //$NON-NLS-1$
	
	/**
	 * Log errors
	 * @param status
	 */
	public static void log(final IStatus status) {
		// The status overload passes the status message and its exception, which IStatus allows to
		// be null.
		Log log = LogFactory.getLog(PLUGIN_ID);
		log.error(status.getMessage(), status.getException());
	}
	
    public static void log(final String message) {
    	Log log = LogFactory.getLog(PLUGIN_ID);
    	log.error(message);
    }
    
    /**
     * The throwable is passed as the message object of Log.error(Object), not as the separate
     * throwable argument that the two-argument overload uses.
     */
    public static void log(final Throwable t) {
		Log log = LogFactory.getLog(PLUGIN_ID);
		log.error(t);
	}
	
	public static void log(final String message, final Throwable t) {
		Log log = LogFactory.getLog(PLUGIN_ID);
		log.error(message, t);
	}
    
}
