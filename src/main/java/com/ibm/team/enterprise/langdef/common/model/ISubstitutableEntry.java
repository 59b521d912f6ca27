/*
 * An entry made of a kind and a value, both strings; the constants name the substitution-variable
 * and constant kinds.
 */
package com.ibm.team.enterprise.langdef.common.model;

public interface ISubstitutableEntry {
	
	static final String PROPERTY_KIND_PROPERTY = "com.ibm.team.enterprise.langdef.entry.substitution_variable";	//$NON-NLS-1$
	static final String PROPERTY_KIND_CONST    = "com.ibm.team.enterprise.langdef.entry.constant";	//$NON-NLS-1$

	String getKind();
	void setKind(String kind);
	
	String getValue();
	void setValue(String value);
}
