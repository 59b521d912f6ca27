package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/*
 * this class knows how to create the table in a database if it doesn't exist
 */
public class RepoPropertiesTableCreation {
	
	static final String FAILED_TABLE_CREATION = Messages.getServerString("RepoPropertiesTableCreation.TableAddFailed");
	
	private IPersistentMappingService fPMService;

	public RepoPropertiesTableCreation(IPersistentMappingService aService) {
		pmsService(aService);
	}
	
	private IPersistentMappingService pmsService() {
		return fPMService;
	}
	
	private void pmsService(IPersistentMappingService aService) {
		fPMService = aService;
	}
	
	private Schema pmsSchema() {
		return pmsService().getSchema();
	}
	
	protected IDbProvider getProvider() {
		return pmsService().getDbProvider();
	}
	
	protected RepositoryQueryRewriter getRewriter() throws TeamRepositoryException {
		return new RepositoryQueryRewriter(pmsSchema());
	}
	

	/**
	 *  Add the properties table. If it already exists,
	 *  nothing happens
	 * @param c: the connection used. It is not commited
	 */
	public void addRepoPropertiesTable(Connection c) throws TeamRepositoryException {
		// The table, if not there..
		Table repoTable = pmsSchema().getTable("PROPERTIES");
		// Returns quietly both when the schema defines no PROPERTIES table and when the table
		// already exists.
		if (repoTable == null ||
			getProvider().doesTableExist(repoTable,c)) 
			return;

		try {
			// Get the create statements for each index/table
			// and create them, one after the other
			for (String each : getProvider().getCreateTableStatements(repoTable)) {
				PreparedStatement ps = c.prepareStatement(each);
				try {
					ps.executeUpdate();
				} finally {
					close(ps);
				}
			}
			
			// The call below ensures that the newly addeed table is 
			// noted in the repo properties.
			 pmsService().saveTableName(c,repoTable.getSchema().getName(),repoTable); 
			 // We are not commiting yet...
			
		} catch (SQLException e) {
			throw new TeamRepositoryException(FAILED_TABLE_CREATION, e);
		}
	}
	
	
	/**
	 * Close errors are swallowed so they cannot mask the outcome of executeUpdate.
	 */
	private void close(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
				ps = null;
			} catch (SQLException e) {
				// ignored
			}
		}
	}

}
