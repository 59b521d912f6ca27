package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.schemagen.DbProviderRegistry;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Returns a map from property name to status. An empty map means no problem was found.
 */
public class ConnectionPoolPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {
    /**
     * Logs under the ConnectionPoolService category, not this class's own.
     */
    private static final Log LOG = LogFactory.getLog(ConnectionPoolService.class);

    static final String DB_TYPE_NOT_KNOWN_MSG = Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.dbTypeIsNotKnown"); //$NON-NLS-1$
    static final String MUST_BE_J2EE_DB_TYPE_MSG = Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.datasourceMustBeJ2ee"); //$NON-NLS-1$
    static final String LOCATION_DOES_NOT_CONTAIN_MSG = Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.passwordIsSet"); //$NON-NLS-1$
    static final String LOCATION_DOES_CONTAIN_MSG = Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.passwordIsNotSet"); //$NON-NLS-1$
    static final String VENDOR_PROPERTY_MSG = Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.propertyMustBeSet"); //$NON-NLS-1$
    static final String LOCATION_MUST_BE_SPECIFIED_MSG = Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.defaultLocation"); //$NON-NLS-1$
    static final String DID_NOT_RECOGNIZE_MSG = Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.formatLocation"); //$NON-NLS-1$
    static final String DB_VENDOR_MUST_BE_SET_MSG = Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.dbTYpeMustBeSet"); //$NON-NLS-1$
    
