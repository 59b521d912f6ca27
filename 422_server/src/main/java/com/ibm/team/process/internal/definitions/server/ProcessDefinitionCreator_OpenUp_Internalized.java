/*
 * Builds the OpenUp template in the same shape as the internalized Eclipse Way creator. It has a
 * literal name and summary, specification and state XML from data/internalized_templates/openup, a
 * zip archive as process content with a home page inside it, and attachments listed by an icons
 * toc.txt. Every loader forwards PLUGIN_ID, predecessorUuid and the context's content service
 * unchanged. The creator holds no state beyond that constant.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.service.AbstractProcessDefinitionCreator;
import com.ibm.team.process.service.IProcessDefinitionCreator.ICreationContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;

public class ProcessDefinitionCreator_OpenUp_Internalized extends AbstractProcessDefinitionCreator {
    static final String PLUGIN_ID="com.ibm.team.process.definitions.server"; //$NON-NLS-1$

    @Override
    protected String getName() {
        return "OpenUp Process"; //$NON-NLS-1$
    }

    @Override
    protected String getSummary() {
        // Literal text, in contrast to the %-prefixed keys that ProcessDefinitionCreator_Agile and
        // ProcessDefinitionCreator_EclipseWay return.
        return "The OpenUp process is one of the processes created by the eclipse process framework project (EPF). It is included here as one example of how to integrate existing processes. For more details see http://www.eclipse.org/epf";  //$NON-NLS-1$
    }

    @Override
    protected IContent getProcessSpecification(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
        return createXMLContentFromFile("data/internalized_templates/openup/openup_process_settings.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
    }

    @Override
    protected IContent getProcessState(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
        return createXMLContentFromFile("data/internalized_templates/openup/openup_process_state.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
    }
    
    @Override
    protected IContent getProcessContent(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
        // The archive is loaded as opaque binary content with type application/unknown and
        // LINE_DELIMITER_NONE, so no line-ending conversion is requested.
        return createContentFromFile("data/internalized_templates/openup/attachments/openup.zip", PLUGIN_ID, "application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, predecessorUuid, context.getContentService());
    }
    
    @Override
    protected String getHomePageInsideProcessContent() {
        // The home page sits in an openup_jazz folder inside openup.zip, and that folder name
        // differs from the archive's own name, so both must be updated together.
        return "openup_jazz/index.htm"; //$NON-NLS-1$
    }
    
    @Override
    protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, ICreationContext context) throws TeamRepositoryException {
        createAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/internalized_templates/openup/attachments/icons/toc.txt", context); //$NON-NLS-1$
    }
}
