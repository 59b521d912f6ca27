/*
 * Removes contributed database schemas and the rows that record them in the master schema's
 * PACKAGE_MAP and TABLE_MAP tables. Each query is a template whose braces hold logical table and
 * column names: the %s is filled with a qualified logical table name, and the
 * RepositoryQueryRewriter built from the master schema rewrites the text before it is prepared.
 * dropPackage maps a package URI to its schema, then drops either that one schema or, when the URI
 * maps to the master schema, every other schema followed by the master. Every dropSchema call runs
 * three steps in a fixed order: the overridable doDropSchema hook, deleting the schema's TABLE_MAP
 * rows, then deleting its PACKAGE_MAP row. SQLExceptions are wrapped in TeamRepositoryException
 * with localized messages.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.team.repository.service.internal.schemagen.SchemaProviderRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Strategy to delete schema from the relational database.
 */
public class SchemaDeletionStrategy {
    
    /**
     * Keys looked up on the master schema to find the package map and table map tables.
     */
    static final String PACKAGE_MAP = "PACKAGE_MAP";
    static final String TABLE_MAP = "TABLE_MAP";
    static final String DOT = ".";
    /**
     * Lists schemas whose package URI is null, highest ORDER value first.
     */
    static final String SELECT = "SELECT {SCHEMA_NAME} FROM {%s} WHERE {PACKAGE_URI} IS NULL ORDER BY {ORDER} DESC";
    static final String SELECT_FOR_PACKAGE = "SELECT {SCHEMA_NAME} FROM {%s} WHERE {PACKAGE_URI} = ?";
    static final String FAILED_TO_COLLECT_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToCollectExistingSchemas"); //$NON-NLS-1$
    static final String FAILED_FIND_SCHEMA_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToFindeSchemaForPackage"); //$NON-NLS-1$
    static final String ROOT_CANNOT_BE_DROPPED_MSG = Messages.getServerString("SchemaDeletionStrategy.rootSchemaCannotBeDropped"); //$NON-NLS-1$
    /**
     * Selects the given schema only when its package-map row has a null package URI, so schemas
     * mapped to a package are not matched.
     */
    static final String SELECT_SCHEMA_NULL_PACKAGE = "SELECT {SCHEMA_NAME} FROM {%s} WHERE {SCHEMA_NAME} = ? AND {PACKAGE_URI} IS NULL";
    static final String FAILED_DROP_SCHEMA_NOT_ON_SERVER_MSG = Messages.getServerString("SchemaDeletionStrategy.FailedToDropSchemasThatWereMapped"); //$NON-NLS-1$
    /**
     * Returns every package-map row except the master schema's, highest ORDER first, so the drop
     * loop in dropAllSchemaLeft follows that order.
     */
    static final String SELECT_NOT_SCHEMA = "SELECT {SCHEMA_NAME}, {PACKAGE_URI} FROM {%s} WHERE NOT {SCHEMA_NAME} = ? ORDER BY {ORDER} DESC";
    static final String DELETE_SCHEMA = "DELETE FROM {%s} WHERE {SCHEMA_NAME} = ?";
    static final String FAILED_TO_REMOVE_TABLE_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToRemoveTableMap"); //$NON-NLS-1$
    /**
     * IS_NULL and EQ_ARG fill the second %s of DELETE_SCHEMA_PACKAGE. A null URI needs IS NULL
     * because a SQL comparison "= NULL" never matches a row.
     */
    static final String IS_NULL = "IS NULL";
    static final String EQ_ARG = "= ?";
    static final String DELETE_SCHEMA_PACKAGE = "DELETE FROM {%s} WHERE {SCHEMA_NAME} = ? AND {PACKAGE_URI} %s";
    static final String FAILED_TO_REMOVE_PACKAGE_MSG = Messages.getServerString("SchemaDeletionStrategy.failedToRemovePackage");

