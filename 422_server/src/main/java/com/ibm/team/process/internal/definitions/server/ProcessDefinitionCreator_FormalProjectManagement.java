/*
 * Supplies the formal project management template to AbstractProcessDefinitionCreator. The name
 * and summary are given as %-prefixed keys. The specification and state XML come from
 * data/formalpm under PLUGIN_ID, and the class also provides a process content page path and every
 * attachment found under data/formalpm/attachments. Each content hook receives an item id and a
 * creation context and passes them, with the context's content service, to
 * createXMLContentFromFile.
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

public class ProcessDefinitionCreator_FormalProjectManagement extends
                AbstractProcessDefinitionCreator {
        static final String PLUGIN_ID = "com.ibm.team.process.definitions.server";

        /**
         * Returns a %-prefixed key instead of the literal text that the Cloudburst creator
         * returns; the summary follows the same convention.
         */
        protected String getName() {
                return "%formalpm_template_1"; //$NON-NLS-1$
        }

        protected String getSummary() {
                return "%formalpm_template_2"; //$NON-NLS-1$
        }

        protected IContent getProcessSpecification(UUID itemId,
                        IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
                return createXMLContentFromFile("data/formalpm/formalpm_process_settings.xml", //$NON-NLS-1$
                                PLUGIN_ID, itemId, context.getContentService());
        }

        protected IContent getProcessState(UUID itemId, IProcessDefinitionCreator.ICreationContext context)
                        throws TeamRepositoryException {
                return createXMLContentFromFile("data/formalpm/formalpm_process_state.xml", //$NON-NLS-1$
                                PLUGIN_ID, itemId, context.getContentService());
        }

        /**
         * Overrides the content page path, which the Cloudburst and Simple Team creators leave to
         * the base class; the value is an absolute path beginning with /processContent.
         */
        protected String getProcessContentPath() {
                return "/processContent/FormalProjectManagementProcessTemplate.htm"; //$NON-NLS-1$
        }

        protected void createAdditions(IProcessDefinition processDefinition,
                        ArrayList<IProcessItem> itemsToSave, IProcessDefinitionCreator.ICreationContext context)
                        throws TeamRepositoryException {
                findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID,
                                "data/formalpm/attachments", context); //$NON-NLS-1$
        }
}
