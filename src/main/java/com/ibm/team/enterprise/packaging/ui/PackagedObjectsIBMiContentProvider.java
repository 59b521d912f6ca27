package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationIBMiTreeContentProvider;

public class PackagedObjectsIBMiContentProvider extends AutomationIBMiTreeContentProvider {

	/**
	 * The change type is returned as given, without the translation the base class applies.
	 */
	@Override
	protected String getTranslatedChangeType(String change) {
		
		//Change types are shown untranslated for packaging
		return change;
	}	
}
