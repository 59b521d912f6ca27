/*
 * Adapts the generic JDBC database builder to a pluggable provider. Schema, table and index
 * statements, existence checks, statistics and index metadata calls go to the IDbProvider, usually
 * with the builder's current connection. The schema fixed at construction supplies the name and
 * the tables. Before building from create statements, it records which tables are missing and
 * which schema name may be dropped. If the inherited build then fails, only those tables and that
 * schema are removed. Create-table statements are trimmed of blanks and cached once a non-empty
 * set is found.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.IIndexStatement;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.db.util.JdbcDB;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of {@link JdbcDBBuilder} that gets database specific schema information from an
 * {@link IDbProvider}.
 */
public class PluggableJdbcDbBuilder extends JdbcDBBuilder {
    /**
     * Logged when cleanup after a failed build throws itself; it is bound with the schema name,
     * which is null for single-schema providers.
     */
    static final String FAILED_CLEANUP_MSG = Messages.getServerString("PluggableJdbcDbBuilder.failedSchemaCleanup"); //$NON-NLS-1$
    static final String NO_STMT_MSG = Messages.getServerString("PluggableJdbcDbBuilder.noStmtsInSchema"); //$NON-NLS-1$
    private ISchema schema;
    private String[] createStatements;
    private IDbProvider provider;

    /**
     * Construct a JDBC Database Builder, using a given {@link JdbcDB} database.
     * 
     * @param aDB - the database object
     * @param schema the schema
     * @param provider provider for database specific information
     */
    public PluggableJdbcDbBuilder(JdbcDB aDB, ISchema schema, IDbProvider provider) {
        super(aDB);
        this.schema = schema;
        this.provider = provider;
    }

    @Override
    public String schema() {
        return schema.getName();
    }

    /**
     * Asks the provider, table by table on the current connection, which of the schema's tables
     * are absent; only these count as created by the coming build.
     */
    private List<ITable> getTablesToBuild() throws TeamRepositoryException {
        List<ITable> tablesToBuild = new ArrayList<ITable>(schema.getTables().size());
        for (ITable table : schema.getTables()) {
            if (!provider.doesTableExist(table, db().connection())) {
                tablesToBuild.add(table);
            }
        }
        return tablesToBuild;
    }

    /**
     * A null result tells the cleanup in buildArtifactsFromCreateStatements to skip dropping the
     * schema; otherwise the schema's own name is returned.
     */
    private String getSchemaToBuild() {
        if (provider.useSingleSchema()) {
            return null;
        }
        return schema.getName();
    }

    @Override
    public void buildArtifactsFromCreateStatements() throws TeamRepositoryException, SQLException {
        // Both values are captured before the inherited build runs, because afterwards the new
        // tables would already exist and drop out of the list.
        String schemaToBuild = getSchemaToBuild();
        List<ITable> tablesToBuild = getTablesToBuild();
        // The flag lets the finally block detect failure without catching, so the build's own
        // exception propagates unchanged.
        boolean success = false;
        try {
            super.buildArtifactsFromCreateStatements();
            success = true;
        } finally {
            if (!success) {
                try {
                    for (ITable table: tablesToBuild) {
                        // Rechecked because the build may have failed before creating some of the
                        // listed tables.
                        if (provider.doesTableExist(table, db().connection())) {
                            provider.dropTable(table, db().connection());
                        }
                    }
                    if (schemaToBuild != null) {
                        provider.dropSchema(schemaToBuild, db().connection(), false);
                    }
                } catch (Throwable t) {
                    logger.error(NLS.bind(FAILED_CLEANUP_MSG, schemaToBuild), t);
                }
            }
        }
    }

    @Override
    public String[] createTableStatements() throws TeamRepositoryException {
        // Later calls reuse the first non-empty result without asking the provider again.
        if (createStatements != null) {
            return createStatements;
        }

        String[] genStmts = provider.getCreateStatements(schema);
        // A null from the provider is treated like no statements.
        if (genStmts == null) {
            genStmts = new String[0];
        }

        /*
         * Drop empty statements 
         */
        List allStmts = new ArrayList(genStmts.length);
        addNonEmpty(allStmts, genStmts);
        // The empty result is not cached, so the next call asks the provider again. For example,
        // {" ", null} ends here, while {" CREATE X ", ""} yields {"CREATE X"}.
        if (allStmts.isEmpty()) {
            /* There were no statements for the schema
             * log a warning and move on.
             */
            logger.warn(NLS.bind(NO_STMT_MSG, schema()));
            return new String[0];
        }
        createStatements = (String[]) allStmts.toArray(new String[allStmts.size()]);
        return createStatements;
    }

    @Override
    public List<IIndexStatement> createIndicesStatements() {
        return provider.getCreateIndexStatements(schema);
    }

    @Override
    public List<IIndexStatement> createIndicesStatements(ITable table) {
        return provider.getCreateIndexStatements(table);
    }

    @Override
    public List<IIndexStatement> dropIndicesStatements() {
        return provider.getDropIndexStatements(schema);
    }
    
    @Override
    public IIndexStatement dropIndexStatement(IIndex anIndex) {
        return provider.getDropIndexStatement(anIndex);
    }

    @Override
    protected void clearIndexMetadataCache(IIndex anIndex) {
        provider.clearIndexMetadataCache(anIndex);
    }

    @Override
    protected String dropConstraintsIfNecessary(IIndex index) throws SQLException {
        return provider.dropConstraintsBeforeDroppingIndexIfNecessary(db().connection(), index);
    }

    /**
     * Keeps input order, drops null and whitespace-only entries, and stores each survivor trimmed.
     */
    private void addNonEmpty(List allStmts, String[] stmtsToAdd) {
        for (int i = 0; i < stmtsToAdd.length; i++) {
            String stmt = stmtsToAdd[i];
            if (null != stmt) {
                stmt = stmt.trim();
                if (0 != stmt.length()) {
                    allStmts.add(stmt);
                }
            }
        }
    }

    @Override
    protected String getQualifiedIndexName(IIndex index) {
        return provider.getQualifiedName(index);
    }
    
    /**
     * A TeamRepositoryException caused by an SQLException counts as "index absent" only for the
     * Derby provider; every other failure is rethrown.
     */
    @Override
    protected boolean doesIndexExist(IIndex index) throws TeamRepositoryException {
        try {
            return provider.doesIndexExist(index, db().connection());
        } catch (TeamRepositoryException e) {
            if (isDerby(provider) && isExceptionForWorkaround(e)) {
                /* Work around for an SQLException thrown by the Derby driver while
                 * checking the index; the index is treated as not existing.
                 */
                return false;
            } else {
                throw e;
            }
        } 
    }

    private boolean isDerby(IDbProvider dbProvider) {
        // The provider name is compared case-insensitively, so "derby" also matches.
        return ("DERBY".equalsIgnoreCase(dbProvider.getName())); //$NON-NLS-1$
    }

    private boolean isExceptionForWorkaround(TeamRepositoryException e) {
        return (e.getCause() instanceof SQLException);
    }

    @Override
    protected String[] createTableStatements(ITable table) throws TeamRepositoryException {
        return provider.getCreateTableStatements(table);
    }

    /**
     * Statistics are collected only after the inherited index creation returns normally; if it
     * throws, this step is skipped.
     */
    @Override
    public void createIndices(boolean avoidDuplicates) throws SQLException, TeamRepositoryException {
        super.createIndices(avoidDuplicates);
        provider.collectStatistics(schema, db().connection());        
    }

    @Override
    protected boolean dbRequiresCommitToClearPendingDrop() {
        return provider.requiresCommitToClearPendingDrop();
    }
}
