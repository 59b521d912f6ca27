/*
 * Base for rows that rewrite a queryable URL column in place. The constructor builds the SQL
 * template once through the subclass's constructQuery. setQueryableTableInfo later supplies the
 * table and column that subclasses format into that template. The statement has no bind
 * parameters.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public abstract class AbstractQueryableItemURLUpdater extends AbstractRow {

	protected MediatorDependencies mediatorDependencies;
	protected String jpiAttributeDBColumnName;
	protected String tableQualifiedName;
	protected String attributeName;
	protected String defaultQuery;

    public AbstractQueryableItemURLUpdater(MediatorDependencies mediatorDependencies, String jpiMappingTableName,
                String jpiAttributeDBColumnName, String urlAttributeDBColumnName, String[] jpisWithNewMappedURLs) {
        super((ItemHandle)null);
        // mediatorDependencies is assigned before constructQuery runs because subclass templates
        // call its database provider, while the subclass's own field initializers have not run
        // yet.
        this.mediatorDependencies = mediatorDependencies;
		this.jpiAttributeDBColumnName = jpiAttributeDBColumnName;
		this.defaultQuery = constructQuery(jpiMappingTableName, jpiAttributeDBColumnName, urlAttributeDBColumnName, jpisWithNewMappedURLs);
    }
    
    abstract protected String constructQuery(String jpiMappingTableName, String jpiAttributeDBColumnName,
				String urlAttributeDBColumnName, String[] jpisWithNewMappedURLs);

	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
    	// Nothing to do
    }

	public void setQueryableTableInfo(String tableQualifiedName, String attributeName) {
		this.tableQualifiedName = tableQualifiedName;
		this.attributeName = attributeName;
	}
}
