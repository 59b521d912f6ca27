/*
 * A substitutable entry that adds a command kind constant and a dependency-types URI.
 */
package com.ibm.team.enterprise.langdef.common.model;

public interface ICommandEntry extends ISubstitutableEntry {
	
	static final String PROPERTY_KIND_COMMAND = "com.ibm.team.enterprise.langdef.entry.command";	//$NON-NLS-1$

	String getDependencyTypesURI();
	void setDependencyTypes(String dependencyTypes);
}
