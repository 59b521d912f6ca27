/*
 * Supplies the OpenUP process template to the base creator by overriding its hooks with fixed
 * values: a display name and summary, a process specification and a process state each built from
 * an XML file in this plugin, a process content path, and attachments taken from a directory of
 * the plugin. Every resource lookup is keyed by PLUGIN_ID, so moving the data files to another
 * bundle means changing that constant. The class keeps no state of its own; when and in what order
 * each hook runs is up to the base class.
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

/**
 * Creates the OpenUP process definition.
 */
public class ProcessDefinitionCreator_OpenUp extends AbstractProcessDefinitionCreator {

	/**
	 * Bundle that the settings, state and attachment paths below resolve against; it holds the
	 * same value as BUNDLE_ID in the project area updaters.
	 */
	static final String PLUGIN_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$

	/**
	 * @see com.ibm.team.process.service.AbstractProcessDefinitionCreator#getName()
	 */
	@Override
	protected String getName() {
		return "%openup_template_1"; //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.team.process.service.AbstractProcessDefinitionCreator#getSummary()
	 */
	@Override
	protected String getSummary() {
		return "%openup_template_2"; //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.team.process.service.AbstractProcessDefinitionCreator#getProcessSpecification(com.ibm.team.repository.common.UUID,
	 *      com.ibm.team.process.service.IProcessDefinitionCreator.ICreationContext)
	 */
	@Override
	protected IContent getProcessSpecification(UUID predecessorUuid, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
		// The predecessor UUID and the context's content service pass through unchanged to the
		// base-class helper, which builds the content from the bundled settings file.
		return createXMLContentFromFile("data/openup/openup_process_settings.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.team.process.service.AbstractProcessDefinitionCreator#getProcessState(com.ibm.team.repository.common.UUID,
	 *      com.ibm.team.process.service.IProcessDefinitionCreator.ICreationContext)
	 */
	@Override
	protected IContent getProcessState(UUID predecessorUuid, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
		// The state file sits beside the settings file in data/openup and is loaded through the
		// same helper, bundle and predecessor UUID.
		return createXMLContentFromFile("data/openup/openup_process_state.xml", PLUGIN_ID, predecessorUuid, context.getContentService());  //$NON-NLS-1$
	}

	@Override
	protected String getProcessContentPath() {
		// Unlike the other resources, this path is not under data/openup and is not resolved here
		// against PLUGIN_ID.
		return "/openup_jazz/index.htm"; //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.team.process.service.AbstractProcessDefinitionCreator#createAdditions(com.ibm.team.process.common.IProcessDefinition,
	 *      java.util.ArrayList,
	 *      com.ibm.team.process.service.IProcessDefinitionCreator.ICreationContext)
	 */
	@Override
	protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
		// Passes the caller's itemsToSave list to the attachment lookup; the directory is also the
		// messages directory of the OpenUP project area updater.
		findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/openup/attachments", context); //$NON-NLS-1$
	}

}
