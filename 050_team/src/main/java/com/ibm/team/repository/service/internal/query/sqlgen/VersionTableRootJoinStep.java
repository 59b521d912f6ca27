/*
 * Root join step for a query whose root item type is configuration aware, created by TableJoins
 * when the version table root join applies. It keeps the root item table and that type's version
 * table from one table map, reports itself as root with no previous step, and writes its FROM
 * entry through the inherited dynamicVersionTableJoinOn helper.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

public class VersionTableRootJoinStep extends AbstractJoinStep {
	
    private final Table versionTable;
    private final boolean includeCommonConfiguration; 
    
	public VersionTableRootJoinStep(IMappingService mappingService, TableMap aMap, String anAlias,
            String rootClassName, boolean includeCommonConfiguration) {
		super(mappingService, anAlias, rootClassName);
		table(aMap.getTable());
		versionTable = aMap.getVersionTable();
		this.includeCommonConfiguration = includeCommonConfiguration;
	}

	@Override
	public IJoinStep previous() {
		// return null since we are the root step
		return null;
	}

	@Override
	public boolean isRoot() {
		return true;
	}
	
	@Override
	public boolean includeCommonConfiguration() {
		return includeCommonConfiguration;
	}
	
    @Override
    public void toSqlOn(final FromClauseGenerator callback, final TableJoins tableJoins, final JazzStringBuilder b) throws InternalRepositoryException 
    {
    	// Join the root table against its version table, then append the alias
		 dynamicVersionTableJoinOn(callback, table(), versionTable, alias(), discriminators(), includeCommonConfiguration(), mappingService, b);
		// The alias follows the generated join text, so column references made through
		// TableJoins.tableAlias resolve against the joined expression.
		b.space().append(alias());
    }
}
