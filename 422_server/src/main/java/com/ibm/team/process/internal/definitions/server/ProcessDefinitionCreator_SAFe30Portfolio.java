/*
 * Supplies the pieces of one process template to its creator base class, which calls these
 * overridden hooks while building the definition. The name and summary are keys. The settings and
 * state are XML files read from the bundle named by PLUGIN_ID. The content page, attachments
 * folder and process description folder are fixed paths; the bundle resources sit under
 * data/safe_3_0_portfolio.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.authoring.service.AbstractProcessDefinitionWithDescriptionCreator;
import com.ibm.team.process.service.IProcessDefinitionCreator;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;

public class ProcessDefinitionCreator_SAFe30Portfolio extends AbstractProcessDefinitionWithDescriptionCreator {

    final static String PLUGIN_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$

    @Override
    protected String getName() {
        return "%safe_3_0_portfolio_template_1"; //$NON-NLS-1$
    }

    @Override
    protected String getSummary() {
        return "%safe_3_0_portfolio_template_2"; //$NON-NLS-1$
    }

    @Override
    protected IContent getProcessSpecification(UUID uuid, IProcessDefinitionCreator.ICreationContext creationContext) throws TeamRepositoryException {
        // The settings and state files come from the same bundle and are turned into content for
        // the given uuid through the creation context's content service.
        return createXMLContentFromFile("data/safe_3_0_portfolio/safe_3_0_portfolio_process_settings.xml", //$NON-NLS-1$
                PLUGIN_ID, uuid, creationContext.getContentService());
    }

    @Override
    protected IContent getProcessState(UUID uuid, IProcessDefinitionCreator.ICreationContext creationContext) throws TeamRepositoryException {
        return createXMLContentFromFile("data/safe_3_0_portfolio/safe_3_0_portfolio_process_state.xml", //$NON-NLS-1$
                PLUGIN_ID, uuid, creationContext.getContentService());
    }

    @Override
    protected String getProcessContentPath() {
        return "/processContent/SAFe30PortfolioProcessTemplate.htm"; //$NON-NLS-1$
    }

    /**
     * Only attachments are added here; their folder is relative to the bundle named by PLUGIN_ID.
     */
    @Override
    protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, IProcessDefinitionCreator.ICreationContext creationContext)
            throws TeamRepositoryException {

        // Load any attachments
        findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/safe_3_0_portfolio/attachments", creationContext); //$NON-NLS-1$
    }

    @Override
    protected String getProcessDescriptionFolder() {
        return "data/safe_3_0_portfolio/processdescription";
    }

    /**
     * The same id as the resource lookups above, so the process description folder is resolved in
     * that bundle too.
     */
    @Override
    protected String getBundleSymbolicName() {
        return PLUGIN_ID;
    }

}
