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
 * Builder for one schema that delegates SQL generation, existence checks and drops to a pluggable
 * IDbProvider.
 */
public class PluggableJdbcDbBuilder extends JdbcDBBuilder {

    static final String FAILED_CLEANUP_MSG = Messages.getServerString("PluggableJdbcDbBuilder.failedSchemaCleanup"); //$NON-NLS-1$

    static final String NO_STMT_MSG = Messages.getServerString("PluggableJdbcDbBuilder.noStmtsInSchema"); //$NON-NLS-1$


    private ISchema schema;
    
    /**
     * Holds the statements after the first non-empty generation. An empty result is not stored, so
     * the provider is asked again on the next call.
     */
    private String[] createStatements;
    
    private IDbProvider provider;

    /**
     * This constructor performs one time checks of the given JdbcDB to determine the vendor and behavior characteristics of the database
     *
     * @param aDB May not be <code>null</code>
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
     * Determines which tables of the input schema do not yet exist in the database.  Those tables are treated as tables that should be built,
     * and only those tables will be dropped if a failure occurs.
     * @return A list of tables that have to be built.
     */
    private List<ITable> getTablesToBuild() throws TeamRepositoryException {
        // Must run before the build starts. Only tables absent at that point are dropped on
        // failure, so tables that already existed are never removed by cleanup.
        List<ITable> tablesToBuild = new ArrayList<ITable>(schema.getTables().size());
        for (ITable table : schema.getTables()) {
            if (!provider.doesTableExist(table, db().connection())) {
                tablesToBuild.add(table);
            }
        }
        return tablesToBuild;
    }

    /**
     * Returns the schema to be built if the database supports separate schemas.  Otherwise returns null.
     * The existence of the returned schema determines whether a failure causes the schema to be dropped.
     * @return the name of the schema to build.
     */
    private String getSchemaToBuild() {
        // With a single shared schema there is no schema of its own to drop on failure, so cleanup
        // removes tables only.
        if (provider.useSingleSchema()) {
            return null;
        } else {
            return schema.getName();
        }
    }

    @Override
    public void buildArtifactsFromCreateStatements() throws TeamRepositoryException, SQLException {
        // Both are captured before the build, so cleanup knows what was absent beforehand.
        String schemaToBuild = getSchemaToBuild();
        List<ITable> tablesToBuild = getTablesToBuild();
        boolean success = false;
        try {
            super.buildArtifactsFromCreateStatements();
            success = true;
        } catch (Throwable e) {
            if (!success) {
                try {
                    // Drop the tables that were created before the failure, then the schema
                    for (ITable table : tablesToBuild) {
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

            throw e;
        }

        if (!success) {
            try {
                for (ITable table : tablesToBuild) {
                    if (provider.doesTableExist(table, db().connection())) {
                        provider.dropTable(table, db().connection());
                    }
                }
                if (schemaToBuild != null) {
                    provider.dropSchema(schemaToBuild, db().connection(), false);
                }
                return;
            } catch (Throwable t) {
                logger.error(NLS.bind(FAILED_CLEANUP_MSG, schemaToBuild), t);
            }
        }

    }

    /**
     * Returns an array of SQL statements that will create the Tables defined in the schema
     *
     */
    @Override
    public String[] createTableStatements() throws TeamRepositoryException {
        if(createStatements != null){
            return createStatements;
        }
        // A null array from the provider is treated as no statements.
        String[] genStmts = provider.getCreateStatements(schema);
        if (genStmts == null) {
            genStmts = new String[0];
        }

        List allStmts = new ArrayList(genStmts.length);
        addNonEmpty(allStmts, genStmts);
        // If every statement is null or blank, a warning is logged and an empty array returned.
        // Nothing is stored, so the provider is called again next time.
        if (allStmts.isEmpty()) {
            logger.warn(NLS.bind(NO_STMT_MSG, schema()));
            return new String[0];
        }

        
        createStatements =
                (String[]) allStmts.toArray(new String[allStmts.size()]);
        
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
     * Skips null and blank entries and adds the rest trimmed. For example, {" CREATE T ", null, "
     * "} adds only "CREATE T".
     */
    private void addNonEmpty(List allStmts, String[] stmtsToAdd) {
        for (int i = 0; i < stmtsToAdd.length; i++) {
            String stmt = stmtsToAdd[i];
            if (stmt == null) {
                continue;
            }
            stmt = stmt.trim();
            if (stmt.length() == 0) {
                continue;
            }
            allStmts.add(stmt);
        }
    }

    /**
     * Returns a qualified version of the specified index name. Overridable by implementers.
     *
     * @param index
     * @return string
     */
    @Override
    protected String getQualifiedIndexName( IIndex index) {
        return provider.getQualifiedName(index);
    }

    /**
     * DB2 and PostGre have their own specific way of determining if an index exists.
     */
    @Override
    protected boolean doesIndexExist(IIndex index) throws TeamRepositoryException {
        return provider.doesIndexExist(index, db().connection());
    }
    
    /**
     * DB2 and PortGre have their own specific way of creating top-level tables.
     */
    @Override
    protected String[] createTableStatements(ITable table) throws TeamRepositoryException {
        return provider.getCreateTableStatements(table);
    }
    
    /**
     * Creates the indices, then lets the provider collect statistics for the schema.
     */
    @Override
    public void createIndices(boolean avoidDuplicates) throws SQLException, TeamRepositoryException {
        // Statistics are collected only after index creation succeeds, so they cover the new
        // indices. If creation throws, no statistics are collected.
        super.createIndices(avoidDuplicates);
        provider.collectStatistics(schema, db().connection());
    }
    
    @Override
    protected boolean dbRequiresCommitToClearPendingDrop() {
        return provider.requiresCommitToClearPendingDrop();
    }
}
