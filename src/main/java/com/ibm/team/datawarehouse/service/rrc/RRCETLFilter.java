/*
 * Static helpers that write info, warning and error messages to one shared commons-logging logger.
 * The class-aware warning prefixes the simple class name, or falls back to the plain message when
 * the class is null.
 */
package com.ibm.team.datawarehouse.service.rrc;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RRCETLFilter {

	private static final Log g_logger = LogFactory.getLog(RRCETLFilter.class);
	
	public static void info(String msg) {
		g_logger.info(msg);
	}

	public static void warning(String msg) {
		g_logger.warn(msg);
	}

	public static void warning(Class<?> clazz, String msg) {
		if (clazz == null) {
			warning(msg);
		} else {
			warning(String.format("%s: %s", clazz.getSimpleName(), msg));
		}
	}
	
	public static void error(String msg) {
		g_logger.error(msg);
	}

}
