/*
 * Runs one registered repository-tools command as an Equinox application and maps the outcome to
 * an exit code. start strips launcher arguments and normalizes the script-name system property,
 * then hands off to run. run parses the arguments, derives and checks the log file, and configures
 * log4j in a fixed order: properties, then the "file" appender, then the console appender. It then
 * provisions, looks up the command descriptor, validates bundles and parameters, and executes the
 * command. The static LOGGER and FILE_APPENDER fields are shared by the anonymous ILog in LOG.
 * Until log4j is configured, LOG falls back to System.out and System.err. The same LOG is handed
 * to commands so their output follows the same routing.
 */
package com.ibm.team.repotools.rcp.internal;

import com.ibm.team.jfs.app.util.nls.NLS;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repotools.command.AbstractCommand;
import com.ibm.team.repotools.command.ICommand;
import com.ibm.team.repotools.command.ILog;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.command.Parameters;
import com.ibm.team.repotools.command.registry.GenericCommandsRegistryReader;
import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;
import com.ibm.team.repotools.command.registry.ICommandsRegistryReader;
import com.ibm.team.repotools.command.registry.IParameterElementDescriptor;
import com.ibm.team.repotools.rcp.internal.nls.Messages;
import com.ibm.team.repotools.util.BundleDiagnoser;
import com.ibm.team.repotools.util.BundleValidator;
import com.ibm.team.repotools.util.SystemErrorRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Per-run state (parameters, caught exception, error recorder) lives in instance fields, while all
 * logging state is static and shared by every instance.
 */
public class RepositoryToolsApplication implements IApplication {

	/**
	 * Message keys below are looked up through Messages and filled in with NLS.bind before being
	 * logged or thrown.
	 */
	private static final String NLS_ERROR_INITIALIZING_LOG4J = "RepositoryToolsApplication.ErrorInitializingLog4j"; //$NON-NLS-1$
	private static final String NLS_NO_PROVISION_PROFILE_FILES_FOUND = "RepositoryToolsApplication.NoProvisionProfileFilesFound"; //$NON-NLS-1$
	private static final String NLS_DIRECTORY_DOES_NOT_EXIT = "RepositoryToolsApplication.DirectoryDoesNotExist"; //$NON-NLS-1$
	private static final String NLS_DIRECTORY_IS_READ_ONLY = "RepositoryToolsApplication.DirectoryIsReadOnly"; //$NON-NLS-1$
	private static final String NLS_IGNORE_INVALID_BUNDLES_TIP = "RepositoryToolsApplication.IgnoreInvalidBundlesTip"; //$NON-NLS-1$
	private static final String NLS_INVALID_BUNDLES_DETECTED = "RepositoryToolsApplication.InvalidBundlesDetected"; //$NON-NLS-1$
	private static final String NLS_LOG_FILE_IS_READ_ONLY = "RepositoryToolsApplication.LogFileIsReadOnly"; //$NON-NLS-1$
	private static final String NLS_LOG4J_PROPERTIES_FILE_DOES_NOT_EXIST = "RepositoryToolsApplication.Log4jPropertiesFileDoesNotExist"; //$NON-NLS-1$
	private static final String NLS_UNEXPECTED_ERROR_DETECTED = "RepositoryToolsApplication.UnexpectedErrorDetected"; //$NON-NLS-1$
	private static final String NLS_UNRECOGNIZED_COMMAND = "RepositoryToolsApplication.UnrecognizedCommand"; //$NON-NLS-1$
	private static final String NLS_SYSTEM_PROPERTY_IS_NOT_SET = "RepositoryToolsApplication.SystemPropertyIsNotSet"; //$NON-NLS-1$

	// Note that the term "allow" is used instead of "ignore" because a
	// contradictory-sounding phrase such as "ignore invalid bundles" is not
	// desired. Therefore, "com.ibm.team.repotools.rcp.ignoreInvalidBundles" is
	// undesirable.
	//
	private static final String ALLOW_INVALID_BUNDLES_PROPERTY = "com.ibm.team.repotools.rcp.allowInvalidBundles"; //$NON-NLS-1$

	/**
	 * Set to DEFAULT_PROVISION_CONTEXT_PATH by setDefaultProvisionContextPath only when the JVM
	 * did not already define it.
	 */
	private static final String DEFAULT_PROVISION_CONTEXT_PATH_PROPERTY = "com.ibm.team.repository.provision.context.path"; //$NON-NLS-1$
	/**
	 * Written after log4j setup so later code can read which log file this run uses.
	 */
	private static final String LOG_FILE_SYSTEM_PROPERTY = "com.ibm.team.repotools.rcp.logFile"; //$NON-NLS-1$
	/**
	 * Normalized at startup by cleanScriptNameSystemProperty; used as the log file name prefix and
	 * as the first word of the echoed command line.
	 */
	private static final String SCRIPT_NAME_PROPERTY = "com.ibm.team.repotools.rcp.scriptName"; //$NON-NLS-1$

