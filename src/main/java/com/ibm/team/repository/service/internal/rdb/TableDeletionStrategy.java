/*
 * Drops a schema's contents object by object. For a schema name it reads the table map, drops each
 * view registered under that name, then each table, and finally the schema itself. When the
 * provider keeps everything in one shared schema, lookups still use the given logical name, drops
 * target the provider's single schema, and that shared schema is left in place.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TableDeletionStrategy extends SchemaDeletionStrategy {

    static final String VIEW = "VIEW";//$NON-NLS-1$
    static final String TABLE = "TABLE";//$NON-NLS-1$
    /**
     * The %s is filled with the qualified table-map name; the braced names are resolved by the
     * parent's query rewriter before the statement is prepared.
     */
    static final String SELECT = "SELECT {TABLE_NAME} FROM {%s} WHERE {SCHEMA_NAME} = ? AND {TYPE} = ?"; //$NON-NLS-1$
    static final String COLLECT_MSG = Messages.getServerString("TableDeletionStrategy.needToDrop"); //$NON-NLS-1$

    public TableDeletionStrategy(Schema masterSchema, Connection connection, IDbProvider provider) {
        super(masterSchema, connection, provider);
    }

    /**
     * Replaces the parent's single provider drop, and is reached through the parent's dropSchema
     * and dropAllSchemaLeft.
     */
    @Override
    protected void doDropSchema(final String schemaName, final Connection txConnection) throws TeamRepositoryException {
    	String realDbSchema = schemaName;
    	
        // In single-schema mode every object lives in the provider's shared schema, so drops
        // target that name instead of the mapped schema name.
        if (getProvider().useSingleSchema()) {
        	realDbSchema = getProvider().getSingleSchemaName();
        }
        
        // drop all the view
        final List<String> views = getTablesOrViewsToDrop(schemaName, txConnection, VIEW);
        // Views go first so no view still references a table when that table is dropped.
        for (String view : views) {
            getProvider().dropView(realDbSchema, view, txConnection);
        }

        // drop all the table
        final List<String> tables = getTablesOrViewsToDrop(schemaName, txConnection, TABLE);
        for (String table : tables) {
        	getProvider().dropTable(realDbSchema, table, txConnection);
        }

        // The shared single schema holds other schemas' objects, so it is only dropped when each
        // mapped schema is a real database schema.
        if (!getProvider().useSingleSchema()) {
            getProvider().dropSchema(schemaName, txConnection, false);
        }
    }

    /**
     * Collect the names of the tables or views of the given type mapped to the schema in the table map.
     * 
     * @param schemaName
     * @param txConnection
     * @param type either {@link #VIEW} or {@link #TABLE}
     * @return the names found
     * @throws TeamRepositoryException
     */
    private List<String> getTablesOrViewsToDrop(final String schemaName, final Connection txConnection, final String type) throws TeamRepositoryException {
        final List<String> tablesToDrop = new ArrayList<String>(20);

        try {
            final String query = String.format(Locale.ENGLISH, SELECT, getQualifiedLogicalTableMap());
            final PreparedStatement statement = txConnection.prepareStatement(getRewriter().rewriteQuery(query));

            try {
                // The schema name is bound exactly as passed, so it must match the case stored in
                // the table map.
                statement.setString(1, schemaName);
                statement.setString(2, type);
                final ResultSet set = statement.executeQuery();

                try {
                    while (set.next()) {
                        String  tableName = set.getString(1);
                        tablesToDrop.add(tableName);
                    }
                } finally {
                    set.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(COLLECT_MSG, e);
        }
        return tablesToDrop;
    }
}
