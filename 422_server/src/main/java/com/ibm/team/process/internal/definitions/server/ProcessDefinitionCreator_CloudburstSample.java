/*
 * Describes the Cloudburst sample process template to the inherited
 * AbstractProcessDefinitionCreator logic. It supplies a literal name and summary, two XML
 * resources for the process specification and state, and a list of icon attachments. Each XML path
 * goes to createXMLContentFromFile together with PLUGIN_ID, the item id and the content service
 * taken from the creation context.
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

public class ProcessDefinitionCreator_CloudburstSample extends AbstractProcessDefinitionCreator {
  /**
   * Bundle identifier paired with every relative data path in this class when content is created.
   */
  static final String PLUGIN_ID = "com.ibm.team.process.definitions.server";

  protected String getName()
  {
    return "Cloudburst Sample Process";
  }

  protected String getSummary()
  {                                                     
    return "The process used for the Cloudburst examples and tutorials. Project areas created with this process will " +
    		"have a number of teams created with sample users assigned to those teams.";
  }

  protected IContent getProcessSpecification(UUID itemId, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException
  {
    return createXMLContentFromFile("data/sample/sample_process_settings.xml", //$NON-NLS-1$
        PLUGIN_ID, itemId, context.getContentService());
  }
  
  protected IContent getProcessState(UUID itemId, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException
  {
    return createXMLContentFromFile("data/sample/sample_process_state.xml", //$NON-NLS-1$
        PLUGIN_ID, itemId, context.getContentService());
  }
  
  protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, IProcessDefinitionCreator.ICreationContext context) throws TeamRepositoryException
  {
    // Unlike the other creators, which pass an attachments folder to findAndCreateAllAttachments,
    // this one passes a single toc.txt path to createAttachments.
    createAttachments(processDefinition, itemsToSave, PLUGIN_ID, "data/sample/icons/toc.txt", context);
  }
}
