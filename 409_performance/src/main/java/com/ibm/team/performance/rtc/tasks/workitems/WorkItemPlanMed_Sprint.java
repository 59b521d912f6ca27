/*
 * Task that builds a plan of type MEDIUM_SPRINT through the inherited makePlan, with event
 * suppression applied by runSuppressEvents.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemPlanMakerUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;

public class WorkItemPlanMed_Sprint extends WorkItemPlanMakerUtil {
  protected ITeamRepository repo;
  protected IWorkItemClient wiService;
  protected IWorkItemWorkingCopyManager manager;
  
  @Override
  protected String run(String[] args) throws Exception {
    return runSuppressEvents(this, args);
  }

  @Override
  protected String doOperation(String[] args) throws Exception {
    // makePlan does all the work. The task returns null regardless of what is built.
    makePlan(PlanType.MEDIUM_SPRINT);
    return null;
  }
}
