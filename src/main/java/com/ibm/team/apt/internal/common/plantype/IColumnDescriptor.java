package com.ibm.team.apt.internal.common.plantype;

/**
 * A column of a plan: the attribute it shows.
 */
public interface IColumnDescriptor extends IConfigurationElement {

	IAttributeDefinitionDescriptor getAttribute();

	void setAttribute(IAttributeDefinitionDescriptor attribute);
}