	private static final String DEFAULT_PROVISION_CONTEXT_PATH = "jazz"; //$NON-NLS-1$
	private static final Integer EXIT_ERROR = new Integer(1);
	private static final String HELP = "help"; //$NON-NLS-1$
	private static final String JAVA_RUNTIME_VERSION_PROPERTY_KEY = "java.runtime.version"; //$NON-NLS-1$
	private static final String JAVA_VERSION_PROPERTY_KEY = "java.version"; //$NON-NLS-1$
	/**
	 * When this is the first argument, it and the four arguments after it are discarded, five in
	 * all.
	 */
	private static final String LAUNCHER_OPTION = "-launcher"; //$NON-NLS-1$
	private static final String LOG4J_PROPERTIES_ARGUMENT = "log4j.properties"; //$NON-NLS-1$
	private static final String LOG4J_PROPERTIES_FILENAME = "log4j.properties"; //$NON-NLS-1$
	/**
	 * Only the presence of this parameter matters; any value skips provisioning.
	 */
	private static final String NO_PROVISION_ARGUMENT = "noProvision"; //$NON-NLS-1$
	private static final String PDE_LAUNCH_OPTION = "-pdelaunch"; //$NON-NLS-1$
	/**
	 * Resolved against the working directory and checked before the provision profile system
	 * property.
	 */
	private static final String PROFILE_FILENAME = "./profile.ini"; //$NON-NLS-1$
	private static final String REPOTOOLS = "repotools"; //$NON-NLS-1$
	private static final String TITLE_NAME = "Repo Tools"; //$NON-NLS-1$
	private static final String USERNAME_ARGUMENT = "username"; //$NON-NLS-1$
	private static final String PASSWORD_ARGUMENT = "password"; //$NON-NLS-1$

	/**
	 * Lets the user override the derived log file name; it is removed again before validation when
	 * the command does not declare it.
	 */
	public static final String LOG_FILE_ARGUMENT = "logFile"; //$NON-NLS-1$

	/**
	 * Null until initializeLog4jProperties runs; while null, LOG writes straight to System.out and
	 * System.err.
	 */
	private static Logger LOGGER;

	/**
	 * Cached from the root logger's appender named "file"; the lookup is retried on every call
	 * until that appender exists.
	 */
	private static Appender FILE_APPENDER;
	/**
	 * Created at class load, before any log4j setup, so the anonymous ILog must resolve LOGGER and
	 * FILE_APPENDER on each call rather than capturing them.
	 */
	private static final ILog LOG = createLog();

	/**
	 * Each method picks a destination at call time: for debug and file-only messages, the file
	 * appender first; otherwise the logger; then the standard streams.
	 */
	private static ILog createLog() {
		ILog log = new ILog() {

			private Appender getFileAppender() {
				return RepositoryToolsApplication.getFileAppender();
			}

			private Logger getLogger() {
				return LOGGER;
			}

			// When a file appender exists, debug messages are appended directly to it as INFO
			// events. They never reach the console appender or the logger's level filter.
			public void logDebug(Object message) {

				Appender appender = getFileAppender();
				if (appender != null) {
					logToAppender(appender, message, null);
					return;
				}

				Category logger = getLogger();
				if (logger != null) {
					logger.debug(message);
					return;
				}

				System.out.println(message);
			}

			// Errors skip the file appender and go through the logger, so every appender on it
			// sees them; without a logger, the stack trace is printed to System.err.
			public void logError(Object message, Throwable throwable) {

				Category logger = getLogger();
				if (logger != null) {
					logger.error(message, throwable);
					return;
				}

				System.err.println(message);

				if (throwable != null) {
					throwable.printStackTrace();
				}
			}

			public void logInfo(Object message) {

				Category logger = getLogger();
				if (logger != null) {
					logger.info(message);
					return;
				}

				System.out.println(message);
			}

			// Builds a LoggingEvent by hand and hands it to this one appender only, bypassing the
			// logger's level and its other appenders. Without a logger it falls back to logInfo,
			// which drops the throwable.
			private void logToAppender(Appender appender, Object message, Throwable throwable) {

				Category logger = getLogger();
				if (logger != null) {
					String className = Category.class.getName();
					LoggingEvent event = new LoggingEvent(className, logger, Level.INFO, message, throwable);
					appender.doAppend(event);
					return;
				}

				logInfo(message);
			}

			// Used for "extra info" that should land in the log file but not on the console;
			// without a file appender it degrades to an ordinary info message.
			public void logToFile(Object message, Throwable throwable) {

				Appender appender = getFileAppender();
				if (appender != null) {
					logToAppender(appender, message, throwable);
					return;
				}

				logInfo(message);
			}

			public void logWarning(Object message) {

				Category logger = getLogger();
				if (logger != null) {
					logger.warn(message);
					return;
				}

				System.out.println(message);
			}
		};
		return log;
	}

	/**
	 * The lock only guards the lazy lookup; the field is read again outside the block, and it
	 * stays null until a configuration defines a "file" appender.
	 */
	private static Appender getFileAppender() {

		synchronized (RepositoryToolsApplication.class) {
			if (FILE_APPENDER == null) {
				Logger logger = Logger.getRootLogger();
				FILE_APPENDER = logger.getAppender("file"); //$NON-NLS-1$
			}
		}

		return FILE_APPENDER;
	}

	/**
	 * Logs <var>message</var> for debugging. The message is written to the file
	 * appender when one is configured, otherwise at the
	 * {@link org.apache.log4j.Level#DEBUG DEBUG} level.
	 * 
	 * @param message
	 *            the message object to log.
	 */
	static void logDebug(Object message) {
		LOG.logDebug(message);
	}

