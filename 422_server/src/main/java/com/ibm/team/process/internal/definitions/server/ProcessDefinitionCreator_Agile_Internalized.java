/*
 * Builds the same Agile template as the plain creator, but with literal English name and summary
 * text and with data read from data/internalized_templates/agile. The overridden hooks only return
 * values or delegate to base-class helpers. New process items go into the itemsToSave list
 * supplied by the caller.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.service.AbstractProcessDefinitionCreator;
import com.ibm.team.process.service.IProcessDefinitionCreator.ICreationContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;

public class ProcessDefinitionCreator_Agile_Internalized extends
		AbstractProcessDefinitionCreator {

	static final String PLUGIN_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$

	@Override
	protected String getName() {
		// Literal display text, where ProcessDefinitionCreator_Agile returns a %-prefixed key.
		return "Agile Process"; //$NON-NLS-1$
	}

	@Override
	protected String getSummary() {
		return "The process is a mash-up of best practices of several existing agile processes."; //$NON-NLS-1$
	}

	@Override
	protected IContent getProcessSpecification(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		return createXMLContentFromFile("data/internalized_templates/agile/agile_process_specification.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}

	@Override
	protected IContent getProcessState(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		return createXMLContentFromFile("data/internalized_templates/agile/agile_process_state.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}
	
	@Override
	protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, ICreationContext context) throws TeamRepositoryException {
		// Passes a toc.txt file under attachments/icons rather than a directory, and calls
		// createAttachments instead of findAndCreateAllAttachments.
		createAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/internalized_templates/agile/attachments/icons/toc.txt", context); //$NON-NLS-1$
	}
}
