/*
 * Builds and tears down the web application's startup context: it loads service and error-message
 * stores, finds the configuration directory, configures log4j, loads runtime and application
 * properties, and publishes values as servlet context attributes. buildContext runs these steps in
 * a fixed order and then hands off to an optional extender named by the "contextBuilderExtender"
 * init parameter, which also receives the registration-update, cleanup and server-rename calls.
 * The class is all static and keeps state in static fields: the last seen modification times of
 * the log and runtime files, and the cached extender. updateLogConfig and updateRuntimeConfig are
 * meant for repeated polling and reload a file only when its timestamp differs from the recorded
 * one. When a server-rename mapping event file is present at startup, the rename is applied on a
 * separate thread while startup continues.
 */
package com.ibm.team.integration.reporting.common.configs;

import com.ibm.team.integration.reporting.common.constants.ServletConstants;
import com.ibm.team.integration.reporting.common.exceptions.ConfigurationException;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.extensions.IBaseContextBuilderExtender;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameConfig;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameStatus;
import com.ibm.team.integration.reporting.common.stores.ErrorMsgStore;
import com.ibm.team.integration.reporting.common.stores.ServiceStore;
import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.common.utils.ClassLoaderUtil;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingService;
import com.ibm.team.jfs.app.util.urlmapping.URLMappingException;
import com.ibm.team.jfs.app.util.urlmapping.URLMappingServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * Static helper that is never instantiated; every method works on shared static state, so the
 * timestamps and the extender are shared by every caller in the class loader.
 */
@SuppressWarnings("nls")
public class BaseContextBuilder {
    private final static Log _logger = LogFactory.getLog(BaseContextBuilder.class
            .getName());

    /**
     * Relative to the web application root and resolved with ServletContext.getRealPath; its
     * content seeds log4j.properties when the configuration directory has none.
     */
    private final static String DEFAULT_LOGCONFIG_LOC = "META-INF/logs/log.conf";

    /**
     * Set by configLogging and by updateLogConfig; updateLogConfig reconfigures log4j whenever the
     * file's current timestamp differs from this value, newer or older.
     */
    private static long logConfigFileLastModified;
    /**
     * Starts at 0 and is assigned only in updateRuntimeConfig, so the first poll reloads the
     * runtime file unless its lastModified is also 0 (for example when the file vanished between
     * checks).
     */
    private static long runtimeConfigFileLastModified;

    /**
     * Lazily created by getContextExtender; once set it is reused for every later call, whatever
     * ServletContext is passed then.
     */
    private static IBaseContextBuilderExtender extender = null;

    /**
     * 
     * @param customizedConfigDir
     *            if this is not null, use it as the configuration directory
     *            first.
     * @param appName
     *            contextpath for trying when finding configuration directory
     *            based on jazz home location
     * @param servletContext
     * @throws ModelHandleException
     * @throws URLMappingException
     */
    public static void buildContext(String customizedConfigDir,
            String appName, ServletContext servletContext)
            throws ConfigurationException, ModelHandleException,
            URLMappingException {
        // Stores are loaded first and do not depend on the configuration directory; the directory
        // must then be resolved before logging, runtime and application properties, since each
        // reads files from it.
        setupTemplateStores(servletContext);
        File configLocation = getConfigurationLocation(customizedConfigDir,
                appName);
        // Logging is set up before the property files are loaded, so messages from the later steps
        // go through the freshly applied log4j settings.
        configLogging(configLocation, servletContext);
        configRuntimeProperties(configLocation);
        configApp(configLocation, servletContext, appName);

        // The extender runs last, after the base attributes such as serverName and appletName are
        // already on the context.
        IBaseContextBuilderExtender extender = getContextExtender(servletContext);
        if (extender != null) {
            extender.buildContext(customizedConfigDir, appName,
                    servletContext);
        }
    }

