package com.ibm.team.jis.lqe.config.props;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.jdbc.Vendor;
import com.ibm.team.jis.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.FileConfiguration;

/**
 * Turns the user-facing database settings into the driver and connection-pool properties, and
 * rewrites configurations that still use the older keys into the current "db.*" keys.
 */
public class JdbcConfigProperties {
    public static final ConfigPropertyId<Vendor> VENDOR_TYPE = new ConfigPropertyId<>(Constants.VENDOR_TYPE, Vendor.DERBY);
    public static final ConfigPropertyId<String> LOCATION = new ConfigPropertyId<>(Constants.LOCATION, null);
    public static final ConfigPropertyId<String> PASSWORD = new ConfigPropertyId<>(Constants.PASSWORD, null);
    public static final ConfigPropertyId<String> SCHEMA_PREFIX = new ConfigPropertyId<>(Constants.SCHEMA_PREFIX, null);
    public static final ConfigPropertyId<String> NAME = new ConfigPropertyId<>(Constants.NAME, null);

    public static final String DERBY_FOLDER_NAME = "derbyDB";

    /*
     * Property keys of the current configuration and of the older (O_*) configuration that gets upgraded
     */
    private static interface Constants {
        // Driver keys
        public static final String DRIVER = "driverClassName";
        // Password keys
        public static final String PASSWORD = "db.password";
        public static final String O_PASSWORD = "password"; //$NON-NLS-1$
        // Vendor keys
        public static final String VENDOR_TYPE = "db.vendor";
        // Location keys
        public static final String LOCATION = "db.location";
        public static final String O_URL = "url";
        // Name keys
        public static final String NAME = "db.name";
        public static final String O_NAME = "com.ibm.team.integration.lqe.db.dbname"; //$NON-NLS-1$
        // Prefix keys
        public static final String SCHEMA_PREFIX = "db.schema.prefix";
        public static final String O_SCHEMA_PREFIX = "com.ibm.team.integration.lqe.db.schemaPrefix"; //$NON-NLS-1$
        // User keys
        public static final String O_USER = "username"; //$NON-NLS-1$
    }

