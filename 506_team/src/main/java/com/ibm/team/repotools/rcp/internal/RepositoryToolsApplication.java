package com.ibm.team.repotools.rcp.internal;

import com.ibm.team.repository.common.ILicenseType;
import com.ibm.team.repository.common.transport.internal.registry.IProductElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.ProductRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.internal.license.LicenseService;
import com.ibm.team.repository.service.internal.license.LicenseState;
import com.ibm.team.repotools.command.ICommand;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.command.Parameters;
import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;
import com.ibm.team.repotools.command.registry.IParameterElementDescriptor;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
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
 * Eclipse application that runs one repotools command: the first argument names the command and
 * the rest become its parameters. It sets up log4j with a per-command log file, checks
 * provisioning and bundle states, then executes the command.
 */
public class RepositoryToolsApplication implements IApplication {

    //
    // Our logger instance.
    //

    private static Logger LOGGER;

    /**
     * Returns a reference to the existing logger.
     */

    private static Logger getLogger() {
        // This is null until initializeLog4jProperties has run, and the log methods use that to
        // fall back to System.out or System.err.
        return LOGGER;
    }

    /**
     * Sets the reference to the logger.
     * 
     * @param logger Our logger.
     */

    private static void setLogger(Logger logger) {
        LOGGER = logger;
    }

    //
    // Our file appender instance.
    //

    private static Appender FILE_APPENDER;

    /**
     * Returns the root logger's file appender, looking it up on first use.
     * 
     * @return The file appender, or <code>null</code> if none.
     */

    private static Appender getFileAppender() {
        // The first non-null lookup is kept for the life of the class. A null result is not kept,
        // so the lookup is retried on the next call.
        synchronized (RepositoryToolsApplication.class) {
            if (FILE_APPENDER == null) {
                Logger logger = Logger.getRootLogger();
                FILE_APPENDER = logger.getAppender("file");
            }
            return FILE_APPENDER;
        }
    }

    /**
     * Indicates if this Eclipse RCP application was started through
     * {@link #startInternal(String[])}.
     * 
     * @return <code>true</code> if started internally; <code>false</code>
     *         otherwise
     */

    public static boolean isInternal() {
        return INTERNAL;
    }

    /**
     * Logs the given object to the log file only.
     * 
     * @param object The object to be logged.
     */

    public static void logDebug(Object object) {
        logToFile(object);
    }

    /**
     * Logs the given object using the error level.
     * 
     * @param object The object to be logged.
     */

    public static void logError(Object object) {
        logError(object, null);
    }

    /**
     * Logs the given object using the error level.
     * 
     * @param object The object to be logged.
     * @param throwable The optional exception.
     */

