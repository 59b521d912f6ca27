/*
 * Builds a system definition data definition entry from a langdef one. The two known langdef
 * kinds, constant and substitution variable, are renamed to their systemdefinition kinds, and any
 * other kind is copied unchanged. The value and member flag are copied as they are.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.zos.systemdefinition.common.ZosSystemDefinitionFactory;
import com.ibm.teamz.langdef.common.model.IDataDefinitionEntry;

/**
 * Migrator class for Data definition entries
 *
 */
public class DataDefinitionEntryMigrator implements IMigrator {

	public Object migrate(Object emfObject) {
		IDataDefinitionEntry emfDDE = (IDataDefinitionEntry) emfObject;
		com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry jfsDDE = ZosSystemDefinitionFactory.createDataDefinitionEntry();
		
		// getKind() must not be null, since equals is called on it. For example, the langdef
		// constant kind maps to the systemdefinition constant kind.
		if (emfDDE.getKind().equals("com.ibm.teamz.langdef.entry.constant")) { //$NON-NLS-1$
			jfsDDE.setKind("com.ibm.team.enterprise.systemdefinition.entry.constant"); //$NON-NLS-1$
		} else if (emfDDE.getKind().equals("com.ibm.teamz.langdef.entry.substitution_variable")) {//$NON-NLS-1$
			jfsDDE.setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable"); //$NON-NLS-1$
		} else {
			// Unrecognised kinds pass through untouched, including a kind already in the
			// systemdefinition form.
			jfsDDE.setKind(emfDDE.getKind());
		}
		jfsDDE.setValue(emfDDE.getValue());
		jfsDDE.setMember(emfDDE.isMember());
		
		return jfsDDE;
	}
	
}
