/*
 * Converts a langdef language definition into a z/OS system definition language definition marked
 * as migrated. Scalar fields and ids are copied first. Dependency types and translators are then
 * each migrated through a migrator looked up from the first element of their list and reused for
 * the rest. Properties are merged in, and source code data scanners are unwrapped to plain
 * strings.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.zos.systemdefinition.common.IZosLanguageDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.ZosSystemDefinitionFactory;
import com.ibm.teamz.langdef.common.model.IDependencyType;
import com.ibm.teamz.langdef.common.model.ILanguageDefinition;
import com.ibm.teamz.langdef.common.model.IStringHelper;
import com.ibm.teamz.langdef.common.model.ITranslatorEntry;

import java.util.Iterator;

/**
 * Migration class for Language Definitions
 * 
 */
public class LanguageDefinitionMigrator implements IMigrator {


	public IZosLanguageDefinition migrate(Object object) {
		ILanguageDefinition emfLD = (ILanguageDefinition) object;
		IZosLanguageDefinition jfsLD = ZosSystemDefinitionFactory.createLanguageDefinition();
		jfsLD.setMigrated(true);
		
		// The source's default extension becomes the default patterns value exactly as is, with no
		// conversion.
		jfsLD.setDefaultPatterns(emfLD.getDefaultExtension());
		jfsLD.setLanguageCode(emfLD.getLanguageCode());
		jfsLD.setName(emfLD.getName());
		// Both the project area uuid and the definition's own uuid come from the source items, so
		// the migrated definition keeps the original's identity values.
		jfsLD.setProjectAreaUuid(emfLD.getProjectArea().getItemId().getUuidValue());
		jfsLD.setUuid(emfLD.getItemId().getUuidValue());
		if (emfLD.getDescription() != null) {
			jfsLD.setDescription(emfLD.getDescription());
		}
		
		// Migrate dependency types
		IMigrator dtMigrator = null;
		for (Iterator<IDependencyType> iterator = emfLD.getDependencyTypes().iterator(); iterator.hasNext(); ) {
			IDependencyType emfDT = (IDependencyType) iterator.next();
			
			// The migrator is chosen once, from the first dependency type, and reused for every
			// later one.
			if (dtMigrator == null) {
				dtMigrator = MigratorFactory.getInstance().getMigrator(emfDT);
			}
			
			jfsLD.getDependencyTypes().add((com.ibm.team.enterprise.systemdefinition.common.IDependencyType) dtMigrator.migrate(emfDT));
		}
		
		if (emfLD.getProperties() != null && emfLD.getProperties().size() > 0) {
			jfsLD.getProperties().putAll(emfLD.getProperties());
		}
		
		// Source code data scanners
		for (Iterator<IStringHelper> iterator = emfLD.getSourceCodeDataScanners().iterator(); iterator.hasNext(); ) {
		    IStringHelper scannerName = (IStringHelper) iterator.next();
		    // Each scanner is stored as its string, not as the helper object.
		    jfsLD.getSourceCodeDataScanners().add(scannerName.getString());
        }
		
		// Migrate translators
		IMigrator teMigrator = null;
		for (Iterator<ITranslatorEntry> iterator = emfLD.getTranslators().iterator(); iterator.hasNext(); ) {
			ITranslatorEntry te = (ITranslatorEntry) iterator.next();

			if (teMigrator == null) {
				teMigrator = MigratorFactory.getInstance().getMigrator(te);
			}
			
			jfsLD.getTranslators().add((com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry) teMigrator.migrate(te));
		}
		// Archived is set only when true, so a false source leaves the new object's own setting in
		// place.
		if (emfLD.isArchived()) {
			jfsLD.setArchived(true);
		}
		return jfsLD;
	}
	
}
