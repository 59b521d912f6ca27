/*
 * Selects an existing work item through the inherited helper and stores it in userState.workItem,
 * replacing any earlier value; returns null.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.workitem.common.model.IWorkItem;

public class WorkItemSelectWorkItem extends WorkItemUtils {
  @Override
  protected String run(String[] args) throws Exception {
    IWorkItem newItem = selectExistingWorkitem();
    super.userState.workItem = newItem;
    return null;
  }
}
