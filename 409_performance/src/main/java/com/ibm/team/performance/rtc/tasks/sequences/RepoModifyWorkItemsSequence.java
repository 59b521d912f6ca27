package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemAddAttachment;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemModify;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSelectWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

/**************************************************************************
 * The RepoModifyWorkItemsSequence class defines a workitem repository
 * modification performance test.
 * The RepoModifyWorkItemsSequence class is derived from the 
 * RTCSequence class.
 * <p>
 * <b>Transactions</b>
 * <p>
 * <ul>
 * <li>WorkItemSetup: Get work item connection and project info.
 * <li>WorkItemSelectWorkitem: Select a work item to edit.
 * <li>WorkItemModify: Modify a work item.
 * </ul>
 * <p>
 * 
 **************************************************************************/
public class RepoModifyWorkItemsSequence extends RTCSequence {
   static Integer initLock = 0;

   /**********************************************************************
    * Run the Modifying sequence.
    * @throws Exception of any kind.
    *********************************************************************/   
   
   @Override
   public void runSequence() throws Exception {
      user.setBoolean("PARM_WORKITEM_SUPPRESS_EVENTS", true);
      task(WorkItemSetup.class, new String[] {dataPool.get("RepoUrl"), dataPool.get("UserName"),
         dataPool.get("Pwd"), dataPool.get("StreamId")});
      taskRate(RTCConfiguration.getInteger("SEQ_RATE_CONTRIBUTOR"), 60, 1);
      int counter = 0;
      // Attachment share per 100 passes. For example, 25 attaches while counter is 0 to 24, which
      // is 25 of every 100. A value of 0 or less never attaches, and 100 or more attaches on every
      // pass.
      int percent = RTCConfiguration.getInteger("PARM_WORKITEM_ATTACHMENT_PERCENT");
	  while (!runLength.loopCompleted()){
         task(WorkItemSelectWorkItem.class);
         
         // Six comment updates for each selected work item
         for (int j=0; j<6; ++j) {
			 // Each modification is a comment update on the work item chosen by the preceding
			 // select.
			 task(WorkItemModify.class, new String[] {"COMMENT"});
		 }
         // add an attachment in the configured percentage of every 100 iterations
         if (counter < percent)
        	 task(WorkItemAddAttachment.class);
         
    	 // Wraps at 100, so the percentage applies afresh to each block of 100 passes.
    	 if(++counter >=100)
    		 counter =0;
      }
      
      task(Shutdown.class);
   }
   
   /**********************************************************************
    * RepoModifyWorkItemsSequence main routine
    * @param args - command line arguments to this routine.
    *********************************************************************/
   public static void main(java.lang.String[] args) {
      driver(RepoModifyWorkItemsSequence.class, args);
   }
}
