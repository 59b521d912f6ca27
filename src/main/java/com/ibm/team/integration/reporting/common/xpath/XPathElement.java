package com.ibm.team.integration.reporting.common.xpath;

import com.ibm.team.integration.reporting.common.xpath.interfaces.IPropertyType;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a parsed fields expression: its name, whether it is an attribute, the fields
 * nested under it and the condition that filters it. The root has no name and no parent.
 */
public class XPathElement {

	private final XPathElement parentElement;
	private final String elementName;
	private final IPropertyType.XMLPropertyGenerationType generationType;
	private final List<XPathElement> nestedElements = new ArrayList<XPathElement>();
	private XPathCondition filterCondition;

	public XPathElement(XPathElement parentElement, String elementName, IPropertyType.XMLPropertyGenerationType generationType) {
		this.parentElement = parentElement;
		this.elementName = elementName;
		this.generationType = generationType;
	}

	public void addNestedField(XPathElement element) {
		nestedElements.add(element);
	}

	public boolean getIsXMLAttribute() {
		return generationType == IPropertyType.XMLPropertyGenerationType.XMLAttribute;
	}

	public void setFilterCondition(XPathCondition filterCondition) {
		this.filterCondition = filterCondition;
	}

	/**
	 * The names from the root down to this element, joined by '/', attributes with their '@'
	 * (as in "workitem/@id"). The root has an empty name.
	 */
	public String getFullyQualifiedElementName() {
		String name = elementName == null ? "" : (getIsXMLAttribute() ? "@" : "") + elementName; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (parentElement == null) {
			return name;
		}
		String parentName = parentElement.getFullyQualifiedElementName();
		return parentName.length() == 0 ? name : parentName + "/" + name; //$NON-NLS-1$
	}
}
