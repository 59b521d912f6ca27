package com.ibm.team.repotools.rcp;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.util.MigrationHelper;
import com.ibm.team.repository.service.internal.AsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repotools.command.ICommand;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.command.Parameters;
import com.ibm.team.repotools.rcp.internal.RepositoryToolsApplication;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Common implementation of commands available in the Repository Tools
 * application.
 */
public abstract class AbstractCommand implements ICommand {
    /*
     * The name of the version mismatch messages.
     */
    private static final String NLS_COMPONENT_VERSION_MISMATCH = "AbstractCommand.ComponentVersionMismatch"; //$NON-NLS-1$
    /*
     * The name of the string that is logged when the location of the database
     * cannot be determined.
     */
    private static final String NLS_COULD_NOT_DETERMINE_DATABASE_LOCATION = "AbstractCommand.CouldNotDetermineDatabaseLocation"; //$NON-NLS-1$
    /*
     * The name of the string that is logged when a repository database does not
     * exist.
     */
    private static final String NLS_DATABASE_DOES_NOT_EXIST = "AbstractCommand.DatabaseDoesNotExist"; //$NON-NLS-1$
    /*
     * The name of the string that is logged when the platform encoding is
     * detected.
     */
    private static final String NLS_PLATFORM_ENCODING = "_NoId.AbstractCommand.PlatformEncoding"; //$NON-NLS-1$
    /*
     * The name of the string that is logged when a user logs in to a database.
     */
    private static final String NLS_USER_HAS_LOGGED_IN_TO_DATABASE = "_NoId.AbstractCommand.UserHasLoggedInToDatabase"; //$NON-NLS-1$
    private static final String NLS_URL_IS_NOT_VALID = "AbstractCommand.UrlIsNotValid"; //$NON-NLS-1$
    /*
     * The name of the string that is logged when a user logs out of a
     * database.
     */
    private static final String NLS_USER_HAS_LOGGED_OUT_OF_DATABASE = "_NoId.AbstractCommand.UserHasLoggedOutOfDatabase"; //$NON-NLS-1$
    /*
     * The name of the string that is logged when a particular service is not
     * available.
     */
    private static final String NLS_SERVICE_IS_NOT_AVAILABLE = "AbstractCommand.ServiceIsNotAvailable"; //$NON-NLS-1$

    /**
     * The repository URL that resolves to the local server.
     */
    public static final String SERVER_URI_LOCAL = "local://com.ibm.team.repository.common"; //$NON-NLS-1$
    /**
     * The name of the argument whose presence means the operation shall not
     * prompt for confirmation.
     */
    public static final String NO_PROMPT_ARGUMENT = "noPrompt"; //$NON-NLS-1$
    /**
     * The name of the argument whose value is the password of the repository
     * user who is to perform the operation.
     */
    public static final String PASSWORD_ARGUMENT = "password"; //$NON-NLS-1$
    /**
     * The name of the argument whose value is the username of the repository
     * user who is to perform the operation.
     */
    public static final String USERNAME_ARGUMENT = "username"; //$NON-NLS-1$
    /**
     * Used whenever the password argument is absent, so getPassword() never returns null.
     */
    private static final String DEFAULT_PASSWORD_ARGUMENT = "ADMIN"; //$NON-NLS-1$

    /**
     * Used whenever the username argument is absent, and also as the userid in
     * initializeTeamServiceContext().
     */
    private static final String DEFAULT_USERNAME_ARGUMENT = "ADMIN"; //$NON-NLS-1$

    /**
     * This system property receives the "file:" URL built from the teamserver.properties argument.
     */
    private static final String TEAMSERVER_CONFIGURATION_URL = "com.ibm.team.server.configURL"; //$NON-NLS-1$

    private static final String TEAMSERVER_PROPERTIES_ARGUMENT = "teamserver.properties"; //$NON-NLS-1$

    /**
     * The return code for successful completion of the command.
     */
    public static final int RC_OK = 0;

