/*
 * Base for rows that add entries to the JPI mapping table. The constructor builds the SQL template
 * once through the subclass's constructQuery. The target table and column come afterwards from
 * setQueryableTableInfo. The row binds no parameters, returns true from needsRewrite and accepts
 * any result count.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * Abstract class to hold default functionality common to different URL inserter implementations.
 */
public abstract class AbstractQueryableJPIMappingInserter extends AbstractRow {

	protected static final Logger LOGGER = Logger.getLogger(AbstractQueryableJPIMappingInserter.class);
	static {
        // INFO is set only when no level is configured for this logger, so a level given in the
        // logging configuration is kept.
        if (LOGGER.getLevel() == null) {
            LOGGER.setLevel(Level.INFO);
        }
    }

	protected IDbProvider dbProvider;
	protected String jpiAttributeDBColumnName;
	protected String tableQualifiedName;
	protected String attributeName;
	protected String defaultQuery;

	public AbstractQueryableJPIMappingInserter(IDbProvider dbProvider, String jpiMappingTableName,
			String jpiAttributeDBColumnName, String urlAttributeDBColumnName, String[] jpisMappingsToAdd) {
		super((ItemHandle) null);
		// dbProvider is set before constructQuery so that subclass implementations can already use
		// it while building the template.
		this.dbProvider = dbProvider;
		this.jpiAttributeDBColumnName = jpiAttributeDBColumnName;
		this.defaultQuery = constructQuery(jpiMappingTableName, jpiAttributeDBColumnName, urlAttributeDBColumnName,
				jpisMappingsToAdd);
	}

	abstract protected String constructQuery(String jpiMappingTableName, String jpiAttributeDBColumnName,
			String urlAttributeDBColumnName, String[] jpisMappingsToAdd);

	public void setQueryableTableInfo(String tableQualifiedName, String attributeName) {
		this.tableQualifiedName = tableQualifiedName;
		this.attributeName = attributeName;
	}

	/**
	 * Empty because the template has no bind placeholders to fill.
	 */
	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
	}

	/**
	 * @see com.ibm.team.repository.service.internal.dataaccess.AbstractRow#needsRewrite()
	 */
	public boolean needsRewrite() {
		return true;
	}

	/**
	 * @see com.ibm.team.repository.service.internal.dataaccess.AbstractRow#validateResult(int)
	 */
	public void validateResult(int result) throws TeamRepositoryException {
	}

}
