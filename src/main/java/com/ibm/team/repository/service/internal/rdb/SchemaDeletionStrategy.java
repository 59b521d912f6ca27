package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drops contributed database schemas and the root schema. It keeps PACKAGE_MAP (package URI to
 * schema) and TABLE_MAP (schema to its tables) in step with what is dropped. Queries use logical
 * names in braces, which RepositoryQueryRewriter turns into database names.
 */
public class SchemaDeletionStrategy {
    
    /** the name of the package map table */
    static final String PACKAGE_MAP = "PACKAGE_MAP";//$NON-NLS-1$
    /** the name of the table map table*/
    static final String TABLE_MAP = "TABLE_MAP";//$NON-NLS-1$
    /** dot separator*/
    static final String DOT = ".";//$NON-NLS-1$

    
    // ------------------------------------------------------
    // Contributed schemas manipulation
    // ------------------------------------------------------
    static final String SELECT = "SELECT {SCHEMA_NAME} FROM {%s} WHERE {PACKAGE_URI} IS NULL ORDER BY {ORDER} DESC"; //$NON-NLS-1$
    /**
     * %s takes the qualified logical package map name, built as "<master logical
     * name>.<PACKAGE_MAP logical name>", before the braces are rewritten.
     */
    static final String SELECT_FOR_PACKAGE = "SELECT {SCHEMA_NAME} FROM {%s} WHERE {PACKAGE_URI} = ?"; //$NON-NLS-1$
    static final String FAILED_TO_COLLECT_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToCollectExistingSchemas"); //$NON-NLS-1$
    static final String FAILED_FIND_SCHEMA_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToFindeSchemaForPackage"); //$NON-NLS-1$
    
    static final String ROOT_CANNOT_BE_DROPPED_MSG = Messages.getServerString("SchemaDeletionStrategy.rootSchemaCannotBeDropped"); //$NON-NLS-1$
    /**
     * A null package URI marks a schema that no longer holds a package. Only such schemas are
     * dropped by dropContributedSchema.
     */
    static final String SELECT_SCHEMA_NULL_PACKAGE = "SELECT {SCHEMA_NAME} FROM {%s} WHERE {SCHEMA_NAME} = ? AND {PACKAGE_URI} IS NULL"; //$NON-NLS-1$
    static final String FAILED_DROP_SCHEMA_NOT_ON_SERVER_MSG = Messages.getServerString("SchemaDeletionStrategy.FailedToDropSchemasThatWereMapped"); //$NON-NLS-1$
    /**
     * The master schema is excluded so that it can be dropped last. Rows come highest ORDER first.
     */
    static final String SELECT_NOT_SCHEMA = "SELECT {SCHEMA_NAME}, {PACKAGE_URI} FROM {%s} WHERE NOT {SCHEMA_NAME} = ? ORDER BY {ORDER} DESC"; //$NON-NLS-1$


    // -------------------------------------------------------------
    // Removing dropped schema
    // -------------------------------------------------------------
    static final String DELETE_SCHEMA = "DELETE FROM {%s} WHERE {SCHEMA_NAME} = ?"; //$NON-NLS-1$
    static final String FAILED_TO_REMOVE_TABLE_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToRemoveTableMap"); //$NON-NLS-1$
    static final String IS_NULL = "IS NULL";//$NON-NLS-1$
    static final String EQ_ARG = "= ?";//$NON-NLS-1$
    /**
     * The second %s is IS_NULL or EQ_ARG, because "= ?" bound to null never matches a null package
     * URI.
     */
    static final String DELETE_SCHEMA_PACKAGE = "DELETE FROM {%s} WHERE {SCHEMA_NAME} = ? AND {PACKAGE_URI} %s"; //$NON-NLS-1$
    static final String FAILED_TO_REMOVE_PACKAGE_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToRemovePackage"); //$NON-NLS-1$
    
    private final Connection connection;
    private final IDbProvider provider;
    private final Schema masterSchema;
    private final RepositoryQueryRewriter rewriter;
    
    public SchemaDeletionStrategy(Schema masterSchema, final Connection connection, IDbProvider provider) {
        this.masterSchema = masterSchema;
        this.connection = connection;
        this.provider = provider;
        this.rewriter = new RepositoryQueryRewriter(masterSchema);
    }
    
    protected IDbProvider getProvider() {
        return this.provider;
    }
    
    protected RepositoryQueryRewriter getRewriter() {
        return this.rewriter;
    }
    
    private String getQualifiedLogicalPackageMap() {
        return new StringBuilder(String.valueOf(masterSchema.getLogicalName())).append(DOT).append(getPackageMapTable().getLogicalName()).toString();
    }
    
    private Table getPackageMapTable() {
        return masterSchema.getTable(PACKAGE_MAP);
    }
    
    protected String getQualifiedLogicalTableMap() {
        return new StringBuilder(String.valueOf(masterSchema.getLogicalName())).append(DOT).append(getTableMapTable().getLogicalName()).toString();
    }
    
