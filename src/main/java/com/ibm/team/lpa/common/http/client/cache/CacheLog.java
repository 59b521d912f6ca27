/*
 * Formats cache decisions as debug messages (action, then the reason in brackets, then the URI)
 * and writes them to the wrapped log.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.ibm.team.lpa.common.util.ILog;

import java.text.MessageFormat;

public class CacheLog {

	private final ILog	logger;

	public CacheLog(ILog http) {
		logger = http;
	}

	public ILog getLog() {
		return logger;
	}

	public void log(ClientCacheRequest request, String action, String reason) {
		logAction(action, request.getUri(), reason);
	}

	public void logAction(String action, String uri, String reason) {
		// The placeholders reorder the arguments, so action CACHE HIT, uri /a and reason fresh
		// yield "CACHE HIT [fresh]: /a".
		log(MessageFormat.format("{0} [{2}]: {1}", action, uri, reason));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void log(String message) {
		logger.debug(message);
	}
}
