/*
 * Describes the XML layout of a required approvals precondition. The root holds approval elements
 * (workItemType, approvalState, approvalType, stateId) and options elements with onlyIfPresent.
 * Both are leaves with empty children arrays. The overrides return these two descriptors and a
 * root memento with this rule's id and namespace.
 */
package com.ibm.team.workitem.service.process.internal.converters.operationbehavior;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

/**
 * Converts the various elements of an approval precondition rule into XML format.
 */
public class RequiredApprovalsPreconditionXMLConverter extends AbstractXMLConverter {
	
	private static final String[] APPROVAL_TYPE_ATTRIBUTES = { "workItemType", "approvalState", "approvalType", "stateId" };
	private static final String[] OPTIONS_TYPE_ATTRIBUTES = { "onlyIfPresent" };

	private static final XMLElementDetails APPROVAL_TYPE_DETAILS = 
		new XMLElementDetails("approval", false, APPROVAL_TYPE_ATTRIBUTES, new XMLElementDetails[0]); 
	
	/**
	 * options differs from approval only in its attribute list and in having the flag set to true.
	 */
	private static final XMLElementDetails OPTION_DETAILS = 
		new XMLElementDetails("options", true, OPTIONS_TYPE_ATTRIBUTES, new XMLElementDetails[0]);
				
	private static final XMLElementDetails[] PRECONDITION_CHILDREN = {APPROVAL_TYPE_DETAILS, OPTION_DETAILS};
				
	@Override
	protected XMLElementDetails[] getChildrenForRootElement() {
		return PRECONDITION_CHILDREN;
	}
	
	@Override
	protected XMLMemento getRootXmlMemento() {
		XMLMemento xmlMemento = createPreconditionRootXMLMemento();
		xmlMemento.putString("id", "com.ibm.team.workitem.advisor.requiredApprovals");
		xmlMemento.putString("xmlns", "http://com.ibm.team.workitem/requiredApprovals");
		return xmlMemento;
	}
	
	
}
