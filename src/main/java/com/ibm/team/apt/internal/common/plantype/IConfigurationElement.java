package com.ibm.team.apt.internal.common.plantype;

/**
 * An element of the planning configuration of a process (a plan type, a plan mode, an attribute,
 * a filter ...).
 */
public interface IConfigurationElement {

	/**
	 * @return why the element is deprecated, or <code>null</code> or an empty text if it is not
	 */
	String isDeprecated();
}
