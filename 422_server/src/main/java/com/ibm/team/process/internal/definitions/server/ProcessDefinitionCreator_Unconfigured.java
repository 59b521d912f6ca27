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
 * Common XML process creator
 */
public class ProcessDefinitionCreator_Unconfigured extends AbstractProcessDefinitionCreator {

    /**
     * This duplicates the constant in ProcessDefinitionCreator_Scrum2, so changing one copy leaves
     * the other unchanged. The data/unconfigured paths are resolved against this bundle.
     */
    static final String PLUGIN_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$

    /**
     * Returns the string key that will be used to display the name of the
     * template.
     */
    @Override
	protected String getName() {
        // The leading % marks a localization key rather than literal display text.
        return "%unconfigured_template_1";
    }

    /**
     * Returns the string key that will be used to display the summary of the
     * template.
     */
    @Override
	protected String getSummary() {
        return "%unconfigured_template_2";
    }

    /**
     * Returns the content for the process specification
     */
    @Override
	protected IContent getProcessSpecification(UUID processAreaUUID, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
        // Each call builds new content from the XML file, tied to the given process area UUID. The
        // state content is built the same way.
        return createXMLContentFromFile("data/unconfigured/unconfigured_specification.xml", PLUGIN_ID, processAreaUUID, context.getContentService()); //$NON-NLS-1$
    }

    /**
     * Returns the content for the process state.
     */
    @Override
	protected IContent getProcessState(UUID processAreaUUID, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
        return createXMLContentFromFile("data/unconfigured/unconfigured_state.xml", PLUGIN_ID, processAreaUUID, context.getContentService()); //$NON-NLS-1$
    }

    /**
     * Creates additional process items associated with the new process.
     */
    @Override
	protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
        // Only files under data/unconfigured/attachments are collected, and they are added to
        // itemsToSave.
        findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/unconfigured/attachments", context);
    }
}
