/*
 * Describes the Scrum process template for AbstractProcessDefinitionCreator. It reads the
 * specification and state XML from data/scrum2 under PLUGIN_ID and attaches every file found under
 * data/scrum2/attachments. The class has the same shape as the formal project management creator;
 * only the keys, the data paths and the content page differ.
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

public class ProcessDefinitionCreator_Scrum2 extends
                AbstractProcessDefinitionCreator {
        static final String PLUGIN_ID = "com.ibm.team.process.definitions.server";

        /**
         * The name and summary keys share the scrum_template_ prefix and differ only in the
         * trailing number: 1 for the name and 2 for the summary.
         */
        protected String getName() {
                return "%scrum_template_1"; //$NON-NLS-1$
        }

        protected String getSummary() {
                return "%scrum_template_2"; //$NON-NLS-1$
        }

        protected IContent getProcessSpecification(UUID itemId,
                        IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
                return createXMLContentFromFile("data/scrum2/scrum_specification.xml", //$NON-NLS-1$
                                PLUGIN_ID, itemId, context.getContentService());
        }

        protected IContent getProcessState(UUID itemId, IProcessDefinitionCreator.ICreationContext context)
                        throws TeamRepositoryException {
                return createXMLContentFromFile("data/scrum2/scrum_state.xml", //$NON-NLS-1$
                                PLUGIN_ID, itemId, context.getContentService());
        }

        /**
         * Points at the Scrum page under /processContent; creators that omit this override, such
         * as Simple Team, leave it to the base class.
         */
        protected String getProcessContentPath() {
                return "/processContent/ScrumProcessTemplate.htm"; //$NON-NLS-1$
        }

        protected void createAdditions(IProcessDefinition processDefinition,
                        ArrayList<IProcessItem> itemsToSave, IProcessDefinitionCreator.ICreationContext context)
                        throws TeamRepositoryException {
                // Passes a folder rather than a single file, so findAndCreateAllAttachments works
                // from that folder's contents.
                findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID,
                                "data/scrum2/attachments", context); //$NON-NLS-1$
        }
}
