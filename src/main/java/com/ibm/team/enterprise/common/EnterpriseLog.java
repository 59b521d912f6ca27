package com.ibm.team.enterprise.common;

import org.apache.commons.logging.Log;

/**
 * The server log of one class that can also write to the build log of the running thread, under
 * the name that the enterprise services use: the log of
 * {@link com.ibm.team.enterprise.common.common.EnterpriseLog}.
 */
public class EnterpriseLog extends com.ibm.team.enterprise.common.common.EnterpriseLog {

	public EnterpriseLog(Class<?> clazz) {
		super(clazz);
	}

	/**
	 * @return the commons-logging log that this log writes to
	 */
	public Log getCcmLog() {
		return getLog();
	}
}
