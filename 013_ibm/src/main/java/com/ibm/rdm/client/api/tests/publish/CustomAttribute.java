package com.ibm.rdm.client.api.tests.publish;

import org.w3c.dom.Node;

/**
 * Represents an <attribute:customAttribute> element.
 * 
 */
public class CustomAttribute extends ReportNode {

	// The <attribute:customAttribute> element
	private Node customAttributeNode;

	/**
	 * Every getter reads from this node, so it must be the customAttribute element itself and not
	 * its parent.
	 */
	public CustomAttribute(Node node) {
		customAttributeNode = node;
	}

	/**
	 * @return the itemId associated with this attribute
	 */
	public String getItemId() {
		return getElementValue(customAttributeNode, "attribute:itemId");
	}

	/**
	 * @return the name of the attribute
	 */
	public String getName() {
		return getElementValue(customAttributeNode, "attribute:name");
	}

	/**
	 * @return the string value of the attribute
	 */
	public String getValue() {
		return getElementValue(customAttributeNode, "attribute:value");
	}

	/**
	 * @return the datatype of the attribute
	 */
	public String getDatatype() {
		return getElementValue(customAttributeNode, "attribute:datatype");
	}

	/**
	 * @return true if the attribute is of enumeration type
	 */
	public boolean getIsEnumeration() {
		// Boolean.parseBoolean gives true only for "true" in any letter case. A missing (null) or
		// other value reads as false.
		String value = getElementValue(customAttributeNode, "attribute:isEnumeration");
		return Boolean.parseBoolean(value);
	}

	/**
	 * @return true if the attribute is multi-valued
	 */
	public boolean getIsMultiValued() {
		// The same parsing applies here: an absent or non-"true" value means single-valued.
		String value = getElementValue(customAttributeNode, "attribute:isMultiValued");
		return Boolean.parseBoolean(value);
	}

	/**
	 * @return the itemId of the attribute literal value (for enumeration type only)
	 */
	public String getLiteralId() {
		return getElementValue(customAttributeNode, "attribute:literalId");
	}

	/**
	 * @return the name of the attribute literal value (for enumeration type only)
	 */
	public String getLiteralName() {
		return getElementValue(customAttributeNode, "attribute:literalName");
	}
}
