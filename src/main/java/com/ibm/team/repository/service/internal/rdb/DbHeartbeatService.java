/*
 * Sends database heartbeats by running provider-supplied update SQL inside a primitive
 * transaction, and reads the heartbeat age back with provider-supplied query SQL. Both SQL texts
 * are rewritten against the repository schema on first use and cached in fields until deactivate
 * clears them. Each public operation first checks isEnabled, which combines a configuration
 * property with database, migration, creation and server-rename state. When the service is
 * disabled or the provider has no heartbeat SQL, a beat does nothing and the age reads as
 * Integer.MAX_VALUE. enable and disable persist the property.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalDatabaseCreationProgressService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a service to send database heartbeats and query the age of the last heartbeat.
 * The heartbeat SQL is supplied by the database provider.
 */
public class DbHeartbeatService extends AbstractService implements IDbHeartbeatService {

    /**
     * Configuration key read by isEnabled and written by enable and disable.
     */
    private static final String PROP_enabled = "dbheartbeat.enabled"; //$NON-NLS-1$

    // lazily initialized, cached data
    private String[] updateSql;
    /**
     * For both caches, null means not yet resolved, while an empty array or empty string means the
     * provider has no heartbeat SQL, so the provider is not asked again until deactivate resets
     * them.
     */
    private String querySql;

    public void doBeat() throws TeamRepositoryException {
        if (!isEnabled())
            return;
        // The work runs inside a transaction so that the connection from the mediator is the
        // transaction's connection; the cast below assumes a relational mediator.
        getPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Boolean>() {
            public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                Connection connection = mediator.getTxConnection();
                if (updateSql == null) {
                    IDbProvider provider = mediator.getProvider();
                    RepositoryQueryRewriter queryRewriter = mediator.getQueryRewriter();
                    Schema jazzSchema = getPersistentMappingService().getSchema();
                    // The repository schema is added to the rewriter before any rewriteQuery call
                    // below, so the raw provider SQL is resolved against it.
                    queryRewriter.addSchema(jazzSchema);
                    String[] rawUpdateSql = provider.getHeartBeatUpdateSql();
                    if (rawUpdateSql != null) {
                        for (int i = 0; i < rawUpdateSql.length; i++) {
                            // Each statement is rewritten in place in the array the provider
                            // returned, and that array then becomes the cache.
                            rawUpdateSql[i] = queryRewriter.rewriteQuery(rawUpdateSql[i]);
                        }
                        updateSql = rawUpdateSql;
                    } else {
                        updateSql = new String[0]; // heartbeat is not supported for this database
                    }
                }
                // On a database without heartbeat support the beat counts as successful without
                // touching the connection.
                if (updateSql.length == 0)
                    return true;
                try {
                    PreparedStatement ps = null;
                    // Statements run in the provider's order, and each is closed in the finally
                    // block even if executeUpdate throws. The first SQLException stops the
                    // remaining statements and is rethrown wrapped as a TeamRepositoryException.
                    for (String sql : updateSql) {
                        ps = connection.prepareStatement(sql);
                        try {
                            ps.executeUpdate();
                        } finally {
                            ps.close();
                        }
                    }
                } catch (SQLException e) {
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                }
                return true;
            }
        });
    }

    /**
     * Returns the first column of the first result row. Integer.MAX_VALUE is returned when the
     * service is disabled, the query is unsupported, the result is empty or the query fails, so
     * callers see the largest possible age in all of those cases.
     */
    public int getHeartbeatAge() throws TeamRepositoryException {
        if (!isEnabled())
            return Integer.MAX_VALUE;
        return getPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Integer>() {
            public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                Connection connection = mediator.getTxConnection();
                if (querySql == null) {
                    IDbProvider provider = mediator.getProvider();
                    RepositoryQueryRewriter queryRewriter = mediator.getQueryRewriter();
                    Schema jazzSchema = getPersistentMappingService().getSchema();
                    queryRewriter.addSchema(jazzSchema);
                    String rawQuerySql = provider.getHeartBeatQuerySql();
                    if (rawQuerySql == null)
                        querySql = ""; // heartbeat is not supported for this database; use empty sentinel instead of null
                    else
                        querySql = queryRewriter.rewriteQuery(rawQuerySql);
                }
                // The empty-string sentinel marks an unsupported database.
                if (querySql.isEmpty())
                    return Integer.MAX_VALUE;
                try {
                    PreparedStatement ps = connection.prepareStatement(querySql);
                    try {
                        ResultSet rs = ps.executeQuery();
                        try {
                            // Only the first row is read; with no rows, control falls through to
                            // the final Integer.MAX_VALUE.
                            if (rs.next())
                                return Integer.valueOf(rs.getInt(1));
                        } finally {
                            rs.close();
                        }
                    } finally {
                        ps.close();
                    }
                } catch (SQLException e) {
                    // Unlike doBeat, a query failure is logged rather than thrown.
                    getLog().error(e.getLocalizedMessage(), e);
                }
                return Integer.MAX_VALUE;
            }
        });
    }

    @Override
    protected void deactivate() {
        // Clearing both caches makes the next use after reactivation resolve the SQL again from
        // the provider and schema.
        querySql = null;
        updateSql = null;
    }

    /**
     * Returns false at the first failed check. The property must be set, the database must exist,
     * and no migration, database creation or server rename may be in progress.
     */
    public boolean isEnabled() throws TeamRepositoryException {
        boolean enabled = getBooleanConfigProperty(PROP_enabled);
        if (!enabled)
            return false;
        if (!getDatabaseStateService().databaseExists())
            return false;
        if (getDatabaseStateService().isMigrationInProgress())
            return false;
        if (getInternalDatabaseCreationProgressService().isCreationInProgress())
            return false;
        if (getServerRenameProgressService().isServerRenameInProgress())
            return false;
        return true;
    }

    private IInternalPrimitiveTransactionService getPrimitiveTransactionService() {
        return getService(IInternalPrimitiveTransactionService.class);
    }

    private IServerRenameProgressService getServerRenameProgressService() {
        return getService(IServerRenameProgressService.class);
    }

    /**
     * Setting the property alone does not guarantee heartbeats, because isEnabled also checks
     * database state.
     */
    public void enable() {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put(PROP_enabled, true);
        updateConfigurationProperties(m);
    }

    public void disable() {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put(PROP_enabled, false);
        updateConfigurationProperties(m);
    }

    private IPersistentMappingService getPersistentMappingService() {
        return getService(IPersistentMappingService.class);
    }

    private IDatabaseStateService getDatabaseStateService() {
        return getService(IDatabaseStateService.class);
    }

    private IInternalDatabaseCreationProgressService getInternalDatabaseCreationProgressService() {
        return getService(IInternalDatabaseCreationProgressService.class);
    }
}
