/*
 * Supplies the URL-to-URL form of the queryable-mapping insert to
 * AbstractQueryableJPIMappingInserter and passes no JPI list to the superclass.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.service.db.provider.IDbProvider;

public class QueryableJPIURLToURLMappingInserter extends AbstractQueryableJPIMappingInserter {
	public QueryableJPIURLToURLMappingInserter(IDbProvider dbProvider, String jpiMappingTableName,
			String jpiAttributeDBColumnName, String urlAttributeDBColumnName) {
		super(dbProvider, jpiMappingTableName, jpiAttributeDBColumnName, urlAttributeDBColumnName, null);
	}
	
	public String getSQL() {
		String sql = this.dbProvider.getStatementToInsertURLToURLQueryableMappings(defaultQuery,
				tableQualifiedName, attributeName, this.jpiAttributeDBColumnName);
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Executing sql stmt : " + sql);
		return sql;
	}

	protected String constructQuery(String jpiMappingTableDBName, String pJPIAttributeDBColumnName, 
			String urlAttributeDBColumnName, String[] jpiMappingsToAdd) {
		// This template depends only on the mapping table name; the table, attribute and JPI
		// column come in later when getSQL fills it.
		return this.dbProvider.getTemplateStmtToInsertURLToURLQueryableMappings(jpiMappingTableDBName);
	}
}
