/*
 * Supplies the Simple Team process template: %-prefixed name and summary keys, specification and
 * state XML from data/simple under PLUGIN_ID, and every attachment under data/simple/attachments.
 * Unlike the Scrum and formal project management creators, it does not override
 * getProcessContentPath.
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

public class ProcessDefinitionCreator_SimpleTeam extends
	AbstractProcessDefinitionCreator {
    static final String PLUGIN_ID = "com.ibm.team.process.definitions.server";

    /**
     * The keys %Simple.135 and %Simple.136 use a numbered form rather than the template_1 and
     * template_2 naming of the other creators.
     */
    protected String getName() {
	return "%Simple.135";
    }

    protected String getSummary() {
	return "%Simple.136";
    }

    protected IContent getProcessSpecification(UUID itemId, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
	return createXMLContentFromFile("data/simple/simple_team_process_specification.xml",
		PLUGIN_ID, itemId, context.getContentService());
    }

    protected IContent getProcessState(UUID itemId, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
	return createXMLContentFromFile("data/simple/simple_team_process_state.xml",
		PLUGIN_ID, itemId, context.getContentService());
    }

    /**
     * The itemsToSave list and the context are passed straight through; this class adds nothing to
     * the list itself.
     */
    protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave,
	    IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException {
	findAndCreateAllAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/simple/attachments",
		context);
    }
}
