package com.ibm.team.calm.foundation.common;

import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;

/**
 * Provides the OSLC diagnostic loggers and a helper to redact logged XML.
 */

public class OSLCResourceLogger {
	public static Log TRACING_LOG = null;

	/**
	 * Created lazily on first call; if TRACING_LOG was assigned beforehand, that log is returned
	 * instead of one keyed by this class name.
	 */
	public static final Log getLog() {
			if (TRACING_LOG != null) {
				return TRACING_LOG;
			}
			String id = OSLCResourceLogger.class.getName();
			TRACING_LOG = LogFactory.getLog(id);
			return TRACING_LOG;
	}

	public static final Log getOslcLog() {
		return getLog();
	}
	
	/**
	 * 
	 * @param requestURI
	 * @return true if this request URI should not be logged
	 */
	public static final boolean filterRequestURI(String requestURI) {
		// Matching URIs are skipped from logging; a null requestURI throws NullPointerException.
		if (requestURI.endsWith("/workitems/catalog") //$NON-NLS-1$
				|| requestURI.endsWith("services.xml") //$NON-NLS-1$
				|| requestURI.endsWith("/jazz/") //$NON-NLS-1$ 
				|| requestURI.endsWith("/ccm/") //$NON-NLS-1$
				|| requestURI.contains("/oslc/contexts/")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	private static Log TRS_LOG = null;
	private static final String TRS_LOG_ID = "com.ibm.team.calm.foundation.common.OSLCResourceLogger.ChangeEvents.Trs";
	/**
	 * Uses its own log id, so change-event TRS output can be enabled separately from the main OSLC
	 * log.
	 */
	public static final Log getTrsLog() {
		if (TRS_LOG != null) {
			return TRS_LOG;
		}
		TRS_LOG = LogFactory.getLog(TRS_LOG_ID);
		return TRS_LOG;
	}
	
	private static Log DEBUG_CHANGE_EVENTS_LOG = null;
	private static final String DEBUG_CHANGE_EVENTS_LOG_FLAG_ID = "com.ibm.team.calm.foundation.common.OSLCResourceLogger.ChangeEvents";
	private static final String DCTERMS_TITLE_REGEX = "<dcterms:title rdf:parseType=\"Literal\">(.*)?</dcterms:title>";
	private static final String REPLACE_TITLE_STRING = "<dcterms:title rdf:parseType=\"Literal\">[Redacted]</dcterms:title>";
	private static final String DCTERMS_DESCRIPTION_REGEX = "<dcterms:description rdf:parseType=\"Literal\">(.*)?</dcterms:description>";
	private static final String REPLACE_DESCRIPTION_STRING = "<dcterms:description rdf:parseType=\"Literal\">[Redacted]</dcterms:description>";
	
	public static final Log getChangeEventsLog() {
		if (DEBUG_CHANGE_EVENTS_LOG != null) {
			return DEBUG_CHANGE_EVENTS_LOG;
		}
		DEBUG_CHANGE_EVENTS_LOG = LogFactory.getLog(DEBUG_CHANGE_EVENTS_LOG_FLAG_ID);
		return DEBUG_CHANGE_EVENTS_LOG;
	}

	/**
	 * Convenience method to redact title and description for logging. When
	 * trace logging is enabled, nothing is redacted.
	 * 
	 * @param xmlString
	 * @return the redacted xml string.
	 */
	public static final String getXMLLogString(String xmlString) {
		// The trace level of the main log decides redaction: with trace on, titles and
		// descriptions are logged verbatim.
		if (getLog().isTraceEnabled()) {
			return xmlString;
		}
		
		// Only tags carrying rdf:parseType="Literal" in exactly this form are replaced; a null
		// xmlString throws NullPointerException.
		xmlString = xmlString.replaceAll(DCTERMS_TITLE_REGEX, REPLACE_TITLE_STRING);
		xmlString = xmlString.replaceAll(DCTERMS_DESCRIPTION_REGEX, REPLACE_DESCRIPTION_STRING);
		return xmlString;
	}

}
