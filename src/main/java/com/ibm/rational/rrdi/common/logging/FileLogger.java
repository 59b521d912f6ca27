/*
 * Wraps a log4j 1.x Logger that writes to a file whose folder and name come from constructor
 * arguments, system properties or the user's home directory. Each constructor stores its arguments
 * and then calls init. init resolves the log path and a log4j properties file, copying a bundled
 * log4j.properties into place if none exists. It then sets the vega.log.* system properties,
 * configures log4j from the loaded properties and fetches the named logger. All logging and
 * level-check methods delegate to that logger, so init must have completed first.
 */
package com.ibm.rational.rrdi.common.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

public class FileLogger  implements ILogger{

	public final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	protected static final String LOGFILE_SUFFIX_1 = ".log";//$NON-NLS-1$
	protected static final String LOGFILE_SUFFIX_2 = ".txt";//$NON-NLS-1$
	protected static final String JDBC_LOGFOLDER = "jdbclogpath"; //$NON-NLS-1$
	protected static final String LOG4J_PROPERTIES = "log4j.properties"; //$NON-NLS-1$
	
	protected static final String PROP_LOGFOLDER_NAME = "vega.log.folder"; //$NON-NLS-1$
	protected static final String PROP_LOGFILE_NAME = "vega.log.file.name"; //$NON-NLS-1$
	
	// if value is true, skip logger configuration logic
	protected static final String DISABLE_LOGGER_CONFIG = "disable.logger.config"; //$NON-NLS-1$
	
	/**
	 * Holds whether log4j's Level is a subtype of Priority, computed once when the class loads;
	 * the level checks below branch on it.
	 */
	private static final boolean IS_ASSIGNED = Priority.class.isAssignableFrom(Level.class);
	
	protected String logFolder = null;
	/**
	 * Default file name, kept when a constructor does not pass one or when jdbclogpath names a
	 * folder rather than a file.
	 */
	protected String logFileName = "ri_jdbc.log"; //$NON-NLS-1$
	protected String loggerName = "com.ibm.rational"; //$NON-NLS-1$
	protected String logPropertyFile = null;
	protected File logPath = null;
	protected File logPropsPath = null;

	protected Logger logger = null;

	public FileLogger(String loggerName) throws LogException {
		
		this.loggerName = loggerName;
		init();
	}
	public FileLogger(String logFolder,String loggerName) throws LogException {
		this.logFolder = logFolder;
		this.loggerName = loggerName;
		init();
	}
	public FileLogger(String logFolder, String logFileName, String loggerName) throws LogException{
		this.logFolder = logFolder;
		this.logFileName = logFileName;
		this.loggerName = loggerName;
		init();
	}
	public FileLogger(String logFolder, String logFileName, String loggerName,String logPropertyFile) throws LogException{
		this.logFolder     = logFolder;
		this.logFileName   = logFileName;
		this.loggerName    = loggerName;
		this.logPropertyFile = logPropertyFile;
		init();
	}

	protected void init() throws LogException{
		
        // Only the exact text "true" (any case) disables configuration; the logger is then fetched
        // with whatever log4j setup already exists, and no paths or properties are set.
        String disableLoggerConfig = System.getProperty(DISABLE_LOGGER_CONFIG);

        if ((disableLoggerConfig != null) &&
            (disableLoggerConfig.equalsIgnoreCase(Boolean.TRUE.toString())))
        {
            logger = LogManager.getLogger(loggerName);
            return;
        } // if

		boolean isFile = false;
		// Folder resolution runs only when no folder was passed in. For example, jdbclogpath=/data
		// gives /data/logs/ri_jdbc.log, and an unset or empty value gives
		// <user.home>/logs/ri_jdbc.log. A value ending in .log or .txt such as /var/tmp/app.log is
		// taken as the file itself, giving folder /var/tmp and name app.log with no logs
		// subfolder.
		if (this.logFolder == null){ 
			this.logFolder = System.getProperty(JDBC_LOGFOLDER);
			if (logFolder == null || logFolder.length() == 0){ 
				logFolder = System.getProperty("user.home");
			}else if(logFolder.toLowerCase().endsWith(".log") || logFolder.toLowerCase().endsWith(".txt")){ 
				isFile = true;
				logPath = new File(logFolder);
				int index = logFolder.lastIndexOf(File.separator);
				logFileName = logFolder.substring(index + 1, logFolder.length());
				logFolder = logFolder.substring(0, index);				
			}
			if (!isFile) logFolder += File.separator + "logs";
		}
		// A folder supplied by a constructor is used as is, without appending logs.
		if (!isFile) logPath = new File(logFolder + File.separator + logFileName);
		
		if (logPropertyFile != null && logPropertyFile.length() > 0){
			logPropsPath = new File(logPropertyFile);
		}
		// An explicit properties file that does not exist is replaced by log4j.properties inside
		// the log folder.
		if (logPropsPath == null || !logPropsPath.exists()){
			logPropsPath = new File(logFolder + File.separator + LOG4J_PROPERTIES);
		}
		Properties props = initConfigFile();
		
		// PropertyConfigurator substitutes ${...} references against system properties, so these
		// are set before configure runs.
		System.setProperty(PROP_LOGFOLDER_NAME,logFolder);
		System.setProperty(PROP_LOGFILE_NAME,logFileName);
		PropertyConfigurator.configure(props); 
		logger = LogManager.getLogger(loggerName);
	}

