package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Specialize the schema deletion strategy to first delete the schema views and tables and then drop the schema.
 * 
 */
public class TableDeletionStrategy extends SchemaDeletionStrategy {

    static final String VIEW = "VIEW";
    static final String TABLE = "TABLE";

    static final String SELECT_SQL = "SELECT {TABLE_NAME} FROM {%s} WHERE {SCHEMA_NAME} = ? AND {TYPE} = ?";
    static final String COLLECT_MSG = Messages.getServerString("TableDeletionStrategy.needToDrop"); //$NON-NLS-1$
    

	public TableDeletionStrategy(Schema masterSchema, Connection connection, AbstractDatabaseService service) {
		super(masterSchema, connection, service);
	}

	/**
	 * Drops views, then tables, then SDB tables, then the schema itself. Lookups in TABLE_MAP use
	 * the logical schemaName. The drop calls use the physical schema, which is the shared one when
	 * the provider uses a single schema.
	 */
	@Override
	protected void doDropSchema(String schemaName, Connection txConnection) throws TeamRepositoryException {
		// Make sure to build the view and table queries with the real schema if any
		String realDbSchema = schemaName;
		if (getProvider().useSingleSchema()) {
			realDbSchema = getProvider().getSingleSchemaName();
		}

		// Drop the views first to ensure we can then drop the table
		List<String> views = getTablesOrViewsToDrop(schemaName, txConnection, VIEW);
		for (String view : views) {
			getProvider().dropView(realDbSchema, view, txConnection);
		}
		//Drop the tables
		List<String> tables = getTablesOrViewsToDrop(schemaName, txConnection, TABLE);
		for (String table : tables) {
			getProvider().dropTable(realDbSchema, table, txConnection);
		}
		//Drop SDB schema tables if any
		AbstractSchemaProvider provider = null;
		// This applies only to schemas whose name starts with SDB. If the SdbSchemaProvider class
		// is not registered, these tables are left in place.
		if(schemaName.startsWith("SDB")) {
			provider = getSchemaProviderByName("com.ibm.team.jfs.rdf.internal.jena.sdb.SdbSchemaProvider");
			if(provider != null) {
				provider.deleteSchemaTables(schemaName, txConnection);
			}
		}
		// If we have a single schema and it is the current one to be deleted or if we do not have a single schema
		// then we can drop the schema now there are no more tables to be deleted.
		if (!getProvider().useSingleSchema() || (getProvider().getSingleSchemaName().equalsIgnoreCase(schemaName))) {
			getProvider().dropSchema(schemaName, txConnection, false);
		}
	}

    /**
     * Returns the names recorded in TABLE_MAP for this schema with the given TYPE (VIEW or TABLE),
     * or an empty list when none are recorded. The 20 is only an initial capacity.
     */
    private List<String> getTablesOrViewsToDrop(String schemaName, Connection txConnection, String type)
            throws TeamRepositoryException {
        List<String> tablesToDrop = new ArrayList<String>(20);
        try {
            String query = String.format(Locale.ENGLISH, SELECT_SQL, getQualifiedLogicalTableMap());
            PreparedStatement statement = txConnection.prepareStatement(getRewriter().rewriteQuery(query));
            try {
                statement.setString(1, schemaName);
                statement.setString(2, type);
                ResultSet resultSet = statement.executeQuery();
                try {
                    while (resultSet.next()) {
                        String tableName = resultSet.getString(1);
                        tablesToDrop.add(tableName);
                    }
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
            return tablesToDrop;
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(COLLECT_MSG, e);
        }
    }    
}
