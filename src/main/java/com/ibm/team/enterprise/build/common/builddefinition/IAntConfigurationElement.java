/*
 * Holds a single constant, the string identifier of an Ant configuration element.
 */
package com.ibm.team.enterprise.build.common.builddefinition;

public interface IAntConfigurationElement {
	public static final String ELEMENT_ID = "com.ibm.teamp.build.ant";
}