    /**
     * 
     * @param servletContext
     * @throws ModelHandleException
     */
    public static void updateServletContextByJTSRegistration(
            ServletContext servletContext) throws ModelHandleException {
        // Update the ServletContext with the values registered with JTS

        if (AppConfiguration.getInstance().getAppURL() != null) {
            // Uses the same attribute names as configApp, so this call overwrites the startup
            // values with whatever AppConfiguration now holds; a null URL or name leaves the old
            // attribute in place.
            ThreadSafeServletContextHandler.setAttribute(servletContext,
                    "serverName",
                    AppConfiguration.getInstance().getAppURL());
        }
        if (AppConfiguration.getInstance().getAppName() != null) {
            ThreadSafeServletContextHandler.setAttribute(servletContext,
                    "appletName", AppConfiguration
                            .getInstance().getAppName());
        }

        // Called from the server-rename thread too, so the extender is notified on that thread
        // when a rename finishes.
        IBaseContextBuilderExtender extender = getContextExtender(servletContext);
        if (extender != null) {
            extender.updateServletContextByJTSRegistration(servletContext);
        }
    }

    /**
     * Gets the configuration location directory or throws if no config
     * location is found
     * 
     * @param customizedConfigDir
     *            if this is not null, use it as the configuration directory
     *            first.
     * @param appName
     *            contextpath for trying when finding configuration directory
     *            based on jazz home location
     * @throws ConfigurationException
     */
    public static File getConfigurationLocation(String customizedConfigDir,
            String appName) throws ConfigurationException {
        File configLocation = null;

        // An empty string is treated like null and skips the customized directory.
        if (customizedConfigDir != null && customizedConfigDir.length() > 0) {
            configLocation = new File(customizedConfigDir);
            _logger.info(SGSMessages.getString(
                    "BaseContextBuilder_SetCustomizedConfigLoc",
                    customizedConfigDir));
        }

        // A customized path that does not exist falls back to the JAZZ_HOME lookup instead of
        // failing at once.
        if (configLocation == null || !configLocation.exists()) {
            configLocation = getConfigurationDir(appName);
            if (configLocation != null) {
                _logger.info(SGSMessages.getString(
                                "BaseContextBuilder_SetJazzConfigLoc", configLocation.getAbsolutePath()));
            }

        }
        // Both sources are exhausted here; the caller gets a ConfigurationException rather than a
        // null directory.
        if (configLocation == null || !configLocation.exists()) {
            ConfigurationException e = new ConfigurationException(
                    "BaseContextBuilder_configPathNotFound");
            _logger.error(e.getMessage());
            throw e;
        }
        return configLocation;
    }

    private static File getConfigurationDir(String contextpath)
            throws ConfigurationException {
        String contextroot = contextpath;
        // Strips exactly one leading slash so a context path such as "/app" becomes the child name
        // "app" under the JAZZ_HOME directory.
        if (contextroot != null && contextroot.length() > 0
                && contextroot.startsWith("/")) {
            contextroot = contextroot.substring(1);
        }
        // JAZZ_HOME is read as a URL, for example "file:/opt/jazz/server/conf", not as a plain
        // path; a bare path with no scheme fails in the URL constructor and raises a
        // ConfigurationException.
        String jazzHome = System.getProperty("JAZZ_HOME");
        if (jazzHome != null && jazzHome.length() > 0) {
            File file = null;
            try {
                file = getFileFromLocation(new URL(jazzHome));
            } catch (MalformedURLException e) {
                ConfigurationException ce = new ConfigurationException(
                        "BaseContextBuilder_validateLocationException",
                        e, e.getClass().getName());
                _logger.error(
                        ce.getMessage() + " " + jazzHome,
                        ce.getCause());
                throw ce;
            }
            // getFileFromLocation as shown always returns a File or throws, so in practice this
            // branch is reached only through a null return from it.
            if (file == null) {
                _logger.error(SGSMessages.getString(ErrorMsgWithCode
                        .getExceptionMsg(
                                "BaseContextBuilder_jazzHomeNotFound",
                                jazzHome)));
                return null;
            } else {
                // With the example above and context path "/app", this checks
                // /opt/jazz/server/conf/app; if that directory is absent the method returns null
                // and the caller reports the error.
                File location = new File(file, contextroot);
                if (location.exists()) {
                    return location;
                }
            }
        }
        // Also reached when JAZZ_HOME is unset or empty, so callers must handle null.
        return null;
    }

