/*
 * Declares the nested XML layout of an implied attributes precondition as static descriptors,
 * built from the bottom up so each level can refer to the one below it. The levels are: features
 * contains feature (id, skipIfSameOwner), feature contains properties (workItemType,
 * workItemTypeCategory), and properties contains property (id). The overrides return the top-level
 * child list and a root memento carrying this rule's id and namespace.
 */
package com.ibm.team.workitem.service.process.internal.converters.operationbehavior;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

/**
 * Converts the various elements of an implied attributes precondition rule into XML format.
 */
public class ImpliedAttributesPreconditionXMLConverter extends AbstractXMLConverter {

	private static final String[] FEATURE_ATTRIBUTES = { "id" , "skipIfSameOwner"};
	private static final String[] PROPERTY_ATTRIBUTES = { "id" };
	private static final String[] PROPERTIES_ATTRIBUTES = { "workItemType", "workItemTypeCategory"};

	/**
	 * property is a leaf, so it gets an empty children array.
	 */
	private static final XMLElementDetails PROPERTY_DETAILS = 
		new XMLElementDetails("property", false, PROPERTY_ATTRIBUTES, new XMLElementDetails[0]); 
	private static final XMLElementDetails[] PROPERTY_CHILDREN = { PROPERTY_DETAILS };
					
	private static final XMLElementDetails PROPERTIES_DETAILS = 
		new XMLElementDetails(
			"properties", false, 
			PROPERTIES_ATTRIBUTES, PROPERTY_CHILDREN);

	private static final XMLElementDetails[] PROPERTIES_CHILDREN = { PROPERTIES_DETAILS };					

	private static final XMLElementDetails FEATURE_DETAILS = 
		new XMLElementDetails(
				"feature", false, 
				FEATURE_ATTRIBUTES, PROPERTIES_CHILDREN);
	private static final XMLElementDetails[] FEATURES_CHILDREN = { FEATURE_DETAILS };
	
	/**
	 * features has no attributes of its own and only wraps feature elements. Unlike the inner
	 * levels, it is declared with the flag set to true.
	 */
	private static final XMLElementDetails FEATURES_DETAILS = new XMLElementDetails("features", true, new String[0], FEATURES_CHILDREN);
				
	private static final XMLElementDetails[] PRECONDITION_CHILDREN = {FEATURES_DETAILS};
	@Override
	public XMLElementDetails[] getChildrenForRootElement() {
		return PRECONDITION_CHILDREN;
	}
	
	@Override
	public XMLMemento getRootXmlMemento() {
		XMLMemento xmlMemento = createPreconditionRootXMLMemento();
		xmlMemento.putString("id", "com.ibm.team.workitem.advisor.impliedAttributes");
		xmlMemento.putString("xmlns", "http://com.ibm.team.workitem/impliedAttributesAdvisor");
		return xmlMemento;
	}
	
	
}
