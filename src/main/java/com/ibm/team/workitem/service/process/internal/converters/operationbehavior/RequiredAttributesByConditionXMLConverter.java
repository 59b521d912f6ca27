/*
 * Describes the XML layout of a required attributes by condition precondition. requiredAttributes
 * elements carry a ruleId, and each contains attribute elements with an id. The overrides give the
 * superclass that single child descriptor and a root memento stamped with this rule's id and
 * namespace.
 */
package com.ibm.team.workitem.service.process.internal.converters.operationbehavior;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

/**
 * Converts the various elements of a required attributes by condition precondition rule into XML format.
 */
public class RequiredAttributesByConditionXMLConverter  extends AbstractXMLConverter {

	private static final String[] ATTRIBUTE_ATTRIBUTES = { "id" };
	/**
	 * This uses the three-argument constructor, so no children array is passed for this leaf.
	 */
	private static final XMLElementDetails ATTRIBUTE_DETAILS = 
		new XMLElementDetails("attribute", false, ATTRIBUTE_ATTRIBUTES);

	/**
	 * ruleId is the only attribute of requiredAttributes; the listed attributes come from its
	 * attribute children.
	 */
	private static final String[] REQUIRED_ATTRIBUTES_ATTRIBUTES = { "ruleId" };
	private static final XMLElementDetails[] REQUIRED_ATTRIBUTES_CHILDREN = { ATTRIBUTE_DETAILS };
					
	private static final XMLElementDetails REQUIRED_ATTRIBUTES_DETAILS = 
		new XMLElementDetails(
			"requiredAttributes", false, 
			REQUIRED_ATTRIBUTES_ATTRIBUTES, REQUIRED_ATTRIBUTES_CHILDREN);			
			
	private static final XMLElementDetails[] PRECONDITION_CHILDREN = {REQUIRED_ATTRIBUTES_DETAILS};
				
	@Override
	protected XMLElementDetails[] getChildrenForRootElement() {
		return PRECONDITION_CHILDREN;
	}
	
	@Override
	protected XMLMemento getRootXmlMemento() {
		XMLMemento xmlMemento = createPreconditionRootXMLMemento();
		xmlMemento.putString("id", "com.ibm.team.workitem.advisor.requiredAttributes");
		xmlMemento.putString("xmlns", "http://com.ibm.team.workitem/requiredAttributes");
		return xmlMemento;
	}
	
	
}
