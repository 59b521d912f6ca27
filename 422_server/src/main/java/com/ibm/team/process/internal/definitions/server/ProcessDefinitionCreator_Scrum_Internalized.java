/*
 * Builds the Scrum template with a literal name and summary, specification and state XML from
 * data/internalized_templates/scrum, a scrum.zip archive as process content, and two sets of
 * attachments. It follows the internalized Eclipse Way and OpenUp creators, except that its XML
 * file names drop the process_ prefix and createAdditions reads two toc.txt listings.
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

public class ProcessDefinitionCreator_Scrum_Internalized extends AbstractProcessDefinitionCreator {
    static final String PLUGIN_ID="com.ibm.team.process.definitions.server"; //$NON-NLS-1$
    
    @Override
    protected String getName() {
        return "Scrum"; //$NON-NLS-1$
    }

    @Override
    protected String getSummary() {
        return "A process template for Scrum. Scrum is a popular approach to manage projects in an agile way."; //$NON-NLS-1$
    }

    
    @Override
    protected IContent getProcessSpecification(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
        return createXMLContentFromFile("data/internalized_templates/scrum/scrum_specification.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
    }

    @Override
    protected IContent getProcessState(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
        return createXMLContentFromFile("data/internalized_templates/scrum/scrum_state.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
    }
    
    @Override
    protected String getHomePageInsideProcessContent() {
        // The home page lies under processContent/ inside scrum.zip, not under a folder named
        // after the template as in the other archives.
        return "processContent/ScrumProcessTemplate.htm"; //$NON-NLS-1$
    }

    @Override
    protected IContent getProcessContent(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
        // Binary zip load with application/unknown and LINE_DELIMITER_NONE, matching the other
        // internalized archives.
        return createContentFromFile("data/internalized_templates/scrum/attachments/scrum.zip", PLUGIN_ID, "application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, predecessorUuid, context.getContentService());
    }
    
    @Override
    protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, ICreationContext context) throws TeamRepositoryException {
        // Icons are handled before reports, and both calls receive the same processDefinition and
        // itemsToSave list. A TeamRepositoryException from the first call propagates before the
        // second one runs.
        createAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/internalized_templates/scrum/attachments/icons/toc.txt", context); //$NON-NLS-1$
        createAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/internalized_templates/scrum/attachments/reports/toc.txt", context); //$NON-NLS-1$
    }
}
