package com.ibm.team.scm.common.dto;

import java.util.Map;

/**
 * The custom attributes of an item (a versionable state), by name, as the server gives them and
 * takes them back to save.
 */
public interface ICustomAttributeList {

	/**
	 * @return the custom attributes, by name
	 */
	Map<String, Object> getCustomAttributes();

	/**
	 * Replaces the custom attributes with those of the map.
	 */
	void setCustomAttributes(Map<String, Object> customAttributes);
}
