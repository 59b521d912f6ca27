/*
 * Content provider for the luw objects tree that leaves change types untranslated.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationUnixTreeContentProvider;

public class PackagedObjectsUnixContentProvider extends AutomationUnixTreeContentProvider {

	/**
	 * Returns the raw value, null included, with no message lookup.
	 */
	protected String getTranslatedChangeType(String changeType) {
		return changeType;
	}
}
