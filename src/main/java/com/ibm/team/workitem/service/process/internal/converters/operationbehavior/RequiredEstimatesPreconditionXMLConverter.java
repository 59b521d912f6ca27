/*
 * Describes the XML layout of a required estimates precondition. The root holds estimates elements
 * keyed by workItemType or workItemTypeCategory, and each contains estimate leaves with an id. The
 * overrides return that one descriptor and a root memento stamped with this rule's id and
 * namespace.
 */
package com.ibm.team.workitem.service.process.internal.converters.operationbehavior;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

/**
 * Converts the various elements of a required estimates precondition rule into XML format.
 */
public class RequiredEstimatesPreconditionXMLConverter extends AbstractXMLConverter {

	private static final String[] ESTIMATES_TYPE_ATTRIBUTES = { "workItemType", "workItemTypeCategory"};
	private static final String[] ESTIMATE_ATTRIBUTES = { "id"};
	
	/**
	 * estimate is a leaf, built with an empty children array.
	 */
	private static final XMLElementDetails ESTIMATE_DETAILS = 
		new XMLElementDetails("estimate", false, ESTIMATE_ATTRIBUTES, new XMLElementDetails[0]); 
	private static final XMLElementDetails[] ESTIMATES_TYPE_CHILDREN = { ESTIMATE_DETAILS };
					
	private static final XMLElementDetails ESTIMATES_TYPE_DETAILS = 
		new XMLElementDetails(
			"estimates", false, 
			ESTIMATES_TYPE_ATTRIBUTES, ESTIMATES_TYPE_CHILDREN);
	
	private static final XMLElementDetails[] PRECONDITION_CHILDREN = { ESTIMATES_TYPE_DETAILS };
	@Override
	protected XMLElementDetails[] getChildrenForRootElement() {
		return PRECONDITION_CHILDREN;
	}
	
	@Override
	protected XMLMemento getRootXmlMemento() {
		XMLMemento xmlMemento = createPreconditionRootXMLMemento();
		// The id and namespace use the com.ibm.team.apt prefix rather than com.ibm.team.workitem,
		// and both are constants, so every root carries these exact values.
		xmlMemento.putString("id", "com.ibm.team.apt.advisor.requiredEstimates");
		xmlMemento.putString("xmlns", "http://com.ibm.team.apt/requiredEstimates");
		return xmlMemento;
	}
}
