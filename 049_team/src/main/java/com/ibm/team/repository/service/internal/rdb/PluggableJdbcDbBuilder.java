/*
 * Builds the tables and indices of one schema through a database provider. The provider supplies
 * the create statements, which are cached, and the superclass runs them. If the build fails, the
 * tables this build created are dropped before the error is rethrown, and so is the schema itself
 * when the provider does not use a single schema. Index statements, index names and existence
 * checks also come from the provider, and statistics are collected after indices are created.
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

public class PluggableJdbcDbBuilder extends JdbcDBBuilder {
    final static String FAILED_CLEANUP_MSG = Messages
            .getServerString("PluggableJdbcDbBuilder.failedSchemaCleanup"); //$NON-NLS-1$
    
    final static String NO_STMT_MSG = Messages
    		.getServerString("PluggableJdbcDbBuilder.noStmtsInSchema"); //$NON-NLS-1$
    
    private ISchema schema;
    /**
     * Cache of the trimmed create statements; it stays null until the provider yields at least one
     * non-blank statement.
     */
    private String[] createStatements;
    
    private IDbProvider provider;
    
	public PluggableJdbcDbBuilder(JdbcDB aDB, ISchema schema, IDbProvider provider) {
        super(aDB);
        this.schema = schema;
        this.provider =  provider;
    }
    
    public String schema() {
        return schema.getName();
    }
    
    
    /**
     * Lists only the tables the provider reports as absent on the current connection, so a later
     * cleanup never drops tables that existed before the build.
     */
    private List<ITable> getTablesToBuild() throws TeamRepositoryException
	{
    	List<ITable> tablesToBuild = new ArrayList<ITable>(schema.getTables().size());
    	for (ITable table : schema.getTables()) 
    	{
    		if (! provider.doesTableExist(table, db().connection()))
    			tablesToBuild.add(table);
    	}
    	
    	return tablesToBuild;
	}
    
    
    private void dropTable(ITable table) throws TeamRepositoryException
    {
		// In single-schema mode the provider's single schema name replaces the table's own schema
		// name.
		String realSchemaName = table.getSchema().getName();
		if (provider.useSingleSchema())
			realSchemaName = provider.getSingleSchemaName();
		provider.dropTable(realSchemaName, table.getName(), db().connection());
    }
    
    private String getSchemaToBuild()
	{
    	// Returns null in single-schema mode, which makes the cleanup skip dropSchema.
    	if (provider.useSingleSchema())
    		return null;
    		
    	return schema.getName();
	}

    @Override
	public void buildArtifactsFromCreateStatements() throws TeamRepositoryException,
			SQLException {
		String schemaToBuild = getSchemaToBuild();
    	
		// Must be taken before the superclass runs the statements; afterwards the new tables would
		// already exist, and none would be listed for dropping.
		List<ITable> tablesToBuild = getTablesToBuild();
		
		boolean success = false;
		try
		{
		    super.buildArtifactsFromCreateStatements();
		    success = true;
		} catch (Throwable e)
		{
		    if (! success)
		    {
		        try
		        {
			        // Existence is checked again because the failure may have come before some of
			        // these tables were created.
			        for (ITable table : tablesToBuild)
			        {
			        	if (provider.doesTableExist(table, db().connection()) )
			        		dropTable(table);
			        }
		        	if (schemaToBuild != null)
		        		provider.dropSchema(schemaToBuild, db().connection(), false);
		        } catch (Throwable t)
		        {
		    		// Cleanup errors are only logged, so the original failure e, not the cleanup
		    		// error, reaches the caller.
		    		logger.error(NLS.bind(FAILED_CLEANUP_MSG, schemaToBuild), t);
		        }
		    }
			throw e;
		}
		
		if (!success)
		{
		    try
		    {
		        for (ITable table : tablesToBuild)
		        {
		        	if (provider.doesTableExist(table, db().connection()) )
		        		dropTable(table);
		        }
		    	if (schemaToBuild != null)
		    		provider.dropSchema(schemaToBuild, db().connection(), false);
		    } catch (Throwable t)
		    {
				logger.error(NLS.bind(FAILED_CLEANUP_MSG, schemaToBuild), t);
		    }
		}
	}
    
    @Override
	public String[] createTableStatements() {
		if (this.createStatements != null) {
			// reuse the statements built by an earlier call
			return this.createStatements;
		}
		
		String[] genStmts = provider.getCreateStatements(schema);
		if (genStmts ==null)
			genStmts = new String[0];
		List allStmts = new ArrayList(genStmts.length);
		addNonEmpty(allStmts, genStmts);

		// An empty result is not cached, so each later call asks the provider again and logs the
		// warning again.
		if (allStmts.isEmpty())
		{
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
	public List<IIndexStatement> dropIndicesStatements() {
		return provider.getDropIndexStatements(schema);
	}
	
    public IIndexStatement dropIndexStatement(IIndex anIndex) {
    	return provider.getDropIndexStatement(anIndex);
    }

	// add all non-blank string[] to a list
	private void addNonEmpty(List allStmts, String[] stmtsToAdd)
	{
		// For example {" CREATE T ", "  ", null} adds only "CREATE T".
		for (int i=0; i<stmtsToAdd.length; i++)
		{
			String stmt = stmtsToAdd[i];
			if (stmt != null)
			{
				stmt = stmt.trim();
				if (stmt.length() != 0)
					allStmts.add(stmt);
			}
		}
	}
	
	@Override
    protected String getQualifiedIndexName(IIndex index) {
        return provider.getQualifiedName(index);
    }
	
	@Override
	protected boolean doesIndexExist(IIndex anIndex) throws TeamRepositoryException {
		return provider.doesIndexExist(anIndex, db().connection());
	}
	
	@Override
	public void createIndices(boolean avoidDuplicates) throws java.sql.SQLException, TeamRepositoryException {
		// Statistics are collected only after the superclass returns; if it throws, they are
		// skipped.
		super.createIndices(avoidDuplicates);
		// collect statistics for the schema
		provider.collectStatistics(schema, db().connection());
	}
}
