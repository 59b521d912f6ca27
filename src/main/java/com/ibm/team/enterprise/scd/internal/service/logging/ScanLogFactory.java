package com.ibm.team.enterprise.scd.internal.service.logging;

import com.ibm.team.enterprise.scd.common.model.IScanRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

public class ScanLogFactory {

	private static Log logger = LogFactory.getLog(ScanLogFactory.class);
	/**
	 * One shared instance serves every caller without a scan request.
	 */
	private static IScanLog defaultLog = new DefaultLog();
	
	/**
	 * Obtain generic logger
	 * 
	 * @return default scan logger.
	 */
	public static IScanLog getLog() {
		return getLog(null);
	}
	
	/**
	 * Obtain a file based logger for the given scan request, or the default
	 * logger if there is no request or the file logger cannot be created.
	 * 
	 * @return {@link IScanLog} - logger implementation
	 */
	public static IScanLog getLog(IScanRequest scanRequest) {
		// Each request gets a new file log. With no request, or when the temp file cannot be
		// created, the shared default log is returned and the failure is logged.
		IScanLog log = defaultLog;
		if (scanRequest != null) {
			try {
				log = new Scan2FileLog();
			} catch (LogConfigurationException e) {
				logger.error("Cannot retrieve logger for scan request: " + scanRequest, e); //$NON-NLS-1$
			}
		}
		return log;
	}
	
}
