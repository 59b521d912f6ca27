package com.ibm.team.integration.reporting.common.xpath;

import com.ibm.team.integration.reporting.common.xpath.interfaces.IPropertyType;

/**
 * A field name of a fields expression taken apart: "@name" names the attribute "name", any
 * other text a child element of that name.
 */
public class ParsedFieldName {

	private static final String ATTRIBUTE_PREFIX = "@"; //$NON-NLS-1$

	public final String fieldName;
	public final IPropertyType.XMLPropertyGenerationType generationType;

	public ParsedFieldName(String name) {
		if (name.startsWith(ATTRIBUTE_PREFIX)) {
			fieldName = name.substring(ATTRIBUTE_PREFIX.length());
			generationType = IPropertyType.XMLPropertyGenerationType.XMLAttribute;
		} else {
			fieldName = name;
			generationType = IPropertyType.XMLPropertyGenerationType.ChildElement;
		}
	}
}