    /**
     * @param servletContext
     */
    public static void cleanupContext(ServletContext servletContext) {
        // The extender cleans up first, while the base attributes it may rely on are still
        // present.
        IBaseContextBuilderExtender extender = getContextExtender(servletContext);
        if (extender != null) {
            extender.cleanupContext(servletContext);
        }
        // Removes the attributes set by setupTemplateStores and configApp, plus messageBundleUtil,
        // which this class does not set itself.
        ThreadSafeServletContextHandler.removeAttribute(servletContext,
                "service_store");
        ThreadSafeServletContextHandler.removeAttribute(servletContext,
                "serverName");
        ThreadSafeServletContextHandler.removeAttribute(servletContext,
                "appletName");
        ThreadSafeServletContextHandler.removeAttribute(servletContext,
                "fullBuildVersion");
        ThreadSafeServletContextHandler.removeAttribute(servletContext,
                "messageBundleUtil");
    }

    /**
     * BASIC METHODS FOR INITIALIZATIONS
     * 
     * @param servletContext
     * @throws ConfigurationException
     */
    private static void configLogging(File configLocation, ServletContext servletContext)
            throws ConfigurationException {
        // The log configuration name is fixed; only the directory varies.
        File logConfigFile = new File(configLocation, "log4j.properties");

        // if logConfigFile doesn't exist, create it
        if (!logConfigFile.exists()) {
            // The two messages give the missing path and the path about to be created.
            _logger.info(SGSMessages.getString(
                            SGSMessages.BaseContextBuilder_logConfigFileNotFound, logConfigFile.getAbsolutePath()));
            _logger.info(SGSMessages.getString(
                            SGSMessages.BaseContextBuilder_createDefaultConfigFile, logConfigFile.getAbsolutePath()));
            try {
                // createNewFile makes an empty file first, so if reading the default fails the
                // empty file is left behind and the next start skips this branch.
                logConfigFile.createNewFile();
                // getRealPath can return null when the web application is not unpacked; the
                // resulting failure depends on Utils.readFromFile.
                String defaultLogString = Utils.readFromFile(servletContext
                        .getRealPath(DEFAULT_LOGCONFIG_LOC));
                Utils.writeToFile(logConfigFile.getAbsolutePath(),
                        defaultLogString);
            } catch (IOException e) {
                ConfigurationException ce = new ConfigurationException(
                        "BaseContextBuilder_createDefaultConfigFileException",
                        e, e.getClass().getName());
                _logger.error(
                        ce.getMessage() + " " + logConfigFile.getAbsolutePath(),
                        ce.getCause());
                throw ce;
            }
        }

        // Recorded before configuring so updateLogConfig can later tell whether the file changed
        // since this load.
        logConfigFileLastModified = logConfigFile.lastModified();
        String logConfigFileLastModifiedStr = logConfigFileLastModified
                + "";

        _logger.info(SGSMessages.getString(
                "BaseContextBuilder_SetlogConfigFileLastModified",
                logConfigFileLastModifiedStr));
        // Applies the log4j settings from the file in the configuration directory, replacing any
        // earlier log4j setup in this class loader.
        PropertyConfigurator.configure(logConfigFile.getAbsolutePath());
    }

    private static void configRuntimeProperties(File configLocation) throws ConfigurationException {
        File runtimeConfigFile = getRunTimeConfigFile(configLocation);
        // A missing runtime file is not an error: startup continues with whatever
        // RunTimeConfiguration already holds.
        if (runtimeConfigFile != null) {
            try {
                RunTimeConfiguration.getInstance().loadProperties(
                        runtimeConfigFile.getAbsolutePath());
            } catch (IOException e) {
                ConfigurationException ce = new ConfigurationException(
                        "BaseContextBuilder_configFileLoadException",
                        e, e.getClass().getName(),
                        runtimeConfigFile.getAbsolutePath());
                _logger.error(ce.getMessage(), ce.getCause());
                throw ce;
            }
        }
    }