	/**
	 * Connection given at construction. It is used alongside the per-call txConnection arguments,
	 * and which statement runs on which connection differs from method to method.
	 */
	private final Connection connection;
	private final AbstractDatabaseService service;
	private final Schema masterSchema;
	private final RepositoryQueryRewriter rewriter;
	
	public SchemaDeletionStrategy(Schema masterSchema, Connection connection, AbstractDatabaseService service) {
		this.masterSchema = masterSchema;
		this.connection = connection;
		this.service = service;
		// Built once from the master schema, so every template resolves its logical names against
		// the same schema model.
		this.rewriter = new RepositoryQueryRewriter(masterSchema);
	}
	
	/**
	 * Scans every registered provider and each of its schemas, returning the first provider that
	 * owns a schema with exactly this name (case-sensitive). Returns null when no provider
	 * matches.
	 */
	protected AbstractSchemaProvider findSchemaProvider(String schemaName) throws TeamRepositoryException {
		SchemaProviderRegistry registry = this.service.getSchemaProviderRegistry();
        List<AbstractSchemaProvider> providers = registry.getSchemaProviders();
        for (AbstractSchemaProvider provider : providers) {
        	Collection<? extends ISchema> schemas = provider.getSchemas();
        	for(ISchema schema: schemas) {
        		if(schema.getName().equals(schemaName)) {
        			return provider;
        		}
        	}        	
        }
        return null;
	}
	
	/**
	 * Matches on the provider's fully qualified class name, not on a registry key. Returns the
	 * first match, or null when none.
	 */
	protected AbstractSchemaProvider getSchemaProviderByName(String providerName) throws TeamRepositoryException {
		SchemaProviderRegistry registry = this.service.getSchemaProviderRegistry();
        List<AbstractSchemaProvider> providers = registry.getSchemaProviders();
        for (AbstractSchemaProvider provider : providers) {
        	if(provider.getClass().getName().equals(providerName))
        		return provider;       	
        }
        return null;
	}
	
	protected IDbProvider getProvider() {
		return service.getProvider();
	}

	protected RepositoryQueryRewriter getRewriter() {
		return rewriter;
	}

	/**
	 * Joins the master schema's logical name and the package map's logical name with a dot, e.g.
	 * "REPO" and "PKGMAP" give "REPO.PKGMAP". String.valueOf turns a null master logical name into
	 * the text "null".
	 */
	private String getQualifiedLogicalPackageMap() {
		return new StringBuilder(String.valueOf(masterSchema.getLogicalName())).append(DOT).append(getPackageMapTable().getLogicalName()).toString();
	}
	
	private Table getPackageMapTable() {
		return this.masterSchema.getTable(PACKAGE_MAP);
	}
	
	protected String getQualifiedLogicalTableMap() {
		return new StringBuilder(String.valueOf(masterSchema.getLogicalName())).append(DOT).append(getTableMapTable().getLogicalName()).toString();
	}
	
	private Table getTableMapTable() {
		return this.masterSchema.getTable(TABLE_MAP);
	}

	/**
	 * Gathers the SCHEMA_NAME of every row the SELECT template returns, in result order. The list
	 * is empty when no row matches.
	 */
	public List<String> getExistingContributedSchemas(Connection txConnection) throws TeamRepositoryException {
		List<String> schemas = new ArrayList<String>();
		try {
            String query = String.format(Locale.ENGLISH, SELECT, getQualifiedLogicalPackageMap());
            PreparedStatement statement = connection.prepareStatement(rewriter.rewriteQuery(query));
            try {
                statement.setString(1, "com.ibm.team.repository");
                ResultSet resultSet = statement.executeQuery();
                try {
                    while (resultSet.next()) {
                        String schemaName = resultSet.getString(1);
                        schemas.add(schemaName);
                    }
                }finally {
                    resultSet.close();
                }
            }finally {
                statement.close();
            }            
            return schemas;
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(FAILED_TO_COLLECT_MSG, e);
        }
	}
	
