/*
 * Converts a langdef dependency type into a system definition dependency type. Name and level are
 * copied, and each translator entry is migrated through one migrator chosen from the first entry.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.systemdefinition.common.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionFactory;
import com.ibm.teamz.langdef.common.model.ITranslatorEntry;

/**
 * Migrator class for Dependency Types
 * 
 */
public class DependencyTypeMigrator implements IMigrator {

	public IDependencyType migrate(Object object) { 
		com.ibm.teamz.langdef.common.model.IDependencyType emfDT = (com.ibm.teamz.langdef.common.model.IDependencyType) object;
		IDependencyType jfsDT = SystemDefinitionFactory.createDependencyType();
		
		// Migrate attributes
		jfsDT.setName(emfDT.getName());
		jfsDT.setLevel(emfDT.getLevel());
		
		// The size check keeps get(0) from failing when the list is empty. With no translators,
		// the new type is returned with only its name and level set.
		if (emfDT.getTranslators().size() > 0) {
			// Migrate Translator Entries
			IMigrator teMigrator = MigratorFactory.getInstance().getMigrator(emfDT.getTranslators().get(0));
			
			// Add translator entries
			for (ITranslatorEntry emfTE : emfDT.getTranslators()) {
				jfsDT.getTranslators().add((com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry) teMigrator.migrate(emfTE));
			}
			return jfsDT;
		}
		
		return jfsDT;
	}
	
}
