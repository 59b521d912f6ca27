/*
 * Describes the XML layout of workflow configuration data as a static tree of XMLElementDetails.
 * The root holds stateGroupDefinition leaves and workflowDefinition elements, and each of those
 * wraps one workflow element listing resolutions, actions and states. States nest actions and
 * actions nest resolutions, so the resolution and action descriptors are reused at more than one
 * level. The overrides give this tree, and a root memento tagged with id and xmlns, to the
 * inherited converter.
 */
package com.ibm.team.workitem.service.process.internal.converters.configdata;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.rtc.common.service.process.AbstractXMLConverter;

public class WorkflowConfigDataXMLConverter extends AbstractXMLConverter {
	
	private static final String[] STATEGROUP_DEFINITION_ATTRIBUTES = { "category", "id", "name", "icon", "oslcGroup" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final XMLElementDetails STATEGROUP_DEFINITION_DETAILS =
		new XMLElementDetails("stateGroupDefinition", false, STATEGROUP_DEFINITION_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
	
	private static final String[] RESOLUTION_ATTRIBUTES = { "id", "name", "description", "icon", "group" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	/**
	 * This one descriptor object appears both under action and directly under workflow, so
	 * changing its attributes affects both places.
	 */
	private static final XMLElementDetails RESOLUTION_DETAILS =
		new XMLElementDetails("resolution", false, RESOLUTION_ATTRIBUTES, new XMLElementDetails[0]); //$NON-NLS-1$
	
	private static final String[] ACTION_ATTRIBUTES = { "id", "name", "description", "icon", "state" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final XMLElementDetails[] ACTION_CHILDREN = new XMLElementDetails[] {
		RESOLUTION_DETAILS
	};
	private static final XMLElementDetails ACTION_DETAILS =
		new XMLElementDetails("action", false, ACTION_ATTRIBUTES, ACTION_CHILDREN); //$NON-NLS-1$
	
	/**
	 * State alone carries showResolution, and its only child kind is action.
	 */
	private static final String[] STATE_ATTRIBUTES = { "id", "name", "description", "icon", "group", "showResolution" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	private static final XMLElementDetails[] STATE_CHILDREN = new XMLElementDetails[] {
		ACTION_DETAILS
	};
	private static final XMLElementDetails STATE_DETAILS =
		new XMLElementDetails("state", false, STATE_ATTRIBUTES, STATE_CHILDREN); //$NON-NLS-1$
	
	private static final String[] WORKFLOW_ATTRIBUTES =
		new String[] { "name", "description", "startActionId", "resolveActionId", "reopenActionId", "duplicateResolutionId" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	/**
	 * This array reuses the resolution and action descriptors, so those must be declared above it
	 * because static fields initialize in textual order.
	 */
	private static final XMLElementDetails[] WORKFLOW_CHILDREN =
		new XMLElementDetails[] {
			RESOLUTION_DETAILS,
			ACTION_DETAILS,
			STATE_DETAILS
		};
	/**
	 * This is the only descriptor in this converter built with true as its second flag.
	 */
	private static final XMLElementDetails WORKFLOW_DETAILS =
		new XMLElementDetails("workflow", true, WORKFLOW_ATTRIBUTES, WORKFLOW_CHILDREN); //$NON-NLS-1$
	
	private static final String[] WORKFLOW_DEFINITION_ATTRIBUTES = { "id" }; //$NON-NLS-1$
	private static final XMLElementDetails[] WORKFLOW_DEFINITION_CHILDREN = new XMLElementDetails[] {
		WORKFLOW_DETAILS
	};
	private static final XMLElementDetails WORKFLOW_DEFINITION_DETAILS =
		new XMLElementDetails("workflowDefinition", false, WORKFLOW_DEFINITION_ATTRIBUTES, WORKFLOW_DEFINITION_CHILDREN); //$NON-NLS-1$
	
	
	private static final XMLElementDetails[] CONFIGURATION_DATA_CHILDREN =
		new XMLElementDetails[] {
			STATEGROUP_DEFINITION_DETAILS,
			WORKFLOW_DEFINITION_DETAILS
		};

	@Override
	public XMLElementDetails[] getChildrenForRootElement() {
		return CONFIGURATION_DATA_CHILDREN;
	}

	@Override
	public XMLMemento getRootXmlMemento() {
		// The inherited factory builds the root, and the id and xmlns mark it as the workflow
		// configuration rather than the workflow binding one.
		XMLMemento rootXmlMemento = createConfigurationDataRootXMLMemento();
		rootXmlMemento.putString("id", "com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$ //$NON-NLS-2$
		rootXmlMemento.putString("xmlns", "http://com.ibm.team.workitem/workflow"); //$NON-NLS-1$ //$NON-NLS-2$
		
		return rootXmlMemento;
	}

}
