package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.api.common.planning.PlanningAttributeType;

/**
 * The definition of an attribute of plan elements.
 */
public interface IAttributeDefinitionDescriptor extends IPlanConfigurationElement {

	PlanningAttributeType getType();

	void setType(PlanningAttributeType type);

	/**
	 * @return the id by which queries name the attribute, or <code>null</code>
	 */
	String getQueryId();

	boolean isReadOnly();
}
