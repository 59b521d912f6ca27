package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.emf.ecore.EClass;

/**
 * dropAllSchemas and updateAllSchemas change schemas under exclusive access, then refresh the
 * database state. The returned latch comes from that refresh, so callers can await it.
 */
public interface IDatabaseMaintenanceService {

	/**
     * Drop all of the resource type schemas in a repository.
     * 
     * @throws TeamRepositoryException
     */
    public CountDownLatch dropAllSchemas() throws TeamRepositoryException;
    
    /**
     * Updates all of the resource type schemas in an existing repository.
     * 
     * @param buildIndices 
     * @throws TeamRepositoryException indicating an update error
     */
    public CountDownLatch updateAllSchemas(boolean buildIndices) throws TeamRepositoryException;
    
    /**
     * Create all of the resource type indices.
     * 
     * @throws TeamRepositoryException
     */
    public void createAllIndices() throws TeamRepositoryException;
    
    /**
     * Exclusions apply only to contributed schemas and are matched by name; package schemas always
     * get indices. A null or empty array behaves like createAllIndices.
     */
    public void createAllIndicesExcept(ISchema[] excludedSchemas)
    		throws TeamRepositoryException;
    
    /**
     * Drop all of the indices, and then create them again.
     * @throws TeamRepositoryException
     */
    public void rebuildAllIndices() throws TeamRepositoryException;
    
    /**
     * Drop the contributed schema with the given name.
	 * @param schemaName
     * @throws TeamRepositoryException 
	 */
	public void dropContributedSchema(String schemaName) throws TeamRepositoryException;

	/**
	 * Creates and saves the given schema.
	 * N.B.: Caller must ensure that the resource type factories are already registered and that the table
	 * statements are in the cache.
	 * @param schema
	 * @throws TeamRepositoryException 
	 */
	void createSchema(ISchema schema) throws TeamRepositoryException;
    
	/**
	 * Create all of the indexes for the given schema.
	 * N.B.: Caller must ensure that the resource type factories are already registered and that the table
	 * statements are in the cache.
	 * @param schema
	 * @throws TeamRepositoryException
	 */
	public void createIndicesForSchema(ISchema schema) throws TeamRepositoryException;

    /**
     * Nested classes in an interface are implicitly public and static. classMap and isSimple are
     * fixed at construction. eClasses is a final reference, but its contents are filled in by
     * callers afterwards.
     */
    public static class TablesAndEClasses {
        public final ItemTableMap classMap;
        public final List<EClass> eClasses;
        public final boolean isSimple;
        
        public TablesAndEClasses(ItemTableMap classMap, boolean simple) {
            this.classMap = classMap;
            // Each instance gets its own empty list, so instances never share EClass entries.
            this.eClasses = new LinkedList<EClass>();
            this.isSimple = simple;
        }
    }
}
