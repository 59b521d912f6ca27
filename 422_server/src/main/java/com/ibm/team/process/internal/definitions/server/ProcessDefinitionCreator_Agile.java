/*
 * Describes the Agile process template by overriding the AbstractProcessDefinitionCreator hooks.
 * The name and summary are %-prefixed keys, the specification and state XML come from data/agile,
 * and attachments are added to the items to save. Every loader passes PLUGIN_ID and the caller's
 * predecessorUuid and content service through unchanged.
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

public class ProcessDefinitionCreator_Agile extends
		AbstractProcessDefinitionCreator {

	/**
	 * Bundle identifier passed with every relative data path to the base-class loaders; all three
	 * paths below rely on it.
	 */
	static final String PLUGIN_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$

	@Override
	protected String getName() {
		return "%Agile.282"; //$NON-NLS-1$
	}

	@Override
	protected String getSummary() {
		return "%Agile.283"; //$NON-NLS-1$
	}

	@Override
	protected IContent getProcessSpecification(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		return createXMLContentFromFile("data/agile/agile_process_specification.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}

	@Override
	protected IContent getProcessState(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		return createXMLContentFromFile("data/agile/agile_process_state.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}
	
	@Override
	protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, ICreationContext context) throws TeamRepositoryException {
		// Hands over a whole directory, while the Internalized creators name a toc.txt listing
		// instead.
		findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/agile/attachments", context); //$NON-NLS-1$
	}
}
