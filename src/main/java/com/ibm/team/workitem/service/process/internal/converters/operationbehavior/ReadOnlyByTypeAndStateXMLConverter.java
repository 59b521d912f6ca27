/*
 * Describes the XML layout of a read-only by type and state precondition, whose root has two kinds
 * of children. properties elements are keyed by work item type or type category, and
 * workflowProperties elements add resolutionId and stateId. Both contain the same property leaf
 * with an id. The overrides return these two descriptors and a root memento with this rule's id
 * and namespace.
 */
package com.ibm.team.workitem.service.process.internal.converters.operationbehavior;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

/**
 * Converts the various elements of a read-only by type and state precondition rule into XML format.
 */
public class ReadOnlyByTypeAndStateXMLConverter  extends AbstractXMLConverter {

	private static final String[] PROPERTY_ATTRIBUTES = { "id" };
	/**
	 * This one descriptor instance is the child of both properties and workflowProperties, so a
	 * change to it affects both.
	 */
	private static final XMLElementDetails PROPERTY_DETAILS = 
		new XMLElementDetails("property", false, PROPERTY_ATTRIBUTES); 

	private static final String[] PROPERTIES_ATTRIBUTES = { "workItemType", "workItemTypeCategory"};
	private static final XMLElementDetails[] PROPERTIES_CHILDREN = { PROPERTY_DETAILS };
					
	private static final XMLElementDetails PROPERTIES_DETAILS = 
		new XMLElementDetails(
			"properties", false, 
			PROPERTIES_ATTRIBUTES, PROPERTIES_CHILDREN);				

	/**
	 * These are the same two type keys as properties, plus the resolution and state identifiers.
	 */
	private static final String[] WORKFLOW_PROPERTIES_ATTRIBUTES = { "resolutionId", "stateId", "workItemType", "workItemTypeCategory"};
	private static final XMLElementDetails[] WORKFLOW_PROPERTIES_CHILDREN = { PROPERTY_DETAILS };
					
	private static final XMLElementDetails WORKFLOW_PROPERTIES_DETAILS = 
		new XMLElementDetails(
			"workflowProperties", false, 
			WORKFLOW_PROPERTIES_ATTRIBUTES, WORKFLOW_PROPERTIES_CHILDREN);			
			
	/**
	 * Both top-level descriptors are listed, and the superclass receives them in this array's
	 * order.
	 */
	private static final XMLElementDetails[] PRECONDITION_CHILDREN = {PROPERTIES_DETAILS, WORKFLOW_PROPERTIES_DETAILS};
				
	@Override
	protected XMLElementDetails[] getChildrenForRootElement() {
		return PRECONDITION_CHILDREN;
	}
	
	@Override
	protected XMLMemento getRootXmlMemento() {
		XMLMemento xmlMemento = createPreconditionRootXMLMemento();
		xmlMemento.putString("id", "com.ibm.team.workitem.advisor.readOnlyAttributesByTypeAndState");
		xmlMemento.putString("xmlns", "http://com.ibm.team.workitem/readOnlyAttributesByTypeAndState");
		return xmlMemento;
	}
	
	
}
