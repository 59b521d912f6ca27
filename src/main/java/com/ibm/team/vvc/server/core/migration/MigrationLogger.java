/*
 * Lazily created single logger for migration code: each message goes to the server log and, once a
 * remote logger has been contributed, is also sent to a log4j socket appender on localhost.
 * contributeRemoteLogger has to run before messages are mirrored, and closeRemoteLogger detaches
 * that appender afterwards. The remote logger reference lives on the one shared instance, so it is
 * seen by every caller.
 */
package com.ibm.team.vvc.server.core.migration;

import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.migration.internal.MigrationFrontService;

import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.eclipse.osgi.util.NLS;

public class MigrationLogger {
	private static final String LOCALHOST = "localhost";
	private static final String REMOTE_MIGRATION_APPENDER = "Remote Migration Appender";
	private ServerLog log = ServerLog.getLog(MigrationFrontService.class);

	private Logger remLogger;

	private static MigrationLogger mLogger;

	private MigrationLogger() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so all
	 * callers share one remLogger.
	 */
	public static MigrationLogger getMigrationLogger() {
		if (mLogger == null)
			mLogger = new MigrationLogger();
		return mLogger;
	}

	/**
	 * Builds one report from the exception and message and writes that same text to both logs, so
	 * local and remote entries match.
	 */
	public void error(Exception e, String msg) {
		String report = ServerLog.buildReport(e, msg);
		log.error(report);
		if (remLogger != null)
			remLogger.error(report);
	}

	public void warn(Exception e, String msg) {
		String report = ServerLog.buildReport(e, msg);
		log.warn(report);
		if (remLogger != null)
			remLogger.warn(report);
	}

	public void info(String msg) {
		log.info(msg);
		if (remLogger != null)
			remLogger.info(msg);
	}

	/**
	 * NLS.bind fills the {0} and {1} placeholders before logging, e.g. "from {0} to {1}" with
	 * "4.0" and "5.0" becomes "from 4.0 to 5.0".
	 */
	public void warn(String msg, String binding1, String binding2) {
		String localMsg = NLS.bind(msg, binding1, binding2);
		log.warn(localMsg);
		if (remLogger != null)
			remLogger.warn(localMsg);
	}

	public void warn(String msg, String binding1) {
		String localMsg = NLS.bind(msg, binding1);
		log.warn(localMsg);
		if (remLogger != null)
			remLogger.warn(localMsg);
	}

	/**
	 * Returns without change when the port or name is missing or the name is empty; a non-numeric
	 * port makes Integer.parseInt throw NumberFormatException. The appender is named so
	 * closeRemoteLogger can find it again.
	 */
	public void contributeRemoteLogger(String portLog, String loggerName) {
		if (portLog == null || loggerName == null || loggerName.isEmpty())
			return;
		int port = Integer.parseInt(portLog);
		remLogger = LogManager.getLogger(loggerName);
		SocketAppender socketAppender = new SocketAppender(LOCALHOST, port);
		socketAppender.setName(REMOTE_MIGRATION_APPENDER);
		remLogger.addAppender(socketAppender);
	}

	public void closeRemoteLogger() {
		if (remLogger == null)
			return;
		Appender rmAppender = remLogger.getAppender(REMOTE_MIGRATION_APPENDER);
		// the appender is already gone if an earlier call removed it
		if (rmAppender != null)
			rmAppender.close();
		// remLogger is not cleared here, so later calls still pass messages to this logger, which
		// no longer holds the socket appender.
		remLogger.removeAllAppenders();
	}

}