    /**
     * Set at the start of execute(IParameters). Until then it is null, and every parameter helper
     * would throw NullPointerException.
     */
    private IParameters parameters;

    /**
     * Verifies that the specified URL can be accessed by a call to
     * {@link java.net.URL#openStream()}.
     * 
     * @param url the string representation of the URL being checked for
     * validity.
     * @throws IOException if an I/O exception occurs.
     */
    protected final void checkUrl(final String url) throws IOException {
        // A malformed URL throws MalformedURLException here, outside the catch, so it reaches the
        // caller as an IOException. Only failures to open or close the stream become
        // RuntimeException.
        final URL theUrl = new URL(url);

        try {
            InputStream stream = null;

            try {
                // The stream is opened only to prove the URL is reachable. Nothing is read, and it
                // is closed in the finally block.
                stream = theUrl.openStream();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (final IOException exception) {
            final String pattern = Messages.getString(NLS_URL_IS_NOT_VALID);
            final String message = NLS.bind(pattern, url);

            // The failure is rethrown unchecked with the URL in the message. The caller therefore
            // stops before the system property is set.
            throw new RuntimeException(message, exception);
        }
    }

    /**
     * Determines if a repository database exists.
     * 
     * @return <code>true</code> if a repository database exists and
     * <code>false</code> if the repository database <em>does not</em> exist.
     * @throws TeamRepositoryException if an error occurs.
     */
    protected final boolean databaseExists() throws TeamRepositoryException {
        Logger componentVersionMismatchLogger = null;
        Logger componentNotInstalledLogger = null;
        Level oldLevel = null;
        Level oldComponentNotInstalledLoggerLevel = null;
        final boolean result;

        try {
            // These two loggers are silenced while the database is probed. Their previous levels
            // are restored in finally, and a null level restores inheritance from the parent
            // logger.
            componentVersionMismatchLogger = Logger.getLogger("ComponentVersionMismatch");
            oldLevel = componentVersionMismatchLogger.getLevel();
            componentVersionMismatchLogger.setLevel(Level.OFF);
            componentNotInstalledLogger = Logger.getLogger("ComponentNotInstalled");
            oldComponentNotInstalledLoggerLevel = componentNotInstalledLogger.getLevel();
            componentNotInstalledLogger.setLevel(Level.OFF);

            final IDatabaseStateService dbStateService = getService(IDatabaseStateService.class);

            // A missing state service is logged twice and reported as "no database" rather than
            // thrown. The finally block still restores the logger levels.
            if (dbStateService == null) {
                {
                    final String message = Messages.getString(NLS_COULD_NOT_DETERMINE_DATABASE_LOCATION);

                    logError(message);
                }

                {
                    String message = Messages.getString(NLS_SERVICE_IS_NOT_AVAILABLE);

                    message = NLS.bind(message, IDatabaseStateService.class.getName());

                    logError(message);
                }

                return false;
            }

            result = dbStateService.databaseExists();
        } finally {
            componentVersionMismatchLogger.setLevel(oldLevel);
            componentNotInstalledLogger.setLevel(oldComponentNotInstalledLoggerLevel);
        }

        return result;
    }

    private void disablePermissions() {
        RepositoryServiceProperties.INSTANCE.setProperty(
                "com.ibm.team.repository.service.internal.disable.permissions", Boolean.TRUE.toString()); //$NON-NLS-1$
    }

    private void disableScheduler() throws TeamRepositoryException {
        final ServiceConfigurationUpdate update = OsgiServicesManager.INSTANCE.createConfigurationUpdate(false);
        final ServiceConfiguration config =
                OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(AsynchronousTaskSchedulerService.class
                        .getName());

        config.addUpdate(update, "scheduler.migration.mode.enabled", Boolean.TRUE //$NON-NLS-1$
                .toString());

        update.apply();
    }

    /**
     * Performs the work of the command.
     * 
     * @return the value that will be used as the command's return code.
     * @throws Exception executing the command.
     */
    protected abstract int execute() throws Exception;

    /*
     * (Non-javadoc)
     * @see
     * com.ibm.team.repotools.command.ICommand#execute(com.ibm.team.repotools.command.IParameters)
     */
    @Override
    public final int execute(final IParameters parameters) throws Exception {
        // Parameters must be stored first because the system-property step reads the
        // teamserver.properties argument. Configuration, permissions and the scheduler are all
        // adjusted before the subclass body runs.
        setParameters(parameters);
        initializeTeamserverConfigurationSystemProperty();
        disablePermissions();
        // Applies a configuration update that puts the asynchronous task scheduler service into
        // migration mode.
        disableScheduler();
        final int rc = execute();
        return rc;
    }

    /**
     * Returns a list of all of the parameters given to the command.
     * 
     * @return a list of all of the parameters given to the command.
     */
    protected final List<IParameters.IParameter> getAllParameters() {
        final IParameters parameters = getParameters();
        final List<IParameters.IParameter> list = parameters.getAll();

        return list;
    }

    /**
     * Returns <code>true</code> if a boolean parameter is set.
     * 
     * @param name the name of the boolean parameter. If the name of the
     * parameter is in the form <em>--name</em> then <em>--</em> can be omitted
     * from the name that is given to this method.
     * 
     * @return <code>true</code> if the parameter is set and <code>false</code>
     * if it is not set.
     */
    protected final boolean getBooleanParameter(final String name) {
        final IParameters parameters = getParameters();
        final boolean value = parameters.getBoolean(name);

        return value;
    }

    /**
     * Returns the value of a boolean parameter.
     * 
     * @param name the name of the boolean parameter. If the name of the
     * parameter is in the form <em>--name</em> then <em>--</em> can be omitted
     * from the name that is given to this method.
     * 
     * @param defaultValue the value that will be returned if the parameter has
     * not been set.
     * 
     * @return the value of a boolean parameter.
     */
    protected final boolean getBooleanParameter(final String name, final boolean defaultValue) {
        final IParameters parameters = getParameters();
        final boolean value = parameters.getBoolean(name, defaultValue);

        return value;
    }

    /*
     * Returns the canonical location of the underlying database. The location is
     * the location returned by {@link
     * IConnectionPoolService#getCanonicalDatabaseLocation()}.
     * 
     * @return the canonical location of the underlying database.
     */
    protected final String getCanonicalDatabaseLocation() {
        // Both lookup failures become IllegalStateException with the same message, so callers need
        // not declare checked exceptions.
        try {
            final IConnectionPoolService connectionPoolService = getConnectionPoolService();

            return connectionPoolService.getCanonicalDatabaseLocation();
        } catch (final TeamRepositoryException exception) {
            final String message = Messages.getString(NLS_COULD_NOT_DETERMINE_DATABASE_LOCATION);

            throw new IllegalStateException(message, exception);
        } catch (final TeamServiceRegistryException exception) {
            final String message = Messages.getString(NLS_COULD_NOT_DETERMINE_DATABASE_LOCATION);

            throw new IllegalStateException(message, exception);
        }
    }

    private IConnectionPoolService getConnectionPoolService() throws TeamServiceRegistryException {
        return (IConnectionPoolService) OsgiServicesManager.INSTANCE.getServiceByClass(IConnectionPoolService.class);
    }

    /*
     * Returns the loggable location of the underlying database. The location
     * is the location returned by {@link
     * IConnectionPoolService#getLoggableDatabaseLocation()}.
     * 
     * @return the loggable location of the underlying database.
     */
    protected final String getDatabaseLocation() {
        try {
            final IConnectionPoolService connectionPoolService = getConnectionPoolService();

            return connectionPoolService.getLoggableDatabaseLocation();
        } catch (final TeamServiceRegistryException exception) {
            final String message = Messages.getString(NLS_COULD_NOT_DETERMINE_DATABASE_LOCATION);

            throw new IllegalStateException(message, exception);
        }
    }

    /**
     * Returns the Internal Repository Item service or <code>null</code> if the
     * service is not available.
     * 
     * @return the Internal Repository Item service or <code>null</code> if the
     * service is not available.
     */
    protected IInternalRepositoryItemService getInternalRepositoryItemService() {
        return getService(IInternalRepositoryItemService.class);
    }

    /**
     * Returns the value of a binary parameter.
     * 
     * @param name the name of the binary parameter. If the name of the parameter
     * is in the form <em>--param</em> then <em>--</em> can be omitted from the
     * name that is given to this method.
     * 
     * @return the value of the parameter or <code>null</code> if the parameter
     * has not been set.
     */
    protected final String getParameter(final String name) {
        final String value = getParameter(name, null);

        return value;
    }

    /**
     * Returns the value of a binary parameter.
     * 
     * @param name the name of the binary parameter. If the name of the parameter
     * is in the form <em>--param</em> then <em>--</em> can be omitted from the
     * name that is given to this method.
     * 
     * @param defaultValue the value that will be returned if the parameter has
     * not been set.
     * 
     * @return the value of the binary parameter.
     */
    protected final String getParameter(final String name, final String defaultValue) {
        final IParameters parameters = getParameters();
        final String value = parameters.get(name, defaultValue);

        return value;
    }

    private IParameters getParameters() {
        return this.parameters;
    }

    /**
     * Returns the supplied subset of parameters.
     * 
     * @param parameterNames the names of the parameters that you want to get.
     * 
     * @return A subset of the <code>Parameters</code> that contains only the
     * parameters whose names are in <code>parameterNames</code>. Does not return
     * <code>null</code>.
     * 
     * @throws IllegalArgumentException if <code>parameterNames</code> is
     * <code>null</code>.
     */
    protected final IParameters getParameters(final Collection<String> parameterNames) {
        if (parameterNames == null) {
            throw new IllegalArgumentException("parameterNames must not be null"); //$NON-NLS-1$
        }

        // The total parameter count is used as capacity, since the subset can never be larger.
        final List<IParameters.IParameter> allParameters = getAllParameters();
        final int size = allParameters.size();
        final IParameters parameters = new Parameters(size);

        for (final IParameters.IParameter parameter : allParameters) {
            final String key = parameter.getName();
            // Uses an exact match through Collection.contains on the name returned by getName().
            final boolean legal = parameterNames.contains(key);

            if (legal) {
                parameters.set(parameter);
            }
        }

        return parameters;
    }

    /**
     * Returns the password to be used when logging in. The implementation
     * retrieves the password by getting {@link #PASSWORD_ARGUMENT} command-line
     * argument. If that argument has not been specified, then the password
     * <em>ADMIN</em> is returned.
     * 
     * @return The password to be used when logging in. Does not return
     * <code>null</code>.
     */
    protected final String getPassword() {
        final String password = getParameter(PASSWORD_ARGUMENT, DEFAULT_PASSWORD_ARGUMENT);

        return password;
    }

    /**
     * Returns the service of the given type.
     * 
     * @param <T> the type of the service.
     * 
     * @param cls the class that represents the type of the service.
     * 
     * @return the service of the given type. Will be <code>null</code> if the
     * service is not available.
     */
    @SuppressWarnings("unchecked")
    protected final <T> T getService(final Class<T> cls) {
        // Unchecked cast from the registry lookup. The result is null when no service of that type
        // is registered.
        final T service = (T) TeamServiceRegistry.INSTANCE.getService(cls);

        return service;
    }

    /**
     * Returns the location of the teamserver.properties file.
     * 
     * @return the location of the teamserver.properties file.
     */
    protected String getTeamserverProperties() {
        return getParameter(TEAMSERVER_PROPERTIES_ARGUMENT);
    }

    /**
     * Returns the username to be used when logging in. The implementation
     * retrieves the username by getting {@link #USERNAME_ARGUMENT} argument. If
     * that argument has not been specified, then the username
     * <em>ADMIN</em> is returned.
     * 
     * @return The username to be used when logging in. Does not return
     * <code>null</code>.
     */
    protected final String getUsername() {
        return getParameter(USERNAME_ARGUMENT, DEFAULT_USERNAME_ARGUMENT);
    }

    /*
     * Initializes the <code>com.ibm.team.server.configURL</code> system
     * property.
     * 
     * @throws IOException if the property cannot be initialized.
     */
    private void initializeTeamserverConfigurationSystemProperty() throws IOException {
        // In internal mode the configuration system property is left untouched.
        if (RepositoryToolsApplication.isInternal()) {
            return;
        }

        final String value = getTeamserverProperties();

        if (value == null) {
            return;
        }

        // The argument is prefixed as-is: "/opt/srv/teamserver.properties" becomes
        // "file:/opt/srv/teamserver.properties".
        final String url = "file:" + value; //$NON-NLS-1$

        // Checked before it is set, so the property is never assigned a URL that could not be
        // opened.
        checkUrl(url);
        System.setProperty(TEAMSERVER_CONFIGURATION_URL, url);
    }

    /**
     * Initializes the team service context. Specifically, sets the contributor
     * to the administrator, the userid to <code>ADMIN</code> and the
     * repository URL to {@link #SERVER_URI_LOCAL}.
     */
    protected final void initializeTeamServiceContext() {
        final TeamServiceContext tsc = TeamServiceContext.getCurrent();

        tsc.setContributorUUID(Contributor.ADMIN_UUID);
        // The userid is always the default username, whatever the username argument says.
        tsc.setUserid(DEFAULT_USERNAME_ARGUMENT);
        tsc.setRepositoryURL(SERVER_URI_LOCAL);
    }

    /*
     * Determines if the command should prompt before performing dangerous
     * operations. The command should prompt unless the command line includes
     * the no-prompt argument.
     * 
     * @return <code>true</code> if the command should prompt and
     * <code>false</code> if the command should not prompt.
     * 
     * @see #NO_PROMPT_ARGUMENT
     */
    protected final boolean isPromptRequired() {
        final String value = getParameter(NO_PROMPT_ARGUMENT);
        // Only a null value, meaning the argument is absent, requires a prompt.
        final boolean prompt = value == null;

        return prompt;
    }

    /**
     * Returns <code>true</code> if a server is running against the repository database.
     * 
     * @return <code>true</code> if a server is running against the repository database.
     */
    protected boolean isServerRunning() {
        Logger componentVersionMismatchLogger = null;
        Logger componentNotInstalledLogger = null;
        Level oldLevel = null;
        Level oldComponentNotInstalledLoggerLevel = null;

        try {
            componentVersionMismatchLogger = Logger.getLogger("ComponentVersionMismatch");
            oldLevel = componentVersionMismatchLogger.getLevel();
            componentVersionMismatchLogger.setLevel(Level.OFF);
            componentNotInstalledLogger = Logger.getLogger("ComponentNotInstalled");
            oldComponentNotInstalledLoggerLevel = componentNotInstalledLogger.getLevel();
            componentNotInstalledLogger.setLevel(Level.OFF);
            // The lookup is only a probe, and its return value is discarded. Any registry
            // exception is taken to mean a server is already using the database.
            OsgiServicesManager.INSTANCE.getService(IConnectionPoolService.class, null);
        } catch (final TeamServiceRegistryException e) {
            final Throwable throwable = e.getCause();

            // The cause's message is logged when present, because it usually carries the specific
            // reason.
            if (throwable != null) {
                logError(throwable.getMessage());
            } else {
                logError(e.getMessage());
            }

            return true;
        } finally {
            // These null checks matter because a failure in getLogger would leave the loggers
            // unassigned.
            if (componentVersionMismatchLogger != null) {
                componentVersionMismatchLogger.setLevel(oldLevel);
            }

            if (componentNotInstalledLogger != null) {
                componentNotInstalledLogger.setLevel(oldComponentNotInstalledLoggerLevel);
            }
        }

        return false;
    }

    /**
     * Logs a message in response to discovering that a repository database does not exist.
     */
    protected final void logDatabaseDoesNotExistMessage() {
        final String databaseLocation = getDatabaseLocation();
        final String pattern = Messages.getString(NLS_DATABASE_DOES_NOT_EXIST);
        final String message = NLS.bind(pattern, databaseLocation);

        logInfo(message);
    }

    /**
     * Logs the given error.
     * 
     * @param object the object to log.
     */
    protected final void logError(final Object object) {
        RepositoryToolsApplication.logError(object);
    }

    /**
     * Logs the given error.
     * 
     * @param object the object to log.
     * 
     * @param throwable the reason of the error.
     */
    protected final void logError(final Object object, final Throwable throwable) {
        RepositoryToolsApplication.logError(object, throwable);
    }

    /**
     * Logs in a user.
     * 
     * @return <code>true</code> if the user logged in and <code>false</code> if the user did not log in.
     * 
     * @throws TeamRepositoryException if an error occurs logging in the user.
     */
    protected final boolean login() throws TeamRepositoryException {
        try {
            // A login failure is logged and reported as false rather than propagated. The success
            // message is logged only after login returns.
            MigrationHelper.INSTANCE.login();
            logLoginMessage();

            return true;
        } catch (final TeamRepositoryException e) {
            logError(e.getMessage(), e);

            return false;
        }
    }

    /**
     * Logs the given informational message.
     * 
     * @param object The message to log.
     */
    protected final void logInfo(final Object object) {
        RepositoryToolsApplication.logInfo(object);
    }

    /**
     * Logs a message in response to a successful login.
     */
    protected void logLoginMessage() {
        final String username = getUsername();
        final String databaseLocation = getDatabaseLocation();
        final String pattern = Messages.getString(NLS_USER_HAS_LOGGED_IN_TO_DATABASE);
        final String message = NLS.bind(pattern, username, databaseLocation);

        logInfo(message);
    }

    /**
     * Logs a message in response to a successful logout.
     */
    protected void logLogoutMessage() {
        final String username = getUsername();
        final String databaseLocation = getDatabaseLocation();
        final String pattern = Messages.getString(NLS_USER_HAS_LOGGED_OUT_OF_DATABASE);
        final String message = NLS.bind(pattern, username, databaseLocation);

        logInfo(message);
    }

    /**
     * Logs out a user.
     * 
     * @throws TeamRepositoryException if an error occurs logging out the user.
     */
    protected final void logout() throws TeamRepositoryException {
        final IProgressMonitor monitor = new NullProgressMonitor();

        MigrationHelper.INSTANCE.logout(monitor);
        logLogoutMessage();
    }

    /**
     * Logs the platform encoding that is in effect on the current platform.
     */
    protected final void logPlatformEncoding() {
        // Reports the JVM default charset, which decides how console text is decoded.
        final String encoding = Charset.defaultCharset().name();
        final String pattern = Messages.getString(NLS_PLATFORM_ENCODING);
        final String message = NLS.bind(pattern, encoding);

        logInfo(message);
    }

    /**
     * Prompts the user to verify the operation. The given <em>message</em> is
     * written to standard output followed by a newline character, then a line
     * is read from standard input and compared to <em>positiveResponse</em>,
     * ignoring case.
     * 
     * @param message the message that is written to <em>System.out</em> prior to
     * reading the user response. The message must not be <code>null</code>.
     * 
     * @param positiveResponse the response that indicates that the operation is
     * wanted. The response must not be <code>null</code>.
     * 
     * @return <code>true</code> if the user entered the positive response and
     * <code>false</code> otherwise.
     * 
     * @throws IllegalArgumentException if either <code>message</code> or <code>positiveResponse</code> are <code>null</code>.
     */
    protected final boolean prompt(final String message, final String positiveResponse) {
        if (message == null) {
            throw new IllegalArgumentException("message must not be null"); //$NON-NLS-1$
        }

        if (positiveResponse == null) {
            throw new IllegalArgumentException("positiveResponse must not be null"); //$NON-NLS-1$
        }

        System.out.println(message);

        boolean result = false;

        try {
            // At end of input the line is null, and equalsIgnoreCase(null) returns false.
            final String line = readLine(System.in);

            // Case is ignored, so "Y" matches a positive response of "y".
            result = positiveResponse.equalsIgnoreCase(line);
        } catch (final IOException exception) {
            final String errorMessage = exception.getMessage();

            // A read error is logged and treated as a negative answer.
            logError(errorMessage, exception);
        }

        return result;
    }

    /*
     * Reads a line from an input stream.
     */
    private String readLine(final InputStream inputStream) throws IOException {
        // The reader is deliberately left open, because closing it would also close System.in for
        // later prompts.
        final Reader reader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(reader);
        final String line = bufferedReader.readLine();

        return line;
    }

    /**
     * Resets the repository service property that is used to enable a server to
     * start despite a version mismatch error.
     */
    protected void resetDoNotStartServerOnVersionMismatchError() {
        RepositoryServiceProperties.INSTANCE.setProperty(
                "com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors", Boolean.TRUE.toString()); //$NON-NLS-1$
    }

    /**
     * Resets the repository service property that indicates a repository is
     * being migrated.
     */
    protected void resetMigratingRepositoryProperty() {
        RepositoryServiceProperties.INSTANCE.setProperty(
                "com.ibm.team.repository.service.internal.migratingRepository", Boolean.FALSE.toString()); //$NON-NLS-1$
    }

    /**
     * Sets the repository service property that is used to enable a server to
     * start despite a version mismatch error.
     */
    protected void setDoNotStartServerOnVersionMismatchError() {
        RepositoryServiceProperties.INSTANCE.setProperty(
                "com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors", Boolean.FALSE.toString()); //$NON-NLS-1$
    }

    /**
     * Sets the repository service property that indicates a repository is being
     * migrated.
     */
    protected void setMigratingRepositoryProperty() {
        RepositoryServiceProperties.INSTANCE.setProperty(
                "com.ibm.team.repository.service.internal.migratingRepository", Boolean.TRUE.toString()); //$NON-NLS-1$
    }

    /**
     * Sets the value of a parameter.
     * 
     * @param name the name of the parameter.
     * @param value the value of the parameter. The value may be <code>null</code>.
     */
    protected final void setParameter(final String name, final String value) {
        final IParameters parameters = getParameters();

        parameters.set(name, value);
    }

    private void setParameters(final IParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Sets the location of the teamserver.properties file.
     * 
     * @param value the location of the teamserver.properties file.
     */
    protected final void setTeamserverProperties(final String value) {
        setParameter(TEAMSERVER_PROPERTIES_ARGUMENT, value);
    }

    /**
     * Validates the installed components. Any validation errors are logged.
     * 
     * @return <code>true</code> if the installed components are valid and
     * <code>false</code> if they are not.
     * 
     * @throws TeamRepositoryException if validating the installed components failed.
     */
    protected boolean validateInstalledComponents() throws TeamRepositoryException {
        final IInternalRepositoryItemService service = getInternalRepositoryItemService();
        final String[] errors = service.validatePackages();

        // An empty error array means every component is valid, and nothing is logged.
        if (errors.length == 0) {
            return true;
        }

        {
            final String messagePrefix = Messages.getString(NLS_COMPONENT_VERSION_MISMATCH);
            final StringBuffer message = new StringBuffer(messagePrefix);

            for (final String error : errors) {
                // Each error follows the prefix on its own tab-indented line.
                message.append("\n\t"); //$NON-NLS-1$
                message.append(error);
            }

            logError(message);
        }

        return false;
    }
}
