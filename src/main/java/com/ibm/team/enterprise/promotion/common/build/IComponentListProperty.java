package com.ibm.team.enterprise.promotion.common.build;

/**
 * The tokenized string is the per-component form that ComponentListPropertyParser joins with ";".
 * The UUID is taken from it.
 */
public interface IComponentListProperty {

	//method to return the component UUID
	public String getComponentUUID();
	
	//method to return the tokenized string
	public String getTokenizedString();
}