	/**
	 * Logs <var>message</var> at the {@link org.apache.log4j.Level#ERROR ERROR}
	 * level.
	 * 
	 * @param message
	 *            the message object to log.
	 */
	static void logError(Object message) {
		LOG.logError(message,  null);
	}

	/**
	 * Logs <var>message</var> and <var>throwable</var> at the
	 * {@link org.apache.log4j.Level#ERROR ERROR} level.
	 * 
	 * @param message
	 *            the message object to log.
	 * @param throwable
	 *            the exception to log, including its stack trace.
	 * @see org.apache.log4j.Category#error(Object,Throwable)
	 */
	static void logError(Object message, Throwable throwable) {
		LOG.logError(message, throwable);
	}

	/**
	 * Logs <var>message</var> at a log level or mechanism appropriate for
	 * logging extra information to the log file.
	 * 
	 * @param message
	 *            the message object to log.
	 */
	 static void logExtraInfo(Object message) {
		// Like every logExtraInfo call, this reaches the console only when no "file" appender is
		// configured.
		LOG.logToFile(message, null);
	}

	/**
	 * Logs <var>message</var> at a log level or mechanism appropriate for
	 * logging extra information to the log file.
	 * 
	 * @param message
	 *            the message object to log.
	 * @param throwable
	 *            the exception to log, including its stack trace.
	 */
	 static void logExtraInfo(Object message, Throwable throwable) {
		LOG.logToFile(message, throwable);
	}

	/**
	 * Logs <var>message</var> at the {@link org.apache.log4j.Level#INFO INFO}
	 * level.
	 * 
	 * @param message
	 *            the message object to log.
	 */
	static void logInfo(Object message) {
		LOG.logInfo(message);
	}

	/**
	 * Logs <var>message</var> at the {@link org.apache.log4j.Level#WARN WARN}
	 * level.
	 * 
	 * @param message
	 *            the message object to log.
	 */
	static void logWarn(Object message) {
		LOG.logWarning(message);
	}

	private static void setLogger(Logger logger) {
		LOGGER = logger;
	}

	/**
	 * Runs before log4j is configured, so its RuntimeException is thrown outside run's try block
	 * and is caught by start instead. For example, "logs/x.log" with no logs directory fails with
	 * the directory-does-not-exist message.
	 */
	private void checkCanWriteToLogFile(String logFilename) throws IOException {

		File logFile = new File(logFilename);

		// If the specified log file already exists, then make sure that the
		// file itself can be written to; else if the specified log file does
		// not exist yet, then make sure that the directory containing the log
		// file can be written to.
		//
		boolean fileExists = logFile.exists();
		if (fileExists) {

			boolean canWrite = logFile.canWrite();
			if (canWrite) {
				return;
			}

			String message = Messages.getString(NLS_LOG_FILE_IS_READ_ONLY);
			message = NLS.bind(message, logFile);
			throw new RuntimeException(message);
		}

		// If the log file does not exist yet, then check to see that its parent
		// directory (if any) can be written to; otherwise use the current
		// directory.
		//
		File directory = logFile.getParentFile();
		// A bare name such as "repotools.log" has no parent, so writability of the current
		// directory is checked instead.
		if (directory == null) {
			directory = new File("."); //$NON-NLS-1$
		}

		boolean directoryExists = directory.exists();
		if (!directoryExists) {
			String message = Messages.getString(NLS_DIRECTORY_DOES_NOT_EXIT);
			message = NLS.bind(message, directory);
			throw new RuntimeException(message);
		}

		boolean canWrite = directory.canWrite();
		if (!canWrite) {
			String message = Messages.getString(NLS_DIRECTORY_IS_READ_ONLY);
			message = NLS.bind(message, directory);
			throw new RuntimeException(message);
		}
	}

	/**
	 * The context supplies arguments as an Object that is cast to String[]; the -launcher branch
	 * assumes at least five leading elements. Option matching ignores case.
	 */
	private String[] cleanApplicationArguments(Object applicationArgumentsObject) {

		String[] cleanedApplicationArguments = (String[]) applicationArgumentsObject;

		if (cleanedApplicationArguments.length == 0) {
			return cleanedApplicationArguments;
		}

		String option = cleanedApplicationArguments[0];
		if (option.equalsIgnoreCase(LAUNCHER_OPTION)) {

			/*
			 * Remove the -launcher option and other arguments at the
			 * beginning of the arguments array.
			 */
			cleanedApplicationArguments = discardLeadingArguments(cleanedApplicationArguments, 5);

		} else if (option.equalsIgnoreCase(PDE_LAUNCH_OPTION)) {

			/*
			 * Remove the -pdelaunch option at the beginning of the arguments
			 * array.
			 */
			cleanedApplicationArguments = discardLeadingArguments(cleanedApplicationArguments, 1);
		}

		return cleanedApplicationArguments;
	}

	/**
	 * A null property is defaulted to "repotools" with a warning, while a blank one is defaulted
	 * silently. The warning is emitted before log4j setup, so it goes to System.out. For example,
	 * "/opt/tools/repotools.sh" becomes "repotools", while "tool.exe" keeps its extension.
	 */
	private void cleanScriptNameSystemProperty() {

		String scriptName = getScriptName();
		if (scriptName == null) {
			scriptName = REPOTOOLS;
			logSystemPropertyIsNotSet(SCRIPT_NAME_PROPERTY, scriptName);
		} else {
			scriptName = scriptName.trim();
			if (scriptName.length() == 0) {
				scriptName = REPOTOOLS;
			}
		}

		File scriptFile = new File(scriptName);
		scriptName = scriptFile.getName();

		// Strip the file's extension, if the extension is one of: "bat", "sh",
		// or "qsh".
		//
		int index = scriptName.lastIndexOf('.');
		if (index != -1) {
			String fileExtension = scriptName.substring(index + 1);
			if (isScriptFilenameExtension(fileExtension)) {
				scriptName = scriptName.substring(0, index);
			}
		}

		setScriptName(scriptName);
	}

