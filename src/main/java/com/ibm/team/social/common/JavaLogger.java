/*
 * Adapts ILogger onto java.util.logging: Init hands one shared JavaLogger to Logger.Init, and each
 * Info overload maps its LogEnum through convert before logging.
 */
package com.ibm.team.social.common;

import com.ibm.team.social.common.contentlibrary.utils.log.ILogger;
import com.ibm.team.social.common.contentlibrary.utils.log.LogEnum;
import com.ibm.team.social.common.contentlibrary.utils.log.Logger;

public class JavaLogger implements ILogger {

	private static JavaLogger _instance = null; 
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static JavaLogger getInstance() {
		if (_instance == null)
			_instance = new JavaLogger();
		return _instance;
	}
	
	public static void Init() {
		Logger.Init(JavaLogger.getInstance());
	}
	
	/**
	 * Because the name is the plug-in ID, Activator.start sets this logger's level from a
	 * preference named com.ibm.team.social.common.level.
	 */
	private final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(Activator.PLUGIN_ID);

	/**
	 * Error and Failure both map to SEVERE; any other value, including null, yields null.
	 */
	public static java.util.logging.Level convert(LogEnum level) {
		if (level == LogEnum.Info) {
			return java.util.logging.Level.INFO;
		} else if (level == LogEnum.Warning) {
			return java.util.logging.Level.WARNING;
		} else if (level == LogEnum.Error) {
			return java.util.logging.Level.SEVERE;
		} else if (level == LogEnum.Debug) {
			return java.util.logging.Level.FINE;
		} else if (level == LogEnum.Failure) {
			return java.util.logging.Level.SEVERE;
		}
		
		return null;
	}
	
	@Override
	public void Info(LogEnum level, String msg) {
		java.util.logging.Level javaLevel = convert(level);
		// A null level means the message is dropped without logging.
		if (javaLevel != null) {
			LOG.log(javaLevel, msg);
		}
	}

	@Override
	public void Info(LogEnum level, String msg, Throwable ex) {
		java.util.logging.Level javaLevel = convert(level);
		if (javaLevel != null) {
			LOG.log(javaLevel, msg, ex);
		}
	}
	
}
