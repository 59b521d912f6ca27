/*
 * Describes the XML layout of an e-signature precondition as a fixed tree of static descriptors.
 * The root holds workItemType elements with an id attribute, and each of those holds property
 * elements with an id. The two overrides give the superclass this child list and a root memento
 * stamped with this rule's id and namespace.
 */
package com.ibm.team.workitem.service.process.internal.converters.operationbehavior;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

/**
 * Converts the various elements of an e-signature precondition rule into XML format.
 */
public class ESignaturePreconditionXMLConverter extends AbstractXMLConverter {

	private static final String[] WORKITEM_TYPE_ATTRIBUTES = { "id" };
	private static final String[] PROPERTY_ATTRIBUTES = { "id" };

	/**
	 * Static initializers refer to each other by simple name, so each descriptor must be declared
	 * after the children it uses, or the class would not compile with an illegal forward
	 * reference.
	 */
	private static final XMLElementDetails PROPERTY_DETAILS = 
		new XMLElementDetails("property", false, PROPERTY_ATTRIBUTES, new XMLElementDetails[0]); 
	private static final XMLElementDetails[] WORKITEM_TYPE_CHILDREN = { PROPERTY_DETAILS };
					
	private static final XMLElementDetails WORKITEM_TYPE_DETAILS = 
		new XMLElementDetails(
			"workItemType", false, 
			WORKITEM_TYPE_ATTRIBUTES, WORKITEM_TYPE_CHILDREN);
			
	private static final XMLElementDetails[] PRECONDITION_CHILDREN = {WORKITEM_TYPE_DETAILS};
				
	@Override
	protected XMLElementDetails[] getChildrenForRootElement() {
		return PRECONDITION_CHILDREN;
	}
	
	@Override
	protected XMLMemento getRootXmlMemento() {
		XMLMemento xmlMemento = createPreconditionRootXMLMemento();
		// Both values are constants, so every root this converter builds carries the same id and
		// namespace.
		xmlMemento.putString("id", "com.ibm.team.workitem.advisor.eSignature");
		xmlMemento.putString("xmlns", "http://com.ibm.team.workitem/eSignature");
		return xmlMemento;
	}
	
	
}
