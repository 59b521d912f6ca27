/*
 * Calls the inherited updateCustomAttribute helper once and returns null; any exception it throws
 * propagates.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;

public class WorkItemUpdateCustomAttribute extends WorkItemUtils {
  @Override
  protected String run(String[] args) throws Exception {
    updateCustomAttribute();
    return null;
  }
}
