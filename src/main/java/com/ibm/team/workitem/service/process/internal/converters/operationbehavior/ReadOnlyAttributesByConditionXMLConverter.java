/*
 * Describes the XML layout of a read-only attributes by condition precondition. readOnlyAttributes
 * elements carry a ruleId, and each contains attribute elements with an id. The overrides supply
 * that single child descriptor and a root memento stamped with this rule's id and namespace.
 */
package com.ibm.team.workitem.service.process.internal.converters.operationbehavior;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

/**
 * Converts the various elements of a read-only attributes by condition precondition rule into XML format.
 */
public class ReadOnlyAttributesByConditionXMLConverter extends AbstractXMLConverter {

	private static final String[] ATTRIBUTE_ATTRIBUTES = { "id" };
	/**
	 * This uses the three-argument constructor and passes no children array, unlike the leaves in
	 * this package that pass an empty array explicitly.
	 */
	private static final XMLElementDetails ATTRIBUTE_DETAILS = 
		new XMLElementDetails("attribute", false, ATTRIBUTE_ATTRIBUTES);

	/**
	 * ruleId is the only attribute read from readOnlyAttributes; everything else under it comes
	 * from its attribute children.
	 */
	private static final String[] READ_ONLY_ATTRIBUTES_ATTRIBUTES = { "ruleId" };
	private static final XMLElementDetails[] READ_ONLY_ATTRIBUTES_CHILDREN = { ATTRIBUTE_DETAILS };
					
	private static final XMLElementDetails READ_ONLY_ATTRIBUTES_DETAILS = 
		new XMLElementDetails(
			"readOnlyAttributes", false, 
			READ_ONLY_ATTRIBUTES_ATTRIBUTES, READ_ONLY_ATTRIBUTES_CHILDREN);			
			
	private static final XMLElementDetails[] PRECONDITION_CHILDREN = {READ_ONLY_ATTRIBUTES_DETAILS};
				
	@Override
	protected XMLElementDetails[] getChildrenForRootElement() {
		return PRECONDITION_CHILDREN;
	}
	
	@Override
	protected XMLMemento getRootXmlMemento() {
		XMLMemento xmlMemento = createPreconditionRootXMLMemento();
		xmlMemento.putString("id", "com.ibm.team.workitem.advisor.readOnlyAttributes");
		xmlMemento.putString("xmlns", "http://com.ibm.team.workitem/readOnlyAttributes");
		return xmlMemento;
	}
	
	
}
