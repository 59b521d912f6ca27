/*
 * Supplies the plain insert statement for queryable JPI mappings to
 * AbstractQueryableJPIMappingInserter: constructQuery builds the provider's template from the
 * table and column names, and getSQL fills it with the table and attribute fields the superclass
 * holds.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.service.db.provider.IDbProvider;

public class QueryableJPIMappingInserter extends AbstractQueryableJPIMappingInserter {
	
	public QueryableJPIMappingInserter(IDbProvider dbProvider, String jpiMappingTableName, 
			 String jpiAttributeDBColumnName, String urlAttributeDBColumnName, String[] jpisMappingsToAdd
			) {
		super(dbProvider, jpiMappingTableName, jpiAttributeDBColumnName, urlAttributeDBColumnName, jpisMappingsToAdd);
	}
	
	/**
	 * Each call asks the provider again, so the result follows the current values of
	 * tableQualifiedName and attributeName.
	 */
	public String getSQL() {
		String insertStatement = this.dbProvider.getStatementToInsertQueryableMapping(defaultQuery, tableQualifiedName, 
			attributeName, this.jpiAttributeDBColumnName);
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Insert queryable mappings sql stmt: " + insertStatement);
		return insertStatement;
	}
	
	protected String constructQuery(String jpiMappingTableDBName, String pJPIAttributeDBColumnName, 
			String urlAttributeDBColumnName, String[] jpiMappingsToAdd) {
		return this.dbProvider.getTemplateStmtToInsertQueryableMappings(jpiMappingTableDBName, 
			pJPIAttributeDBColumnName, urlAttributeDBColumnName);
	}
}
