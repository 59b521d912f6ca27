/*
 * Starts and stops the application with the servlet container and shares state through "lqe.*"
 * servlet context attributes. Startup sets up the config location and logging, records the app
 * version, loads lqe.properties, enables the backlink header for link index providers, resolves
 * the data directory, and loads dbconnection.properties, creating a Derby setup when a derbyDB
 * directory exists. Without a database configuration it stops in configuration mode. Otherwise it
 * upgrades and decrypts the connection settings, hands the JDBC properties to AppInitializer, then
 * encrypts and saves a plaintext password. Shutdown stops AppInitializer and the KV store readers,
 * closes a pooled data source, and for Derby shuts the database down and deregisters drivers owned
 * by this class loader.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.indexer.reader.FetchUtils;
import com.ibm.team.integration.lqe.lib.jdbc.Vendor;
import com.ibm.team.integration.lqe.lib.jdbc.crypto.Encrypter;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.config.props.JdbcConfigProperties;
import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.utils.DateUtils;

/**
 * ServletContext listener for LQE that is meant to launch all services at startup.
 */
public class LQServletContextListener implements ServletContextListener {

    /**
     * Stays null until contextInitialized has configured logging, which is why the startup catch
     * block checks for null before logging.
     */
    private static Log _logger = null;

    @Override
    public void contextInitialized(final ServletContextEvent sce) {
        final ServletContext sc = sce.getServletContext();

        final String contextPath = sc.getContextPath();

        // Startup begins in configuration mode; the state changes only through later
        // initialization or a failure.
        sc.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE);
        try {
            // The config location and logging are set up before the logger is obtained, so the
            // logger picks up that configuration.
            LQEFileConfigurationBuilder.initConfigLocationIfNotSet(contextPath);
            LQEFileConfigurationBuilder.configureLogging(contextPath);
            _logger = LogFactory.getLog(LQServletContextListener.class.getName());

            Object[] arguments = new Object[] {
                contextPath,
                SCUtil.getAppTitle(sc)
            };
            _logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.start"), arguments)); //$NON-NLS-1$

            //Store version info off somewhere.
            final IVersion appVersion = VersionUtil.getVersionFromFile();
            // InitializeAppListener reads this attribute to decide whether the stored data needs
            // an upgrade.
            sc.setAttribute("lqe.appVersion", appVersion);

            //Read the properties
            FileConfiguration fileConfig = 
                LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath, "lqe.properties", true);
            // The attribute is set only when lqe.properties was found. With a null config,
            // calculateDataDir falls back to system properties.
            if (fileConfig != null) {
                sc.setAttribute("lqe.fileconfig", fileConfig);
            }

            //toggle backlink support
            setBacklinkSupport(sc);

            // Throws ConfigurationException when no location can be found, which the catch below
            // turns into INIT_FAILED and a RuntimeException.
            File dataDir = calculateDataDir(fileConfig, contextPath);
            //Save off the data directory
            sc.setAttribute("lqe.appDataDirectory", dataDir);

