/*
 * Validates the connection-pool database settings and returns a map from property name to IStatus.
 * Only the overloads that receive the service map do any work; the two-argument overload refuses.
 * db.type must be present, then an IDbProvider is resolved for db.vendor from a new
 * DbProviderRegistry, and connection properties from other services' property sets are applied to
 * it. The JDBC or J2EE checks then run with that provider before the descriptor and registry are
 * stopped. With fast set, only property checks run. A full run also opens a real connection and
 * checks that the database exists, is completely created and, when required, matches the
 * repository lock id. Failures inside the provider run end up in the status map rather than being
 * thrown.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.IConfigurationPropertyValidator3;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.db.util.RepoLockIdUtil;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.DbProviderRegistry;
import com.ibm.team.repository.service.internal.schemagen.PersistentMappingService;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Validate the "connectionPool" service properties.
 * 
 * 
 */
public class ConnectionPoolPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator implements
        IConfigurationPropertyValidator3 {

    /*
     * TODO this logger is created from the SAME class as ConnectionPoolService and it should not.
     * We should use a new category for this code
     */
    private static final Log LOG = LogFactory.getLog(ConnectionPoolService.class);

    /**
     * the runnable type
     */
    private interface ProviderRunnable {
        /** @param provider */
        public void runWithProvider(IDbProvider provider);
    }

    /** does validation without service dependencies */
    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
        // Always throws, so callers must use an overload that supplies the service map.
        throw new UnsupportedOperationException(
                "Service dependencies are needed to validate the configuration properties for " + getClass().getName()); //$NON-NLS-1$
    }

    /** does validation with service dependencies but no other config properties */
    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast,
            Map<String, Object> services) {
        // Passes no other-service properties, so no extra connection properties are set on the
        // provider.
        return validateAllProperties(properties, fast, null, services);
    }

    /** does validation with service dependencies and other config property map */
    @Override
    public Map<String, IStatus> validateAllProperties(
            final Map<String, Object> properties,
            final boolean fast,
            final Map<String, Map<String, String>> otherProperties,
            Map<String, Object> services) {
        String dbType = (String) properties.get("db.type"); //$NON-NLS-1$
        // A missing or blank db.type returns a single-entry immutable map at once, without looking
        // at db.vendor.
        if (dbType == null || dbType.trim().length() == 0) {
            return Collections.singletonMap("db.type", createError(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator" + "" +
                    ".dbTYpeMustBeSet"))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Shared by the runnable and runWithLocalDbProvider. Because it is a HashMap, a later put
        // for the same key replaces an earlier one; for example, a descriptor.stop warning on
        // db.vendor replaces an earlier db.vendor error.
        final Map<String, IStatus> status = new HashMap<String, IStatus>();
        final ProviderRunnable providerRunnable = new ProviderRunnable() {
            @Override
            public void runWithProvider(final IDbProvider provider) {
                // A null provider adds no status, so validation silently reports nothing for the
                // type-specific checks.
                if (provider == null) {
                    return;
                }
                // The comparison is exact and case-sensitive, and dbType is not trimmed. For
                // example, "jdbc" or " JDBC" falls through to the unknown-type error.
                if (dbType.equals("JDBC")) //$NON-NLS-1$
                {
                    validateJDBCProperties(properties, status, provider, fast);
                } else if (dbType.equals("J2EE")) //$NON-NLS-1$
                {
                    validateJ2EEProperties(properties, status, provider, fast);
                } else {
                    String message = NLS.bind(Messages.getClientString(
                            "_NoId.ConnectionPoolPropertyValidator.dbTypeIsNotKnown"), dbType); //$NON-NLS-1$
                    status.put("db.type", createError(message)); //$NON-NLS-1$
                }
            }
        };
        // The runnable runs only if db.vendor is set and a provider is obtained; otherwise
        // runWithLocalDbProvider records a db.vendor status instead.
        runWithLocalDbProvider(providerRunnable, properties, status, otherProperties);
        return status;
    }

    private void validateJ2EEProperties(
            final Map<String, Object> properties,
            final Map<String, IStatus> status,
            final IDbProvider provider,
            boolean fast) {
        String dataSourceName = (String) properties.get("db.j2ee.dataSource"); //$NON-NLS-1$
        // A blank data source name is an error and ends the J2EE check. In fast mode the name
        // check is the only check.
        if (dataSourceName == null || dataSourceName.trim().length() == 0) {
            status.put("db.j2ee.dataSource", createError(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.datasourceMustBeJ2ee"))); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        if (fast) {
            return; // creating an initial context can be slow so skip this check unless doing a
                   // full validation
        }
        try {
            // create the JNDI service
            BundleContext bundleContext = RepoServiceBundleActivator.getBundleContext();
            // The JNDI service is looked up through the bundle context. A missing reference or
            // service throws, and the catch below reports it on db.j2ee.dataSource.
            ServiceReference serviceReference = bundleContext.getServiceReference(IJNDIService.class.getName());
            if (serviceReference == null) {
                throw new TeamRepositoryException("The initial JNDI context could not be found"); //$NON-NLS-1$
            }
            IJNDIService service = (IJNDIService) bundleContext.getService(serviceReference);
            if (service == null) {
                throw new TeamRepositoryException("The initial JNDI context could not be found"); //$NON-NLS-1$
            }
            // A connection is attempted only when no status has been recorded so far.
            if (status.isEmpty()) {
                try {
                    DataSourceConnectionPool dataSourceConnectionPool = new DataSourceConnectionPool(dataSourceName, service);
                    Connection connection = dataSourceConnectionPool.getConnection();
                    // The connection is released even if validation throws, and the service
                    // reference is ungot in every case once the connection attempt starts.
                    try {
                        validateConnection(properties, provider, connection, status);
                    } finally {
                        dataSourceConnectionPool.releaseConnection(connection);
                    }
                    dataSourceConnectionPool.close();
                } finally {
                    bundleContext.ungetService(serviceReference);
                }
            }
        } catch (Throwable e) {
            status.put("db.j2ee.dataSource", createError(e.getMessage())); //$NON-NLS-1$
        }
    }

    private void validateJDBCProperties(final Map<String, Object> properties,
            final Map<String, IStatus> status, final IDbProvider provider, boolean fast) {
        String jdbcLocationNotMerged = (String) properties.get("db.jdbc.location"); //$NON-NLS-1$
        // Blank location and password are both normalized to null, so the checks below only
        // distinguish set from unset.
        if (jdbcLocationNotMerged != null && jdbcLocationNotMerged.trim().length() == 0) {
            jdbcLocationNotMerged = null;
        }
        String password = (String) properties.get("db.jdbc.password"); //$NON-NLS-1$
        if (password == null || password.trim().length() == 0) {
            password = null;
        }
        // A password with a location lacking the {password} placeholder warns on both properties,
        // and a location with the placeholder but no password is an error on the password. For
        // example, location "...;password={password}" with an empty password gives that error,
        // while the other combinations add nothing.
        if (password != null) {
            // if the location is set, but is not ready for a merge then warn
            if (jdbcLocationNotMerged == null
                    || !jdbcLocationNotMerged.contains("{password}")) { //$NON-NLS-1$
                String message = NLS
                        .bind(
                                Messages
                                        .getClientString("_NoId.ConnectionPoolPropertyValidator.passwordIsSet"), "{password}"); //$NON-NLS-1$ //$NON-NLS-2$
                status.put("db.jdbc.password", createWarning(message)); //$NON-NLS-1$ 
                status.put("db.jdbc.location", createWarning(message)); //$NON-NLS-1$ 
            }
        } else {
            // The password is not set and the location is looking for one
            if (jdbcLocationNotMerged != null
                    && jdbcLocationNotMerged.contains("{password}")) { //$NON-NLS-1$
                String message = NLS
                        .bind(
                                Messages
                                        .getClientString("_NoId.ConnectionPoolPropertyValidator.passwordIsNotSet"), "{password}"); //$NON-NLS-1$ //$NON-NLS-2$
                status.put("db.jdbc.password", createError(message)); //$NON-NLS-1$ 
            }
        }
        // Only errors stop here; the placeholder warnings alone still let validation continue to
        // the default location and the connection test.
        if (hasErrors(status)) {
            return;
        }
        // if there is no location yet, get the defaults
        if (jdbcLocationNotMerged == null) {
            // With no configured location, the provider's default is used, and a provider without
            // a default is an error.
            jdbcLocationNotMerged = provider.getDefaultConnectionLocation();
            if (jdbcLocationNotMerged == null) {
                status.put("db.jdbc.location", createError(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.defaultLocation"))); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
        }
        if (fast) {
            return; // creating a connection can be slow so skip this check unless doing a full
                   // validation
        }
        String jdbcLocationMerged = null;
        // The merged location carries the real password. A null result skips the connection test
        // entirely and adds no status.
        jdbcLocationMerged = ConnectionPoolService.mergePasswordIntoLocation(
                jdbcLocationNotMerged, password);
        if (jdbcLocationMerged != null) {
            try {
                Connection connection = null;
                try {
                    connection = provider.getConnection(jdbcLocationMerged);
                    // Open up a connection to the specified location. If this works we are
                    // good to go
                    if (connection == null) {
                        // A null connection is reported as a location-format error, and no
                        // database validation follows.
                        status.put("db.jdbc.location", //$NON-NLS-1$
                                createError(Messages
                                        .getClientString("_NoId.ConnectionPoolPropertyValidator" + "" +
                                                ".formatLocation")));
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the provider is reported at WARNING severity
                    // on the location, and also on the password when one was given.
                    status.put("db.jdbc.location", //$NON-NLS-1$
                            createError(e.getMessage(), IStatus.WARNING, e));
                    // also flag the password if one was given
                    if (password != null) {
                        status.put("db.jdbc.password", //$NON-NLS-1$
                                createError(e.getMessage(), IStatus.WARNING, e));
                    }
                } catch (NumberFormatException e) {
                    // Reports a multi-status that holds the raw NumberFormatException message and
                    // a message naming the unmerged location, so the password is not shown.
                    String message = NLS
                            .bind(
                                    Messages
                                            .getClientString("ConnectionPoolPropertyValidator.NumberFormatException"), jdbcLocationNotMerged); //$NON-NLS-1$ 
                    List<IStatus> statuses = new ArrayList<IStatus>();
                    statuses.add(createError(e.getMessage(), IStatus.WARNING, e));
                    statuses.add(createError(message));
                    status.put(
                            "db.jdbc.location", createMultiStatus(statuses)); //$NON-NLS-1$
                }
                // The connection is closed after validation even if validateConnection throws.
                if (connection != null) {
                    try {
                        validateConnection(properties, provider, connection, status);
                    } finally {
                        connection.close();
                    }
                }
            } catch (SQLException e) {
                SQLException sqlException = e;
                List<IStatus> statuses = new ArrayList<IStatus>();
                // Walks the getNextException chain, masking the password in each message by
                // replacing the merged location with the unmerged one.
                while (sqlException != null) {
                    // replace the location seen in the error, since if has a password
                    // that should remain hidden
                    final String errorMessageWithoutPassword = sqlException.getMessage().replace(
                            jdbcLocationMerged, jdbcLocationNotMerged);
                    IStatus errorStatus = createError(errorMessageWithoutPassword);
                    // Inserting at index 0 reverses the chain order. For example, a chain A then B
                    // gives the statuses [B, A].
                    statuses.add(0, errorStatus);
                    sqlException = sqlException.getNextException();
                }
                status.put(
                        "db.jdbc.location", createMultiStatus(statuses)); //$NON-NLS-1$

                // The same multi-status object is put on the password key when a password was
                // given.
                if (password != null) {
                    status.put("db.jdbc.password", //$NON-NLS-1$
                            createMultiStatus(statuses));
                }
                return;
            }
        }

    }

    private void runWithLocalDbProvider(
            final ProviderRunnable block,
            final Map<String, Object> properties,
            final Map<String, IStatus> status,
            final Map<String, Map<String, String>> otherProperties) {
        IDbProvider provider = null;
        String vendor = (String) properties.get("db.vendor"); //$NON-NLS-1$
        // db.vendor is required; without it no provider is created, so the runnable never runs.
        if (vendor == null || vendor.trim().length() == 0) {
            status.put("db.vendor", createError(Messages.getClientString("_NoId.ConnectionPoolPropertyValidator.propertyMustBeSet"))); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        DbProviderRegistry registry = null;
        IExtensionServiceElementDescriptor<IDbProvider> descriptor = null;
        try {
            // A new registry is created for every validation and is stopped in the finally block,
            // even when the descriptor lookup fails.
            registry = new DbProviderRegistry();
            descriptor = registry.getProviderServiceDescriptor(vendor);
            provider = registry.getProvider(vendor);
            setConnectionProperitesForProvider(otherProperties, provider);
            block.runWithProvider(provider);
        } catch (Throwable e) {
            status.put("db.vendor",
                    createError(e.getMessage(),
                            IStatus.WARNING, e));
        } finally {
            // The descriptor is stopped before the registry. A failure to stop it overwrites
            // db.vendor with an unexpected-error warning.
            if (descriptor != null) {
                try {
                    descriptor.stop();
                } catch (TeamServiceRegistryException e) {
                    IStatus warning = createWarning(Messages.getClientString("ConnectionPoolPropertyValidator.UnexpectedErrorAfterValidation"), e); //$NON-NLS-1$
                    status.put("db.vendor", warning); //$NON-NLS-1$
                }
            }
            if (registry != null) {
                registry.stop();
            }
        }
    }

    /**
     * Creates a warning status. Provides a shorter form than {@code createError(String msg, int severity, Throwable)}
     * 
     * @param message
     *            the message
     * @param e
     *            the throwable
     * @return a IStatus with a warning value
     */
    protected IStatus createWarning(String message, Throwable e) {
        // Tagged with this bundle's symbolic name, as in the other statuses this validator builds.
        return new Status(IStatus.WARNING, RepoServiceBundleActivator.getBundleSymbolicName(),
                message, e);
    }

    private void setConnectionProperitesForProvider(
            final Map<String, Map<String, String>> otherProperties, final IDbProvider provider) {
        // With no other-service properties the provider is used as the registry returned it.
        if (otherProperties == null) {
            return;
        }
        for (final Entry<String, Map<String, String>> servicePropertySetEntry : otherProperties
                .entrySet()) {
            // The provider decides which service property sets affect connections. Every property
            // of each such set is passed to it, and null sets are skipped.
            if (provider.isConnectionAffectedByServiceProperties(servicePropertySetEntry.getKey())) {
                final Map<String, String> serviceProperties = servicePropertySetEntry.getValue();
                if (serviceProperties == null) {
                    continue;
                }
                for (final Entry<String, String> serviceProperty : serviceProperties.entrySet()) {
                    provider
                            .setConnectionProperty(serviceProperty.getKey(), serviceProperty
                                    .getValue());
                }
            }
        }
    }

    /**
     * A database that does not exist, and one that is only partly created, each produce an error
     * on db.jdbc.location. Otherwise the lock-id checks run.
     */
    private void validateConnection(Map<String, Object> properties, IDbProvider provider,
            Connection connection, Map<String, IStatus> status) {
        try {
            if (!DatabaseStateService.databaseExists(provider, connection)) {
                String message = Messages
                        .getClientString("_NoId.ConnectionPoolPropertyValidator.DatabaseNotConfiguredForJazz"); //$NON-NLS-1$
                IStatus error = createError(message, 3);
                status.put("db.jdbc.location", error); //$NON-NLS-1$  
          } else if (PersistentMappingService.isDatabasePartiallyCreated(provider, connection)) {
            String message = Messages.
                              getClientString("ConnectionPoolPropertyValidator.DatabasePartiallyCreated"); //$NON-NLS-1$
              IStatus error = createError(message, 7);
              status.put("db.jdbc.location", error); //$NON-NLS-1$  
        } else {
          validateDatabase(properties, provider, connection);
        }
        } catch (InternalRepositoryException e) {
            LOG
                    .warn(
                            Messages
                                    .getClientString("_NoId.ConnectionPoolPropertyValidator.ConnectionValidationFailed"), e); //$NON-NLS-1$ 
            String message = Messages
                    .getClientString("_NoId.ConnectionPoolPropertyValidator.FailedToCheckIfDbIsConfiguredForJazz"); //$NON-NLS-1$
            status.put("db.jdbc.location", createError(message, IStatus.WARNING, e)); //$NON-NLS-1$  
        } catch (TeamRepositoryException e) {
            LOG
            .warn(
                    Messages
                            .getClientString("_NoId.ConnectionPoolPropertyValidator.ConnectionValidationFailed"), e); //$NON-NLS-1$ 
            String message = Messages
                    .getClientString("DatabaseStateService.serverSchemaLockMustBeReset"); //$NON-NLS-1$
            IStatus error = createError(message, IStatus.WARNING, e);
            status.put("db.jdbc.location", error); //$NON-NLS-1$  
        }
    }

    private void validateDatabase(final Map<String, Object> properties,
            final IDbProvider dbProvider, final Connection connection) throws TeamRepositoryException, InternalRepositoryException
    {
        // The boolean read from db.repoLockId.skipCheck is passed as is to
        // RepoLockIdUtil.shouldCheckRepoLocks, which decides whether the lock id is checked.
        boolean shouldValidateDb = getSkipCheckConfigProperty(properties);
        boolean shouldCheckDbLockID = RepoLockIdUtil.shouldCheckRepoLocks(shouldValidateDb);
        if (shouldCheckDbLockID) {
          //validate the server property repoLockId but don't set one if not set
          validateDatabaseLock(properties, dbProvider, connection);
        }
    }

    private void validateDatabaseLock(final Map<String, Object> properties,
            final IDbProvider dbProvider, final Connection connection) throws TeamRepositoryException, InternalRepositoryException
    {
        RepoLockIdUtil lockUtil = getRepoLockIdUtil(dbProvider, connection);
        boolean createId = false; //don't create or update anything in the database
        // The lock id must be present when the check runs; if it is missing, an
        // InternalRepositoryException is thrown and validateConnection reports it as a warning.
        String lockId = (String) properties.get("db.repoLockId"); //$NON-NLS-1$
        if (lockId != null) {
          lockUtil.checkServerToSchemaLock(lockId, connection, createId);
        } else {
          String message = MessageFormat.format("Failed getting the required property \"{0}\"", "db.repoLockId"); //$NON-NLS-1$ //$NON-NLS-2$
          throw new InternalRepositoryException(message);
        }
    }

  private RepoLockIdUtil getRepoLockIdUtil(final IDbProvider dbProvider,
      final Connection connection) throws InternalRepositoryException {
    // The schema is built from the live connection on every call, so each lock check reads the
    // database as it is now.
    Schema persistentMappingSchema = PersistentMappingService.createSchema(connection, dbProvider);
    RepoLockIdUtil lockUtil = new RepoLockIdUtil(dbProvider, persistentMappingSchema);
    return lockUtil;
  }

    private boolean getSkipCheckConfigProperty(final Map<String, Object> properties)
        throws InternalRepositoryException {
      // The value must be a Boolean object, not a string. If it is absent, the method throws
      // InternalRepositoryException, which validateConnection turns into a warning on
      // db.jdbc.location.
      Boolean shouldSkipCheckConfigProperty = (Boolean) properties.get("db.repoLockId.skipCheck"); //$NON-NLS-1$
      if (shouldSkipCheckConfigProperty != null)
        return shouldSkipCheckConfigProperty.booleanValue();
      String message = MessageFormat.format("Failed getting the required property \"{0}\"", //$NON-NLS-1$
          "db.repoLockId.skipCheck"); //$NON-NLS-1$
      throw new InternalRepositoryException(message);
    }

}