    private Table getTableMapTable() {
        return masterSchema.getTable(TABLE_MAP);
    }

    /**
     * <p>
     * Ask the database about the mapping to db schema, then build a list from the results
     * <p>
     * Must be called on {@link #connection}
     */
    public List<String> getExistingContributedSchemas(final Connection txConnection) throws TeamRepositoryException {
        final List<String> schemas = new ArrayList<String>();
        try {
            final String query = String.format(Locale.ENGLISH, SELECT, getQualifiedLogicalPackageMap());
            PreparedStatement statement = connection.prepareStatement(rewriter.rewriteQuery(query));

            try {
                statement.setString(1, "com.ibm.team.repository"); //$NON-NLS-1$
                final ResultSet set = statement.executeQuery();

                try {
                    while (set.next()) {
                        schemas.add(set.getString(1));
                    }

                    return schemas;
                } finally {
                    set.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(FAILED_TO_COLLECT_MSG, e);
        }
    }

    /**
     * <p>
     * Get the schema used by the specified package and drop it
     * 
     * @param packageNsUri uri of the package to drop
     * 
     * <p>
     * Must be called on {@link #connection}
     * 
     * @throws TeamRepositoryException
     */
    public void dropPackage(final String packageNsUri, final Connection txConnection) throws TeamRepositoryException {
        // Returns null when no mapping exists, and then nothing is dropped.
        final String schemaName = getSchemaForPackage(packageNsUri);

        // if the package doesn't exist. Just return
        if (schemaName == null) {
            return;
        }

        // if the name of the schema is not the same as the root, we
        // have a contributed schema.
        if (!masterSchema.getDbName().equalsIgnoreCase(schemaName)) {
            dropSchema(packageNsUri, txConnection, schemaName);
        } else {
            // have the root to delete: it means we have to delete everything
            // but the root and the remove the root schema.
            dropAllSchemaLeft(txConnection);
        }
    }

    /**
     * Get the name of the schema holding the content of the package. If no schema is holding such package,
     * return <code>null</code>
     * 
     * @param packageUri the uri of the package to look for
     * @return the schema's name, <code>null</code> if no schema is holding the package uri
     */
    protected String getSchemaForPackage(String packageUri) throws TeamRepositoryException {
        try {
            final String query = String.format(Locale.ENGLISH, SELECT_FOR_PACKAGE, getQualifiedLogicalPackageMap());
            final PreparedStatement statement = connection.prepareStatement(rewriter.rewriteQuery(query));

            try {
                statement.setString(1, packageUri);
                final ResultSet set = statement.executeQuery();

                try {
                    if (set.next()) {
                        // Only the first matching row is used. Any further mapping of the same URI
                        // is ignored here.
                        return set.getString(1);
                    }
                } finally {
                    set.close();
                }
            } finally {
                statement.close();
            }
            return null;
        } catch (final SQLException e) {
            throw new TeamRepositoryException(NLS.bind(FAILED_FIND_SCHEMA_MSG, packageUri), e);
        }
    }

    /**
     * Drop the contributed schema. It is assumed that the schema doesn't support a package anymore
     * 
     * @param txConnection the connection to use to run the drop
     * @param schemaName the schema to drop
     * @throws TeamRepositoryException the schema could not be dropped
     */
    public void dropContributedSchema(final Connection txConnection, String schemaName) throws TeamRepositoryException {
        // The root is refused here. It is dropped only through dropPackage on the root's own
        // package, which first drops every other mapped schema.
        if (schemaName.equalsIgnoreCase(masterSchema.getDbName())) {
            throw new TeamRepositoryException(ROOT_CANNOT_BE_DROPPED_MSG);
        }
        // Upper-cased with Locale.ENGLISH so the bound value matches the stored form whatever the
        // default locale is.
        schemaName = schemaName.toUpperCase(Locale.ENGLISH);
        final Table packageMapTable = getPackageMapTable();
        // With no package map there are no mappings to look up, so a repeated drop does nothing.
        if (!provider.doesTableExist(packageMapTable, connection)) {
            // happens when the package map has already been dropped.
            // Probably in the case of a double drop of the root schema.
            return;
        }

        try {
            final String query = String.format(Locale.ENGLISH, SELECT_SCHEMA_NULL_PACKAGE, getQualifiedLogicalPackageMap());
            final PreparedStatement statement = txConnection.prepareStatement(rewriter.rewriteQuery(query));

            try {
                statement.setString(1, schemaName);
                final ResultSet set = statement.executeQuery();

                try {
                    while (set.next()) {
                        String schema = set.getString(1);
                        // The null package URI makes the mapping delete filter on IS NULL, which
                        // matches the row selected here.
                        dropSchema(null, txConnection, schema);
                    }
                } finally {
                    set.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(FAILED_DROP_SCHEMA_NOT_ON_SERVER_MSG, e);
        }
    }

    /**
     * Will drop all the schemas mapped in the package map other than the master schema and then drop the master
     * schema
     * 
     * @param txConnection the connection to use to run the drop
     * @throws TeamRepositoryException the schema could not be dropped
     */
    protected void dropAllSchemaLeft(final Connection txConnection) throws TeamRepositoryException {
        final Table packageMapTable = getPackageMapTable();
        if (!provider.doesTableExist(packageMapTable, connection)) {
            // the package map has been dropped, return
            return;
        }

        try {
            final String query = String.format(Locale.ENGLISH, SELECT_NOT_SCHEMA, getQualifiedLogicalPackageMap());
            final PreparedStatement statement = txConnection.prepareStatement(rewriter.rewriteQuery(query));

            try {
                statement.setString(1, masterSchema.getDbName());
                final ResultSet set = statement.executeQuery();

                try {
                    while (set.next()) {
                        String schema = set.getString(1);
                        String packageURI = set.getString(2);
                        // Each schema is dropped with its own package URI, so its exact mapping
                        // row is removed.
                        dropSchema(packageURI, txConnection, schema);
                    }
                } finally {
                    set.close();
                }
            } finally {
                statement.close();
            }

            // now that all the contributed schemas has been removed, remove
            // the root schema itself.
            doDropSchema(masterSchema.getDbName(), txConnection);
            
            // In single-schema mode the shared database schema is removed only here, after the
            // root tables have gone.
            if (provider.useSingleSchema()) {
            	String singleSchemaName = provider.getSingleSchemaName();
            	if (singleSchemaName != null) {
            		// If using a single schema, after dropping the root tables, then drop the schema
            		provider.dropSchema(singleSchemaName, connection, false);
            	}            	
            }
            
        } catch (SQLException e) {
            throw new TeamRepositoryException(FAILED_DROP_SCHEMA_NOT_ON_SERVER_MSG, e);
        }
    }
    
    /**
     * Determines how a schema is dropped
     * @param schemaName
     * @param txConnection
     * @throws TeamRepositoryException
     */
    protected void doDropSchema(final String schemaName, final Connection txConnection) throws TeamRepositoryException {
    	// Use the default provider drop
        provider.dropSchema(schemaName, txConnection, true);        
    }

    /**
     * @param schemaName
     *            the name of the schema to drop
     * @param packageNsUri the name space supported by this schema
     * @param txConnection
     * @throws TeamRepositoryException
     */
    public void dropSchema(final String packageNsUri, final Connection txConnection, final String schemaName) throws TeamRepositoryException {
        // try to remove the schema from the db.
        doDropSchema(schemaName, txConnection);

        // remove the schema's entries from the table map
        dropSchemaTables(txConnection, schemaName);
        // now remove the mapping of the package
        dropPackageSchemaName(txConnection, packageNsUri, schemaName);
    }

    /**
     * Remove all the table names in the table map for the given schema.
     * 
     * @param txConnection
     * @param schemaName
     * @throws TeamRepositoryException
     */
    private void dropSchemaTables(final Connection txConnection, final String schemaName) throws TeamRepositoryException {
        // With no table map there are no rows to remove.
        if (!provider.doesTableExist(getTableMapTable(), txConnection)) {
            return;
        }
        final String deletePackageStmt = String.format(Locale.ENGLISH, DELETE_SCHEMA, getQualifiedLogicalTableMap());

        try {
            PreparedStatement delete = connection.prepareStatement(rewriter.rewriteQuery(deletePackageStmt));

            try {
                // Upper-cased with Locale.ENGLISH to match the stored schema names, as in
                // dropContributedSchema.
                delete.setString(1, schemaName.toUpperCase(Locale.ENGLISH));
                delete.execute();
            } finally {
                delete.close();
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(NLS.bind(FAILED_TO_REMOVE_TABLE_MSG, schemaName), e);
        }
    }

    /**
     * Delete the mapping between the given package and schema in the package map table
     * 
     * @param connection
     * @param packageURI
     * @param schema
     * @throws TeamRepositoryException
     */
    private void dropPackageSchemaName(final Connection connection, final String packageURI, final String schema) throws TeamRepositoryException {
        // A null packageURI selects IS NULL and binds only the schema. Otherwise the URI is bound
        // as the second parameter.
        final String packageFilter = packageURI == null ? IS_NULL : EQ_ARG;
        final String deletePackageStmt = String.format(Locale.ENGLISH, DELETE_SCHEMA_PACKAGE, getQualifiedLogicalPackageMap(), packageFilter);
        try {
            PreparedStatement delete = connection.prepareStatement(rewriter.rewriteQuery(deletePackageStmt));

            try {
                // The schema is bound as given, not upper-cased, unlike the table map delete.
                delete.setString(1, schema);
                if (packageURI != null) {
                    delete.setString(2, packageURI);
                }
                delete.execute();
            } finally {
                delete.close();
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(FAILED_TO_REMOVE_PACKAGE_MSG, e);
        }
    }    
}
