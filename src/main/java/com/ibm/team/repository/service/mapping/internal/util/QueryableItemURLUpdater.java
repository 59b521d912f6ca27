/*
 * Replaces a queryable column's value with its hash on every row whose value matches no JPI_SHA1
 * entry in the mapping table. The update template is built once at construction. getSQL fills in
 * the table and column from setQueryableTableInfo and passes the result through the query
 * rewriter. skipRow skips the statement when the database provider does not need URL hashes.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.MediatorDependencies;

public class QueryableItemURLUpdater extends AbstractQueryableItemURLUpdater {


    public QueryableItemURLUpdater(MediatorDependencies mediatorDependencies, String jpiMappingTableName, String jpiAttributeDBColumnName, String urlAttributeDBColumnName,String[] jpisWithNewMappedURLs) {
        super(mediatorDependencies, jpiMappingTableName, jpiAttributeDBColumnName, urlAttributeDBColumnName, jpisWithNewMappedURLs);
    }

    public String getSQL() {
    	// Five placeholders in order: the target table, the column to set, the column inside the
    	// hash expression, the source table aliased t1, and the column compared with JPI_SHA1.
    	String sql = String.format(this.defaultQuery, tableQualifiedName, attributeName,attributeName,tableQualifiedName,attributeName);
        sql = mediatorDependencies.getQueryRewriter().rewriteQuery(sql);
        return sql;

    }

    
    protected String constructQuery(String jpiMappingTableDBName, String pJPIAttributeDBColumnName, String urlAttributeDBColumnName,String[] jpisWithNewMappedURLs) {
        StringBuilder update = new StringBuilder(200);
        update.append("update %s "); //$NON-NLS-1$
    	update.append("set %s=").append(mediatorDependencies.getDbProvider().getSqlConvertToHash("t1.%s", true)) //$NON-NLS-1$
    		.append("from %s t1 "); //$NON-NLS-1$
        // The correlated count is 0 when no mapping row's JPI_SHA1 equals t1's column value, so
        // only values not already listed in the mapping table are hashed.
        update.append("where (select count(*) from {") //$NON-NLS-1$
        	.append("REPOSITORY.QUERYABLE_JPI_MAPPING") //$NON-NLS-1$
        	.append("} as t2 ") //$NON-NLS-1$
        	.append("where t1.%s = t2.{") //$NON-NLS-1$
        	.append("JPI_SHA1") //$NON-NLS-1$
        	.append("}) = 0"); //$NON-NLS-1$
        return update.toString();
    };

    @Override
    public boolean skipRow() {
       if (mediatorDependencies.getDbProvider().needsUrlHashes()){
    	   return false;
       }else{
    	   return true;
       }
    }
    
    
    /**
     * @see com.ibm.team.repository.service.internal.dataaccess.AbstractRow#validateResult(int)
     */
    public void validateResult(int result) throws TeamRepositoryException {
    	//any number of updated rows is accepted
    	
    }
}
