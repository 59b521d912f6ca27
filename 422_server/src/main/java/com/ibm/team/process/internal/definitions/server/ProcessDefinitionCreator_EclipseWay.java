/*
 * Defines the Eclipse Way template for the base creator. The name, summary and process content URL
 * are %-prefixed keys, the specification and state XML come from data/eclipseway, and attachments
 * are found under data/eclipseway/attachments. Unlike its Internalized counterpart it supplies no
 * process content archive, only a URL value.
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

/**
 * Creates the Eclipse Way process definition.
 */
public class ProcessDefinitionCreator_EclipseWay extends AbstractProcessDefinitionCreator {
	
	static final String PLUGIN_ID="com.ibm.team.process.definitions.server"; //$NON-NLS-1$

	@Override
	protected String getName() {
		return "%EclipseWay.417"; //$NON-NLS-1$
	}

	@Override
	protected String getSummary() {
		return "%EclipseWay.418"; //$NON-NLS-1$
	}

	@Override
	protected IContent getProcessSpecification(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		// The specification hook loads a file named process_settings, not process_specification as
		// in the Agile templates, so renaming that file must be matched here.
		return createXMLContentFromFile("data/eclipseway/eclipseway_process_settings.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}

	@Override
	protected IContent getProcessState(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		return createXMLContentFromFile("data/eclipseway/eclipseway_process_state.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}
	
	@Override
	protected String getProcessContentURL(){
		// Among these creators only this one overrides getProcessContentURL; the Internalized
		// variant overrides getProcessContent and getHomePageInsideProcessContent instead.
		return "%EclipseWay.423"; //$NON-NLS-1$
	}
	
	@Override
	protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, ICreationContext context) throws TeamRepositoryException {
		findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/eclipseway/attachments", context); //$NON-NLS-1$
	}
}
