/*
 * Converts a langdef DD allocation into a system definition DD allocation. Its single optional
 * data definition entry goes through the migrator MigratorFactory returns for it, and then the
 * name and boolean flags are copied.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry;
import com.ibm.team.enterprise.zos.systemdefinition.common.ZosSystemDefinitionFactory;
import com.ibm.teamz.langdef.common.model.IDDAllocation;

/**
 * Migration class for DDAllocations
 *
 */
public class DDAllocationMigrator implements IMigrator {

	public Object migrate(Object emfObject) {
		IDDAllocation emfDDA = (IDDAllocation) emfObject;
		com.ibm.team.enterprise.zos.systemdefinition.common.IDDAllocation jfsDDA = ZosSystemDefinitionFactory.createDDAllocation();
		
		// Data definition entry migrator
		if (emfDDA.getDataDefinitionEntry() != null) {
			IMigrator ddeMigrator = MigratorFactory.getInstance().getMigrator(emfDDA.getDataDefinitionEntry());
			jfsDDA.setDataDefinitionEntry((IDataDefinitionEntry) ddeMigrator.migrate(emfDDA.getDataDefinitionEntry()));
		}
		
		// DD Allocation attributes
		jfsDDA.setName(emfDDA.getName());
		jfsDDA.setKeep(emfDDA.isKeep());
		jfsDDA.setMember(emfDDA.isMember());
		jfsDDA.setOutput(emfDDA.isOutput());
		jfsDDA.setPublish(emfDDA.isPublish());
		// This reads the output flag back from the new object, so it must run after setOutput.
		// usedAsInput ends up equal to the source's isOutput value.
		jfsDDA.setUsedAsInput(jfsDDA.isOutput());
		
		return jfsDDA;
	}
	
}