    /**
     * This method performs the following actions:
     *
     * <ul>
     * <li>Validates the given properties</li>
     * <li>Fills in default properties for things like auto close connections.</li>
     * <li>Uses dbcp and its respective settings.</li>
     * <li>Creates embeded derby database</li>
     * </ul>
     *
     * @param request
     *            If this is NULL then dont look for a localized string when creating the exception.
     */
    public static final Properties fromDbConnectionProperties(File dataDir, Properties dbConnection, HttpServletRequest request,
            String contextPath) throws Exception {
        // A relative Derby location is resolved against this directory, so it is required even
        // when another vendor is chosen.
        if (dataDir == null) {
            throw new IllegalArgumentException("data directory can not be null");
        }

        if (dbConnection == null) {
            throw new IllegalArgumentException("user facing configuration properties can not be null");
        }

        // Works on a copy so that the removals further down never change the caller's properties.
        // stringPropertyNames also returns keys that come only from the defaults of dbConnection,
        // so those are copied as well.
        Properties config = new Properties();
        for (String n : dbConnection.stringPropertyNames()) {
            config.setProperty(n, dbConnection.getProperty(n));
        }

        Properties properties = new Properties();

        String vendorValue = config.getProperty(Constants.VENDOR_TYPE);
        if (vendorValue == null || vendorValue.isEmpty()) {
            throw error(request, "AppConfigServlet.jdbc.vendor"); //$NON-NLS-1$
        }

        // The stored value must be the exact name of a Vendor constant, case included (for example
        // "DB2Z"). This is the form upgradeIfNeeded writes.
        Vendor vendor = Vendor.valueOf(vendorValue);
        if (vendor == null) {
            throw error(request, "AppConfigServlet.jdbc.vendor"); //$NON-NLS-1$
        }

        String location = config.getProperty(Constants.LOCATION);
        if (location == null || location.isEmpty()) {
            throw error(request, "AppConfigServlet.jdbc.loc"); //$NON-NLS-1$
        }

        // The context path without its leading slash, for example "/lqe" gives "lqe". The DB2
        // branches upper-case it into the schema prefix. contextPath must not be null.
        String SCHEMA = contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;

        switch (vendor) {
        case DERBY:
            // Strip a leading conf/<context>/ prefix from the location
            {
                // For context "/lqe" the prefix is "conf/lqe/", so a location of
                // "conf/lqe/derbyDB" becomes "derbyDB". This is a plain text prefix match.
                String prefix = new StringBuilder("conf").append(contextPath).append("/").toString(); //$NON-NLS-1$ //$NON-NLS-2$

                if (location.startsWith(prefix)) {
                    location = location.substring(prefix.length());
                }

                // Strip a leading <context> prefix from the location
                String app = contextPath.startsWith("/") ? contextPath.substring(1) : contextPath; //$NON-NLS-1$
                // Runs after the "conf/" strip, so a location that starts directly with the
                // context name is trimmed as well.
                if (location.startsWith(app)) {
                    location = location.substring(app.length());
                }
            }

            // If the user has supplied an absolute path then use that. Otherwise assume the path is relative.
            File derbyDir = new File(location);
            if (derbyDir.isAbsolute() == false) {
                derbyDir = new File(dataDir, location);
            }

            // Derby returns here. None of the url, password, pool defaults or pass-through keys
            // below are added for it.
            return JDBCUtilities.createEmbeddedDerbyProperties(derbyDir);
        case DB2Z:
            // put the schema prefix
        {
            // A user prefix "ABC" with context "/lqe" gives "ABC_LQE". With no prefix it is just
            // "LQE". DB2I below applies the same rule.
            String zschema = config.getProperty(Constants.SCHEMA_PREFIX);
            if (zschema == null || zschema.isEmpty()) {
                zschema = SCHEMA.toUpperCase();
            } else {
                zschema += "_" + SCHEMA.toUpperCase(); //$NON-NLS-1$
            }
            properties.setProperty("com.ibm.team.integration.lqe.db.schemaPrefix", zschema); //$NON-NLS-1$

            // put the database name property
            String zname = config.getProperty(Constants.NAME);
            if (zname == null || zname.isEmpty()) {
                throw error(request, "AppConfigServlet.jdbc.z.name"); //$NON-NLS-1$
            }
            properties.setProperty("com.ibm.team.integration.lqe.db.dbname", zname); //$NON-NLS-1$
        }
            break;
        case DB2I:
            // put the schema prefix
        {
            String schema = config.getProperty(Constants.SCHEMA_PREFIX);
            if (schema == null || schema.isEmpty()) {
                schema = SCHEMA.toUpperCase();
            } else {
                schema += "_" + SCHEMA.toUpperCase(); //$NON-NLS-1$
            }
            properties.setProperty("com.ibm.team.integration.lqe.db.schemaPrefix", schema); //$NON-NLS-1$
        }
            break;
        default:
            // Do Nothing
            break;
        }

        // Reached by every vendor except Derby. A vendor without a case above gets only the
        // driver, url and pool settings.
        properties.setProperty(Constants.DRIVER, vendor.getDriverClass());

        // Prepend the sub protocol and fill in the password of the location
        String password = config.getProperty(Constants.PASSWORD);
        // The password key must be present, but an empty value is accepted. It replaces every
        // "{password}" placeholder that upgradeIfNeeded put into the location.
        if (password == null) {
            throw error(request, "AppConfigServlet.jdbc.pass"); //$NON-NLS-1$
        }
        // The sub-protocol is prepended here, which is why upgradeIfNeeded strips it from stored
        // URLs. A location without a placeholder is used unchanged.
        properties.setProperty("url", vendor.getSubProtocol() + location.replace("{password}", password)); //$NON-NLS-1$

        {// fill in dbcp properties

            // Each default applies only when the key is missing, so user values always take
            // precedence.
            properties.setProperty("maxActive", config.getProperty("maxActive", "10")); //$NON-NLS-1$ //$NON-NLS-2$
            properties.setProperty("minIdle", config.getProperty("minIdle", "30")); //$NON-NLS-1$ //$NON-NLS-2$

            properties.setProperty("maxWait", config.getProperty("maxWait", "10000")); //$NON-NLS-1$
            properties.setProperty("initialSize", config.getProperty("initialSize", "10")); //$NON-NLS-1$ //$NON-NLS-2$

            properties.setProperty("poolPreparedStatements", config.getProperty("poolPreparedStatements", "true")); //$NON-NLS-1$ //$NON-NLS-2$
            properties.setProperty("removeAbandoned", config.getProperty("removeAbandoned", "true")); //$NON-NLS-1$ //$NON-NLS-2$

            // get the level of transaction isolation
            properties.setProperty("defaultTransactionIsolation", config.getProperty("defaultTransactionIsolation", "READ_COMMITTED")); //$NON-NLS-1$

            // remove any default configuration settings
            config.remove("com.ibm.team.integration.lqe.db.dbname"); //$NON-NLS-1$
            config.remove("defaultTransactionIsolation"); //$NON-NLS-1$
            config.remove("driverClassName"); //$NON-NLS-1$
            config.remove("initialSize"); //$NON-NLS-1$
            config.remove("maxActive"); //$NON-NLS-1$
            config.remove("maxWait"); //$NON-NLS-1$
            config.remove("minIdle"); //$NON-NLS-1$
            config.remove("poolPreparedStatements"); //$NON-NLS-1$
            config.remove("removeAbandoned"); //$NON-NLS-1$
            config.remove("com.ibm.team.integration.lqe.db.schemaPrefix"); //$NON-NLS-1$
            config.remove("url"); //$NON-NLS-1$

        }
        // Go through the remaining properties and add them
        for (String n : config.stringPropertyNames()) {
            properties.setProperty(n, config.getProperty(n));
        }

        return properties;
    }

