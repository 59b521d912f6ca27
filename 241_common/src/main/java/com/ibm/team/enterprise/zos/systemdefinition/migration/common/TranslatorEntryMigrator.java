/*
 * Converts a language-definition translator entry into a system-definition one, copying the value
 * and renaming the kind into the new namespace.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionFactory;

public class TranslatorEntryMigrator implements IMigrator {

	@Override
	public ITranslatorEntry migrate(Object object) {
		com.ibm.teamz.langdef.common.model.ITranslatorEntry emfTE = (com.ibm.teamz.langdef.common.model.ITranslatorEntry)object;
		ITranslatorEntry jfsTE = SystemDefinitionFactory.createTranslatorEntry();
		
		String kind = emfTE.getKind();
		
		// Only these three kinds are renamed; any other kind, null included, is copied unchanged,
		// and calling equals on the literal keeps a null kind from throwing.
		if ("com.ibm.teamz.langdef.entry.translator".equals(kind)) { //$NON-NLS-1$
			kind = "com.ibm.team.enterprise.systemdefinition.entry.translator"; //$NON-NLS-1$
		} else if ("com.ibm.teamz.langdef.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
			kind = "com.ibm.team.enterprise.systemdefinition.entry.substitution_variable"; //$NON-NLS-1$
		} else if ("com.ibm.teamz.langdef.entry.constant".equals(kind)) { //$NON-NLS-1$
			kind = "com.ibm.team.enterprise.systemdefinition.entry.constant"; //$NON-NLS-1$
		}
		
		jfsTE.setKind(kind);
		jfsTE.setValue(emfTE.getValue());
		
		return jfsTE;
	}
	
	
}