    /**
     * MONITORING UPDATES ON CONFIGURATION FILES
     */
    public static void updateLogConfig() throws ConfigurationException {
        // The directory is resolved again from JAZZ_HOME and the configured application name, not
        // from the customized directory given to buildContext, so a polled file must live under
        // JAZZ_HOME.
        File configLocation = getConfigurationDir(AppConfiguration.getInstance().getAppName());

        File logConfigFile = new File(configLocation, "log4j.properties");
        // If the file was deleted since startup nothing happens and the recorded timestamp is
        // kept.
        if (logConfigFile.exists()) {
            long currentLastModifiled = logConfigFile.lastModified();
            if (currentLastModifiled != logConfigFileLastModified) {
                String currentLastModifiedStr = currentLastModifiled + "";
                String logConfigFileLastModifiedStr = logConfigFileLastModified
                        + "";
                String logMsg = SGSMessages
                        .getString(
                                "BaseContextBuilder_ResetlogConfigFileLastModified",
                                currentLastModifiedStr,
                                logConfigFileLastModifiedStr);
                _logger.info(logMsg);
                // The new timestamp is stored before reconfiguring, so a file that fails to apply
                // is not retried until it changes again.
                logConfigFileLastModified = currentLastModifiled;
                PropertyConfigurator
                        .configure(logConfigFile.getAbsolutePath());
                _logger.info(SGSMessages.getString(
                        "BaseContextBuilder_SetlogConfigFileLastModified",
                        currentLastModifiedStr));
            }
        }
    }

    public static void updateRuntimeConfig() throws ConfigurationException {
        File configLocation = getConfigurationDir(AppConfiguration.getInstance().getAppName());

        // Uses the same new-name-then-old-name lookup as startup; if neither file exists the poll
        // does nothing.
        File runtimeConfigFile = getRunTimeConfigFile(configLocation);
        if (runtimeConfigFile != null) {
            long currentLastModifiled = runtimeConfigFile.lastModified();
            if (currentLastModifiled != runtimeConfigFileLastModified) {
                String currentLastModifiedStr = currentLastModifiled + "";
                String runtimeConfigFileLastModifiedStr = runtimeConfigFileLastModified
                        + "";
                String logMsg = SGSMessages
                        .getString(
                                "BaseContextBuilder_ResetRuntimeConfigFileLastModified",
                                currentLastModifiedStr,
                                runtimeConfigFileLastModifiedStr);
                _logger.info(logMsg);
                // Stored before loading, so an IOException below is not retried on the next poll
                // unless the file changes again.
                runtimeConfigFileLastModified = currentLastModifiled;
                try {
                    RunTimeConfiguration.getInstance().loadProperties(
                            runtimeConfigFile.getAbsolutePath());
                } catch (IOException e) {
                    ConfigurationException ce = new ConfigurationException(
                            "BaseContextBuilder_configFileLoadException",
                            e, e.getClass().getName(),
                            runtimeConfigFile.getAbsolutePath());
                    _logger.error(ce.getMessage(), ce.getCause());
                    throw ce;
                }
                _logger.info(SGSMessages
                        .getString(
                                "BaseContextBuilder_SetRuntimeConfigFileLastModified",
                                currentLastModifiedStr));
            }
        }
    }

    /**
     * Prefers RUNTIME_CONFIG_FILE_NAME and falls back to OLD_RUNTIME_CONFIG_FILE_NAME; null means
     * neither exists, which callers treat as optional.
     */
    public static File getRunTimeConfigFile(File configLocation) {
        File appConfigFile = new File(configLocation,
                ServletConstants.RUNTIME_CONFIG_FILE_NAME);
        if (!appConfigFile.exists()) {
            appConfigFile = new File(configLocation,
                    ServletConstants.OLD_RUNTIME_CONFIG_FILE_NAME);
            if (!appConfigFile.exists()) {
                return null;
            }
        }
        return appConfigFile;
    }

    /**
     * Same new-then-old lookup as getRunTimeConfigFile, but a missing application file is fatal
     * and raises ConfigurationException; the logged path is the old-name candidate.
     */
    public static File getConfigFile(File configLocation)
            throws ConfigurationException {
        File appConfigFile = new File(configLocation,
                ServletConstants.CONFIG_FILE_NAME);
        if (!appConfigFile.exists()) {
            appConfigFile = new File(configLocation,
                    ServletConstants.OLD_CONFIG_FILE_NAME);
            if (!appConfigFile.exists()) {
                ConfigurationException e = new ConfigurationException(
                        "BaseContextBuilder_configFileNotFound");
                _logger.error(e.getMessage() + " "
                        + appConfigFile.getAbsolutePath());
                throw e;
            }
        }
        return appConfigFile;
    }