            // A null result here means no usable database connection file, which selects one of
            // the two branches below.
            FileConfiguration dbConfig = 
                LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath, "dbconnection.properties", false);

            sc.setAttribute("verify_certificates", true);
            sc.setAttribute("suppress_certificate_warning", true);


            File derbyDB = new File(dataDir,"derbyDB");
            // Example: when dbconnection.properties is missing but <dataDir>/derbyDB is a
            // directory, a file is written with db.vendor=DERBY and db.location=derbyDB, and
            // startup continues with it.
            if (dbConfig == null && derbyDB.exists() && derbyDB.isDirectory()) {
                //make sure we actually save the connection properties
                dbConfig = LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath, "dbconnection.properties", true);
                dbConfig.setProperty("db.vendor", Vendor.DERBY.name());
                dbConfig.setProperty("db.location", "derbyDB");
                dbConfig.save();
            }

            // Returns without throwing, so the app stays deployed in configuration mode with no
            // data source.
            if (dbConfig == null) {
                sc.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE);
                _logger.warn(MessageFormat.format(Messages
                    .getServerString("LQServletContextListener.noJdbc"), //$NON-NLS-1$
                    SCUtil.getAppTitle(sc)));
                return;
            }

            // check for connectivity properties that may need to be uplifted
            JdbcConfigProperties.upgradeIfNeeded(dbConfig, SCUtil.getAppTitle(sc), sc.getContextPath());

            sc.setAttribute("lqe.jdbcDataSourceConfig", dbConfig);

            // A password that is stored in plain text is passed through unchanged; only encrypted
            // ones are decrypted before the JDBC properties are built.
            if (Encrypter.isEncrypted(dbConfig, "db.password")) {
                Encrypter.decryptPassword(dbConfig, "db.password");
            }

            // The data directory is passed in, which lets a relative location such as "derbyDB" be
            // resolved against it.
            Properties jdbcConfig =
                JdbcConfigProperties.fromDbConnectionProperties(dataDir,
                    LQEFileConfigurationBuilder.toProperties(dbConfig), null, sc.getContextPath());
            // AppInitializer receives properties built from the decrypted settings. The file is
            // re-encrypted only after this call returns.
            AppInitializer.initialize(sc, jdbcConfig);
            // A plaintext password is encrypted and saved only after initialization succeeds, so a
            // failed start leaves the file as it was.
            if (dbConfig.containsKey("db.password") &&
                !Encrypter.isEncrypted(dbConfig, "db.password")) { //if its not encrypted, encrypt it and save it

                Encrypter.encryptPassword(dbConfig, "db.password");
                dbConfig.save();
                sc.setAttribute("lqe.jdbcDataSourceConfig", dbConfig);
            }

        } catch (Exception e) {
            // Marks the failure for status checks, logs it once the logger exists, and rethrows so
            // the container sees the deployment fail.
            sc.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED);
            if (_logger != null) {
                _logger.error(
                    MessageFormat.format(Messages.getServerString("servletcontext.failure"),
                        SCUtil.getAppTitle(sc)), e);
            }
            throw new RuntimeException(
                MessageFormat.format(Messages.getServerString("servletcontext.failure"),
                    SCUtil.getAppTitle(sc)), e);
        }
    }

    @Override
    public void contextDestroyed(final ServletContextEvent sce) {
        final ServletContext sc = sce.getServletContext();
        // Assumes contextInitialized got far enough to create the logger.
        _logger.info(MessageFormat.format(Messages.getServerString("LQServletContextListener.stop"), //$NON-NLS-1$
            SCUtil.getAppTitle(sc)));
        // Becomes false if any cleanup step fails; the success message is logged only when all
        // steps complete.
        boolean endsWell = true;
        // AppInitializer is shut down before the KV store readers are stopped.
        AppInitializer.shutdown(sce.getServletContext());
        @SuppressWarnings("unchecked")
        Map<IKeyValueStoreId, IKVStoreReader<?>> readers =
            (Map<IKeyValueStoreId, IKVStoreReader<?>>) sce.getServletContext().getAttribute("lqe.kv.readers");
        if (readers != null) {
            for (IKVStoreReader<?> reader : readers.values()) {
                reader.shutdown();
            }
        }
        //Handle the DataSource, but ignore non-local ones.
        final DataSource _ds = (DataSource) sce.getServletContext()
            .getAttribute("lqe.jdbcDataSource");
        // Data sources that are not BasicDataSource pools are left open. The Derby steps sit
        // inside this check, so without a "lqe.jdbcDataSource" attribute Derby is neither shut
        // down nor are its drivers deregistered.
        if (_ds != null) {
            if (_ds instanceof BasicDataSource) {
                try {
                    _logger.debug("Attempting to close ds");
                    ((BasicDataSource) _ds).close(); //closes pools
                } catch (Exception e) {
                    _logger.error(Messages.getServerString("LQServletContextListener.derby"), e);
                    endsWell = false;
                }
            }

            FileConfiguration dbConfig =
                (FileConfiguration) sce.getServletContext().getAttribute("lqe.jdbcDataSourceConfig");
            if (dbConfig != null) {
                String vendor = dbConfig.getString("db.vendor");
                if (vendor != null) {

                    // Only Derby runs embedded in this process, so only Derby gets an explicit
                    // shutdown and driver cleanup.
                    if (vendor.equals(Vendor.DERBY.name())) {
                        //only do this if derby was being used.
                        File dataDir =
                            (File) sc.getAttribute("lqe.appDataDirectory");
                        if (dataDir != null) {
                            try {
                                // Rebuilds the same JDBC URL used at startup from the stored
                                // connection file and the data directory.
                                Properties jdbcProps =
                                    JdbcConfigProperties.fromDbConnectionProperties(dataDir, 
                                        LQEFileConfigurationBuilder.toProperties(dbConfig), null, sc.getContextPath());
                                String url = jdbcProps.getProperty("url");
                                _logger.debug("Attempting to shutdown derby");
                                // Derby reports a successful shutdown by throwing SQLException, so
                                // the empty catch below treats that as the normal outcome.
                                // Example: "jdbc:derby:<dir>" becomes
                                // "jdbc:derby:<dir>;shutdown=true".
                                DriverManager.getConnection(url + ";shutdown=true");
                            } catch (SQLException e) {
                                //Success, NOOP
                            } catch (Exception e) {
                                _logger.error(Messages
                                    .getServerString("LQServletContextListener.derby"), e);
                                endsWell = false;
                            }
                        }
                        //be a good citizen
                        final Enumeration<Driver> jdbcDrivers = DriverManager.getDrivers();
                        final ClassLoader lqeClassLoader = this.getClass().getClassLoader();
                        Driver jdbcDriver;
                        while (jdbcDrivers.hasMoreElements()) {
                            jdbcDriver = jdbcDrivers.nextElement();
                            // Only drivers loaded by this application's class loader are
                            // deregistered, leaving drivers of other applications in the container
                            // registered. The null check skips the case where the class loader is
                            // null.
                            if (lqeClassLoader != null && lqeClassLoader == jdbcDriver.getClass().getClassLoader()) {
                                try {
                                    _logger.debug("Attempting to deregister driver");
                                    DriverManager.deregisterDriver(jdbcDriver);
                                } catch (Exception e) {
                                    _logger.error(Messages
                                        .getServerString("LQServletContextListener.derby"), e);
                                    endsWell = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (endsWell) {
            _logger.info(MessageFormat.format(
                Messages.getServerString("LQServletContextListener.stopsuccess"), //$NON-NLS-1$
                SCUtil.getAppTitle(sc)));
        }
        // Clears HttpClient's per-thread cache of date formats on the current thread.
        DateUtils.clearThreadLocal();
    }

    /**
     * Calculate the data directory that should be used by the application. First it checks to see if
     * it has already been set by grabbing the variable from the fileConfig that has been passed in. If not
     * it attempts to find the directory if JAZZ_HOME or application specific property has been set.
     */
    private File calculateDataDir(final FileConfiguration fileConfig, final String contextPath) throws ConfigurationException {
        // Resolution order: lqe.data.root from lqe.properties, then the folder holding
        // lqe.properties, then "<context>.config.location", then JAZZ_HOME.
        File dataDir = null;

        if (fileConfig != null) {
            // Now store off the data location in the servlet attribute
            String loc = fileConfig.getString("lqe.data.root", null);
            if (loc != null) {
                try {
                    URL url = new URL(loc);
                    dataDir = new File(url.toURI());
                } catch (MalformedURLException | URISyntaxException e) {
                    // Assume that it was just a regular file and not a URI
                    dataDir = new File(loc);
                }
            } else {
                // With no explicit root, the directory that contains lqe.properties is used.
                dataDir = fileConfig.getFile().getParentFile();
            }
        }

        //If we couldn't find the data dir, try finding it
        if (dataDir == null) {
            // Example: context path "/lqe" gives the property name "lqe.config.location";
            // JAZZ_HOME is consulted only when that property is unset.
            String context = contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;
            final String propertyName = String.format("%s.config.location", context);

            String loc = System.getProperty(propertyName);
            if (loc == null) {
                loc = System.getProperty("JAZZ_HOME");
            }
            if (loc == null) {
                throw new ConfigurationException(
                    "Failed to find the lqe configuration root. Please specify either JAZZ_HOME or " + //$NON-NLS-1$
                        propertyName + " property"); //$NON-NLS-1$
            }

            // The context path is appended to the location, for example location /jazz with
            // context "/lqe" gives /jazz/lqe.
            dataDir = new File(loc, contextPath);
            // If that directory does not exist, the location is tried as a URL instead. A plain
            // path is not a valid URL, so it ends in a ConfigurationException. The directory found
            // through the URL is not checked for existence.
            if (!dataDir.exists()) {
                try {
                    dataDir = LQEFileConfigurationBuilder.getFileFromLocation(new URL(loc)).getAbsoluteFile();
                } catch (MalformedURLException e1) {
                    _logger.error(Messages
                        .getServerString("LQServletContextListener.uri"), e1); //$NON-NLS-1$
                    throw new ConfigurationException(
                        "Failed to find the lqe configuration root. Please specify either JAZZ_HOME or " + //$NON-NLS-1$
                            propertyName + " property"); //$NON-NLS-1$
                }
            }
        }
        return dataDir;
    }

    private static void setBacklinkSupport(final ServletContext sc) {
        if (ConfigUtil.isLinkIndexProvider(sc)) {
            // Sets the shared FetchUtils flag only to true; nothing here ever sets it back to
            // false.
            FetchUtils.USE_BACKLINK_AGENT_HEADER.set(Boolean.TRUE);
        }
    }

}
