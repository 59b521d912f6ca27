/*
 * Runs two single-pass phases in order, each labelled with user.taskLoop. The SCM phase runs
 * Setup, creates and loads a workspace from the stream, runs History, then Shutdown. The work-item
 * phase runs WorkItemSetup, creates a work item, creates a query, then Shutdown.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.scm.CreateWorkspaceFromStreamAndLoad;
import com.ibm.team.performance.rtc.tasks.scm.History;
import com.ibm.team.performance.rtc.tasks.scm.Setup;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateQuery2;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

public class StatSequence extends RTCSequence {
   
   public static void main(String[] args) {
      driver(StatSequence.class,args);
   }

   @Override
   public void runSequence() throws Exception {
      user.taskLoop("start_scm",1);
      task(Setup.class, new String[]{dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId")});
      user.taskLoop("scm", 1);
      task(CreateWorkspaceFromStreamAndLoad.class);
      task(History.class);
      task(Shutdown.class);
      // The work-item phase runs its own WorkItemSetup after the SCM phase's Shutdown, using the
      // same four data-pool values.
      user.taskLoop("start_workItem",1);
      task(WorkItemSetup.class, new String[]{dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId")});
      user.taskLoop("workItem",1);
      task(WorkItemCreateWorkItem.class);
      task(WorkItemCreateQuery2.class);
      task(Shutdown.class);
   }

}