    private static AppConfiguration configApp(final File configLocation,
            final ServletContext servletContext, String contextPath)
            throws ConfigurationException, URLMappingException {
        // Throws before anything is read if neither configuration file name exists.
        File appConfigFile = getConfigFile(configLocation);

        _logger.info(SGSMessages.getString(
                "BaseContextBuilder_configureAppFile", appConfigFile.getAbsolutePath()));
        try {
            // Check for any renaming updates
            final AppConfiguration appConfig = AppConfiguration.getInstance();
            final File mappingEventFile = new File(configLocation,
                    ServletConstants.SERVER_RENAME_MAPPING_EVENT_FILE);

            // The mapping event file is read before the application properties are loaded; the
            // rename check below depends only on whether this read produced a feed.
            ServerRenameStatus.getInstance().readMappingEventFile(
                    mappingEventFile);

            // Loads the application properties that processServerRename, and the serverName and
            // appletName attributes below, read through AppConfiguration.
            appConfig.loadProperties(appConfigFile.getAbsolutePath());

            // process server rename only if a mapping event feed was found
            if (ServerRenameStatus.getInstance().getMappingEventfeed() != null) {
                // The rename runs in the background, so configApp returns and startup completes
                // while the rename may still be running; both threads set attributes through
                // ThreadSafeServletContextHandler.
                Thread renameThread = new Thread() {
                    public void run() {

                        try {
                            processServerRename(servletContext,
                                    configLocation.getAbsolutePath());
                        } catch (URLMappingException e) {
                            ServerRenameStatus.getInstance().setStatus(
                                    ServerRenameStatus.STATUS_ERROR);
                            _logger.error(
                                    ErrorMsgWithCode
                                            .getExceptionMsg(
                                                    "ServerRename_UpdateTDBdirErr",
                                                    e.getClass().getName()), e);
                            // On failure the thread ends without deleting the event file, so the
                            // file stays in the configuration directory.
                            return;

                        } catch (IOException e) {
                            ServerRenameStatus.getInstance().setStatus(
                                    ServerRenameStatus.STATUS_ERROR);
                            _logger.error(
                                    ErrorMsgWithCode
                                            .getExceptionMsg(
                                                    "ServerRename_UpdateTDBdirErr",
                                                    e.getClass().getName()), e);
                            return;

                        }
                        try {
                            // Runs only after every mapping event applied, to republish serverName
                            // and appletName with the renamed values.
                            updateServletContextByJTSRegistration(servletContext);
                        } catch (ModelHandleException e) {
                            ServerRenameStatus.getInstance().setStatus(
                                    ServerRenameStatus.STATUS_ERROR);
                            _logger.error(e.getTranslatedExceptionCodeMsg(), e);
                            return;
                        }
                        // Deleting the event file last means it is removed only after the rename
                        // and the context update both succeeded.
                        mappingEventFile.delete();
                    }
                };
                renameThread.start();
            }

            // set the server name and the applet name
            if (AppConfiguration.getInstance().getAppURL() != null) {
                ThreadSafeServletContextHandler.setAttribute(servletContext,
                        "serverName", AppConfiguration
                                .getInstance().getAppURL());
                _logger.info(SGSMessages.getString(
                        "BaseContextBuilder_setPropertyToServletContext",
                        "serverName", AppConfiguration
                                .getInstance().getAppURL()));
            }
            if (AppConfiguration.getInstance().getAppName() != null) {
                ThreadSafeServletContextHandler.setAttribute(servletContext,
                        "appletName", AppConfiguration
                                .getInstance().getAppName());
                _logger.info(SGSMessages.getString(
                        "BaseContextBuilder_setPropertyToServletContext",
                        "appletName", AppConfiguration
                                .getInstance().getAppName()));
            }
            // Set every time, unlike serverName and appletName, since getFullBuildVersion always
            // returns a string from AppUtils.
            String fullBuildVersion = getFullBuildVersion(servletContext);
            ThreadSafeServletContextHandler.setAttribute(servletContext,
                    "fullBuildVersion", fullBuildVersion);
            _logger.info(SGSMessages.getString(
                    "BaseContextBuilder_setPropertyToServletContext",
                    "fullBuildVersion", fullBuildVersion));

            return appConfig;
        } catch (IOException e) {
            ConfigurationException ce = new ConfigurationException(
                    "BaseContextBuilder_configFileLoadException", e,
                    e.getClass().getName(), appConfigFile.getAbsolutePath());
            _logger.error(ce.getMessage(), ce.getCause());
            throw ce;
        }
    }

