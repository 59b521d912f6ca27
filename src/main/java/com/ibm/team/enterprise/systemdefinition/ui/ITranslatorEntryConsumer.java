package com.ibm.team.enterprise.systemdefinition.ui;

import java.util.Map;

/**
 * Interface to be implemented by a UI component that has need of the translator entry cache
 */
public interface ITranslatorEntryConsumer {

	/**
	 * Get the Translator Entry Cache.
	 * @return The cache as a Map of String keys and values.
	 */
	Map<String, String> getTranslatorCache();
}
