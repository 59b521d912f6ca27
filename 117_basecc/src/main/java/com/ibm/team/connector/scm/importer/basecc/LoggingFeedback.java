/*
 * Routes WVCM operation feedback into a commons-logging log and sets up Log4j for the importer.
 * initDefaultLogger computes a timestamped log file path under the data folder's logs directory
 * and exposes it in a system property. It then loads Log4j settings from a properties file found
 * relative to the Eclipse launcher. Two loggers are created lazily and held statically. Feedback
 * instances write info and warning messages to the main logger and throttle percent-complete
 * messages.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.team.repository.common.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.wvcm.DetailedFeedback;
import javax.wvcm.Provider;

import org.apache.commons.logging.Log;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.osgi.util.NLS;

public class LoggingFeedback extends DetailedFeedback {

	/**
	 * Number of progress messages spread over a whole operation, which gives one message per 5
	 * percent.
	 */
	private static final int MAX_DONE = 20;

	public static final String LOG_DIR = "logs";
	public static final String LOG_EXT = ".log";
	public static final String CCC_LOG_PATH = "ccc_log_path";
	public static final String ECLIPSE_LAUNCHER = "eclipse.launcher";
	public static final String SCM_CONNECTORS = "ScmConnectors";
	public static final String LOG4J_PROP = "log4j.properties";
	public static final String CONSOLE_LOG_EXT = ".ConsoleLogFeedback";
	
	/**
	 * Uses dots between the time fields so that the formatted value can sit in a file name.
	 */
	public static SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH.mm.ss");
	
	private static Log _log;
	private static Log _consoleLog;

	public static void initDefaultLogger(final String dataDir, String logPrefix) throws IOException {
		
		File logDir = new File(dataDir + File.separator + LOG_DIR);
    	if (!logDir.exists() && !logDir.mkdirs()) {
    		throw new IllegalArgumentException(ImporterUtils.operationalMsg(Messages.LoggingFeedback_ERROR_CREATING_LOGS_DIR, logDir.getAbsolutePath()));
    	}
        
        // The name is the prefix, a dot, the current time and .log. Only the path is computed and
        // recorded here; the file itself is not created.
        File logFile = new File(logDir, logPrefix + '.' + timeFormatter.format(new Date()) + LOG_EXT);
        // Set before PropertyConfigurator.configure runs, so the property already exists when the
        // configuration is applied.
        System.setProperty(CCC_LOG_PATH, logFile.getPath());
		
        // configure Log4j from the properties file in the ScmConnectors folder next to the launcher
		String launcherPath = System.getProperty(ECLIPSE_LAUNCHER);
		File launcherFile = new File(launcherPath);
		// Goes two levels above the launcher file, to the parent of the launcher's directory,
		// where the ScmConnectors folder is looked for.
		File cccToolsFile = launcherFile.getParentFile().getParentFile();
		
		File scmConnFile = new File(cccToolsFile, SCM_CONNECTORS);
		
		File log4JFile = new File(scmConnFile, LOG4J_PROP);
		InputStream in = null;
		try {
			in = new FileInputStream(log4JFile);
		} catch (FileNotFoundException e1) {
    		// A missing properties file stops initialization. The message names the ScmConnectors
    		// folder rather than the file.
    		throw new IllegalStateException(ImporterUtils.operationalMsg(Messages.LoggingFeedback_ERROR_LOADING_LOG4J_PROP, scmConnFile.getAbsolutePath()), e1);
		}
		
		Properties log4JProp = new Properties();
		try {
			log4JProp.load(in);
		} finally {
			in.close();
		}
		PropertyConfigurator.configure(log4JProp);
	}

	public static Log getLog() {
		if (_log == null) {
			_log = LogFactory.getLog(LoggingFeedback.class.getCanonicalName());
		}
		return _log;
	}
	
	public static Log getConsoleLog() {
		if (_consoleLog == null) {
			_consoleLog = LogFactory.getLog(LoggingFeedback.class.getPackage().getName() + CONSOLE_LOG_EXT);
		}
		return _consoleLog;
	}

	public LoggingFeedback(Provider p) {
		// With debug logging on, sets the provider's LOG_MINIMUM_DURATION init argument to zero.
		if (getLog().isDebugEnabled() && p != null) {
			p.initArgs().put("com.ibm.rational.wvcm.LOG_MINIMUM_DURATION", String.valueOf(0)); 
		}
	}
	
	private int _done = 0;

	public void notifyActive(String message) {
		if (getLog().isInfoEnabled()) {
			getLog().info(message);
		}
	}

	public void notifyCompleted(String message) {
		if (getLog().isInfoEnabled()) {
			getLog().info(message);
		}
	}

	public void notifyWarning(String message) {
		if (getLog().isWarnEnabled()) {
			getLog().warn(message);
		}
	}

	@Override
	public void notifyPercentComplete(int percentComplete) {
		super.notifyPercentComplete(percentComplete);
		// _last is the inherited latest percentage. Example: at 50 percent, 50*20/100 = 10, so a
		// message is logged while fewer than 10 have been logged. At most one message is logged
		// per call, so a large jump is caught up over later calls.
		if ((((_last * MAX_DONE) / 100) > _done)) {
			if (getLog().isInfoEnabled()) {
				getLog().info(NLS.bind(Messages.LoggingFeedback_INFO_COMPLETION_PERCENTAGE, _last));
			}
			_done++;
		}
	}
}
