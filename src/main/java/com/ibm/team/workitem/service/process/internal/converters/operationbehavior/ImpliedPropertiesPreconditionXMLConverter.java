/*
 * Describes the XML layout of an implied properties precondition: a features wrapper under the
 * root, containing feature elements that carry only an id. The two overrides give the superclass
 * this descriptor array and a root memento with this rule's id and namespace.
 */
package com.ibm.team.workitem.service.process.internal.converters.operationbehavior;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

/**
 * Converts the various elements of an implied properties precondition rule into XML format.
 */
public class ImpliedPropertiesPreconditionXMLConverter extends AbstractXMLConverter {

	private static final String XML_ELEMENT_FEATURES = "features";
	private static final String XML_ELEMENT_FEATURE = "feature";
	
	private static final String[] FEATURE_ATTRIBUTES = { "id" };

	/**
	 * feature is a leaf, built with an empty children array.
	 */
	private static final XMLElementDetails FEATURE_DETAILS = 
		new XMLElementDetails(XML_ELEMENT_FEATURE, false, FEATURE_ATTRIBUTES, new XMLElementDetails[0]); 
	private static final XMLElementDetails[] FEATURES_CHILDREN = { FEATURE_DETAILS };
	
	/**
	 * features has an empty attribute list and is declared with the flag set to true, so it serves
	 * only as the container for feature.
	 */
	private static final XMLElementDetails FEATURES_DETAILS = new XMLElementDetails(XML_ELEMENT_FEATURES, true, new String[0], FEATURES_CHILDREN);

	private static final XMLElementDetails[] PRECONDITION_CHILDREN = { FEATURES_DETAILS };
	
	@Override
	public XMLElementDetails[] getChildrenForRootElement() {
		return PRECONDITION_CHILDREN;
	}
	
	@Override
	public XMLMemento getRootXmlMemento() {
		XMLMemento xmlMemento = createPreconditionRootXMLMemento();
		xmlMemento.putString("id", "com.ibm.team.workitem.advisor.impliedProperties");
		xmlMemento.putString("xmlns", "http://com.ibm.team.workitem/impliedPropertiesAdvisor");
		return xmlMemento;
	}	
}
