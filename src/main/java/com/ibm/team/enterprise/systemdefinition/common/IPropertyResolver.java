package com.ibm.team.enterprise.systemdefinition.common;

import java.util.List;

/**
 * Resolves the value of a metadata property between its stored form (a technical id such as an
 * item UUID) and the text shown to the user (such as the item name).
 */
public interface IPropertyResolver {

	/**
	 * The names of the properties this resolver handles.
	 */
	List<String> getPropertyNames();

	/**
	 * The stored value for the given displayed text.
	 */
	String getValueAsis(String value);

	/**
	 * The displayed text for the given stored value.
	 */
	String getValueText(String value);

	/**
	 * Whether the value is taken as it is, without being handed to the resolver.
	 */
	boolean isValueOnly();
}
