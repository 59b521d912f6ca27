/*
 * Builds the Eclipse Way template with a literal English name and summary and with all data from
 * data/internalized_templates/eclipseway. Besides the specification and state XML, it supplies a
 * zip archive as process content, names the home page inside that archive, and adds the
 * attachments listed by an icons toc.txt. The home-page path and the archive contents must stay in
 * step, since getHomePageInsideProcessContent names an entry expected inside the zip.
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

/**
 * Creates the Eclipse Way process definition.
 */
public class ProcessDefinitionCreator_EclipseWay_Internalized extends AbstractProcessDefinitionCreator {
	
	static final String PLUGIN_ID="com.ibm.team.process.definitions.server"; //$NON-NLS-1$

	@Override
	protected String getName() {
		return "Eclipse Way Process"; //$NON-NLS-1$
	}

	@Override
	protected String getSummary() {
		return "The process originally developed by the Eclipse Development Team. The 'Eclipse Way' is an agile, iteration-based process with a focus on consistent, on-time delivery of quality software."; //$NON-NLS-1$
	}

	@Override
	protected IContent getProcessSpecification(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		return createXMLContentFromFile("data/internalized_templates/eclipseway/eclipseway_process_settings.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}

	@Override
	protected IContent getProcessState(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		return createXMLContentFromFile("data/internalized_templates/eclipseway/eclipseway_process_state.xml", PLUGIN_ID, predecessorUuid, context.getContentService()); //$NON-NLS-1$
	}
	
	@Override
	protected IContent getProcessContent(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
		// Loads the zip through the generic createContentFromFile rather than
		// createXMLContentFromFile. It uses the type application/unknown and LINE_DELIMITER_NONE,
		// so no line-delimiter conversion is requested for the archive bytes.
		return createContentFromFile("data/internalized_templates/eclipseway/attachments/eclipseway.zip", PLUGIN_ID, "application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, predecessorUuid, context.getContentService());
	}
	
	@Override
	protected String getHomePageInsideProcessContent() {
		// Path relative to the archive root; eclipseway/index.htm means the zip holds an
		// eclipseway folder containing index.htm.
		return "eclipseway/index.htm"; //$NON-NLS-1$
	}
	
	@Override
	protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, ICreationContext context) throws TeamRepositoryException {
		createAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/internalized_templates/eclipseway/attachments/icons/toc.txt", context); //$NON-NLS-1$
	}
}
