/*
 * Converts a langdef concatenation into a system definition concatenation built by
 * ZosSystemDefinitionFactory. Each data definition entry is migrated in list order through a
 * migrator from MigratorFactory, and the name is copied last.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.zos.systemdefinition.common.ZosSystemDefinitionFactory;
import com.ibm.teamz.langdef.common.model.IConcatenation;
import com.ibm.teamz.langdef.common.model.IDataDefinitionEntry;

/**
 * Migration class for Concatenation
 *
 */
public class ConcatenationMigrator implements IMigrator {

	public Object migrate(Object emfObject) {
		IConcatenation emfC = (IConcatenation) emfObject;
		com.ibm.team.enterprise.zos.systemdefinition.common.IConcatenation jfsC = ZosSystemDefinitionFactory.createConcatenation();
		
		// Data definition entry migrator - cached for reuse
		IMigrator ddeMigrator = null;
		
		// Migrate DDEs
		for (IDataDefinitionEntry emfDDE : emfC.getDataDefinitionEntries()) {
			// The migrator is looked up once, from the first entry, and reused for every later
			// entry. All entries must therefore suit the same migrator, and an empty list never
			// calls the factory.
			if (ddeMigrator == null) {
				ddeMigrator = MigratorFactory.getInstance().getMigrator(emfDDE);
			}
			jfsC.getDataDefinitionEntries().add((com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry) ddeMigrator.migrate(emfDDE));
		}
		
		jfsC.setName(emfC.getName());
		
		return jfsC;
	}
	
}
