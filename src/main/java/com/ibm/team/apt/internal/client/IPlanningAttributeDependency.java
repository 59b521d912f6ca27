/*
 * Lists dependent attribute identifiers; GETTER_ATTR spells that getter's method name.
 */
package com.ibm.team.apt.internal.client;

import java.util.Collection;

public interface IPlanningAttributeDependency {

	String GETTER_ATTR = "getDependantAttributes";
	
	Collection<IPlanningAttributeIdentifier> getDependantAttributes();
}
