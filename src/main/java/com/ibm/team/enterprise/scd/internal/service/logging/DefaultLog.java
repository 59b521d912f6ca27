/*
 * Fallback scan log that passes only errors, with or without an exception, to a commons-logging
 * logger for this class; log, debug and both warn methods discard their entry.
 */
package com.ibm.team.enterprise.scd.internal.service.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultLog implements IScanLog {

	private static Log log = LogFactory.getLog(DefaultLog.class);
	
	protected DefaultLog() {}
	
	public final void log(String entry) {}
	
	public final void debug(String entry) {}

	public final void error(String entry) {
		log.error(entry);
	}

	public final void error(String entry, Exception e) {
		log.error(entry, e);
	}

	public final void warn(String entry) {}

	public final void warn(String entry, Exception e) {}
}