    public static void logError(Object object, Throwable throwable) {
        // Before a logger is set, for example when an unrecognized command is reported ahead of
        // log4j setup, the message and stack trace go to System.err.
        Logger logger = getLogger();
        if (logger != null) {
            logger.error(object, throwable);
        } else {
            System.err.println(object);
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Logs the given value using the info level, but only to the file (no
     * console).
     * 
     * @param value The value to be logged.
     */

    public static void logExtraInfo(String value) {
        // With no "file" appender, the value goes through logInfo instead, so it reaches every
        // root appender rather than being dropped.
        if (getFileAppender() != null) {
            logToAppender(value, getFileAppender());
        } else {
            logInfo(value);
        }
    }

    /**
     * Logs the given object using the info level.
     * 
     * @param object The object to be logged.
     */

    public static void logInfo(Object object) {
        Logger logger = getLogger();
        if (logger != null) {
            logger.info(object);
        } else {
            System.out.println(object);
        }
    }

    private static void logToAppender(Object object, Appender appender) {
        // A null object is rejected before the appender check, so it throws even when there is no
        // file appender.
        if (object == null) {
            throw new IllegalArgumentException("object must not be null");
        }
        if (appender == null) {
            // With no file appender, logDebug output is silently dropped, unlike logExtraInfo,
            // which falls back.
            return;
        }
        Logger logger = getLogger();
        String fqcn = Category.class.getName();
        // The event goes straight to this one appender. It skips the logger's level check and
        // every other appender, so it never reaches the console. The Category class name marks
        // where log4j stops when it looks for the calling location.
        LoggingEvent event = new LoggingEvent(fqcn, logger, Level.INFO, object, null);
        appender.doAppend(event);
    }

    private static void logToFile(Object object) {
        logToAppender(object, getFileAppender());
    }

    /**
     * Logs the given object using the warn level.
     * 
     * @param object The object to be logged.
     */

    public static void logWarn(Object object) {
        Logger logger = getLogger();
        if (logger != null) {
            logger.warn(object);
        } else {
            System.out.println(object);
        }
    }

    //
    // Other constants.
    //

    private static final String NLS_BUNDLE_IS_NOT_RESOLVED = "RepositoryToolsApplication.BundleIsNotResolved"; //$NON-NLS-1$

    private static final String NLS_ERROR_INITIALIZING_LOG4J = "RepositoryToolsApplication.ErrorInitializingLog4j"; //$NON-NLS-1$

    private static final String NLS_NO_PROVISION_PROFILE_FILES_FOUND = "_NoId.RepositoryToolsApplication.NoProvisionProfileFilesFound"; //$NON-NLS-1$

    private static final String NLS_DIRECTORY_DOES_NOT_EXIT = "RepositoryToolsApplication.DirectoryDoesNotExist"; //$NON-NLS-1$

    private static final String NLS_DIRECTORY_IS_READ_ONLY = "RepositoryToolsApplication.DirectoryIsReadOnly"; //$NON-NLS-1$

    private static final String NLS_IGNORE_INVALID_BUNDLES_TIP = "_NoId.RepositoryToolsApplication.IgnoreInvalidBundlesTip"; //$NON-NLS-1$

    private static final String NLS_LOG_FILE_IS_READ_ONLY = "RepositoryToolsApplication.LogFileIsReadOnly"; //$NON-NLS-1$

    private static final String NLS_LOG4J_PROPERTIES_FILE_DOES_NOT_EXIST = "RepositoryToolsApplication.Log4jPropertiesFileDoesNotExist"; //$NON-NLS-1$

    private static final String NLS_MIGRATION_FAILED = "RepositoryToolsApplication.MigrationFailed"; //$NON-NLS-1$

    private static final String NLS_UNRECOGNIZED_COMMAND = "_NoId.RepositoryToolsApplication.UnrecognizedCommand"; //$NON-NLS-1$

    private static final String ALLOW_INVALID_BUNDLES_PROPERTY = "com.ibm.team.repotools.rcp.allowInvalidBundles"; //$NON-NLS-1$

    private static final Integer EXIT_ERROR = new Integer(1);

    private static final String HELP = "help";

    private static final String JAVA_RUNTIME_VERSION_PROPERTY_KEY = "java.runtime.version"; //$NON-NLS-1$

    private static final String JAVA_VERSION_PROPERTY_KEY = "java.version"; //$NON-NLS-1$

    private static final String LAUNCHER_OPTION = "-launcher";

    private static final String LOG4J_PROPERTIES_ARGUMENT = "log4j.properties"; //$NON-NLS-1$

    private static final String LOG4J_PROPERTIES_FILENAME = "log4j.properties"; //$NON-NLS-1$

    private static final String LOG_FILE_SYSTEM_PROPERTY = "com.ibm.team.repotools.rcp.logFile";

    private static final String LOG_FILE_TEMPLATE = "repotools_%s.log";

    private static final String NO_PROVISION_ARGUMENT = "noProvision";

    private static final String PDE_LAUNCH_OPTION = "-pdelaunch";

    private static final String PROFILE_FILENAME = "./profile.ini"; //$NON-NLS-1$

    private static final String REPOTOOLS = "repotools";

    private static final String TITLE_NAME = "Repo Tools";

    public static final String USERNAME_ARGUMENT = "username"; //$NON-NLS-1$

    private static final String PASSWORD_ARGUMENT = "password"; //$NON-NLS-1$

    public static final String COMMAND = "repotools";

    public static final String LOG_FILE_ARGUMENT = "logFile"; //$NON-NLS-1$

    /**
     * This is static, set by startInternal and never reset, so it stays true for every later
     * instance in the same JVM.
     */
    private static boolean INTERNAL;

    private boolean isEquinoxLauncherBundle(Bundle bundle) {
        String symbolicName = bundle.getSymbolicName();
        // This is a prefix match, so every bundle whose symbolic name starts with this string is
        // accepted even while INSTALLED.
        boolean match = symbolicName.startsWith("org.eclipse.equinox.launcher."); //$NON-NLS-1$
        return match;
    }

    private boolean isJavaVersion(String version) {
        String javaVersion = getJavaVersion();
        boolean match = (javaVersion != null) && javaVersion.equals(version);
        return match;
    }

    private boolean isJdbc4Bundle(Bundle bundle) {
        String symbolicName = bundle.getSymbolicName();
        boolean match = symbolicName.equals("com.ibm.team.repository.service.jdbc4"); //$NON-NLS-1$
        return match;
    }

    private boolean isUsernameOrPassword(String applicationArgument) {
        // Locale.ENGLISH keeps lowercasing independent of the default locale. It is a prefix test,
        // so "userName=x" or "PASSWORD=y" is matched, while anything with a character before the
        // word is not.
        String value = applicationArgument.toLowerCase(Locale.ENGLISH);
        if (value.startsWith(USERNAME_ARGUMENT)) {
            return true;
        }
        if (value.startsWith(PASSWORD_ARGUMENT)) {
            return true;
        }
        return false;
    }

    private boolean isValidState(Bundle bundle) {
        int state = bundle.getState();
        // Every state other than INSTALLED counts as valid, including RESOLVED, STARTING, ACTIVE,
        // STOPPING and UNINSTALLED.
        boolean valid = state != Bundle.INSTALLED;
        if (valid) {
            return true;
        }

        //
        // Workaround for Equinox launcher.
        //

        valid = isEquinoxLauncherBundle(bundle);
        // The Equinox launcher bundles are accepted even though they stay INSTALLED.
        if (valid) {
            return true;
        }

        //
        // Workaround for the JDBC 4 bundle on Java 1.5.0.
        //

        valid = isJavaVersion("1.5.0") && isJdbc4Bundle(bundle);
        // The version must equal "1.5.0" exactly, so a value such as "1.5.0_22" does not match,
        // and the JDBC 4 bundle then counts as invalid.
        if (valid) {
            return true;
        }

        return false;
    }

    //
    // Instance fields.
    //
    private Exception exception;

    private IParameters parameters;

    /**
     * Checks are made in order, and each failure throws a RuntimeException with a localized
     * message. An existing file must be writable. Otherwise its parent directory must exist and be
     * writable.
     */
    private void checkCanWriteToLogFile(String logFile) throws IOException {
        File file = new File(logFile);
        boolean fileExists = file.exists();
        if (fileExists) {
            boolean canWrite = file.canWrite();
            if (canWrite) {
                return;
            }
            String pattern = Messages.getString(NLS_LOG_FILE_IS_READ_ONLY);
            String message = NLS.bind(pattern, file);
            throw new RuntimeException(message);
        }

        //
        // Get the directory.
        //

        File directory = file.getParentFile();
        // A bare file name such as "repotools_help.log" has no parent, so the current directory is
        // checked.
        if (directory == null) {
            directory = new File(".");
        }

        //
        // Make sure the directory exists.
        //

        boolean directoryExists = directory.exists();
        if (!directoryExists) {
            String pattern = Messages.getString(NLS_DIRECTORY_DOES_NOT_EXIT);
            String message = NLS.bind(pattern, directory);
            throw new RuntimeException(message);
        }

        //
        // Make sure the directory can be written to.
        //

        boolean canWrite = directory.canWrite();
        if (!canWrite) {
            String pattern = Messages.getString(NLS_DIRECTORY_IS_READ_ONLY);
            String message = NLS.bind(pattern, directory);
            throw new RuntimeException(message);
        }
    }

    /**
     * The first argument decides what is stripped. "-launcher" drops the first five entries and
     * "-pdelaunch" drops only the first one. The comparison ignores case.
     */
    private String[] cleanApplicationArguments(Object args) {
        String[] arguments = (String[]) args;
        if (arguments.length == 0) {
            return arguments;
        }

        //
        // Discard the launcher options.
        //

        String argument = arguments[0];
        if (argument.equalsIgnoreCase(LAUNCHER_OPTION)) {
            arguments = discardLeadingArguments(arguments, 5);
        } else if (argument.equalsIgnoreCase(PDE_LAUNCH_OPTION)) {
            arguments = discardLeadingArguments(arguments, 1);
        }

        return arguments;
    }

    private String[] discardLeadingArguments(String[] arguments, int count) {
        // count must not exceed arguments.length, because a negative length makes the array
        // allocation throw NegativeArraySizeException.
        int length = arguments.length - count;
        String[] values = new String[length];
        System.arraycopy(arguments, count, values, 0, length);
        return values;
    }

    private void displayLicense() {
        Class<?> clazz = getClass();
        Log log = LogFactory.getLog(clazz);
        LicenseState state = LicenseService.loadLicenseState(log);
        ILicenseType licenseType = state.getServerLicenseDTO();
        String productName = licenseType.getProductName();
        // With no product name nothing is logged, even if an edition name exists.
        if (productName == null) {
            return;
        }

        //
        // Build the string.
        //

        StringBuffer buffer = new StringBuffer(75);
        // This produces "Product - Edition", or just "Product" when the edition name is null.
        buffer.append(productName);
        String editionName = licenseType.getEditionName();
        if (editionName != null) {
            buffer.append(" - ");
            buffer.append(editionName);
        }

        //
        // Display the string.
        //

        String value = buffer.toString();
        logInfo(value);
    }

    private void displayProductDetails() {
        String details = getProductDetails();
        logInfo(details);
    }

    private void displayTitle() {
        logInfo(TITLE_NAME);
    }

    private ICommandElementDescriptor getCommandElementDescriptor(String name) {
        return CommandsRegistryReader.INSTANCE.getDescriptor(name);
    }

    private String getDefaultLogFile(ICommandElementDescriptor descriptor) {

        //
        // Handle null (for now).
        //

        if (descriptor == null) {
            // This yields "repotools_help.log".
            return String.format(LOG_FILE_TEMPLATE, HELP);
        }

        //
        // Try to get the log file parameter.
        //

        IParameterElementDescriptor types = descriptor.getParameterElementDescriptor(LOG_FILE_ARGUMENT);
        if (types != null) {
            // A command that declares a logFile parameter supplies its value attribute as the
            // default. Otherwise the name below gives, for example, "repotools_foo.log" for a
            // command named "foo".
            return types.getValueAttribute();
        }

        //
        // Get the command name.
        //

        String name = descriptor.getNameAttribute();

        //
        // Make the log file.
        //

        return String.format(LOG_FILE_TEMPLATE, name);
    }

    /**
     * Returns the exception.
     * 
     * @return The exception, or <code>null</code> if none.
     */

    public Exception getException() {
        return exception;
    }

    private String getJavaRuntimeVersion() {
        return System.getProperty(JAVA_RUNTIME_VERSION_PROPERTY_KEY);
    }

    private String getJavaVersion() {
        return System.getProperty(JAVA_VERSION_PROPERTY_KEY);
    }

    private InputStream getLog4jPropertiesFileAsStream(String filename) throws IOException {
        if (filename == null) {
            return null;
        }
        InputStream stream = null;
        File file = new File(filename);
        boolean exists = file.exists();
        if (exists) {
            stream = new FileInputStream(file);
        } else {
            // This runs before the logger is set, so the warning normally goes to System.out. The
            // bundled resource is then tried.
            logLog4jPropertiesFileDoesNotExist(filename);
        }
        return stream;
    }

    private InputStream getLog4jPropertiesResourceAsStream() {
        return RepositoryToolsApplication.class.getResourceAsStream(LOG4J_PROPERTIES_FILENAME);
    }

    private String getLogFile(String defaultLogFile) {
        IParameters parameters = getParameters();
        // A logFile parameter given on the command line overrides the command's default.
        String logFile = parameters.get(LOG_FILE_ARGUMENT, defaultLogFile);
        return logFile;
    }

    private IParameters getParameters() {
        return parameters;
    }

    private String getProductDetails() {
        List<IProductElementDescriptor> descriptors = ProductRegistry.INSTANCE.getDescriptors();
        int size = descriptors.size();
        // The 75 characters per product is only a starting capacity, and the buffer grows as
        // needed.
        int capacity = size * 75;
        StringBuffer buffer = new StringBuffer(capacity);
        for (IProductElementDescriptor descriptor : descriptors) {
            printProductDetailsOn(buffer, descriptor);
        }
        String details = buffer.toString();
        return details;
    }

    private void handleLog4jPropertiesInitializationFailure(String filename, IOException exception) {
        String pattern = Messages.getString(NLS_ERROR_INITIALIZING_LOG4J);
        String message = NLS.bind(pattern, filename);
        logError(message, exception);

        //
        // Initialize our default logger.
        //

        BasicConfigurator.configure();
        // BasicConfigurator adds a console appender to the root logger at INFO. No "file" appender
        // is created by this path.
        Logger root = Logger.getRootLogger();
        root.setLevel(Level.INFO);
    }

    private void handleUnrecognizedCommandName(String name) throws Exception {
        String pattern = Messages.getString(NLS_UNRECOGNIZED_COMMAND);
        String message = NLS.bind(pattern, name);
        logError(message);
        logUsageHelp();
    }

    /**
     * The log4j configuration must define a root appender named "console". Its layout is replaced
     * so that thrown exceptions are not printed through this appender.
     */
    private void initializeLog4jConsoleAppender() {

        //
        // Get the root logger.
        //

        Logger root = Logger.getRootLogger();

        //
        // Get the console appender.
        //

        Appender consoleAppender = root.getAppender("console"); //$NON-NLS-1$

        //
        // Update the layout.
        //

        consoleAppender.setLayout(new PatternLayoutNoThrowable());
    }

    /**
     * The configuration must define a root appender named "file" that is a FileAppender. It is
     * pointed at the checked log file here.
     */
    private void initializeLog4jFileAppender(String logFile) {

        //
        // Get the root logger.
        //

        Logger root = Logger.getRootLogger();

        //
        // Get the file appender.
        //

        FileAppender fileAppender = (FileAppender) root.getAppender("file"); //$NON-NLS-1$

        //
        // Update the file.
        //

        fileAppender.setFile(logFile);
        // log4j opens the new file only when activateOptions is called after setFile. The quiet
        // mode set while loading properties is lifted only here, after the appenders are in place.
        fileAppender.activateOptions();

        //
        // Re-enable log4j internal messages.
        //

        LogLog.setQuietMode(false);
    }

    private void initializeLog4jProperties() {
        IParameters parameters = getParameters();
        // The filename is read before the parameter is removed. Removing it means the command's
        // parameter validation and the command itself never see log4j.properties.
        String filename = parameters.get(LOG4J_PROPERTIES_ARGUMENT, null);
        parameters.remove(LOG4J_PROPERTIES_ARGUMENT);
        Logger logger;
        try {
            // Quiet mode hides log4j's own diagnostics while the configuration loads.
            LogLog.setQuietMode(true);
            loadLog4jProperties(filename);
        } catch (IOException exception) {
            handleLog4jPropertiesInitializationFailure(filename, exception);
        } finally {
            // The logger is fetched in finally so it is assigned both after a successful load and
            // after an IOException has been handled.
            Class<?> clazz = getClass();
            logger = Logger.getLogger(clazz);
        }

        //
        // Set our logger.
        //

        setLogger(logger);
    }

    private void loadLog4jProperties(String filename) throws IOException {
        InputStream stream = null;
        try {
            // An explicit file is tried first. When no file was named, or the named file is
            // missing, the log4j.properties resource next to this class is used.
            stream = getLog4jPropertiesFileAsStream(filename);
            if (stream == null) {
                stream = getLog4jPropertiesResourceAsStream();
            }
            if (stream == null) {
                // With neither source found, log4j is left as it was, with no appenders configured
                // here.
                return;
            }
            Properties properties = new Properties();
            properties.load(stream);
            PropertyConfigurator.configure(properties);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    private void logAllowInvalidBundlesProperty() {
        // For example, this gives "-Dcom.ibm.team.repotools.rcp.allowInvalidBundles=true".
        String definePropertyPattern = "-D{0}=true";
        String defineProperty = NLS.bind(definePropertyPattern, ALLOW_INVALID_BUNDLES_PROPERTY);
        String pattern = Messages.getString(NLS_IGNORE_INVALID_BUNDLES_TIP);
        String message = NLS.bind(pattern, defineProperty);
        logInfo(message);
    }

    private void logCommandLine(String[] applicationArguments) {
        final char space = ' ';
        StringBuffer buffer = new StringBuffer(250);
        buffer.append(REPOTOOLS);
        buffer.append(space);
        for (String applicationArgument : applicationArguments) {
            // Arguments starting with username or password are left out so their values never
            // reach the log file.
            boolean sensitive = isUsernameOrPassword(applicationArgument);
            if (sensitive) {
                continue;
            }
            buffer.append(applicationArgument);
            buffer.append(space);
        }
        String commandLine = buffer.toString();
        logDebug(commandLine);
    }

    /**
     * IllegalArgumentException, as thrown when parameters fail validation, is logged without a
     * stack trace and followed by usage help. Any other exception is logged with its stack trace.
     */
    private void logException() throws Exception {
        Exception exception = getException();
        String message = exception.getMessage();
        if (exception instanceof IllegalArgumentException) {
            logError(message);
            logUsageHelp();
        } else {
            logError(message, exception);
        }
    }

    private void logJavaVmInformation() {
        String pattern = "%s=%s";

        //
        // Display the java version.
        //

        String javaVersion = getJavaVersion();
        String value = String.format(pattern, JAVA_VERSION_PROPERTY_KEY, javaVersion);
        logDebug(value);

        //
        // Display the java runtime version.
        //

        String javaRuntimeVersion = getJavaRuntimeVersion();
        value = String.format(pattern, JAVA_RUNTIME_VERSION_PROPERTY_KEY, javaRuntimeVersion);
        logDebug(value);
    }

    private void logLog4jPropertiesFileDoesNotExist(String filename) {
        String pattern = Messages.getString(NLS_LOG4J_PROPERTIES_FILE_DOES_NOT_EXIST);
        String message = NLS.bind(pattern, filename);
        logWarn(message);
    }

    private Object logUsageHelp() throws Exception {

        //
        // Get the "help" command element descriptor.
        //

        ICommandElementDescriptor descriptor = getCommandElementDescriptor(HELP);
        // With no help command registered, this returns 0 without printing anything.
        if (descriptor == null) {
            return new Integer(0);
        }

        //
        // Get the command.
        //

        ICommand command = descriptor.getCommand();

        //
        // Get the parameters.
        //

        IParameters parameters = getParameters();

        //
        // Execute the command.
        //

        int rc = command.execute(parameters);

        //
        // Return the result.
        //

        Object result = new Integer(rc);
        return result;
    }

    private void logUserNameAndPasswordParameterWarning(String commandName) {
        IParameters parameters = getParameters();
        boolean userNameParameterSpecified = parameters.exists(RepositoryToolsApplication.USERNAME_ARGUMENT);
        boolean passwordParameterSpecified = parameters.exists(PASSWORD_ARGUMENT);
        // The warning is logged only when at least one of username or password is given. The
        // message variant names whichever were given, and it is then wrapped in the security
        // notice.
        if (!userNameParameterSpecified && !passwordParameterSpecified) {
            return;
        }

        //
        // Prepare for warning.
        //

        String pattern = null;
        if (userNameParameterSpecified && passwordParameterSpecified) {
            pattern = Messages.getString("_NoId.RepositoryToolsApplication.UserNamePasswordNotUsedToRunCommand"); //$NON-NLS-1$
        } else if (userNameParameterSpecified) {
            pattern = Messages.getString("_NoId.RepositoryToolsApplication.UserNameNotUsedToRunCommand"); //$NON-NLS-1$
        } else {
            pattern = Messages.getString("_NoId.RepositoryToolsApplication.PasswordNotUsedToRunCommand"); //$NON-NLS-1$
        }

        //
        // Bind the command name into the message.
        //

        String message = NLS.bind(pattern, commandName);

        //
        // Get the security notice pattern.
        //

        String securityNoticePattern = Messages.getString("_NoId.RepositoryToolsApplication.UserNameAndPasswordSecurityWarning"); //$NON-NLS-1$

        //
        // Bind the message into the security notice.
        //

        String securityNotice = NLS.bind(securityNoticePattern, message);

        //
        // Log the warning.
        //

        logWarn(securityNotice);
    }

    private void printProductDetailsOn(StringBuffer buffer, IProductElementDescriptor descriptor) {
        String pattern = "%s, Version %s (%s)"; // NON-NLS-1$

        //
        // Format arguments.
        //

        String name = descriptor.getNameAttribute();
        String version = descriptor.getVersionAttribute();
        String buildId = descriptor.getBuildId();

        //
        // Format value to append.
        //

        String value = String.format(pattern, name, version, buildId);
        // Each product becomes one indented, newline-terminated line, for example "  Foo, Version
        // 1.0 (b1)".
        buffer.append("  ");
        buffer.append(value);
        buffer.append('\n');
    }

    private boolean provision() {
        IParameters parameters = getParameters();

        //
        // Determine if we should provision or not.
        //

        Object noProvision = parameters.get(NO_PROVISION_ARGUMENT, null);
        // The presence of noProvision with any value skips provisioning, and that counts as
        // success.
        if (noProvision != null) {
            return true;
        }

        //
        // Get the provision service instance.
        //

        IProvisionService service = Activator.getProvisionService();
        // With no provision service, provisioning is skipped and treated as success.
        if (service == null) {
            return true;
        }

        //
        // Assume we do not have to migrate.
        //

        boolean success = true;

        //
        // Check for profile file.
        //

        String filename = PROFILE_FILENAME;
        // A profile.ini in the current working directory takes precedence. Only when it is not a
        // regular file is the system property consulted.
        File file = new File(filename);
        boolean valid = file.isFile();
        if (!valid) {
            filename = System.getProperty("com.ibm.team.repository.provision.profile"); //$NON-NLS-1$
            valid = filename != null;
        }

        //
        // Run the provisioning function.
        //

        if (valid) {
            Provisioner provisioner = new Provisioner(service);
            success = provisioner.installFromProfile(filename);
        } else {
            // With no profile, an error is logged but success stays true, so the run continues.
            String message = Messages.getString(NLS_NO_PROVISION_PROFILE_FILES_FOUND);
            logError(message);
        }

        //
        // Return the result.
        //

        return success;
    }

    /**
     * The steps run in this order. The log file is checked before log4j is configured, so an
     * unwritable path fails before an appender opens it. Username and password warnings, the
     * command line and the banner are logged only after the appenders exist. Provisioning and
     * bundle validation must pass before the license is shown and the parameters are validated.
     * Any exception is stored for getException, logged, and then rethrown.
     */
    private Object run(String[] applicationArguments) throws Exception {
        String commandName;
        String[] params;

        //
        // If there are no command line arguments, assume this is a request for
        // help.
        //

        if (applicationArguments.length == 0) {
            // With no arguments, the help command is run with empty parameters.
            commandName = HELP;
            params = new String[0];
        } else {
            commandName = applicationArguments[0];
            int size = applicationArguments.length - 1;
            params = new String[size];
            System.arraycopy(applicationArguments, 1, params, 0, size);
        }

        //
        // Get the command element descriptor.
        //

        ICommandElementDescriptor descriptor = getCommandElementDescriptor(commandName);

        //
        // Create the parameters.
        //

        IParameters parameters = new Parameters(params);

        //
        // Set the parameters.
        //

        setParameters(parameters);

        //
        // Handle missing command.
        //

        if (descriptor == null) {
            // Parameters are set before this check so the help command run from here receives
            // them. Log4j is not configured yet, so the error goes through the fallback output.
            handleUnrecognizedCommandName(commandName);
            Object result = EXIT_ERROR;
            return result;
        }

        //
        // Run the command.
        //

        try {

            //
            // Get a default log file.
            //

            String defaultLogFile = getDefaultLogFile(descriptor);

            //
            // Get the log file parameter.
            //

            String logFile = getLogFile(defaultLogFile);

            //
            // Make sure we can write to the log file.
            //

            checkCanWriteToLogFile(logFile);

            //
            // Initialize the log4j package.
            //

            initializeLog4jProperties();

            //
            // Initialize the log file appender.
            //

            initializeLog4jFileAppender(logFile);

            //
            // Initialize the console appender.
            //

            initializeLog4jConsoleAppender();

            //
            // Set the log file system property.
            //

            setLogFileSystemProperty(logFile);

            //
            // Warn if username and/or password are used with other commands.
            //

            logUserNameAndPasswordParameterWarning(commandName);

            //
            // Display the command line.
            //

            logCommandLine(applicationArguments);

            //
            // Display JVM information.
            //

            logJavaVmInformation();

            //
            // Display the product title.
            //

            displayTitle();

            //
            // Display product details.
            //

            displayProductDetails();

            //
            // Launch the provisioning application to migrate.
            //

            boolean provisioned = provision();

            //
            // Make sure the provisioning succeeded.
            //

            if (!provisioned) {
                String error = Messages.getString(NLS_MIGRATION_FAILED);
                logError(error);
                return EXIT_ERROR;
            }

            //
            // Validate bundles.
            //

            boolean valid = validateBundles();
            if (!valid) {
                String error = Messages.getString(NLS_MIGRATION_FAILED);
                logError(error);
                return EXIT_OK;
            }

            //
            // Display the license.
            //

            displayLicense();

            //
            // Validate the parameters.
            //

            descriptor.validateParameters(parameters);

            //
            // Get the command.
            //

            ICommand command = descriptor.getCommand();

            //
            // Execute the command.
            //

            int rc = command.execute(parameters);

            //
            // Return the result.
            //

            Object result = new Integer(rc);
            return result;
        } catch (Exception exception) {

            //
            // Cache the exception.
            //

            setException(exception);

            //
            // Log the exception.
            //

            logException();

            //
            // Forward the exception.
            //

            throw exception;
        }
    }

    private void setException(Exception exception) {
        this.exception = exception;
    }

    private void setLogFileSystemProperty(String logFile) {
        System.setProperty(LOG_FILE_SYSTEM_PROPERTY, logFile);
    }

    private void setParameters(IParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.
     * IApplicationContext)
     */

    public Object start(IApplicationContext context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }

        //
        // Get the application arguments provided by the system.
        //

        Map<?, ?> arguments = context.getArguments();
        // Whatever cleanApplicationArguments strips is removed before the first argument is taken
        // as the command name.
        String[] applicationArguments = (String[]) arguments.get(IApplicationContext.APPLICATION_ARGS);

        //
        // Clean up the application arguments.
        //

        applicationArguments = cleanApplicationArguments(applicationArguments);

        //
        // Run the application.
        //

        Object result = run(applicationArguments);

        //
        // Return the result.
        //

        return result;
    }

    /**
     * Starts this Eclipse RCP application with the given arguments and marks
     * it as started internally.
     * 
     * @param applicationArguments The arguments for this application. The args
     *        must not be null.
     * @return The result of running the command.
     * @throws Exception If an error occurs.
     */

    public Object startInternal(String[] applicationArguments) throws Exception {
        // This also sets the static INTERNAL flag. The argument array is used as is, without
        // launcher-option stripping.
        if (applicationArguments == null) {
            throw new IllegalArgumentException("arguments must not be null");
        }

        //
        // Set our flag.
        //

        INTERNAL = true;

        //
        // Run the application.
        //

        Object result = run(applicationArguments);

        //
        // Return the result.
        //

        return result;
    }

    /**
     * @see org.eclipse.equinox.app.IApplication#stop()
     */

    public void stop() {

        //
        // Nothing to do.
        //

    }

    private boolean validateBundles() {
        BundleContext context = Activator.getBundleContext();
        Bundle[] bundles = context.getBundles();
        // The capacity is sized for the worst case in which every bundle is invalid.
        List<Bundle> invalidBundles = new ArrayList<Bundle>(bundles.length);
        for (Bundle bundle : bundles) {
            boolean valid = isValidState(bundle);
            if (!valid) {
                invalidBundles.add(bundle);
            }
        }

        //
        // Check if there are any invalid bundles.
        //

        boolean valid = invalidBundles.isEmpty();
        if (valid) {
            return true;
        }

        //
        // Report the invalid bundles.
        //

        String pattern = Messages.getString(NLS_BUNDLE_IS_NOT_RESOLVED);
        for (Bundle invalidBundle : invalidBundles) {
            String symbolicName = invalidBundle.getSymbolicName();
            long id = invalidBundle.getBundleId();
            // The id is boxed into the message, and "RESOLVED" is named as the expected state.
            String message = NLS.bind(pattern, symbolicName, id, "RESOLVED");
            logError(message);
        }

        //
        // Check if ignoring invalid bundles.
        //

        boolean allowInvalidBundles = Boolean.getBoolean(ALLOW_INVALID_BUNDLES_PROPERTY);
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // In that case invalid bundles are reported but do not stop the run.
        if (allowInvalidBundles) {
            return true;
        }

        //
        // Give hint on how to proceed.
        // 

        logAllowInvalidBundlesProperty();

        //
        // Report the result.
        //

        return false;
    }
}
