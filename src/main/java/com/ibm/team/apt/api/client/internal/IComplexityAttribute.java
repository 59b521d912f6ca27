package com.ibm.team.apt.api.client.internal;

/**
 * Describes a project's complexity attribute. getComplexityAttribute may return null instead.
 */
public interface IComplexityAttribute
{
	/**
	 * Gets the attribute identifier
	 * 
	 * @return the attribute identifier
	 */
	public String getAttributeId();

	/**
	 * Gets the attribute label
	 * 
	 * @return the attribute label
	 */
	public String getLabel();

	/**
	 * Gets the attribute unit
	 * 
	 * @return the attribute unit
	 */
	public String getUnit();
}
