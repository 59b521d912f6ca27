package com.ibm.team.workitem.web.client.dtos;

/**
 * Data Transfer Object to represent a value provider, e.g., a class name with
 * properties.
 */
public class ValueProviderDTO extends ParameterDTO {
	/**
	 * Dotted class name, resolved with dojo.getObject to build the condition instance.
	 */
	public String scriptClass;
	public Property[] properties;
	/**
	 * Internal indicator of the type of this value provider.
	 */
	public String type;
}
