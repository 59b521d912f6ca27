package com.ibm.team.integration.reporting.common.xpath.interfaces;

/**
 * A property of a resource as the fields parameter names it.
 */
public interface IPropertyType {

	/**
	 * How a property is written in the XML of a resource: as a child element, or as an attribute
	 * of the resource's element (named with a leading '@' in the fields parameter).
	 */
	public enum XMLPropertyGenerationType {
		ChildElement,
		XMLAttribute
	}
}
