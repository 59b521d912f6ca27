/*
 * Data-transfer interface for a configuration element. It holds a name, a value, a namespace
 * identifier, a list of child elements and an attribute map. The list and map have no setters,
 * only get, unset and is-set.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;
import java.util.Map;

public interface ConfigurationElement {
	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();

	String getValue();
	void setValue(String value);
	void unsetValue();
	boolean isSetValue();

	String getInternalNamespaceIdentifier();
	void setInternalNamespaceIdentifier(String value);
	void unsetInternalNamespaceIdentifier();
	boolean isSetInternalNamespaceIdentifier();

	List getInternalChildren();
	void unsetInternalChildren();
	boolean isSetInternalChildren();

	Map getAttributes();
	void unsetAttributes();
	boolean isSetAttributes();
	
}