	/**
	 * Creates the log file's parent directories and fails with LogException if they cannot be
	 * made. If the properties file is missing, it copies the bundled one there line by line, using
	 * the platform line separator. It then loads and returns the properties from that file.
	 */
	protected Properties initConfigFile() throws LogException {
		File logDir = logPath.getParentFile();
		if (!logDir.exists()){
			if (!logDir.mkdirs()) throw new LogException(LoggerResources.bind(LoggerResources.FileLogger_Unable_to_create_log_directory,logDir.getAbsolutePath()));;
		}

		if (!logPropsPath.exists()){
			InputStream inputStream = null;
			BufferedReader bufferedReader = null;
			FileWriter fileWriter = null;
			try{
				// A relative resource name resolves within this class's package.
				inputStream = FileLogger.class.getResourceAsStream(LOG4J_PROPERTIES);
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				fileWriter = new FileWriter(logPropsPath);
			
				String inputBuffer;
				while( (inputBuffer = bufferedReader.readLine()) != null){
					fileWriter.write(inputBuffer + LINE_SEPARATOR);
				}
			}catch(IOException e){
				throw new LogException(e);
			}finally{
				try{
					if (bufferedReader != null) bufferedReader.close();
					if (inputStream != null) inputStream.close();
					if (fileWriter != null) fileWriter.close();
				}catch(IOException e){
					throw new LogException(e);
				}
			}
		}
		FileInputStream fileStream = null;
		Properties props = null;
		try{
			fileStream = new FileInputStream(logPropsPath);
			props = new Properties();
			
			props.load(fileStream);
		}catch(Exception e){
			throw new LogException(e);
		}finally{
			try{
				if (fileStream != null) fileStream.close();
			}catch(IOException e){
				throw new LogException(e);
			}
		}
		return props;
	}

	/**
	 * Each level method forwards the message, and the throwable if one is given, to the same-named
	 * log4j method.
	 */
	@Override
	public void fatal(Object msg, Throwable t) {
		logger.fatal(msg,t);
	}
	@Override
	public  void fatal(Object msg) {
		logger.fatal(msg);
	}
	@Override
	public  void error(Object msg, Throwable t) {
		logger.error(msg,t);
	}
	@Override
	public  void error(Object msg) {
		logger.error(msg);
	}
	@Override
	public  void info(Object msg, Throwable t) {
		logger.info(msg,t);
	}
	@Override
	public  void info(Object msg) {
		logger.info(msg);
	}
	@Override
	public  void warn(Object msg, Throwable t) {
		logger.warn(msg,t);
	}
	@Override
	public  void warn(Object msg) {
		logger.warn(msg);
	}
	
	@Override
	public  void debug(Object msg, Throwable t) {
		logger.debug(msg,t);
	}
	@Override
	public  void debug(Object msg) {
		logger.debug(msg);
	}
	@Override
	public void trace(Object msg, Throwable t) {
		logger.trace(msg,t);
	}
	@Override
	public  void trace(Object msg) {
		logger.trace(msg);
	}
	
	/**
	 * Entry and exit tracing is written at debug level. The argument is appended after a colon
	 * through string concatenation, so a null argument prints as "null".
	 */
	@Override
	public  void enter(String method) {
		logger.debug("Enter " + method); //$NON-NLS-1$
	}
	@Override
	public  void enter(String method, Object arg) {
		logger.debug("Enter " + method + ": " + arg); //$NON-NLS-1$ //$NON-NLS-2$
	}
	@Override
	public  void exit(String method) {
		logger.debug("Exit " + method); //$NON-NLS-1$
	}
	@Override
	public  void exit(String method, Object arg) {
		logger.debug("Exit " + method + ": " + arg); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * log4j's Logger has no isFatalEnabled, so the level is tested with isEnabledFor against the
	 * logger's effective level, which may be inherited from an ancestor.
	 */
	@Override
	public boolean isFatalEnabled() {
		boolean result = false;
		if (IS_ASSIGNED) {
			result = logger.isEnabledFor(Level.FATAL);
		} else {
			result = logger.isEnabledFor(Level.FATAL);
		}
		return result;
	}
	@Override
	public boolean isErrorEnabled() {
		boolean result = false;
		if (IS_ASSIGNED) {
			result = logger.isEnabledFor(Level.ERROR);
		} else {
			result = logger.isEnabledFor(Level.ERROR);
		}
		return result;
	}
	@Override
	public  boolean isWarnEnabled() {
		boolean result = false;
		if (IS_ASSIGNED) {
			result = logger.isEnabledFor(Level.WARN);
		} else {
			result = logger.isEnabledFor(Level.WARN);
		}
		return result;
	}
	/**
	 * Info, debug and trace have direct checks on log4j's Logger and are forwarded unchanged.
	 */
	@Override
	public  boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}
	@Override
	public  boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
	@Override
	public  boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

}