	private void cleanSystemProperties() {
		cleanScriptNameSystemProperty();
	}

	private BundleDiagnoser createBundleDiagnoser(StringBuffer buffer) {
		BundleContext context = Activator.getBundleContext();
		BundleDiagnoser diagnoser = new BundleDiagnoser(context, buffer);
		return diagnoser;
	}

	private BundleValidator createBundleValidator() {
		BundleContext context = Activator.getBundleContext();
		BundleValidator validator = new BundleValidator(context);
		return validator;
	}

	/**
	 * Builds the arguments for running the help command about another command. The category "*" is
	 * passed, and the flag "includeHidden" is added so help is still produced for hidden commands.
	 */
	private IParameters createHelpCommandParameters(ICommandElementDescriptor commandElementDescriptor) {

		IParameters parameters = new Parameters(3);

		String commandName = commandElementDescriptor.getNameAttribute();
		parameters.set("command", commandName); //$NON-NLS-1$

		parameters.set("category", "*"); //$NON-NLS-1$ //$NON-NLS-2$

		boolean hidden = commandElementDescriptor.isHidden();
		if (hidden) {
			parameters.set("includeHidden"); //$NON-NLS-1$
		}

		return parameters;
	}

	/**
	 * The buffer capacity is an estimate of 750 characters per bundle; for example, 4 invalid
	 * bundles reserve 3000 characters. The full diagnosis is logged as one error.
	 */
	private void diagnoseInvalidBundles(List<Bundle> invalidBundles) {

		int size = invalidBundles.size();

		logInvalidBundlesDetected(size);

		size *= 750;
		StringBuffer buffer = new StringBuffer(size);

		BundleDiagnoser diagnoser = createBundleDiagnoser(buffer);
		diagnoser.diagnose(invalidBundles);
		logError(buffer);
	}

	/**
	 * Copies everything from index VALUE onward; for example, 7 arguments with VALUE 5 leave the
	 * last 2.
	 */
	private String[] discardLeadingArguments(String[] arguments, final int VALUE) {

		int length = arguments.length - VALUE;

		String[] cleanedArguments = new String[length];

		System.arraycopy(arguments, VALUE, cleanedArguments, 0, length);

		return cleanedArguments;
	}

	/**
	 * An empty product description is not logged, which avoids a blank console line.
	 */
	private void displayProductDetails() {
		ProductDetailsPrinter printer = new ProductDetailsPrinter();
		String productDetails = printer.print();
		if (productDetails.length() == 0) {
			return;
		}
		logInfo(productDetails);
	}

	private void displayTitle() {
		logInfo(TITLE_NAME);
	}

	/**
	 * A fresh registry reader is started for every lookup, and the finally block stops it even if
	 * getDescriptor throws. The lookup returns whatever the reader yields, which run treats as
	 * null for an unknown command.
	 */
	private ICommandElementDescriptor getCommandElementDescriptor(String commandName) {
		final String thirdPartyCommandsCategoryId = "com.ibm.team.repotools.rcp"; //$NON-NLS-1$
		ICommandsRegistryReader reader = new GenericCommandsRegistryReader(thirdPartyCommandsCategoryId);
		try {
			reader.start();
			return reader.getDescriptor(commandName);
		} finally {
			reader.stop();
		}
	}

	public Exception getException() {
		return exception;
	}

	private String getJavaRuntimeVersion() {
		return System.getProperty(JAVA_RUNTIME_VERSION_PROPERTY_KEY);
	}

	private String getJavaVersion() {
		return System.getProperty(JAVA_VERSION_PROPERTY_KEY);
	}

	/**
	 * A null name or a missing file both yield null; the missing case also logs a warning, so the
	 * caller falls back to the bundled resource.
	 */
	private InputStream getLog4jPropertiesFileAsStream(String filename) throws IOException {

		if (filename == null) {
			return null;
		}

		InputStream in = null;
		File file = new File(filename);
		boolean exists = file.exists();
		if (exists) {
			in = new FileInputStream(file);
		} else {
			logLog4jPropertiesFileDoesNotExist(filename);
		}

		return in;
	}

	private InputStream getLog4jPropertiesResourceAsStream() {
		// The relative name resolves in this class's package, beside the class file.
		return RepositoryToolsApplication.class.getResourceAsStream(LOG4J_PROPERTIES_FILENAME);
	}

	/**
	 * Precedence: an explicit logFile parameter, then "<script>_<command>.log". For example,
	 * script "repotools" with command "--createTables" gives "repotools_createTables.log"; a null
	 * command gives "repotools.log".
	 */
	private String getLogFilename(String commandName) {

		IParameters parameters = getParameters();
		if (parameters != null) {

			String logFilename = parameters.get(LOG_FILE_ARGUMENT, null);
			if (logFilename != null) {
				return logFilename;
			}
		}

		String scriptName = getScriptName();

		if (commandName == null) {
			String logFilename = String.format("%s.log", scriptName); //$NON-NLS-1$
			return logFilename;
		}

		commandName = trimLeadingHyphens(commandName);

		String logFilename = String.format("%s_%s.log", scriptName, commandName); //$NON-NLS-1$

		return logFilename;
	}

