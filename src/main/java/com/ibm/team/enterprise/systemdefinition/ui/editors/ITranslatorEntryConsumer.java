package com.ibm.team.enterprise.systemdefinition.ui.editors;

import java.util.Map;

/**
 * Provides a getter for getting a data model translator cache
 */
public interface ITranslatorEntryConsumer {

	/**
	 * Get a data model translator cache
	 * @return translator cache
	 */
	public Map<String,String> getTranslatorCache();
}
