/*
 * Stores and reads the repository's public URL as a property in the repository database, and
 * reports a URL-change policy that a boolean configuration property can relax. Each read or write
 * first checks that a database state service can be looked up, returning null or doing nothing if
 * not. It then runs its work on the connection pool's current connection through RepoProperties,
 * built over a query rewriter for the persistent mapping schema. compareAndSetPublicUrl writes
 * only when no value is stored, while setPublicUrl always writes; both go through
 * internalSetPublicUrl.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IConnectionRunnable;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Manipulates the Prefix URL of the Repository, using the Repository database coordinated access as a lock provider.
 *
 */
public class DatabasePrefixUrlLockService extends AbstractService implements IInternalPrefixUrlLockService {

    /**
     * Key of the database property row that holds the public URL, shared by every read and write
     * below.
     */
    private static final String CONFIG_PROPERTY_DB_PREFIX_URL = "com.ibm.team.repository.service.mapping.internal.DatabasePrefixUrlLockService.dbPrefixUrl";

    /**
     * Starts out disallowing changes until setPublicUrlPolicy is called.
     */
    private PUBLIC_URL_POLICY allowPublicUrlChanges = PUBLIC_URL_POLICY.POLICY_DISALLOW_PUBLIC_URL_CHANGES;

    public static final String IGNORE_PUBLIC_URL_MISMATCH_PROPERTY = "ignorePublicURLMismatch";
    
    @Override
    public void setPublicUrlPolicy(PUBLIC_URL_POLICY allowPublicUrlChanges) throws TeamRepositoryException {
        this.allowPublicUrlChanges = allowPublicUrlChanges;
    }

    @Override
    public PUBLIC_URL_POLICY getPublicUrlPolicy() throws TeamRepositoryException {
        // The configuration flag takes precedence over the field, so a policy set through
        // setPublicUrlPolicy is ignored while the flag is true, and reported again once it is
        // false.
        if (getIgnorePublicUrlMismatchPropertyValue()) {
            return PUBLIC_URL_POLICY.POLICY_ALLOW_PUBLIC_URL_CHANGES;
        }
        return this.allowPublicUrlChanges;
    }

    @Override
    public String getPublicUrl() throws TeamRepositoryException {
        // Without a database state service, null is returned, the same as when no URL has been
        // stored.
        if (!isDatabaseStateServiceAvailable()) {
            return null;
        }
        // The rewriter is built before the runnable and captured by it, so the schema lookup
        // happens once per call, outside the connection work.
        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(this.getPersistentMappingService().getSchema());
        return this.getConnectionPoolService().withCurrentConnection(new IConnectionRunnable<String>() {
            @Override
            public String run(Connection txConnection) throws TeamRepositoryException {
                String publicUrl = null;
                RepoProperties properties = new RepoProperties(rewriter, txConnection);
                // The key is checked first, so a missing row gives null instead of whatever get
                // returns for a missing key.
                if (properties.containsKey(CONFIG_PROPERTY_DB_PREFIX_URL)){
                    publicUrl = properties.get(CONFIG_PROPERTY_DB_PREFIX_URL);
                }
                return publicUrl;
            }
        });
    }

    @Override
    public String compareAndSetPublicUrl(String newPublicUrl) throws TeamRepositoryException {
        if (!isDatabaseStateServiceAvailable()) {
            return null;
        }
        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(this.getPersistentMappingService().getSchema());
        return this.getConnectionPoolService().withCurrentConnection(new IConnectionRunnable<String>() {
            @Override
            public String run(Connection txConnection) throws TeamRepositoryException {
                RepoProperties properties = new RepoProperties(rewriter, txConnection);

                if (properties.containsKey(CONFIG_PROPERTY_DB_PREFIX_URL)){
                    // A value is already persisted, return it unchanged:
                    return properties.get(CONFIG_PROPERTY_DB_PREFIX_URL);
                } 
                // Otherwise no value is persisted yet, persist the new value:
                internalSetPublicUrl(txConnection, newPublicUrl, properties);
                // null signals that the new value has been stored:
                return null;
            }
        });

    }

    /**
     * Requires a connection handed out by withCurrentConnection, and properties built over that
     * same connection.
     */
    private void internalSetPublicUrl(Connection txConnection, String newPublicUrl, RepoProperties properties) throws TeamRepositoryException {
        try {
            // The current connection may be read-only, so it is switched to writable before the
            // put; it is not switched back afterwards.
            if (txConnection.isReadOnly()) {
                txConnection.setReadOnly(false);
            }
            properties.put(CONFIG_PROPERTY_DB_PREFIX_URL, newPublicUrl);
        } catch (SQLException e) {
            // SQL errors from the read-only check or switch surface as TeamRepositoryException,
            // matching the declared throws.
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
    }

    @Override
    public void setPublicUrl(final String newPublicUrl) throws TeamRepositoryException {
        if (!isDatabaseStateServiceAvailable()) {
            return;
        }
        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(this.getPersistentMappingService().getSchema());
        // Overwrites any stored value without reading it first, unlike compareAndSetPublicUrl; the
        // runnable's null result is discarded.
        this.getConnectionPoolService().withCurrentConnection(new IConnectionRunnable<String>() {
            @Override
            public String run(Connection txConnection) throws TeamRepositoryException {
                RepoProperties properties = new RepoProperties(rewriter, txConnection);
                internalSetPublicUrl(txConnection, newPublicUrl, properties);
                return null;
            }
        });
    }

    private boolean isDatabaseStateServiceAvailable() {
        // The lookup result is unused; an IllegalArgumentException from the lookup is taken to
        // mean the service is absent.
        try {
            this.getService(IDatabaseStateService.class);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private IConnectionPoolService getConnectionPoolService() {
        return getService(IConnectionPoolService.class);
    }

    private IPersistentMappingService getPersistentMappingService() {
        return getService(IPersistentMappingService.class);
    }

    private boolean getIgnorePublicUrlMismatchPropertyValue() {
        boolean propertyValue = getBooleanConfigProperty(IGNORE_PUBLIC_URL_MISMATCH_PROPERTY);
        return propertyValue;
    }
}
