/*
 * Describes the XML layout of a required properties by type and state precondition. The root has
 * properties children, keyed by workItemType or workItemTypeCategory, and workflowProperties
 * children, which add resolutionId and stateId. Each of these contains property leaves with an id.
 * The overrides return both descriptors and a root memento carrying this rule's id and namespace.
 */
package com.ibm.team.workitem.service.process.internal.converters.operationbehavior;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

/**
 * Converts the various elements of a required properties by type and state precondition rule into XML format.
 */
public class RequiredByTypeAndStateXMLConverter extends AbstractXMLConverter  {

	private static final String[] PROPERTY_ATTRIBUTES = { "id" };
	/**
	 * This instance is shared as the only child of both properties and workflowProperties, so
	 * editing it changes both.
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
	 * These are the same type keys as properties, extended with the resolution and state
	 * identifiers.
	 */
	private static final String[] WORKFLOW_PROPERTIES_ATTRIBUTES = { "resolutionId", "stateId", "workItemType", "workItemTypeCategory"};
	private static final XMLElementDetails[] WORKFLOW_PROPERTIES_CHILDREN = { PROPERTY_DETAILS };
					
	private static final XMLElementDetails WORKFLOW_PROPERTIES_DETAILS = 
		new XMLElementDetails(
			"workflowProperties", false, 
			WORKFLOW_PROPERTIES_ATTRIBUTES, WORKFLOW_PROPERTIES_CHILDREN);			
			
	/**
	 * The superclass receives both descriptors in this array's order.
	 */
	private static final XMLElementDetails[] PRECONDITION_CHILDREN = {PROPERTIES_DETAILS, WORKFLOW_PROPERTIES_DETAILS};
				
	@Override
	protected XMLElementDetails[] getChildrenForRootElement() {
		return PRECONDITION_CHILDREN;
	}
	
	@Override
	protected XMLMemento getRootXmlMemento() {
		XMLMemento xmlMemento = createPreconditionRootXMLMemento();
		xmlMemento.putString("id", "com.ibm.team.workitem.advisor.requiredProperties");
		xmlMemento.putString("xmlns", "http://com.ibm.team.workitem/requiredProperties");
		return xmlMemento;
	}
	

	
}
