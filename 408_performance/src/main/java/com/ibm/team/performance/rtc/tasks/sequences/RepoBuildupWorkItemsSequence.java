/*
 * Drives a work-item load for each simulated user. It sets up a work-item session from the data
 * pool credentials and throttles the task rate. In epic mode it runs the category and
 * development-line setup with users taking turns, then creates epics until the run length
 * completes. Otherwise it repeatedly creates and modifies work items instead. It ends with a
 * shutdown task. Epic mode is read once before the loop, so the branch taken stays fixed for the
 * whole run.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemAddAttachment;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemAddCategories;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateDevelopmentLine;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateEpic;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemModify;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

public class RepoBuildupWorkItemsSequence extends RTCSequence {
    /**
     * Static, so every instance of this sequence shares this lock and the setup block below runs
     * for one user at a time.
     */
    static Integer initLock = 0;

    public void runSequence() throws Exception {

        user.setBoolean("PARM_WORKITEM_SUPPRESS_EVENTS", true);
        task(WorkItemSetup.class,
                new String[] { dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId") });

        taskRate(RTCConfiguration.getInteger("SEQ_RATE_CONTRIBUTOR"), 60, 1);

        int counter = 0;
        Boolean makeEpics = RTCConfiguration.getBoolean("PARM_WORKITEM_EPIC_ENABLE");
        if (makeEpics) {
            // SYNCHRONIZATION POINT - one user at a time
            synchronized (initLock) {
                task(WorkItemAddCategories.class);
                task(WorkItemCreateDevelopmentLine.class);
            }
        }
        while (!runLength.loopCompleted()) {

            if (makeEpics) {
                task(WorkItemCreateEpic.class);
            } else {
                task(WorkItemCreateWorkItem.class);
                task(WorkItemModify.class);
                // The attachment is added only when counter is 0, which is the first pass and then
                // once every 100 passes: counter runs 0 to 99, reaches 100 and wraps back to 0.
                if (counter == 0) {
                    task(WorkItemAddAttachment.class);
                }

                counter++;
                if (counter >= 100) {
                    counter = 0;
                }
            }
        }

        task(Shutdown.class);
    }

    public static void main(String args[]) {
        RTCSequence.driver(RepoBuildupWorkItemsSequence.class, args);
    }

}
