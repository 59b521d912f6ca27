package com.ibm.team.filesystem.client;

import java.util.Map;

/**
 * The user properties kept with a shareable: those it was loaded with and those it has now.
 */
public interface IMetadataProperties {

	/**
	 * @return the properties the shareable has now, by key
	 */
	Map<String, String> getCurrentProperties();

	/**
	 * @return the properties the shareable was loaded with, by key
	 */
	Map<String, String> getOriginalProperties();
}