	/**
	 * An unmapped package (null schema) does nothing. The master-schema test ignores case, so a
	 * mapped name differing only in case still triggers the full drop.
	 */
	public void dropPackage(String packageNsUri, Connection txConnection) throws TeamRepositoryException {
		String schemaName = getSchemaForPackage(packageNsUri);
		if(schemaName == null) {
			return;
		}
		if(!this.masterSchema.getDbName().equalsIgnoreCase(schemaName)) {
			dropSchema(packageNsUri, txConnection, schemaName);
		} else {
			//the package belongs to the master schema: drop all the schemas
			dropAllSchemaLeft(txConnection);
		}		
	}

	/**
	 * Returns the schema from the first matching row only, or null when the package has no row.
	 * With several rows the query has no ORDER BY, so which one comes first is up to the database.
	 */
	protected String getSchemaForPackage(String packageUri) throws TeamRepositoryException {
		try {
            String query = String.format(Locale.ENGLISH, SELECT_FOR_PACKAGE, getQualifiedLogicalPackageMap());
            PreparedStatement statement = connection.prepareStatement(rewriter.rewriteQuery(query));
            try {
                statement.setString(1, packageUri);
                ResultSet resultSet = statement.executeQuery();
                try {
                    if(resultSet.next()) {
                        return resultSet.getString(1);
                    }
                }finally {
                    resultSet.close();
                }
            }finally {
                statement.close();
            }
        } catch (SQLException e) {
        	String message = NLS.bind(FAILED_FIND_SCHEMA_MSG, packageUri);
            throw TeamRepositoryExceptionHelper.wrapException(message, e);
        }		
		return null;
	}	

	/**
	 * Refuses the master schema, comparing names case-insensitively. The name is uppercased with
	 * Locale.ENGLISH, e.g. "abc" becomes "ABC", so the result does not depend on the server's
	 * default locale. Returns silently when the package map table does not exist. Each matching
	 * row is passed to dropSchema with a null URI, so its package-map delete uses the IS NULL
	 * filter.
	 */
	public void dropContributedSchema(Connection txConnection, String schemaName) throws TeamRepositoryException {
		if(schemaName.equalsIgnoreCase(this.masterSchema.getDbName())) {
			throw new TeamRepositoryException(ROOT_CANNOT_BE_DROPPED_MSG);
		}
		schemaName = schemaName.toUpperCase(Locale.ENGLISH);
		Table packageMapTable = getPackageMapTable();
		if ( !getProvider().doesTableExist(packageMapTable, connection) )
            return;
		try {
            String query = String.format(Locale.ENGLISH, SELECT_SCHEMA_NULL_PACKAGE, getQualifiedLogicalPackageMap());
            PreparedStatement statement = txConnection.prepareStatement(rewriter.rewriteQuery(query));
            try {
                statement.setString(1, schemaName);
                ResultSet resultSet = statement.executeQuery();
                try {
                    while (resultSet.next()) {
                       String schema = resultSet.getString(1);
                       dropSchema(null, txConnection, schema);
                    }                    
                }finally {
                    resultSet.close();
                }
            }finally {
                statement.close();
            }            
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(FAILED_DROP_SCHEMA_NOT_ON_SERVER_MSG, e);
        }
	}

