/*
 * Base class for repository tool commands that work directly on the local repository database
 * instead of through a running server. preExecute sets repository service properties and the
 * server configuration system property, and puts the scheduler into migration mode before a
 * subclass does its work. Subclasses then use the helpers here to check that the database exists
 * and its driver loads, that no server is already serving it, and that component versions and
 * public URL properties validate. Login, logout, properties-file and file-copy helpers log
 * failures through AbstractCommand and return false or null rather than throwing.
 */
package com.ibm.team.repotools.commands.local;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.util.MigrationHelper;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;
import com.ibm.team.repository.service.internal.db.util.RepoLockIdUtil;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.internal.rdb.IRepoLockService;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;
import com.ibm.team.repotools.command.AbstractCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class LocalRepositoryCommand extends AbstractCommand
{
    /**
     * Result of getServerRunningStatus; the middle value means no public URI is configured and the
     * caller asked for a root services check that could not be done.
     */
    protected enum SERVER_RUNNING_STATUS
    {
        SERVER_NOT_RUNNING,
        PUBLIC_URI_NOT_SET_CANNOT_CHECK_RUNNING_SERVER,
        SERVER_RUNNING
    }

    /**
     * Keys looked up in Messages and filled in with NLS.bind; the last three are shared with the
     * configuration file update commands.
     */
    private static final String NLS_COMPONENT_VERSION_MISMATCH = "LocalRepositoryCommand.ComponentVersionMismatch";

    private static final String NLS_COULD_NOT_DETERMINE_DATABASE_LOCATION = "LocalRepositoryCommand.CouldNotDetermineDatabaseLocation";

    private static final String NLS_DATABASE_DOES_NOT_EXIST = "LocalRepositoryCommand.DatabaseDoesNotExist";

    private static final String NLS_PLATFORM_ENCODING = "LocalRepositoryCommand.PlatformEncoding";

    private static final String NLS_USER_HAS_LOGGED_IN_TO_DATABASE = "LocalRepositoryCommand.UserHasLoggedInToDatabase";

    private static final String NLS_URL_IS_NOT_VALID = "LocalRepositoryCommand.UrlIsNotValid";

    private static final String NLS_USER_HAS_LOGGED_OUT_OF_DATABASE = "LocalRepositoryCommand.UserHasLoggedOutOfDatabase";

    private static final String NLS_SERVICE_IS_NOT_AVAILABLE = "LocalRepositoryCommand.ServiceIsNotAvailable";

    private static final String NLS_ERROR_READING_PROPERTIES_FILE = "UpdateConfigurationFilesCommand.ErrorReadingPropertiesFile";

    private static final String NLS_ERROR_CLOSING_INPUT_STREAM = "UpdateConfigurationFilesCommand.ErrorClosingInputStream";

    private static final String NLS_ERROR_CLOSING_OUTPUT_STREAM = "UpdateConfigurationFilesCommand.ErrorClosingOutputStream";

    private static final String NLS_URL_MISMATCH = "LocalRepositoryCommand.UrlMismatch";

    public static final String SERVER_URI_LOCAL = "local://com.ibm.team.repository.common";

    /**
     * Parameter names read through getParameter and isUnaryParameterSpecified of AbstractCommand.
     */
    public static final String LOG_FILE_ARGUMENT = "logFile";

    public static final String NO_PROMPT_ARGUMENT = "noPrompt";

    public static final String PASSWORD_ARGUMENT = "password";

    public static final String USERNAME_ARGUMENT = "username";

    public static final String CHECK_ONLY_ARGUMENT = "checkOnly";

    private static final String DEFAULT_PASSWORD_ARGUMENT = "ADMIN";

    private static final String DEFAULT_USERNAME_ARGUMENT = "ADMIN";

    private static final String SLASH = "/"; //$NON-NLS-1$

    /**
     * System property that initializeTeamserverConfigurationSystemProperty sets to a file: URL
     * pointing at the teamserver.properties file given on the command line.
     */
    private static final String TEAMSERVER_CONFIGURATION_URL = "com.ibm.team.server.configURL";

    public static final String TEAMSERVER_PROPERTIES_ARGUMENT = "teamserver.properties";

    protected static final String BOOTSTRAP_BASE_URL_PROPERTY = "JAZZ_HOME";

    public static final String VALID_JTS_CONFIG_SYSTEM_PROP = "com.ibm.team.repository.jtsValidState"; //$NON-NLS-1$

    protected static final String COM_IBM_TEAM_REPOSITORY_DB_SCHEMA_PREFIX = "com.ibm.team.repository.db.schemaPrefix"; //$NON-NLS-1$

    /**
     * Opens and closes a stream on the URL to prove it can be read. A malformed URL fails in the
     * constructor, outside the try, and reaches the caller as the declared IOException; a failure
     * to open or close is wrapped in a RuntimeException carrying the bound "URL is not valid"
     * message.
     */
    protected final void checkUrl(String url)
        throws IOException
    {
        URL checkUrl = new URL(url);

        try
        {
            InputStream inputStream = null;

            try
            {
                inputStream = checkUrl.openStream();
            }
            finally
            {
                if (inputStream != null)
                {
                    inputStream.close();
                    inputStream = null;
                }
            }
        }
        catch (IOException e)
        {
            String message = Messages.getString(NLS_URL_IS_NOT_VALID);

            message = NLS.bind(message, url);

            throw new RuntimeException(message, e);
        }
    }

    /**
     * Turns off the two component loggers while probing, so that version mismatch and
     * not-installed messages raised by starting the services stay silent, and restores their
     * earlier levels in the finally block on every path, including the early returns. If the
     * driver cannot load, false is returned without asking the database state service.
     */
    protected final boolean databaseExists()
        throws TeamRepositoryException
    {
        Logger componentVersionMismatchLogger = Logger.getLogger("ComponentVersionMismatch");
        Logger componentNotInstalledLogger = Logger.getLogger("ComponentNotInstalled");

        Level oldLevel = componentVersionMismatchLogger.getLevel();
        Level oldComponentNotInstalledLoggerLevel = componentNotInstalledLogger.getLevel();
        try
        {
            componentVersionMismatchLogger.setLevel(Level.OFF);
            componentNotInstalledLogger.setLevel(Level.OFF);

            if (!canLoadDatabaseDriver())
            {
                return false;
            }

            IDatabaseStateService dbStateService = getService(IDatabaseStateService.class);
            // A missing state service is logged as two errors, the location message and the
            // service name, and counted as a database that does not exist.
            if(dbStateService == null)
            {
                String message = Messages.getString(NLS_COULD_NOT_DETERMINE_DATABASE_LOCATION);
                logError(message);
                message = Messages.getString(NLS_SERVICE_IS_NOT_AVAILABLE);
                message = NLS.bind(message, IDatabaseStateService.class.getName());
                logError(message);
                return false;
            }
            return dbStateService.databaseExists();
        }
        finally 
        {
            componentVersionMismatchLogger.setLevel(oldLevel);
            componentNotInstalledLogger.setLevel(oldComponentNotInstalledLoggerLevel);
        }
    }

    /**
     * Validates the public URL properties of the base server description service; a registry
     * failure is logged and reported as invalid instead of propagating.
     */
    protected boolean validatePublicUrl()
    {
        try
        {
            return validateTeamServerProperties(IBaseServerDescriptionService.class);
        }
        catch (TeamServiceRegistryException e)
        {
            String message = Messages.getString(NLS_SERVICE_IS_NOT_AVAILABLE);
            message = NLS.bind(message, IBaseServerDescriptionService.class.getName());
            logError(message, e);
            return false;
        }
    }

    /**
     * Takes one connection from the pool and hands it straight back; getting that far proves the
     * driver loaded and the database can be reached. An IllegalStateException from the pool is
     * logged and gives false, while a registry failure is rethrown as a TeamRepositoryException.
     */
    protected final boolean canLoadDatabaseDriver()
        throws TeamRepositoryException
    {
        try
        {
            IConnectionPoolService cps = getConnectionPoolService();
            IConnectionPool pool = cps.getConnectionPool();
            Connection conn = pool.getConnection();
            pool.releaseConnection(conn);
            return true;
        }
        catch (IllegalStateException illegalState)
        {
            String message = illegalState.getMessage();
            logError(message);
        }
        catch (TeamServiceRegistryException serviceException)
        {
            throw new TeamRepositoryException(serviceException);
        }
        return false;
    }

    /**
     * Only checks when the repo lock service asks for it; the lock id of this server is compared
     * with the one stored in the schema using the connection pool.
     */
    protected void checkIfRepoLockIdValid()
        throws TeamRepositoryException
    {
        IRepoLockService repoLockService = getService(IRepoLockService.class);
        if (repoLockService.shouldCheckRepoLockIds())
        {
            IPersistentMappingService mappingService = getService(IPersistentMappingService.class);
            IConnectionPoolService poolService = getService(IConnectionPoolService.class);
            RepoLockIdUtil util = new RepoLockIdUtil(mappingService);
            // False is passed as the create flag, so a missing id is not created by this check.
            boolean createId = false;
            util.checkServerToSchemaLock(repoLockService.getRepoLockId(), poolService, createId);
        }
    }

    /**
     * Sets scheduler.migration.mode.enabled on the scheduler's configuration through a
     * configuration update; nothing changes until apply is called.
     */
    private void disableScheduler()
        throws TeamRepositoryException
    {
        ServiceConfigurationUpdate update =
            OsgiServicesManager.INSTANCE.createConfigurationUpdate(false);
        ServiceConfiguration config =
            OsgiServicesManager.INSTANCE.getServiceConfiguration(IAsynchronousTaskSchedulerService.class);
        // Put the scheduler into migration mode.
        config.addUpdate(update, "scheduler.migration.mode.enabled", Boolean.TRUE.toString()); //$NON-NLS-1$
        update.apply();
    }

    /**
     * Sets the repository property that disables the server rename polling thread for this
     * command's process.
     */
    private void disableRenamePollingThread()
    {

        RepositoryServiceProperties.INSTANCE.setProperty(
            "com.ibm.team.repository.service.internal.disableServerRenamePollingThread",
            Boolean.TRUE.toString());

    }

    /**
     * Starts the registry with the item and transaction services just long enough to read the
     * canonical location, and stops it in the finally block whether or not that succeeded. Both
     * failure types become an IllegalStateException with the same message.
     */
    protected final String getCanonicalDatabaseLocation()
    {
        try
        {
            TeamServiceRegistry.INSTANCE.start(new String[]
            {
                IRepositoryItemService.class.getName(),
                ITransactionService.class.getName()
            });
            IConnectionPoolService cps = getConnectionPoolService();
            return cps.getCanonicalDatabaseLocation();
        }
        catch (TeamRepositoryException repoException)
        {
            String message = Messages.getString(NLS_COULD_NOT_DETERMINE_DATABASE_LOCATION);
            throw new IllegalStateException(message, repoException);
        }
        catch (TeamServiceRegistryException serviceException)
        {
            String message = Messages.getString(NLS_COULD_NOT_DETERMINE_DATABASE_LOCATION);
            throw new IllegalStateException(message, serviceException);
        }
        finally
        {
            TeamServiceRegistry.INSTANCE.stop();
        }
    }

    /**
     * Looks the pool service up through OsgiServicesManager, not through getService, and so can
     * throw TeamServiceRegistryException.
     */
    private IConnectionPoolService getConnectionPoolService()
        throws TeamServiceRegistryException
    {
        return (IConnectionPoolService)
            (IConnectionPoolService) OsgiServicesManager.INSTANCE.getServiceByClass(IConnectionPoolService.class);
    }

    /**
     * Returns the loggable form of the location, used in the login, logout and "database does not
     * exist" messages; unlike getCanonicalDatabaseLocation it does not start or stop the registry.
     */
    protected final String getDatabaseLocation()
    {
        try
        {
            IConnectionPoolService cps = getConnectionPoolService();
            return cps.getLoggableDatabaseLocation();
        }
        catch (TeamServiceRegistryException serviceException)
        {
            String message = Messages.getString(NLS_COULD_NOT_DETERMINE_DATABASE_LOCATION);
            throw new IllegalStateException(message, serviceException);
        }
    }

    protected IInternalRepositoryItemService getInternalRepositoryItemService()
    {
        return getService(IInternalRepositoryItemService.class);
    }

    protected final String getPassword()
    {
        return getParameter(PASSWORD_ARGUMENT, DEFAULT_PASSWORD_ARGUMENT);
    }

    /**
     * Unchecked cast of whatever the registry returns; databaseExists and getPublicURI check the
     * result for null, the other callers here use it directly.
     */
    protected final <T> T getService(Class<T> cls)
    {
        return (T) TeamServiceRegistry.INSTANCE.getService(cls);
    }

    /**
     * Asks the server mode service whether this installation is a Jazz Team Server.
     */
    protected final boolean isThisJazzTeamServer()
    {
        IServerModeService service = getServerModeService();

        boolean answer = service.isThisJazzTeamServer();

        return answer;
    }

    /**
     * Reads the configured Jazz Team Server URI from the server description service.
     */
    protected String getConfiguredJazzTeamServerURL()
    {
        IServerDescriptionService service = getServerDescriptionService();

        return service.getConfiguredJazzTeamServerURI();
    }

    protected IServerDescriptionService getServerDescriptionService()
    {
        return getService(IServerDescriptionService.class);
    }

    protected IServerModeService getServerModeService()
    {
        return getService(IServerModeService.class);
    }

    protected String getTeamserverProperties()
    {
        return getParameter(TEAMSERVER_PROPERTIES_ARGUMENT);
    }

    protected final String getUsername()
    {
        return getParameter(USERNAME_ARGUMENT, DEFAULT_USERNAME_ARGUMENT);
    }

    /**
     * Does nothing when the internal start system property is true or no teamserver.properties
     * parameter was given. Otherwise the path is prefixed with "file:" and must pass checkUrl
     * before the system property is set, so an unreadable file stops preExecute with an exception
     * and leaves the property unset.
     */
    private void initializeTeamserverConfigurationSystemProperty()
        throws IOException
    {
        if (isInternal())
        {
            return;
        }

        String teamserverPropertiesPath = getTeamserverProperties();

        if (teamserverPropertiesPath == null)
        {
            return;
        }

        String configurationURL = "file:" + teamserverPropertiesPath;

        checkUrl(configurationURL);

        System.setProperty(TEAMSERVER_CONFIGURATION_URL, configurationURL);
    }

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case.
     */
    private boolean isInternal()
    {
        return Boolean.getBoolean("com.ibm.team.repotools.rcp.startInternal"); //$NON-NLS-1$
    }

    /**
     * Prompting is required unless the noPrompt flag was given.
     */
    protected final boolean isPromptRequired()
    {
        boolean state = isUnaryParameterSpecified(NO_PROMPT_ARGUMENT);

        if (state)
        {
            return false;
        }

        return true;
    }

    /**
     * True when the checkOnly flag was given.
     */
    protected final boolean isCheckOnlyOn()
    {
        boolean state = isUnaryParameterSpecified(CHECK_ONLY_ARGUMENT);
        return state;
    }

    /**
     * Calls check server to make sure the server is running for local mode only
     * 
     * @return true if the server is running, false otherwise
     */
    protected boolean isServerRunningForLocalRepotoolsCommand()
    {
        return isServerRunningForLocalRepotoolsCommand(false);
    }

    /**
     * Calls check server to make sure the server is running for local mode only
     * 
     * @return true if the server is running, false otherwise
     */
    protected boolean isServerRunningForLocalRepotoolsCommand(boolean alwaysCheckFetchingRootServicesDocToDetermineServerRunningState)
    {
        // When no public URI is set, the answer is the flag itself: with the flag false such a
        // setup counts as not running; with it true the command is told a server may be running. A
        // detected server is also logged as an error here.
        SERVER_RUNNING_STATUS serverRunningStatus = getServerRunningStatus(alwaysCheckFetchingRootServicesDocToDetermineServerRunningState);
        switch (serverRunningStatus)
        {
            case PUBLIC_URI_NOT_SET_CANNOT_CHECK_RUNNING_SERVER:
                return alwaysCheckFetchingRootServicesDocToDetermineServerRunningState;
            case SERVER_RUNNING:
                // Running server, this is an error for local mode, so log it.
                logCannotRunLocalRepotoolsCommandWhenServerIsRunningErrorMessage();
                return true;
            case SERVER_NOT_RUNNING:
                return false;
        }

        // Reached only if the status matches none of the three cases.
        return false;
    }

    protected boolean isServerRunning()
    {
        return isServerRunning(false);
    }

    /**
     * Any status except SERVER_NOT_RUNNING, including the no-public-URI status, counts as running;
     * no error is logged here, unlike the local-command variant.
     */
    protected boolean isServerRunning(boolean alwaysCheckFetchingRootServicesDocToDetermineServerRunningState)
    {
        SERVER_RUNNING_STATUS serverRunningStatus = getServerRunningStatus(alwaysCheckFetchingRootServicesDocToDetermineServerRunningState);
        return !serverRunningStatus.equals(SERVER_RUNNING_STATUS.SERVER_NOT_RUNNING);
    }

    /**
     * Checks the server with various methods to see if the server is running
     * 
     * @return SERVER_NOT_RUNNING if the server is not running, SERVER_RUNNING if the server is
     *         running, PUBLIC_URI_NOT_SET_CANNOT_CHECK_RUNNING_SERVER if the running state
     *         cannot be checked because the publicURI is not set
     */
    protected SERVER_RUNNING_STATUS getServerRunningStatus()
    {
        return getServerRunningStatus(false);
    }

    /**
     * Checks in order: pool service availability, then the public URI, then an HTTP fetch of the
     * root services document. For example, with the flag false and a blank public URI the result
     * is SERVER_NOT_RUNNING after an info message; with the flag true it is
     * PUBLIC_URI_NOT_SET_CANNOT_CHECK_RUNNING_SERVER.
     */
    protected SERVER_RUNNING_STATUS getServerRunningStatus(boolean alwaysCheckFetchingRootServicesDocToDetermineServerRunningState)
    {
        // If the pool service cannot be obtained, the status is SERVER_RUNNING, so callers treat
        // the database as not usable by a local command.
        if (!isConnectionPoolServiceAvailable())
        {
            logConnectionPoolServiceAvailableErrorMessage();
            return SERVER_RUNNING_STATUS.SERVER_RUNNING;
        }

        String publicURIRoot = getPublicURI();
        if (publicURIRoot == null || publicURIRoot.trim().length() == 0)
        {
            if (alwaysCheckFetchingRootServicesDocToDetermineServerRunningState)
            {
                logPublicURLPropertyNotSetErrorMessage();
                return SERVER_RUNNING_STATUS.PUBLIC_URI_NOT_SET_CANNOT_CHECK_RUNNING_SERVER;
            }
            else
            {
                logPublicURLPropertyNotSetInfoMessage();
                return SERVER_RUNNING_STATUS.SERVER_NOT_RUNNING;
            }
        }

        // A fetchable and well-formed root services document is taken as proof that a server is
        // answering at the public URI.
        boolean canFetchRootServicesDocument = canFetchRootServicesDocument(publicURIRoot);
        if (canFetchRootServicesDocument)
        {
            logCanFetchRootServicesDocumentErrorMessage();
            return SERVER_RUNNING_STATUS.SERVER_RUNNING;
        }
        return SERVER_RUNNING_STATUS.SERVER_NOT_RUNNING;
    }

    /**
     * Silences the two component loggers while getting the pool service and restores them in
     * finally; the null checks there are needed because the loggers are assigned inside the try.
     */
    private boolean isConnectionPoolServiceAvailable()
    {
        Logger componentVersionMismatchLogger = null;
        Logger componentNotInstalledLogger = null;
        Level oldLevel = null;
        Level oldComponentNotInstalledLoggerLevel = null;
        try
        {
            componentVersionMismatchLogger = Logger.getLogger("ComponentVersionMismatch");
            oldLevel = componentVersionMismatchLogger.getLevel();
            componentVersionMismatchLogger.setLevel(Level.OFF);

            componentNotInstalledLogger = Logger.getLogger("ComponentNotInstalled");
            oldComponentNotInstalledLoggerLevel = componentNotInstalledLogger.getLevel();
            componentNotInstalledLogger.setLevel(Level.OFF);

            // The returned service is discarded; only whether this call throws matters.
            OsgiServicesManager.INSTANCE.getService(IConnectionPoolService.class, null);
        }
        catch (TeamServiceRegistryException serviceException)
        {
            Throwable throwable = serviceException.getCause();
            // The cause's message is preferred when there is one, since it carries the underlying
            // reason.
            String errorMessage = throwable == null ? serviceException.getMessage() : throwable.getMessage();
            // use language independent message id
            if (errorMessage.indexOf("CRJAZ1238I") < 0)
                logError(errorMessage);
            return false;
        }
        finally
        {
            if (componentVersionMismatchLogger != null)
                componentVersionMismatchLogger.setLevel(oldLevel);

            if (componentNotInstalledLogger != null)
                componentNotInstalledLogger.setLevel(oldComponentNotInstalledLoggerLevel);
        }
        return true;
    }

    /**
     * Returns null when the server description service is not registered, which
     * getServerRunningStatus treats like a blank URI.
     */
    protected String getPublicURI()
    {
        IServerDescriptionService serverDescriptionService = getServerDescriptionService();
        
        if (serverDescriptionService == null)
            return null;
        
        String publicURIRoot = serverDescriptionService.getPublicUriRoot();
        return publicURIRoot;
    }

    @SuppressWarnings("nls")
    protected File getServerConfDir()
    {
        String jazzHome = System.getProperty("JAZZ_HOME");
        if (jazzHome == null)
            return null;
        URI uri = URI.create(jazzHome);
        File file = new File(uri);
        return file;
    }

    @SuppressWarnings("nls")
    protected String getContextPath()
    {
        return System.getProperty("com.ibm.team.repository.provision.context.path");
    }

    @SuppressWarnings("nls")
    protected boolean canFetchRootServicesDocument(String publicURIRoot)
    {
        if (publicURIRoot == null || publicURIRoot.trim().length() == 0)
        {
            return false;
        }

        String skipServerRunningCheck = System.getProperty("com.ibm.team.repotools.skipServerRunningCheck", Boolean.FALSE.toString());
        // The skip property is compared with "true" ignoring case, so any other value still runs
        // the check.
        if (skipServerRunningCheck.equalsIgnoreCase(Boolean.TRUE.toString()))
        {
            logInfo("The system property \"com.ibm.team.repotools.skipServerRunningCheck\" is set. This repotools command will not check for a running server");
            return false;
        }

        String message = Messages.getString("IsServerRunning.CheckingForRunningServer");
        logInfo(message);

        // A slash is added only when missing, so a root of ".../jts" and one of ".../jts/" both
        // become ".../jts/rootservices".
        StringBuilder rootServicesURL = new StringBuilder(publicURIRoot.trim());
        if (!publicURIRoot.trim().endsWith("/"))
        {
            rootServicesURL.append("/");
        }
        rootServicesURL.append("rootservices");

        HttpParams params = createHttpParams();
        // The client comes from HttpClientUtil's trusting factory with the timeouts from
        // createHttpParams, so an unreachable host fails within seconds.
        HttpClient httpClient = HttpClientUtil.createTrustingClient(params);
        HttpGet request = new HttpGet(rootServicesURL.toString());

        HttpResponse response = null;
        try
        {
            response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            switch (statusCode)
            {
                case 200:
                    try
                    {
                        InputStream rootServicesStream = response.getEntity().getContent();
                        boolean validRDFFile = verifyRootServicesFile(rootServicesStream);
                        if (validRDFFile)
                        {
                            return true;
                        }
                        // A 200 response that parses but lacks rdf:Description logs the warning
                        // and falls through to the final false.
                        logRootServicesParseErrorWarning();
                    }
                    catch (Exception ex)
                    {
                        logRootServicesParseErrorWarning();
                        return false;
                    }
                    break;
                case 404:
                default:
                    return false;
            }

        }
        catch (ConnectException ex)
        {
            return false;
        }
        catch (Exception e)
        {
            logError(e.getMessage());
            return false;
        }
        finally
        {
            // Shutting down the connection manager releases the client's connections on every
            // path, including the returns inside the try.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * HTTP 1.1 parameters for the root services request, with short connect and read timeouts.
     */
    private HttpParams createHttpParams()
    {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

        // set the timeout in milliseconds until a connection is established to 8 seconds
        HttpConnectionParams.setConnectionTimeout(httpParams, 8000);

        // set the socket timeout (SO_TIMEOUT) in milliseconds to 10 seconds
        HttpConnectionParams.setSoTimeout(httpParams, 10000);

        return httpParams;
    }

    /**
     * These helpers bind no arguments; despite some names, all except the cannot-run message are
     * logged at info level.
     */
    protected final void logRootServicesParseErrorWarning()
    {
        String message = Messages.getString("IsServerRunning.RootServicesParseExceptionWarning");
        logInfo(message);
    }

    protected final void logCanFetchRootServicesDocumentErrorMessage()
    {
        String message = Messages.getString("IsServerRunning.CanFetchRootServicesDocument");
        logInfo(message);
    }

    protected final void logConnectionPoolServiceAvailableErrorMessage()
    {
        String message = Messages.getString("IsServerRunning.ConnectionPoolServiceAvailable");
        logInfo(message);
    }

    protected final void logCannotRunLocalRepotoolsCommandWhenServerIsRunningErrorMessage()
    {
        String message = Messages.getString("IsServerRunning.CannotRunLocalCommand");
        logError(message);
    }

    protected final void logPublicURLPropertyNotSetErrorMessage()
    {
        String message = Messages.getString("LocalRepositoryCommand.PublicURINotSetError");
        logInfo(message);
    }

    protected final void logPublicURLPropertyNotSetInfoMessage()
    {
        String message = Messages.getString("LocalRepositoryCommand.PublicURINotSetInfo");
        logInfo(message);
    }

    /**
     * getDatabaseLocation may throw IllegalStateException if the pool service cannot be found, so
     * this can fail before anything is logged.
     */
    protected final void logDatabaseDoesNotExistMessage()
    {
        String databaseLocation = getDatabaseLocation();
        String message = Messages.getString(NLS_DATABASE_DOES_NOT_EXIST);

        message = NLS.bind(message, databaseLocation);

        logInfo(message);
    }

    /**
     * Logs in through MigrationHelper, then validates the public URL properties; true only when
     * both succeed, and the login message is logged only then. A login failure is logged with its
     * exception and gives false.
     */
    protected final boolean login()
    {
        try
        {
            MigrationHelper.INSTANCE.login();

            if (!validatePublicUrl())
            {
                return false;
            }

            logLoginMessage();

            return true;
        }
        catch (TeamRepositoryException e)
        {
            logError(e.getMessage(), e);
        }

        return false;
    }

    /**
     * Binds the username parameter and the loggable database location into the login message.
     */
    protected void logLoginMessage()
    {
        String username = getUsername();
        String databaseLocation = getDatabaseLocation();
        String message = Messages.getString(NLS_USER_HAS_LOGGED_IN_TO_DATABASE);

        message = NLS.bind(message, username, databaseLocation);

        logInfo(message);
    }

    protected void logLogoutMessage()
    {
        String username = getUsername();
        String databaseLocation = getDatabaseLocation();
        String message = Messages.getString(NLS_USER_HAS_LOGGED_OUT_OF_DATABASE);

        message = NLS.bind(message, username, databaseLocation);

        logInfo(message);
    }

    /**
     * Logs out with a NullProgressMonitor, so no progress is reported; the logout message is
     * logged only if logout did not throw.
     */
    protected final void logout()
        throws TeamRepositoryException
    {
        IProgressMonitor monitor = new NullProgressMonitor();

        MigrationHelper.INSTANCE.logout(monitor);

        logLogoutMessage();
    }

    /**
     * Reports the JVM default charset name.
     */
    protected final void logPlatformEncoding()
    {
        String encoding = Charset.defaultCharset().name();
        String message = Messages.getString(NLS_PLATFORM_ENCODING);

        message = NLS.bind(message, encoding);

        logInfo(message);
    }

    /**
     * Runs the base setup first, then marks the process as running a local command, sets the
     * configuration properties, puts the scheduler into migration mode and disables rename
     * polling. An exception from any step stops the remaining ones.
     */
    protected void preExecute()
        throws Exception
    {
        super.preExecute();
        setLocalRepotoolsCommandProperty();
        initializeSystemProperties();
        disableScheduler();
        disableRenamePollingThread();
    }

    /**
     * The configuration URL step can throw before the valid JTS state property is set.
     */
    private void initializeSystemProperties()
        throws Exception
    {
        initializeTeamserverConfigurationSystemProperty();
        RepositoryServiceProperties.INSTANCE.setProperty(
            "com.ibm.team.repository.service.internal.valid.jts.state",
            Boolean.TRUE.toString());
    }

    /**
     * Sets the dontStartServerOnVersionMismatchErrors property to true;
     * setDoNotStartServerOnVersionMismatchError below sets the same key to false.
     */
    protected void resetDoNotStartServerOnVersionMismatchError()
    {
        RepositoryServiceProperties.INSTANCE.setProperty(
            "com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors",
            Boolean.TRUE.toString());
    }

    /**
     * Sets the migratingRepository property to false; setMigratingRepositoryProperty sets it to
     * true.
     */
    protected void resetMigratingRepositoryProperty()
    {
        RepositoryServiceProperties.INSTANCE.setProperty(
            "com.ibm.team.repository.service.internal.migratingRepository",
            Boolean.FALSE.toString());
    }

    protected void setDoNotStartServerOnVersionMismatchError()
    {
        RepositoryServiceProperties.INSTANCE.setProperty(
            "com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors",
            Boolean.FALSE.toString());
    }

    private void setLocalRepotoolsCommandProperty()
    {
        RepositoryServiceProperties.INSTANCE.setProperty(
            "com.ibm.team.repository.service.internal.executingLocalRepotoolsCommand",
            Boolean.TRUE.toString());
    }

    protected void setMigratingRepositoryProperty()
    {
        RepositoryServiceProperties.INSTANCE.setProperty(
            "com.ibm.team.repository.service.internal.migratingRepository",
            Boolean.TRUE.toString());
    }

    /**
     * Writes any key and value into the repository service properties.
     */
    protected void setRepositoryProperty(String key, Object value)
    {
        RepositoryServiceProperties.INSTANCE.setProperty(key, value);
    }

    /**
     * Stores the path read later by getTeamserverProperties and
     * initializeTeamserverConfigurationSystemProperty.
     */
    protected final void setTeamserverProperties(String teamserverProperties)
    {
        setParameter(TEAMSERVER_PROPERTIES_ARGUMENT, teamserverProperties);
    }

    /**
     * Asks the item service to validate installed packages; an empty error array means all
     * components match. Otherwise one error is logged, with the prefix followed by each error on
     * its own tab-indented line, so errors A and B give prefix, newline-tab A, newline-tab B, and
     * false is returned.
     */
    protected boolean validateInstalledComponents()
        throws TeamRepositoryException
    {
        IInternalRepositoryItemService service = getInternalRepositoryItemService();

        String[] errors = service.validatePackages();

        if (errors.length == 0)
        {
            return true;
        }

        String messagePrefix = Messages.getString(NLS_COMPONENT_VERSION_MISMATCH);

        StringBuffer message = new StringBuffer(messagePrefix);

        for (String error : errors)
        {
            message.append("\n\t"); //$NON-NLS-1$
            message.append(error);
        }

        logError(message);

        return false;
    }


    protected final void logCommandCanBeExecutedOnlyOnJTS()
    {
        String message = Messages.getString("LocalRepositoryCommand.CanRunRepotoolsCommandOnlyOnJTS");
        logError(message);
    }

    protected final void logCommandCannotBeExecutedOnJTS()
    {
        String message = Messages.getString("LocalRepositoryCommand.CannotRunRepotoolsCommandOnJTS");
        logError(message);
    }

    /**
     * Logs an empty info line as a separator.
     */
    protected final void logNewLine()
    {
        logInfo(""); //$NON-NLS-1$
    }

    /**
     * Sets the repoLockId skipCheck property to true.
     */
    protected void setInternalSkipCheckToTrue()
    {
        RepositoryServiceProperties.INSTANCE.setProperty(
            "com.ibm.team.repository.service.internal.db.repoLockId.skipCheck",
            Boolean.TRUE.toString());

    }

    /**
     * Loads the file into a new Properties and returns it; the stream is closed by
     * closeInputStream in the finally block after the return value is fixed. Any IOException,
     * including a missing file, is logged and gives null.
     */
    protected Properties readPropertiesFile(String filePath)
    {
        File file = new File(filePath);

        Properties properties = new Properties();
        try
        {
            InputStream inputStream = new FileInputStream(file);
            try
            {
                properties.load(inputStream);
                return properties;
            }
            finally
            {
                closeInputStream(inputStream, filePath);
            }
        }
        catch (IOException e)
        {
            String message = Messages.getString(NLS_ERROR_READING_PROPERTIES_FILE);
            message = NLS.bind(message, filePath);

            logError(message, e);

            return null;
        }
    }

    /**
     * Writes the properties with the given comment header and closes the stream; close failures
     * are only logged inside closeOutputStream, so true is still returned. An IOException while
     * opening or writing is logged and gives false.
     */
    protected boolean storePropertiesFile(Properties properties, String filePath, String comment)
    {
        File file = new File(filePath);

        try
        {
            OutputStream outputStream = new FileOutputStream(file);
            try
            {
                properties.store(outputStream, comment);
            }
            finally
            {
                closeOutputStream(outputStream, filePath);
            }
            return true;
        }
        catch (IOException e)
        {
            String message = Messages.getString(NLS_ERROR_READING_PROPERTIES_FILE);
            message = NLS.bind(message, filePath);
            logError(message, e);
            return false;
        }
    }

    /**
     * Null is ignored; a failure to close is logged with its exception rather than thrown, so
     * callers in finally blocks are not interrupted.
     */
    protected void closeInputStream(InputStream inputStream, String filename)
    {
        if (inputStream == null)
        {
            return;
        }

        try
        {
            inputStream.close();
        }
        catch (IOException e)
        {
            String message = Messages.getString(NLS_ERROR_CLOSING_INPUT_STREAM);
            message = NLS.bind(message, filename);
            logError(message, e);
        }

        return;
    }

    /**
     * Null is ignored; a failure to close is logged without its exception rather than thrown.
     */
    protected void closeOutputStream(OutputStream outputStream, String filename)
    {
        if (outputStream == null)
        {
            return;
        }

        try
        {
            outputStream.close();
        }
        catch (IOException e)
        {
            String message = Messages.getString(NLS_ERROR_CLOSING_OUTPUT_STREAM);
            message = NLS.bind(message, filename);
            logError(message);
        }

        return;
    }

    protected boolean copyFile(String sourceFilePath, String destinationFilePath)
    {
        File srcFile = new File(sourceFilePath);
        File targetFile = new File(destinationFilePath);
        return copyFile(srcFile, targetFile);
    }

    /**
     * A missing source is logged and gives false without calling FileUtils; FileUtils.copyFile
     * creates parent directories and overwrites an existing target, and any IOException is logged
     * and gives false.
     */
    protected boolean copyFile(File srcFile, File targetFile)
    {
        if (!srcFile.exists())
        {
            logSourceFileDoesNotExistError(srcFile, targetFile);
            return false;
        }
        try
        {
            FileUtils.copyFile(srcFile, targetFile);
        }
        catch (IOException e)
        {
            logErrorCopyingFile(e, srcFile, targetFile);
            return false;
        }
        return true;
    }

    /**
     * Binds the absolute paths of source and target into the error message.
     */
    protected void logSourceFileDoesNotExistError(File srcFile, File targetFile)
    {
        String message = Messages.getString(
            "UpdateConfigurationFilesCommand.SrcFileDoesNotExist");
        message = NLS.bind(message, srcFile.getAbsolutePath(), targetFile.getAbsolutePath());
        logError(message);
    }

    /**
     * Binds the absolute paths of source and target and logs the error together with its cause.
     */
    protected void logErrorCopyingFile(Throwable t, File srcFile, File targetFile)
    {
        String message = Messages.getString("UpdateConfigurationFilesCommand.ErrorCopyingFile");
        message = NLS.bind(message, srcFile.getAbsolutePath(), targetFile.getAbsolutePath());
        logError(message, t);
    }

    /**
     * Logged through logExtraInfo, not logInfo.
     */
    protected final void logBackupCreatedSuccessfully(String backupFileName)
    {
        String extraInfoMessage =
            Messages.getString("AbstractUpdateConfigurationFilesCommand.EndBackingUpFile");
        extraInfoMessage = NLS.bind(extraInfoMessage, backupFileName);
        logExtraInfo(extraInfoMessage);
    }

    /**
     * Validates every property of the service's configuration and logs each one with an error
     * status; a service without configuration counts as valid. Returns false when at least one
     * error was logged.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected boolean validateTeamServerProperties(Class serviceToValidate)
        throws TeamServiceRegistryException
    {
        ServiceConfiguration configuration =
            OsgiServicesManager.INSTANCE.getServiceConfiguration(serviceToValidate);

        if (configuration == null)
        {
            return true;
        }

        // The result maps each property name to its validation status.
        Map<String, IStatus> properties = configuration.validateProperties(null, true);

        Set<Map.Entry<String, IStatus>> set = properties.entrySet();

        Iterator<Map.Entry<String, IStatus>> iterator = set.iterator();

        boolean valid = true;

        while (iterator.hasNext())
        {
            Map.Entry<String, IStatus> entry = iterator.next();

            IStatus status = entry.getValue();

            if (status.getSeverity() == IStatus.ERROR)
            {
                if (status.isMultiStatus())
                {
                    // Only the first child of a multi-status is reported.
                    status = ((MultiStatus) status).getChildren()[0];
                }

                // statuses carrying an exception are not reported
                if (status.getException() == null)
                {
                    String message = Messages.getString(NLS_URL_MISMATCH);

                    message = NLS.bind(message, entry.getKey(), status.getMessage());

                    logError(message);

                    if (valid)
                    {
                        valid = false;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Verifies that the RDF file has a "rdf:Description" element
     * 
     * @throws SAXException Any SAX exception, possibly wrapping another exception
     * @throws IOException An IO exception from the parser
     */
    private boolean verifyRootServicesFile(InputStream stream)
        throws Exception
    {
        // An AtomicBoolean is used as a mutable flag that the anonymous handler can set, since
        // locals it captures cannot be reassigned.
        final AtomicBoolean rdfDescription = new AtomicBoolean(false);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // External general entities are turned off, so the parser does not fetch entities
        // referenced from the downloaded document.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        SAXParser parser = factory.newSAXParser();

        DefaultHandler handler = new DefaultHandler()
        {
            public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException
            {
                // qName is compared ignoring case, so the prefixed element name must match exactly
                // apart from case.
                if (qName.equalsIgnoreCase("rdf:Description")) //$NON-NLS-1$
                {
                    rdfDescription.set(true);
                }
            }
        };
        // A malformed document throws here; canFetchRootServicesDocument catches that, logs the
        // parse warning and returns false.
        parser.parse(stream, handler);
        return rdfDescription.get();
    }
}
