package com.ibm.team.workitem.web.internal.setup.workitem;

import com.ibm.team.workitem.web.internal.setup.workitem.builders.WorkItemBuilder;

/**
 * A setup interface defining the methods for creating work items under the current project
 *
 */
public interface IWorkItemSetup
{
  /**
   * Return a work item builder.
   */
  WorkItemBuilder workItem();

  /**
   * Return a work builder and register it in the setup store.
   * 
   * @param id A valid non-null identifier
   * @return A work item builder
   */
  WorkItemBuilder workItem(String id);
}