    private static void processServerRename(ServletContext context,
            String configDir) throws URLMappingException, IOException {
        _logger.info(SGSMessages
                .getString("ServerRename_startProcess"));

        // The feed comes from the event file read in configApp; the last processed event ID from
        // AppConfiguration is passed on to the mapping service factory.
        String mappingEventfeed = ServerRenameStatus.getInstance()
                .getMappingEventfeed();
        IURLMappingService urlMappingService = URLMappingServiceFactory
                .getURLMappingService(mappingEventfeed, AppConfiguration
                        .getInstance().getLastServerRenameEventID());

        _logger.info(SGSMessages
                .getString("ServerRename_obtainMappingFeed"));

        // Events are handled one at a time in iteration order, each moving the shared
        // ServerRenameStatus through in-progress/info to completed/ok.
        if (!urlMappingService.getAllUrlMappingEvents().isEmpty()) {
            for (Iterator<IURLMappingEvent> iter = urlMappingService
                    .getAllUrlMappingEvents().iterator(); iter.hasNext();) {
                IURLMappingEvent mappingEvent = (IURLMappingEvent) iter.next();

                _logger.info(SGSMessages.getString(
                        "ServerRename_processEvent",
                        mappingEvent.getMappingEventId()));

                ServerRenameStatus.getInstance().setMappingEventID(
                        mappingEvent.getMappingEventId());

                ServerRenameStatus.getInstance().setState(
                        ServerRenameStatus.STATE_IN_PROGRESS);
                ServerRenameStatus.getInstance().setStatus(
                        ServerRenameStatus.STATUS_INFO);

                _logger.info(SGSMessages
                        .getString(
                                "ServerRenameStatus_setStateSetStatus",
                                ServerRenameStatus.STATE_IN_PROGRESS
                                        + "",
                                ServerRenameStatus.STATUS_INFO + ""));

                // Each event gets its own rename configuration tied to the configuration
                // directory, applied first to AppConfiguration and then to the extender.
                ServerRenameConfig renameConfig = new ServerRenameConfig(
                        mappingEvent, configDir);
                try {
                    AppConfiguration.getInstance().processServerRename(
                            renameConfig);

                    IBaseContextBuilderExtender extender = getContextExtender(context);
                    if (extender != null) {
                        extender.processServerRename(context, renameConfig);
                    }
                } catch (IOException e) {
                    ServerRenameStatus.getInstance().setStatus(
                            ServerRenameStatus.STATUS_ERROR);
                    _logger.error(
                            ErrorMsgWithCode
                                    .getExceptionMsg(
                                            "ServerRename_UpdateTDBdirErr",
                                            e.getClass().getName()), e);
                    _logger.info(SGSMessages
                            .getString(
                                    "ServerRenameStatus_setStateSetStatus",
                                    "",
                                    ServerRenameStatus.STATUS_ERROR + ""));

                    // Returns on the first failed event: later events are skipped, the state stays
                    // in progress, the status is error, and the thread does not delete the event
                    // file.
                    return;
                }

                // set the current state and status;
                ServerRenameStatus.getInstance().setState(
                        ServerRenameStatus.STATE_COMPLETED);
                ServerRenameStatus.getInstance().setStatus(
                        ServerRenameStatus.STATUS_OK);

                _logger.info(SGSMessages
                        .getString(
                                "ServerRenameStatus_setStateSetStatus",
                                ServerRenameStatus.STATE_COMPLETED + "",
                                ServerRenameStatus.STATUS_OK + ""));
                // Clears the loaded application properties after each successful event; this runs
                // once per event.
                AppConfiguration.getInstance().unloadProperties();
            }
        }

    }