	private IParameters getParameters() {
		return parameters;
	}

	private SystemErrorRecorder getRecorder() {
		return recorder;
	}

	private String getScriptName() {
		return System.getProperty(SCRIPT_NAME_PROPERTY);
	}

	/**
	 * After logging the failure, falls back to log4j's basic console configuration at INFO level
	 * so later messages still appear.
	 */
	private void handleLog4jPropertiesInitializationFailure(String filename, IOException e) {

		String message = Messages.getString(NLS_ERROR_INITIALIZING_LOG4J);
		message = NLS.bind(message, filename);
		logError(message, e);

		BasicConfigurator.configure();
		Logger rootLogger = Logger.getRootLogger();
		rootLogger.setLevel(Level.INFO);
	}

	/**
	 * Reuses a configured "console" appender by replacing its layout; otherwise it adds a new
	 * ConsoleAppender with that layout to the root logger.
	 */
	private void initializeLog4jConsoleAppender() {

		Layout layout = new PatternLayoutNoThrowable();

		Logger rootLogger = Logger.getRootLogger();
		Appender appender = rootLogger.getAppender("console"); //$NON-NLS-1$
		if (appender == null) {
			appender = new ConsoleAppender(layout);
			rootLogger.addAppender(appender);
		} else {
			appender.setLayout(layout);
		}
	}

	/**
	 * Requires the loaded configuration to define a FileAppender named "file". setFile only
	 * records the name; activateOptions opens the file. This also re-enables log4j's internal
	 * messages, which initializeLog4jProperties silenced.
	 */
	private void initializeLog4jFileAppender(String logFilename) {

		Logger rootLogger = Logger.getRootLogger();
		FileAppender appender = (FileAppender) rootLogger.getAppender("file"); //$NON-NLS-1$
		appender.setFile(logFilename);
		appender.activateOptions();
		LogLog.setQuietMode(false);
	}

	/**
	 * The log4j.properties argument is consumed here and removed, so later parameter handling
	 * never sees it. Quiet mode hides log4j's own diagnostics while configuring. Because the
	 * logger is fetched in the finally block, LOGGER is still set after the IOException fallback.
	 */
	private void initializeLog4jProperties() {

		String filename = null;

		IParameters parameters = getParameters();
		if (parameters != null) {
			filename = parameters.get(LOG4J_PROPERTIES_ARGUMENT, null);
			parameters.remove(LOG4J_PROPERTIES_ARGUMENT);
		}

		Logger logger;
		try {
			LogLog.setQuietMode(true);
			loadLog4jProperties(filename);
		} catch (IOException e) {
			handleLog4jPropertiesInitializationFailure(filename, e);
		} finally {
			Class<?> clazz = getClass();
			logger = Logger.getLogger(clazz);
		}

		setLogger(logger);
	}

	private boolean isScriptFilenameExtension(String fileExtension) {

		if (fileExtension.equalsIgnoreCase("bat")) { //$NON-NLS-1$
			return true;
		}

		if (fileExtension.equalsIgnoreCase("sh")) { //$NON-NLS-1$
			return true;
		}

		if (fileExtension.equalsIgnoreCase("qsh")) { //$NON-NLS-1$
			return true;
		}

		return false;
	}

