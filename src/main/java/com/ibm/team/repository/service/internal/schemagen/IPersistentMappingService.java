package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * An internal interface used to generate and retrieve the persistent schema
 */

public interface IPersistentMappingService {
	
    /**
	 * This is the property key in the repository's properties that is set
	 * when a schema gen operation is in progress and unset when completed
	 */
	public final static String REPO_PROPERTIES_CREATE_SCHEMA_OPERATION = "Create Schema in Progress";
	
    public Schema getSchema();
    
    public IDbProvider getDbProvider();

    /**
     * The second argument is the logical schema name. GenerationContext caches the result per
     * context.
     */
    public String getSchemaNameForPackage(String packageURI, String name) throws TeamRepositoryException;

	/**
	 * The returned context serves one logical schema of one package.
	 */
	public GenerationContext getGenerationContext(String logicalName, String packageUri);
	
    public void savePackageSchema(Connection connection, String uri, Schema schema) throws TeamRepositoryException;
    
    public void saveTableName(Connection connection, String packageUri, Table table) throws TeamRepositoryException;

    public void saveViewName(Connection connection, String packageUri, View view) throws TeamRepositoryException;

    public String getPackageUriForSchema(Connection connection, String schemaName) throws TeamRepositoryException ;
	
    public void deleteTableName(Connection connection, String schemaName, String physicalTableName) throws TeamRepositoryException;
    
    /**
     * The returned map is kept and written to by GenerationContext, so it must be mutable. Its
     * keys are looked up upper-cased.
     */
    public Map<String, String> getTablesMapForSchema(String physicalSchemaName) throws TeamRepositoryException;
    
    /**
     * Fills the caller's maps. indexMap goes from table name to index descriptor to index name,
     * and keyMap goes from table name to key name.
     */
    public void getIndexAndKeyMapForSchema(String physicalSchemaName, Map<String, Map<IndexDescriptor, String>> indexMap, Map<String, String> keyMap) throws TeamRepositoryException;
    
    public boolean doesPackageMapExist() throws TeamRepositoryException;
    /**
     * Return a list of all the package URIs that have tables and views stored
     * in the package map. It doesn't mean these packages were fully installed
     * if any mapping error/creation of table failed.
     *
     * @return list of package URIs
     */
    public List<String> getInstalledPackages() throws TeamRepositoryException;
    
    public boolean isDatabasePartiallyCreated() throws TeamRepositoryException;
    
    /**
	 * Sets or clears the database operation in progress flag.
	 * @param connection The existing database connection, if any
	 * @param dbProvider The database provider
	 * @param taskName
	 * @param set true to set the flag, false to clear it
	 * @throws TeamRepositoryException
	 */

	public String setDatabaseOperationInProgress(Connection connection, IDbProvider dbProvider, String taskName, boolean set) throws TeamRepositoryException;

}
