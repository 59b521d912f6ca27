/*
 * Builds the Simple Team template with a literal name and summary, specification and state XML
 * from data/internalized_templates/simple, and the attachments listed by an icons toc.txt. It
 * overrides no process content hook, so like the Agile creators it supplies no archive or home
 * page.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.service.AbstractProcessDefinitionCreator;
import com.ibm.team.process.service.IProcessDefinitionCreator.ICreationContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;

public class ProcessDefinitionCreator_SimpleTeam_Internalized extends
		AbstractProcessDefinitionCreator {

	/**
	 * Same bundle identifier as every other creator here; all three data paths below are passed
	 * together with it.
	 */
	static final String PLUGIN_ID = "com.ibm.team.process.definitions.server"; //$NON-NLS-1$

	@Override
	protected String getName() {
		return "Simple Team Process"; //$NON-NLS-1$
	}

	@Override
	protected String getSummary() {
		return "A simple process to get you started quickly. Team members are entitled to perform modifications of any kind, outsiders are not."; //$NON-NLS-1$
	}
 
	@Override
	protected IContent getProcessSpecification(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		return createXMLContentFromFile("data/internalized_templates/simple/simple_team_process_specification.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}

	@Override
	protected IContent getProcessState(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		return createXMLContentFromFile("data/internalized_templates/simple/simple_team_process_state.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}
	
	@Override
	protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, ICreationContext context) throws TeamRepositoryException {
		// The icon listing is the only addition. Exceptions from createAttachments propagate to
		// the caller without being caught here.
		createAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/internalized_templates/simple/attachments/icons/toc.txt", context); //$NON-NLS-1$
	}
}
