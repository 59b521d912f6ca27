/*
 * Gives its creator base class the parts of a second process template through the same hooks as
 * the portfolio creator, but with resources under data/safe_3_0_program. The name and summary are
 * keys. The settings and state XML, the attachments folder and the process description folder are
 * all read from the bundle named by PLUGIN_ID. The content page path is fixed.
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

public class ProcessDefinitionCreator_SAFe30Program extends AbstractProcessDefinitionWithDescriptionCreator {

    final static String PLUGIN_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$

    @Override
    protected String getName() {
        return "%safe_3_0_program_template_1"; //$NON-NLS-1$
    }

    @Override
    protected String getSummary() {
        return "%safe_3_0_program_template_2"; //$NON-NLS-1$
    }

    @Override
    protected IContent getProcessSpecification(UUID uuid, IProcessDefinitionCreator.ICreationContext creationContext) throws TeamRepositoryException {
        // Both XML files are read from the PLUGIN_ID bundle and stored as content for the given
        // uuid via the creation context's content service.
        return createXMLContentFromFile("data/safe_3_0_program/safe_3_0_program_process_settings.xml", //$NON-NLS-1$
                PLUGIN_ID, uuid, creationContext.getContentService());
    }

    @Override
    protected IContent getProcessState(UUID uuid, IProcessDefinitionCreator.ICreationContext creationContext) throws TeamRepositoryException {
        return createXMLContentFromFile("data/safe_3_0_program/safe_3_0_program_process_state.xml", //$NON-NLS-1$
                PLUGIN_ID, uuid, creationContext.getContentService());
    }

    @Override
    protected String getProcessContentPath() {
        return "/processContent/SAFe30ProgramProcessTemplate.htm"; //$NON-NLS-1$
    }

    /**
     * Adds only the attachments found in the program folder of the PLUGIN_ID bundle.
     */
    @Override
    protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, IProcessDefinitionCreator.ICreationContext creationContext)
            throws TeamRepositoryException {
        // Load any attachments
        findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/safe_3_0_program/attachments", creationContext); //$NON-NLS-1$
    }

    @Override
    protected String getProcessDescriptionFolder() {
        return "data/safe_3_0_program/processdescription";
    }

    /**
     * Must match PLUGIN_ID so the process description folder is looked up in the same bundle as
     * the other resources.
     */
    @Override
    protected String getBundleSymbolicName() {
        return PLUGIN_ID;
    }
}