	/**
	 * Returns without dropping anything when the package map table is absent. Each non-master row
	 * is dropped with its own URI, which may be null. The master schema then goes through
	 * doDropSchema only, so this method does not delete its map rows. In single-schema mode the
	 * shared schema is also dropped, and postDropAllObjects runs last.
	 */
	protected void dropAllSchemaLeft(Connection txConnection)
			throws TeamRepositoryException {
		IDbProvider provider = getProvider();
		Table packageMapTable = getPackageMapTable();
		if ( !provider.doesTableExist(packageMapTable, connection) )
            return;
		//drop every schema other than the master schema
		try {
            String query = String.format(Locale.ENGLISH, SELECT_NOT_SCHEMA, getQualifiedLogicalPackageMap());
            PreparedStatement statement = txConnection.prepareStatement(rewriter.rewriteQuery(query));
            try {
                statement.setString(1, this.masterSchema.getDbName());
                ResultSet resultSet = statement.executeQuery();
                try {
                    while (resultSet.next()) {
                       String schema = resultSet.getString(1);
                       String packageURI = resultSet.getString(2);
                       dropSchema(packageURI, txConnection, schema);
                    }                    
                }finally {
                    resultSet.close();
                }
            }finally {
                statement.close();
            }
            //the master schema is dropped last
            doDropSchema(this.masterSchema.getDbName(), txConnection);
            if(provider.useSingleSchema()) {
            	String singleSchemaName = provider.getSingleSchemaName(); 
            	if (singleSchemaName != null) {
            		provider.dropSchema(singleSchemaName, connection, false);
            	}
            }
            provider.postDropAllObjects(txConnection);
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(FAILED_DROP_SCHEMA_NOT_ON_SERVER_MSG, e);
        }		
	}

	/**
	 * Hook called by dropSchema and dropAllSchemaLeft. TableDeletionStrategy overrides it to drop
	 * views and tables first, and it reads TABLE_MAP to find them.
	 */
	protected void doDropSchema(String schemaName, Connection txConnection) throws TeamRepositoryException {
		getProvider().dropSchema(schemaName, txConnection, true);		
	}

	/**
	 * Order matters: the drop runs while the TABLE_MAP rows still exist, because the
	 * TableDeletionStrategy override reads them to find what to drop. The map rows are removed
	 * only after that.
	 */
	public void dropSchema(String packageNsUri, Connection txConnection, String schemaName) throws TeamRepositoryException {
	    //first delete the schema
		doDropSchema(schemaName, txConnection);
		//then remove the schema's entries from the table map
		dropSchemaTables(txConnection, schemaName);
		 //finally, delete its entry in the package map
		dropPackageSchemaName(txConnection, packageNsUri, schemaName);
	}


	/**
	 * Skips the delete when the table map table does not exist. The name is bound in upper case,
	 * using Locale.ENGLISH, so mixed-case input matches the uppercase comparison.
	 */
	private void dropSchemaTables(Connection txConnection, String schemaName) throws TeamRepositoryException {
		if( !getProvider().doesTableExist(getTableMapTable(), txConnection)) {
		    return;
		}
		String deletePackageStmt = String.format(Locale.ENGLISH, DELETE_SCHEMA, getQualifiedLogicalTableMap());
		try {
            PreparedStatement delete = connection.prepareStatement(rewriter.rewriteQuery(deletePackageStmt));
            try {
                delete.setString(1, schemaName.toUpperCase(Locale.ENGLISH));
                delete.execute();
            }finally {
                delete.close();
            }
        } catch (SQLException e) {
        	String message = NLS.bind(FAILED_TO_REMOVE_TABLE_MSG, schemaName);
            throw TeamRepositoryExceptionHelper.wrapException(message, e);
        }
	}
	
	/**
	 * With a null URI only the schema name is bound and the filter is IS NULL. Otherwise the URI
	 * is bound as the second parameter. Unlike dropSchemaTables, the schema name is bound exactly
	 * as given.
	 */
	private void dropPackageSchemaName(Connection conn, String packageURI, String schema) throws TeamRepositoryException {
		String packageFilter = (packageURI == null) ? IS_NULL : EQ_ARG;
		String deletePackageStmt = String.format(Locale.ENGLISH, DELETE_SCHEMA_PACKAGE, getQualifiedLogicalPackageMap(), packageFilter);
		try {
            PreparedStatement delete = conn.prepareStatement(rewriter.rewriteQuery(deletePackageStmt));
            try {
                delete.setString(1, schema);
                if(EQ_ARG.equals(packageFilter)) {
                    delete.setString(2, packageURI);
                }
                delete.execute();
            }finally {
                delete.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(FAILED_TO_REMOVE_PACKAGE_MSG, e);
        }
	}
}
