/*
 * Works in two modes chosen by updateStmt. By default getSQL yields a select of each distinct
 * column value and its hash, over rows matching no JPI_SHA1 entry, passed through the query
 * rewriter. After setSQLString it yields an unrewritten update that writes one literal hash to the
 * rows holding one literal URL. setUpdateStmt(false) returns to the select, and
 * setQueryableTableInfo must supply the table and column first.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.MediatorDependencies;

public class QueryableItemURLUpdaterForDebug extends AbstractQueryableItemURLUpdater {

	/**
	 * This field is initialized only after the superclass constructor has called constructQuery,
	 * which does not read it.
	 */
	private boolean updateStmt = false;
	private String updateQuery;
	
    public QueryableItemURLUpdaterForDebug(MediatorDependencies mediatorDependencies, String jpiMappingTableName, String jpiAttributeDBColumnName, String urlAttributeDBColumnName,String[] jpisWithNewMappedURLs) {
        super(mediatorDependencies, jpiMappingTableName, jpiAttributeDBColumnName, urlAttributeDBColumnName, jpisWithNewMappedURLs);
    }

    public String getSQL() {
    	if (updateStmt) {
    		 // Three placeholders: the table, the column to set, and the column compared with the
    		 // URL. The escaped literals pass through format unchanged.
    		 return String.format(this.updateQuery, tableQualifiedName, attributeName,attributeName);
    	} else {
    		// Four placeholders: the selected column, the column inside the hash expression, the
    		// table aliased t1, and the column compared with JPI_SHA1.
    		String sql = String.format(this.defaultQuery, attributeName, attributeName,tableQualifiedName,attributeName);
    		sql = mediatorDependencies.getQueryRewriter().rewriteQuery(sql);
        	return sql;
    	}
    }
    
    public void setUpdateStmt(boolean value) {
    	updateStmt = value;
    }
    
    public void setSQLString(String hashValue, String url) {
    	StringBuilder update = new StringBuilder(200);
        update.append("update %s "); //$NON-NLS-1$
    	update.append("set %s='"); //$NON-NLS-1$
    	update.append(escapeLiteral(hashValue));
    	update.append("' where %s = '");
    	update.append(escapeLiteral(url));
    	update.append("'");
    	updateQuery = update.toString();
    	updateStmt = true;
    }

    /**
     * Example: a'b%c becomes a''b%%c here and a''b%c after String.format, which is a valid quoted
     * SQL literal. A null value stays null, and StringBuilder appends it as the text null.
     */
    private static String escapeLiteral(String value) {
    	// Quotes are doubled for the SQL literal, percent signs for String.format
    	return value == null ? null : value.replace("'", "''").replace("%", "%%");
    }

    
    protected String constructQuery(String jpiMappingTableDBName, String pJPIAttributeDBColumnName, String urlAttributeDBColumnName, String[] jpisWithNewMappedURLs) {
        StringBuilder update = new StringBuilder(200);
        update.append("select distinct %s,"); //$NON-NLS-1$
    	update.append(mediatorDependencies.getDbProvider().getSqlConvertToHash("t1.%s", true)) //$NON-NLS-1$
    		.append(" from %s t1 "); //$NON-NLS-1$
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