    /**
     * load service store to servlet context
     * 
     * @param servletContext
     */
    private static void setupTemplateStores(ServletContext servletContext) {
        // Load the services store and set it to the application
        String serviceStorePath = servletContext
                .getRealPath("WEB-INF/servicesStore");
        // ServiceStore and ErrorMsgStore are singletons, so a repeated buildContext reloads the
        // same instances from the WEB-INF directories.
        ServiceStore serviceStore = ServiceStore.getInstance();
        serviceStore.loadServiceStore(serviceStorePath);
        // Only the service store is published as a context attribute; the error message store is
        // reached through its singleton.
        ThreadSafeServletContextHandler.setAttribute(servletContext,
                "service_store", serviceStore);
        _logger.info(SGSMessages.getString(
                "BaseContextBuilder_setStores",
                ServiceStore.class.getName(), serviceStorePath));

        // Load the error message store
        String webPagesStorePath = servletContext
                .getRealPath("WEB-INF/errorMsgStore");

        ErrorMsgStore webPagesStore = ErrorMsgStore.getInstance();
        webPagesStore.loadWebPagesStore(webPagesStorePath);
        _logger.info(SGSMessages.getString(
                "BaseContextBuilder_setStores",
                ErrorMsgStore.class.getName(), webPagesStorePath));
    }

    private static File getFileFromLocation(URL location)
            throws ConfigurationException {
        // Tries URL.getFile first, which keeps percent-escapes such as "%20"; if no file exists
        // under that literal path, the URI conversion decodes them, e.g. "file:/a%20b" becomes "/a
        // b".
        File file = new File(location.getFile());
        if (!file.exists()) {
            try {
                // The File(URI) constructor accepts only hierarchical "file:" URIs; other schemes
                // raise IllegalArgumentException, which is not caught here.
                file = new File(location.toURI());
            } catch (URISyntaxException e) {
                ConfigurationException ce = new ConfigurationException(
                        "BaseContextBuilder_validateLocationException",
                        e, e.getClass().getName());
                _logger.error(
                        ce.getMessage() + " " + location.toString(),
                        ce.getCause());
                throw ce;
            }
        }
        return file;
    }

    /**
     * Always returns a string and never null: an empty string means no build ID was found in the
     * build properties file.
     */
    private static String getBuildID(ServletContext servletContext) {
        String buildIDConfigFileName = servletContext
                .getRealPath(ServletConstants.BUILD_CONFIG_FILE_NAME);
        // getRealPath returns null when the resource cannot be mapped to a local path, such as in
        // an unexpanded archive.
        if (buildIDConfigFileName == null) {
            return "";
        }

        File buildIDConfigFile = new File(buildIDConfigFileName);

        if (buildIDConfigFile.exists()) {
            Properties buildProps = new Properties();
            FileInputStream in = null;
            try {
                in = new FileInputStream(buildIDConfigFile);
                buildProps.load(in);
                String buildID = buildProps
                        .getProperty(ServletConstants.BUILD_CONFIG_BUILD_ID_KEY);
                if (buildID != null) {
                    return buildID;
                } else {
                    return "";
                }
            } catch (IOException e) {
                // an unreadable build file yields an empty build ID
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    // A return inside finally replaces any pending result, so a failure closing
                    // the stream yields an empty string even after the ID was read.
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * 
     * @param servletContext
     * @return the version followed by the build ID in parentheses if a build
     *         ID is found, otherwise the version alone.
     */
    private static String getFullBuildVersion(ServletContext servletContext) {
        // The build file inside the web application takes precedence; AppUtils.getBuildId is
        // consulted only when it gives nothing.
        String buildID = getBuildID(servletContext);

        if (buildID == null || buildID.isEmpty()) {
            buildID = AppUtils.getBuildId(servletContext);
        }

        // For version V and build ID B the result is "V (B)"; with no ID from either source it is
        // just "V".
        if (buildID != null && buildID.length() > 0) {
            return AppUtils.getVersion(servletContext) + " (" + buildID + ")";
        } else {
            return AppUtils.getVersion(servletContext);
        }
    }

    /**
     * 
     * @param context
     * @return null if init parameter is not set. The
     *         class must implement IBaseContextBuilderExtender
     */
    private static IBaseContextBuilderExtender getContextExtender(
            ServletContext context) {
        // A null extender is re-checked on every call, so a missing init parameter costs one
        // lookup per call, while a created extender is never replaced.
        if (extender == null) {
            String contextBuilderExtenderClassString = context.getInitParameter("contextBuilderExtender");
            if (contextBuilderExtenderClassString != null) {
                // The cast fails with ClassCastException if the named class does not implement
                // IBaseContextBuilderExtender.
                extender = (IBaseContextBuilderExtender) ClassLoaderUtil
                        .createInstance(contextBuilderExtenderClassString);
            }
        }
        return extender;
    }

}