    // ----------------------
    // Helper Methods
    // ----------------------

    /**
     * Create an exception with the localized message of the given message ID.
     *
     * @param request
     *            If null then retrieve, for the server locale, otherwise use the request for the client locale
     * @return a new exception with the message of the given message ID
     */
    private static final Exception error(HttpServletRequest request, String nlsId) {
        if (request == null) {
            return new Exception(Messages.getServerString(nlsId));
        }
        return new Exception(Messages.getClientString(nlsId, request));
    }

    /**
     * if the user has an old configuration upgrade it on the fly
     *
     * @param dbConnection
     *            the user facing properties, saved after the upgrade.
     * @param appName
     *            The application name used in the error message.
     * @param contextPath
     *            The application context path.
     * @throws Exception
     *             If not configured correctly.
     */
    public static void upgradeIfNeeded(FileConfiguration dbConnection, String appName, String contextPath) throws Exception {
        if (dbConnection == null) {
            throw new IllegalArgumentException("user facing configuration properties can not be null");
        }

        // Any single legacy key triggers the upgrade. All of these keys are cleared and the file
        // is saved afterwards, so an upgraded configuration does not match this test again.
        if (dbConnection.containsKey(Constants.DRIVER) || dbConnection.containsKey(Constants.O_URL)
                || dbConnection.containsKey(Constants.O_SCHEMA_PREFIX) || dbConnection.containsKey(Constants.O_NAME)
                || dbConnection.containsKey(Constants.O_USER) || dbConnection.containsKey(Constants.O_PASSWORD)) {

            // determine the vendor type
            Vendor vendor = null;
            // Without a driverClassName entry no vendor can be determined, and the upgrade fails
            // below. If two vendors share a driver class, the later check wins.
            if (dbConnection.containsKey(Constants.DRIVER)) {
                String driver = dbConnection.getString(Constants.DRIVER);
                if (driver.equals(Vendor.DERBY.getDriverClass())) {
                    vendor = Vendor.DERBY;
                }
                if (driver.equals(Vendor.DB2.getDriverClass())) {
                    vendor = Vendor.DB2;
                }
                if (driver.equals(Vendor.DB2I.getDriverClass())) {
                    vendor = Vendor.DB2I;
                }
                // DB2Z is recognised only when the stored driver is the DB2Z driver class followed
                // by "Z".
                if (driver.equals(Vendor.DB2Z.getDriverClass() + "Z")) { //$NON-NLS-1$
                    vendor = Vendor.DB2Z;
                }
                if (driver.equals(Vendor.ORACLE.getDriverClass())) {
                    vendor = Vendor.ORACLE;
                }
                if (driver.equals(Vendor.POSTGRESQL.getDriverClass())) {
                    vendor = Vendor.POSTGRESQL;
                }
                if (driver.equals(Vendor.SQLSERVER.getDriverClass())) {
                    vendor = Vendor.SQLSERVER;
                }
            }
            if (vendor == null) {
                // Thrown before any key has been modified.
                throw new Exception(MessageFormat.format(Messages.getServerString("JdbcConfigProperties.upgrade"), new Object[] { appName })); //$NON-NLS-1$
            }

            // Any failure, including an unchecked one, is rethrown as the upgrade error with the
            // cause attached. save() is the last step, so earlier failures happen before anything
            // is written. The in-memory configuration can still be left partly changed.
            try {
                dbConnection.clearProperty(Constants.DRIVER);
                // The vendor is stored under its enum name, the form that
                // fromDbConnectionProperties parses.
                dbConnection.setProperty(Constants.VENDOR_TYPE, vendor.name());
                String user = dbConnection.getString(Constants.O_USER, null);
                String pass = dbConnection.getString(Constants.O_PASSWORD, null);

                // if the url exists then migrate it
                String url = null;
                if (dbConnection.containsKey(Constants.O_URL)) {
                    url = dbConnection.getString(Constants.O_URL);
                    // fromDbConnectionProperties prepends the sub-protocol again, so it is removed
                    // here to avoid doubling it.
                    if (url.startsWith(vendor.getSubProtocol())) {
                        url = url.substring(vendor.getSubProtocol().length());
                    }
                    // move the user and a password placeholder into the url, in the vendor's syntax
                    if (!vendor.equals(Vendor.DERBY)) {
                        // For PostgreSQL, "//h/db" with a user and password becomes
                        // "//h/db?user=u&password={password}". SQL Server uses
                        // ";user=u;password={password}", and the other non-Derby vendors append
                        // "user=u;password={password};".
                        if (user != null) {
                            if (vendor.equals(Vendor.POSTGRESQL)) {
                                url += "?user=" + user; //$NON-NLS-1$
                            } else if (vendor.equals(Vendor.SQLSERVER)) {
                                url += ";user=" + user; //$NON-NLS-1$
                            } else {
                                url += "user=" + user + ";"; //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }

                        if (pass != null) {
                            if (vendor.equals(Vendor.POSTGRESQL)) {
                                url += "&password={password}"; //$NON-NLS-1$
                            } else if (vendor.equals(Vendor.SQLSERVER)) {
                                url += ";password={password}"; //$NON-NLS-1$
                            } else {
                                url += "password={password};"; //$NON-NLS-1$
                            }
                        }
                    }
                    // for Oracle take the password between "/" and "@" and replace it with the placeholder
                    if (vendor.equals(Vendor.ORACLE)) {
                        // For "u/secret@h:1521:s" this yields pass "secret" and the url
                        // "u/{password}@h:1521:s". It needs a "/" before the "@" with at least one
                        // character between them. It overrides the legacy password key, and every
                        // occurrence of that text in the url is replaced.
                        int start = url.indexOf("/");
                        int stop = url.indexOf("@");
                        if (start != -1 && stop != -1) {
                            if (stop > start && stop != start + 1) {
                                pass = url.substring(start + 1, stop);
                                url = url.replace(pass, "{password}");
                            }
                        }
                    }

                    // For derby we need to change the location of the derby database
                    if (vendor.equals(Vendor.DERBY)) {
                        // if the url has create=true then remove it
                        if (url.endsWith(";create=true")) {
                            // Example: "db;create=true" becomes "db", then "db/derbyDB". "db/"
                            // becomes "db/derbyDB", and "x/derbyDB" is kept.
                            url = url.substring(0, url.length() - ";create=true".length());
                        }

                        // if the url doesn't have the DERBY_FOLDER_NAME, then append it to the derby location
                        if (url.endsWith(DERBY_FOLDER_NAME) == false) {
                            if (url.endsWith("/") == false) {
                                url += "/";
                            }
                            url += DERBY_FOLDER_NAME;
                        }

                    }

                    // db.location is written only when a legacy url existed.
                    dbConnection.setProperty(Constants.LOCATION, url);
                }

                dbConnection.clearProperty(Constants.O_URL);
                dbConnection.clearProperty(Constants.O_USER);
                // Derby never receives db.password. For other vendors the password moves from the
                // legacy key into db.password, and the url refers to it through the placeholder.
                if (pass != null && !vendor.equals(Vendor.DERBY)) {
                    dbConnection.setProperty(Constants.PASSWORD, pass);
                }
                dbConnection.clearProperty(Constants.O_PASSWORD);
                // see if the name should be upgraded
                if (dbConnection.containsKey(Constants.O_NAME)) {
                    dbConnection.setProperty(Constants.NAME, dbConnection.getString(Constants.O_NAME));
                    dbConnection.clearProperty(Constants.O_NAME);
                }
                // see if the schema prefix should be upgraded
                if (dbConnection.containsKey(Constants.O_SCHEMA_PREFIX)) {
                    dbConnection.setProperty(Constants.SCHEMA_PREFIX, dbConnection.getString(Constants.O_SCHEMA_PREFIX));
                    dbConnection.clearProperty(Constants.O_SCHEMA_PREFIX);
                }

                // Saved once, after all moves, so that the legacy keys are gone from the file and
                // the upgrade does not run again.
                dbConnection.save();
            } catch (Throwable e) {
                throw new Exception(MessageFormat.format(Messages.getServerString("JdbcConfigProperties.upgrade"), new Object[] { appName }), //$NON-NLS-1$
                        e);
            }
        }
    }
}