	/**
	 * An explicit file takes priority over the bundled resource; when neither exists, log4j's
	 * current configuration is left untouched. The stream is closed in the finally block even when
	 * load or configure throws.
	 */
	private void loadLog4jProperties(String filename) throws IOException {

		InputStream in = null;
		try {

			in = getLog4jPropertiesFileAsStream(filename);

			if (in == null) {
				in = getLog4jPropertiesResourceAsStream();
			}

			if (in == null) {
				return;
			}

			Properties properties = new Properties();
			properties.load(in);

			PropertyConfigurator.configure(properties);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Tells the user how to continue despite invalid bundles, by showing the matching -D option
	 * for the allow-invalid-bundles property.
	 */
	private void logAllowInvalidBundlesProperty() {

		String optionPattern = "-D{0}=true"; //$NON-NLS-1$
		String option = NLS.bind(optionPattern, ALLOW_INVALID_BUNDLES_PROPERTY);

		String message = Messages.getString(NLS_IGNORE_INVALID_BUNDLES_TIP);
		message = NLS.bind(message, option);

		logInfo(message);
	}

	/**
	 * Writes the echoed command line to the log file only; 300 is just the initial buffer
	 * capacity.
	 */
	private void logCommandLine(String commandName, ICommandElementDescriptor descriptor, String[] arguments) {
		StringBuffer buffer = new StringBuffer(300);
		printCommandLineOn(buffer, commandName, descriptor, arguments);
		logExtraInfo(buffer);
	}

	private void logInvalidBundlesDetected(int bundlesCount) {
		String message = Messages.getString(NLS_INVALID_BUNDLES_DETECTED);
		message = NLS.bind(message, bundlesCount);
		logError(message);
	}

	/**
	 * Both lines go through logDebug, so with a file appender they appear only in the log file.
	 */
	private void logJavaVmInformation() {

		String pattern = "%s=%s"; //$NON-NLS-1$
		String javaVersion;
		String message;

		javaVersion = getJavaVersion();
		message = String.format(pattern, JAVA_VERSION_PROPERTY_KEY, javaVersion);
		logDebug(message);

		javaVersion = getJavaRuntimeVersion();
		message = String.format(pattern, JAVA_RUNTIME_VERSION_PROPERTY_KEY, javaVersion);
		logDebug(message);
	}

	private void logLog4jPropertiesFileDoesNotExist(String filename) {
		String message = Messages.getString(NLS_LOG4J_PROPERTIES_FILE_DOES_NOT_EXIST);
		message = NLS.bind(message, filename);
		logWarn(message);
	}

	private void logSystemPropertyIsNotSet(String propertyName, String defaultPropertyValue) {
		String message = Messages.getString(NLS_SYSTEM_PROPERTY_IS_NOT_SET);
		message = NLS.bind(message, propertyName, defaultPropertyValue);
		logWarn(message);
	}

	private void logUnexpectedErrorDetected(String logFilename) {

		File logFile = new File(logFilename);
		String absoluteLogFilename = logFile.getAbsolutePath();

		String message = Messages.getString(NLS_UNEXPECTED_ERROR_DETECTED);
		message = NLS.bind(message, absoluteLogFilename);

		logError(message);
	}

	/**
	 * Shows usage for the command that failed. Nothing happens for an unknown command (null
	 * descriptor) or when no help command is registered. Help is routed through LOG like any other
	 * command.
	 */
	private void logUsageHelp(ICommandElementDescriptor commandElementDescriptor) throws Exception {

		if (commandElementDescriptor == null) {
			return;
		}

		ICommandElementDescriptor helpDescriptor = getCommandElementDescriptor(HELP);
		if (helpDescriptor == null) {
			return;
		}

		ICommand helpCommand = helpDescriptor.getCommand();
		setLog(helpCommand);

		IParameters parameters = createHelpCommandParameters(commandElementDescriptor);
		helpCommand.execute(parameters);
	}

	/**
	 * Picks one of three messages depending on whether username, password or both were given. The
	 * chosen message is bound to the command name and then wrapped in the security warning text.
	 */
	private void logUserNameAndPasswordParameterWarning(String commandName) {

		IParameters parameters = getParameters();
		if (parameters == null) {
			return;
		}

		boolean userNameParameterSpecified = parameters.exists(USERNAME_ARGUMENT);
		boolean passwordParameterSpecified = parameters.exists(PASSWORD_ARGUMENT);

		if (!userNameParameterSpecified && !passwordParameterSpecified) {
			return;
		}

		String message = null;
		if (userNameParameterSpecified && passwordParameterSpecified) {
			message = Messages.getString("RepositoryToolsApplication.UserNamePasswordNotUsedToRunCommand"); //$NON-NLS-1$
		} else if (userNameParameterSpecified) {
			message = Messages.getString("RepositoryToolsApplication.UserNameNotUsedToRunCommand"); //$NON-NLS-1$
		} else {
			message = Messages.getString("RepositoryToolsApplication.PasswordNotUsedToRunCommand"); //$NON-NLS-1$
		}

		message = NLS.bind(message, commandName);

		String formatString = Messages.getString("RepositoryToolsApplication.UserNameAndPasswordSecurityWarning"); //$NON-NLS-1$
		String logMessage = NLS.bind(formatString, message);
		logWarn(logMessage);
	}

	/**
	 * Adds a leading '-' when missing: command "createTables" with script "repotools" starts as
	 * "repotools -createTables ". When parsing failed, the raw arguments are echoed, each followed
	 * by a space.
	 */
	private void printCommandLineOn(StringBuffer buffer, String commandName, ICommandElementDescriptor descriptor, String[] arguments) {

		final char SPACE = ' ';

		String scriptName = getScriptName();
		buffer.append(scriptName);
		buffer.append(SPACE);

		char firstCharacter = commandName.charAt(0);
		if (firstCharacter != '-') {
			buffer.append('-');
		}
		buffer.append(commandName);
		buffer.append(SPACE);

		IParameters parameters = getParameters();
		if (parameters == null) {
			for (String argument : arguments) {
				buffer.append(argument);
				buffer.append(' ');
			}
			return;
		}

		List<IParameterElementDescriptor> parameterElementDescriptors = null;
		if (descriptor != null) {
			parameterElementDescriptors = descriptor.getParameterElementDescriptors();
		}

		String parametersString = parameters.toString(parameterElementDescriptors);
		buffer.append(parametersString);
	}

	/**
	 * Decision order: the noProvision parameter, then the absence of a provision service, then
	 * ./profile.ini, then the profile system property. For the property, only its presence is
	 * checked. With no profile at all, an error is logged but true is returned. Parameters must
	 * already be set.
	 */
	private boolean provision() {

		IParameters parameters = getParameters();

		Object noProvision = parameters.get(NO_PROVISION_ARGUMENT, null);

		if (noProvision != null) {
			/*
			 * Success! "-noProvision" was specified, so skip provisioning.
			 */
			return true;
		}

		IProvisionService provisionService = Activator.getProvisionService();
		if (provisionService == null) {
			/*
			 * Success! No need to provision the server.
			 */
			return true;
		}

		boolean success = true;

		String profileFile = PROFILE_FILENAME;
		File file = new File(profileFile);
		boolean profileFileExists = file.isFile();

		if (!profileFileExists) {
			String property = "com.ibm.team.repository.provision.profile"; //$NON-NLS-1$
			profileFile = System.getProperty(property);
			profileFileExists = profileFile != null;
		}

		if (profileFileExists) {
			Provisioner provisioner = new Provisioner(provisionService);
			success = provisioner.installFromProfile(profileFile);
		} else {

			String message = Messages.getString(NLS_NO_PROVISION_PROFILE_FILES_FOUND);
			logError(message);

			/*
			 * Provisioning is still reported as successful.
			 */
		}

		return success;
	}

	/**
	 * Returns the command's own code, 1 (EXIT_ERROR) on failure, or EXIT_OK when bundles are
	 * invalid and not allowed. Argument errors are held back until logging is ready, then rethrown
	 * inside the try block so they get the usage-help handling. Other exceptions log only a
	 * pointer to the log file on the console.
	 */
	private Object run(String[] applicationArguments) throws Exception {

		// Without arguments, the help command is run.
		String commandName;
		String[] commandArguments;
		// With no arguments, the help command runs with an empty argument list.
		if (applicationArguments.length == 0) {
			commandName = HELP;
			commandArguments = new String[0];
		} else {
			commandName = applicationArguments[0];
			int length = applicationArguments.length - 1;
			commandArguments = new String[length];
			System.arraycopy(applicationArguments, 1, commandArguments, 0, length);
		}

		IParameters parameters = null;
		IllegalArgumentException illegalArgumentException = null;
		try {
			parameters = new Parameters(commandArguments);
			setParameters(parameters);
		} catch (IllegalArgumentException e) {
			illegalArgumentException = e;
		}

		// Must follow setParameters so a logFile argument is honoured; if parsing failed,
		// parameters is null and the derived name is used.
		String logFilename = getLogFilename(commandName);

		// Checked before any appender opens the file, so an unwritable location is reported with a
		// readable message.
		checkCanWriteToLogFile(logFilename);

		initializeLog4jProperties();
		initializeLog4jFileAppender(logFilename);
		initializeLog4jConsoleAppender();

		setLogFileSystemProperty(logFilename);
		displayTitle();
		logJavaVmInformation();
		logUserNameAndPasswordParameterWarning(commandName);

		setDefaultProvisionContextPath();

		ICommandElementDescriptor descriptor = null;
		try {

			// The recorder is started inside the try block so the finally block stops it on every
			// exit path, including the early returns.
			startSystemErrorRecorder();

			if (illegalArgumentException != null) {
				throw illegalArgumentException;
			}

			boolean provisioningWasSuccessful = provision();
			if (!provisioningWasSuccessful) {
				String message = Messages.getString("RepositoryToolsApplication.ErrorProvisingServer"); //$NON-NLS-1$
				logError(message);
				return EXIT_ERROR;
			}

			descriptor = getCommandElementDescriptor(commandName);

			logCommandLine(commandName, descriptor, commandArguments);
			displayProductDetails();

			// Runs before the unknown-command check, so bundle problems are reported even for a
			// mistyped command.
			boolean bundleLoadingIsOk = validateBundles();
			if (!bundleLoadingIsOk) {
				return IApplication.EXIT_OK;
			}

			if (descriptor == null) {
				String message = Messages.getString(NLS_UNRECOGNIZED_COMMAND);
				message = NLS.bind(message, commandName);
				throw new IllegalArgumentException(message);
			}

			// Runs before the command is fetched, so invalid parameters lead to usage help rather
			// than execution.
			validateParameters(descriptor);

			ICommand command = descriptor.getCommand();

			setLog(command);

			int returnCode = command.execute(parameters);
			Object rc = new Integer(returnCode);
			return rc;

		} catch (IllegalArgumentException e) {
			setException(e);
			String message = e.getMessage();
			logError(message);
			logExtraInfo(message, e);
			logUsageHelp(descriptor);
			return EXIT_ERROR;
		} catch (Exception e) {
			setException(e);
			String message = e.getMessage();
			logExtraInfo(message, e);
			logUnexpectedErrorDetected(logFilename);
			return EXIT_ERROR;
		} finally {
			stopSystemErrorRecorder();
		}
	}

	/**
	 * Uses "jazz" only when the property is unset, and warns so the user knows a default was
	 * applied.
	 */
	private void setDefaultProvisionContextPath() {

		boolean systemPropertyWasSpecified = setSystemPropertyIfAbsent(DEFAULT_PROVISION_CONTEXT_PATH_PROPERTY, DEFAULT_PROVISION_CONTEXT_PATH);
		if (!systemPropertyWasSpecified) {
			return;
		}

		// Inform the user that the default provision context path property was used.
		//
		logSystemPropertyIsNotSet(DEFAULT_PROVISION_CONTEXT_PATH_PROPERTY, DEFAULT_PROVISION_CONTEXT_PATH);
	}

	private void setException(Exception e) {
		exception = e;
	}

	/**
	 * Only AbstractCommand subclasses receive LOG; other ICommand implementations keep whatever
	 * logging they have.
	 */
	private void setLog(ICommand command) {
		if (command instanceof AbstractCommand) {
			AbstractCommand abstractCommand = (AbstractCommand) command;
			abstractCommand.setLog(LOG);
		}
	}

	private void setLogFileSystemProperty(String logFilename) {
		System.setProperty(LOG_FILE_SYSTEM_PROPERTY, logFilename);
	}

	private void setParameters(IParameters parameters) {
		this.parameters = parameters;
	}

	private void setRecorder(SystemErrorRecorder recorder) {
		this.recorder = recorder;
	}

	private void setScriptName(String scriptName) {
		System.setProperty(SCRIPT_NAME_PROPERTY, scriptName);
	}

	/**
	 * Returns true only when it had to apply the default; an existing value, even an empty one, is
	 * left alone.
	 */
	private boolean setSystemPropertyIfAbsent(String propertyName, String defaultPropertyValue) {

		String propertyValue = System.getProperty(propertyName);
		if (propertyValue != null) {
			return false;
		}

		System.setProperty(propertyName, defaultPropertyValue);
		return true;
	}

	/**
	 * Script-name cleanup must precede run because log file naming depends on it. Throwables that
	 * escape run, such as an unwritable log file or a log4j setup failure, are logged and printed.
	 * In that case the returned result is null.
	 */
	public Object start(IApplicationContext applicationContext) throws Exception {

		// This exception should never occur.
		//
		if (applicationContext == null) {
			throw new IllegalArgumentException("context must not be null"); //$NON-NLS-1$
		}

		cleanSystemProperties();

		Map<?, ?> arguments = applicationContext.getArguments();

		String[] applicationArguments = (String[]) arguments.get(IApplicationContext.APPLICATION_ARGS);
		applicationArguments = cleanApplicationArguments(applicationArguments);

		Object applicationResult = null;
		try {
			applicationResult = run(applicationArguments);
		} catch (Throwable t) {
			String message = t.getMessage();
			logExtraInfo(message, t);
			t.printStackTrace();
		}

		return applicationResult;
	}

	/**
	 * In-process entry point: it skips script-name and launcher-argument cleanup, marks the
	 * startInternal system property true, and lets any exception from run reach the caller.
	 */
	public Object startInternal(String[] applicationArguments) throws Exception {

		if (applicationArguments == null) {
			throw new IllegalArgumentException("arguments must not be null"); //$NON-NLS-1$
		}

		String propertyName = "com.ibm.team.repotools.rcp.startInternal"; //$NON-NLS-1$
		System.setProperty(propertyName, Boolean.TRUE.toString());

		Object applicationResult = run(applicationArguments);
		return applicationResult;
	}

	/**
	 * Each message the recorder captures is passed to logExtraInfo, so it lands in the log file
	 * once the file appender exists.
	 */
	private void startSystemErrorRecorder() {

		SystemErrorRecorder.IRecordAction action = new SystemErrorRecorder.IRecordAction() {
			public void record(Object message) {
				RepositoryToolsApplication.logExtraInfo(message);
			}
		};

		SystemErrorRecorder recorder = new SystemErrorRecorder(action);
		setRecorder(recorder);

		recorder.start();
	}

	public void stop() {
		/* Do nothing. */
	}

	/**
	 * Only valid after startSystemErrorRecorder; clearing the field makes a later stop without a
	 * new start fail.
	 */
	private void stopSystemErrorRecorder() {

		SystemErrorRecorder recorder = getRecorder();
		recorder.stop();
		setRecorder(null);
	}

	/**
	 * Removes every leading hyphen: "--help" becomes "help", and "---" becomes the empty string.
	 */
	private String trimLeadingHyphens(String commandName) {
		while (commandName != null && commandName.length() > 0 && commandName.charAt(0) == '-') {
			commandName = commandName.substring(1);
		}
		return commandName;
	}

	/**
	 * If any bundle is invalid, a diagnosis is always logged. The run continues only when the
	 * allow property is "true", compared case-insensitively by Boolean.getBoolean. Otherwise a tip
	 * is logged and false is returned.
	 */
	private boolean validateBundles() {

		BundleValidator validator = createBundleValidator();

		List<Bundle> invalidBundles = validator.getInvalidBundles();

		boolean allBundlesAreValid = invalidBundles.isEmpty();
		if (allBundlesAreValid) {
			return true;
		}

		diagnoseInvalidBundles(invalidBundles);

		boolean ignoreInvalidBundles = Boolean.getBoolean(ALLOW_INVALID_BUNDLES_PROPERTY);
		if (ignoreInvalidBundles) {
			return true;
		}

		logAllowInvalidBundlesProperty();

		return false;
	}

	/**
	 * logFile was already consumed to name the log file, so it is dropped unless the command
	 * declares it. Descriptor validation therefore sees it only when the command itself accepts
	 * it.
	 */
	private void validateParameters(ICommandElementDescriptor descriptor) {

		IParameters parameters = getParameters();

		IParameterElementDescriptor logFileParameterDescriptor = descriptor.getParameterElementDescriptor(LOG_FILE_ARGUMENT);
		if (logFileParameterDescriptor == null) {
			parameters.remove(LOG_FILE_ARGUMENT);
		}

		descriptor.validateParameters(parameters);
	}

	/**
	 * Null until argument parsing succeeds in run.
	 */
	private IParameters parameters;

	/**
	 * The last exception caught by run, exposed through getException.
	 */
	private Exception exception;

	/**
	 * Non-null only between startSystemErrorRecorder and stopSystemErrorRecorder.
	 */
	private SystemErrorRecorder recorder;
}
