/*
 * Supplies the Scrum template's parts to the process definition creation it inherits: name and
 * summary strings, specification and state XML loaded from files under data/scrum, a process
 * content page path, and attachments from one folder.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.service.AbstractProcessDefinitionCreator;
import com.ibm.team.process.service.IProcessDefinitionCreator;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;

public class ProcessDefinitionCreator_Scrum extends AbstractProcessDefinitionCreator {

	/**
	 * Passed with every relative data path below, so each file is looked up under this plug-in.
	 */
	static final String PLUGIN_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$
	
	protected String getName() {
		return "%scrum_template_1";  //$NON-NLS-1$
	}

	protected String getSummary() {
		return "%scrum_template_2"; //$NON-NLS-1$
	}
	
	protected IContent getProcessSpecification(UUID uuid, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
		// The specification and state loaders differ only in file path; both use the given UUID
		// and the context's content service.
		return createXMLContentFromFile("data/scrum/scrum_specification.xml",  PLUGIN_ID, uuid, context.getContentService());
	}
	
	protected IContent getProcessState(UUID uuid, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
		return createXMLContentFromFile("data/scrum/scrum_state.xml",  PLUGIN_ID, uuid, context.getContentService());
	}
	
	protected String getProcessContentPath() {
		return "/processContent/ScrumProcessTemplate.htm"; //$NON-NLS-1$
	}

	/**
	 * Attachments go into the caller's itemsToSave list together with the definition.
	 */
	protected void createAdditions(IProcessDefinition processDefinition,
			ArrayList<IProcessItem> itemsToSave, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException
	{
		// load all Scrum attachments and attach them to the definition
		findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/scrum/attachments",  context);  //$NON-NLS-1$
	}
}