    /** 
     * Validates the configuration of a repository database. Performs a sequence of checks and then attempts
     * to connect to the database. The following is a summary of the checks to perform:
     * <pre>
     * check db.type is JDBC or J2EE - error
     * check db.jdbc.password
     *  - if not null then check db.jdbc.location contains magic token {password} - warning
     *  - if null then check db.jdbc.location does not contain magic token {password} - warning
     * try to connect to the database for real, 
     *  - on SQLException add warning to db.jdbc.location property, eg. invalid password
     *  - if null connection returned, add error to db.jdbc.location
     * close connection
     * </pre>
     * @param properties map with the name of property as the key and the value
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
        // A missing or blank type returns at once in an immutable single-entry map, so the vendor
        // is not checked.
        String dbType = (String)properties.get("db.type"); //$NON-NLS-1$
        if (dbType == null || dbType.trim().length() == 0) {
            // must return error now
            return Collections.singletonMap("db.type", createError(DB_VENDOR_MUST_BE_SET_MSG)); //$NON-NLS-1$
        }
        Map<String, IStatus> status = new HashMap<String, IStatus>();
        // The vendor is checked first. If no provider results, an unknown db.type is not reported.
        IDbProvider provider = validateVendor(properties, status);
        if (provider == null) return status;
        // Case-sensitive: "jdbc" is reported as an unknown type.
        if (dbType.equals("JDBC")) { //$NON-NLS-1$
            validateJDBCProperties(properties, status, provider, fast);
        } else if (dbType.equals("J2EE")) { //$NON-NLS-1$
            validateJ2EEProperties(properties, status, provider, fast);
        }
        else {
            // must return error now
            String message = NLS.bind(DB_TYPE_NOT_KNOWN_MSG, new Object[] { dbType });
            status.put("db.type", createError(message)); //$NON-NLS-1$
        }
        return status;
    }
    
    private void validateJ2EEProperties(Map<String, Object> properties, Map<String, IStatus> status, IDbProvider provider, boolean fast) {
        String dataSourceName = (String)properties.get("db.j2ee.dataSource"); //$NON-NLS-1$
        if (dataSourceName == null || dataSourceName.trim().length() == 0) {
            // must return error now
            status.put("db.j2ee.dataSource", createError(MUST_BE_J2EE_DB_TYPE_MSG)); //$NON-NLS-1$
            return;
        }
        // In fast mode only the presence of the data source name is checked.
        if (!fast) {
            // validating the data source name could be long running so ignore in fast case
            try {
                BundleContext bundleContext = RepoServiceBundleActivator.getBundleContext();
                ServiceReference serviceReference = bundleContext.getServiceReference(IJNDIService.class.getName());
                if (serviceReference == null) throw new TeamRepositoryException("The initial JNDI context could not be found"); //$NON-NLS-1$
                IJNDIService jndiService = (IJNDIService)bundleContext.getService(serviceReference);
                if (jndiService == null) throw new TeamRepositoryException("The initial JNDI context could not be found"); //$NON-NLS-1$
                // A connection is tried only when no earlier problem has been recorded.
                if (status.isEmpty()) {
                    // acquire a connection from the data source to check that it is usable
                    try {
                        DataSourceConnectionPool connectionPool = new DataSourceConnectionPool(dataSourceName, jndiService);
                        Connection conn = connectionPool.getConnection();
                        try {
                            validateConnection(provider, conn, status);
                        } finally {
                            // The connection is released even if validation throws. The pool is
                            // closed only on the normal path, while the service reference is
                            // released in both cases.
                            connectionPool.releaseConnection(conn);
                        }
                        connectionPool.close();
                    } finally {
                        bundleContext.ungetService(serviceReference);
                    }
                }
            } catch (Throwable err) {
                // Any failure, including a missing JNDI service, is recorded as an error on
                // db.j2ee.dataSource with the failure's message.
                status.put("db.j2ee.dataSource", createError(err.getMessage())); //$NON-NLS-1$
                return;
            }
        }
    }
    
    private void validateJDBCProperties(Map<String, Object> properties, Map<String, IStatus> status, IDbProvider provider, boolean fast) {
        String location = (String)properties.get("db.jdbc.location"); //$NON-NLS-1$
        // A blank location or password is treated the same as an absent one.
        if (location != null && location.trim().length() == 0) {
            location = null;
        }
        String password = (String)properties.get("db.jdbc.password"); //$NON-NLS-1$
        if (password != null && password.trim().length() == 0) {
            password = null;
        }
        // The password and the {password} token must agree. A password without the token, or the
        // token without a password, gives a warning on db.jdbc.password.
        if (password != null) {
            if (location == null || !location.contains("{password}")) { //$NON-NLS-1$
                String message = NLS.bind(LOCATION_DOES_NOT_CONTAIN_MSG, new Object[] {"{password}"}); //$NON-NLS-1$
                status.put("db.jdbc.password", createWarning(message)); //$NON-NLS-1$
            }
        } else if (location != null && location.contains("{password}")) { //$NON-NLS-1$
            String message = NLS.bind(LOCATION_DOES_CONTAIN_MSG, new Object[] {"{password}"}); //$NON-NLS-1$
            status.put("db.jdbc.password", createWarning(message)); //$NON-NLS-1$
        }
        // Any warning so far stops validation before a connection is attempted.
        if (!status.isEmpty()) return;

        if (location == null) {
            // fall back to the provider's default location
            location = provider.getDefaultConnectionLocation();
            if (location == null) {
                status.put("db.jdbc.location", createError(LOCATION_MUST_BE_SPECIFIED_MSG)); //$NON-NLS-1$
            }
        }
        // Fast mode never connects. Beyond the checks above, it only resolves the default
        // location.
        if (fast) return;
        location = ConnectionPoolService.mergePasswordIntoLocation(location, password);
        // A null result ends validation without a connection attempt.
        if (location == null) return;
        try {
            Connection conn = null;
            try {
                conn = provider.getConnection(location);
                // A null connection is reported as an error using the unrecognized-format message.
                if (conn == null) {
                    status.put("db.jdbc.location", createError(DID_NOT_RECOGNIZE_MSG)); //$NON-NLS-1$
                }
            } catch (IllegalStateException err) {
                status.put("db.jdbc.location", createError(err.getMessage())); //$NON-NLS-1$
            }
            if (conn != null) {
                try {
                    validateConnection(provider, conn, status);
                } finally {
                    // Closed even if validation throws. A SQLException from close is caught below
                    // as a warning.
                    conn.close();
                }
            }
        } catch (SQLException err1) {
            // A SQLException from connecting or closing is recorded as a warning, not an error.
            status.put("db.jdbc.location", createWarning(err1.getMessage())); //$NON-NLS-1$
        } 
    }
    
    /**
     * Returns null whenever an error is recorded on db.vendor. The license key is built from the
     * lowercased vendor id, so "DB2" is checked as "com.ibm.team.repository.support.db2".
     */
    private IDbProvider validateVendor(Map<String, Object> properties, Map<String, IStatus> status) {
        IDbProvider provider = null;
        String vendorId = (String) properties.get("db.vendor"); //$NON-NLS-1$
        if (vendorId == null || vendorId.trim().length() == 0) {
            // must return error now
            status.put("db.vendor", createError(VENDOR_PROPERTY_MSG)); //$NON-NLS-1$
        } else {
            boolean licenseAllows = getLicenseChecker().isOperationAllowed("com.ibm.team.repository.support."+vendorId.toLowerCase()); //$NON-NLS-1$ 
            if (!licenseAllows) {
                String message = NLS.bind(Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.VendorNotAllowedByLicense"), new Object[]{vendorId}); //$NON-NLS-1$
                status.put("db.vendor", createError(message)); //$NON-NLS-1$
            } else {
                try {
                    provider = DbProviderRegistry.INSTANCE.getProvider(vendorId);
                } catch (Throwable err) {
                    status.put("db.vendor", createError(err.getMessage())); //$NON-NLS-1$
                }
            }            
        }
        return provider;
    }
    
    /**
     * Results are always recorded under db.jdbc.location, including on the J2EE path. Only
     * InternalRepositoryException is caught here, and other exceptions reach the caller.
     */
    private void validateConnection(IDbProvider provider, Connection conn, Map<String, IStatus> status) {
    	try {
			if (!DatabaseStateService.databaseExists(provider, conn)) {
	    		String message = Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.DatabaseNotConfiguredForJazz"); //$NON-NLS-1$
	    		status.put("db.jdbc.location", createError(message)); //$NON-NLS-1$
			}
		} catch (InternalRepositoryException e) {
			LOG.warn(Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.ConnectionValidationFailed"), e); //$NON-NLS-1$
    		String message = Messages.getServerString("_NoId.ConnectionPoolPropertyValidator.FailedToCheckIfDbIsConfiguredForJazz"); //$NON-NLS-1$
    		status.put("db.jdbc.location", createError(message)); //$NON-NLS-1$
		}
    }
}
