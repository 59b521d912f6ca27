package com.ibm.team.repository.common;

/**
 * An item that holds extensions: values of several types under keys.
 */
public interface IExtensibleItem extends IItem {

	String getStringExtension(String key);

	void setStringExtension(String key, String value);

	boolean getBooleanExtension(String key);

	void unsetBooleanExtension(String key);
}
