/*
 * Builds a z/OS translator from a language-definition translator and flags it as migrated. Scalar
 * fields are copied directly, and optional ones are skipped when null. Concatenations and DD
 * allocations are converted one by one through migrators from MigratorFactory, and the data
 * definition is kept only as its item id.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.enterprise.zos.systemdefinition.common.ZosSystemDefinitionFactory;
import com.ibm.teamz.langdef.common.model.IConcatenation;
import com.ibm.teamz.langdef.common.model.IDDAllocation;
import com.ibm.teamz.langdef.common.model.IStringHelper;
import com.ibm.teamz.langdef.common.model.ITranslator;

import java.util.Iterator;

public class TranslatorMigrator implements IMigrator {

	@Override
	public Object migrate(Object emfObject) {
		ITranslator emfT = (ITranslator)emfObject;
		IZosTranslator jfsT = ZosSystemDefinitionFactory.createTranslator();
		jfsT.setMigrated(true);
		jfsT.setCallMethod(emfT.getCallMethod());
		
		if (emfT.getCommandMember() != null) {
			jfsT.setCommandMember(emfT.getCommandMember());
		}
		
		Iterator iterator;
		IMigrator cMigrator = null;
		for (iterator = emfT.getConcatenations().iterator(); iterator.hasNext();) {
			IConcatenation emfC = (IConcatenation) iterator.next();
			// The migrator is looked up once from the first element and reused, so every element
			// is assumed to resolve to the same migrator; an empty list never triggers a lookup.
			if (cMigrator == null) {
				cMigrator = MigratorFactory.getInstance().getMigrator(emfC);
			}
			jfsT.getConcatenations().add((com.ibm.team.enterprise.zos.systemdefinition.common.IConcatenation) cMigrator.migrate(emfC));
		}
		
		// Stores only the data definition's item id; the definition itself is not migrated here.
		if (emfT.getDataDefinition() != null) {
			jfsT.setDataDefinitionUuid(emfT.getDataDefinition().getItemId());
		}
		
		IMigrator ddaMigrator = null;
		for (iterator = emfT.getDDAllocations().iterator(); iterator.hasNext();) {
			IDDAllocation emfDDA = (IDDAllocation) iterator.next();
			if (ddaMigrator == null) {
				ddaMigrator = MigratorFactory.getInstance().getMigrator(emfDDA);
			}
			jfsT.getDDAllocations().add((com.ibm.team.enterprise.zos.systemdefinition.common.IDDAllocation) ddaMigrator.migrate(emfDDA));
		}

		if (emfT.getDdnamelist() != null) {
			jfsT.setDdnamelist(emfT.getDdnamelist());
		}


		if (emfT.getDefaultOptions() != null) {
			jfsT.setDefaultOptions(emfT.getDefaultOptions());
		}
		
		if (emfT.getDescription() != null) {
			jfsT.setDescription(emfT.getDescription());
		}
		
		jfsT.setUuid(emfT.getItemId().getUuidValue());
		
		jfsT.setMaxRC(emfT.getMaxRC());
		jfsT.setName(emfT.getName());
		jfsT.setProjectAreaUuid(emfT.getProjectArea().getItemId().getUuidValue());
		
		// Entries are added into the target's own properties map rather than replacing that map.
		if (emfT.getProperties() != null ) {
			if (emfT.getProperties().size() > 0) {
				jfsT.getProperties().putAll(emfT.getProperties());
			}
		}
		
		if (emfT.getSpecialTypes() != null) {
			for(iterator =  emfT.getSpecialTypes().iterator(); iterator.hasNext();) {
				// Special types are held as string wrappers in the source and unwrapped to plain
				// strings here.
				IStringHelper stringHelper = (IStringHelper)iterator.next();
				jfsT.getSpecialTypes().add(stringHelper.getString());
			}
		}
		
		// Archived is set only when true, leaving the new translator's default otherwise.
		if (emfT.isArchived()) {
			jfsT.setArchived(true);
		}
		
		return jfsT;
	}

}
