/*
 * Builds a process template for the process service base class from resources in the bundle named
 * by PLUGIN_ID. The name and summary are returned as fixed key strings, not literal text. The
 * specification and state are XML files read from that bundle, each passed the predecessor UUID
 * and the context's content service. Attachments are collected from an attachments folder in the
 * same bundle.
 */
package com.ibm.team.vvc.server.core.internal;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.service.IProcessDefinitionCreator;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;

public class AbstractProcessDefinitionCreator extends com.ibm.team.process.service.AbstractProcessDefinitionCreator {
    
    /**
     * Every file and folder path below is resolved against this bundle id, so changing it moves
     * all three lookups at once.
     */
    static final String PLUGIN_ID = "com.ibm.team.vvc.server.descriptor"; //$NON-NLS-1$

    @Override
    protected String getName() {
        return "%template.name"; //$NON-NLS-1$
    }

    @Override
    protected String getSummary() {
        return "%template.summary"; //$NON-NLS-1$
    }

    @Override
   protected IContent getProcessSpecification(UUID predecessorUuid, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
        return createXMLContentFromFile("data/default/specification.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
    }

    @Override
    protected IContent getProcessState(UUID predecessorUuid, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
        return createXMLContentFromFile("data/default/state.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
    }

    @Override
    protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {

        // itemsToSave is the caller's list, passed through unchanged, together with the
        // attachments folder under the same bundle.
        findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/default/attachments", context); //$NON-NLS-1$

    }
}
