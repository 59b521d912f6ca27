/*
 * Runs the provider's select form of the queryable-mapping insert and returns its rows as a map
 * instead of inserting them. The constructor fixes the mode and builds a template query once. Each
 * execute call stores the table and column in fields, lets getSQL fill the template through the
 * provider, rewrites the text with the mediator's query rewriter, and reads one URL per JPI into
 * the map. execute and getSQL share tableQualifiedName and attributeName, so overlapping execute
 * calls on one instance would overwrite each other's values.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class QueryableJPIMappingInsertSelectorForDebug {
	/**
	 * The static block sets INFO only when no level was configured for this logger, so an explicit
	 * configuration wins; at INFO the debug calls in getSQL and execute stay silent.
	 */
	protected final static Logger LOGGER = Logger.getLogger(QueryableJPIMappingInsertSelectorForDebug.class);  static {
		if (LOGGER.getLevel() == null) {
			LOGGER.setLevel(Level.INFO);
		}
	}

	protected IDbProvider dbProvider;
	protected String jpiAttributeDBColumnName;
	/* temporary properties to store already set properties		 */
	protected String tableQualifiedName;
	protected String attributeName;	
	protected boolean isURLToURLInsert;

	protected String defaultQuery;

	public QueryableJPIMappingInsertSelectorForDebug(IDbProvider dbProvider, String jpiMappingTableName,
			String jpiAttributeDBColumnName, String urlAttributeDBColumnName, boolean isURLToURLInsert) {
		this.dbProvider = dbProvider;
		this.jpiAttributeDBColumnName = jpiAttributeDBColumnName;
		this.isURLToURLInsert = isURLToURLInsert;
		// isURLToURLInsert must be assigned before this call, because constructQuery reads it to
		// pick the template.
		defaultQuery = constructQuery(jpiMappingTableName, jpiAttributeDBColumnName, urlAttributeDBColumnName);
	}

	private String constructQuery(String jpiMappingTableDBName, String pJPIAttributeDBColumnName,
			String urlAttributeDBColumnName) {

		// URL-to-URL mode needs only the mapping table name; the two column names take part only
		// in the other template.
		if (isURLToURLInsert) {
			return this.dbProvider.getTemplateSelectStmtToInsertURLToURLQueryableMappings(jpiMappingTableDBName);
		}
		return this.dbProvider.getTemplateSelectStmtToInsertQueryableMappings(jpiMappingTableDBName, 
			pJPIAttributeDBColumnName, urlAttributeDBColumnName); 
	}

	private String getSQL() {
		String selectStatement = null;

		if(isURLToURLInsert){
			// Both branches fill the constructor's template with the table and column stored by
			// execute; if getSQL ran before execute, those two would be null.
			selectStatement = this.dbProvider.getStatementToInsertURLToURLQueryableMappings(defaultQuery, tableQualifiedName, attributeName, this.jpiAttributeDBColumnName);
		}
		else {				
			selectStatement = this.dbProvider.getStatementToInsertQueryableMapping(defaultQuery, tableQualifiedName, attributeName, this.jpiAttributeDBColumnName);
		}
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Select query to insert queryable mappings: " + selectStatement);
		}
		return selectStatement;
	}

	public Map<String,String> execute(Connection connection, MediatorDependencies mediatorDependencies, String pTableQualifiedName,
			String urlColumn) throws TeamRepositoryException {

		tableQualifiedName = pTableQualifiedName;
		attributeName = urlColumn;

		String sql = getSQL();
		
		LOGGER.debug(sql);

		String query = mediatorDependencies.getQueryRewriter().rewriteQuery(sql);
		// When the provider needs URL hashes, the rows are read with the URL in column 4 rather
		// than column 2.
		boolean sixColumnJPIMappingTable = this.dbProvider.needsUrlHashes();

		PreparedStatement ps;
		try {
			ps = connection.prepareStatement(query);
		} catch (SQLException e1) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e1);
		}

		Map<String,String> jpiToQueryableJPIMappingRow = new HashMap<String,String>(100);
		ResultSet rs = null;			
		try {
			rs = ps.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String jpi = this.dbProvider.convertOutputStringData(rs.getString(1));					
					String url = null;
					if (!sixColumnJPIMappingTable){
						url = this.dbProvider.convertOutputStringData(rs.getString(2));
					}
					else {
						url = this.dbProvider.convertOutputStringData(rs.getString(4));						
					}
					
					// Only the first row seen for a JPI is kept and later duplicates are logged
					// and dropped, so rows (a,u1) then (a,u2) leave a mapped to u1.
					if (jpiToQueryableJPIMappingRow.containsKey(jpi)) {
						LOGGER.error("URL already present" + url);
					}
					else {
						jpiToQueryableJPIMappingRow.put(jpi, url);						
					}
				}
					  
			}
		} catch (Exception e) {
			// Any failure while reading, including SQLException, is wrapped as
			// InternalRepositoryException, and the finally block still closes both resources.
			throw new InternalRepositoryException(e);
		} finally {
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
		
		return jpiToQueryableJPIMappingRow;
	}
	
	/**
	 * A failure to close is swallowed, so it cannot replace the returned map or an exception
	 * already being thrown.
	 */
	protected static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
			    rs = null;
			}
		}
	}
	
	protected static void closePreparedStatement(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
			    ps = null;
			}
		}
	}
}
