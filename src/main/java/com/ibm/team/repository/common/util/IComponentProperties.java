package com.ibm.team.repository.common.util;

/**
 * The configuration properties of a component, read by name.
 */
public interface IComponentProperties {

	/**
	 * @return whether the property is set to "true"; false when it has no value
	 */
	boolean getBooleanProperty(String key);
}
