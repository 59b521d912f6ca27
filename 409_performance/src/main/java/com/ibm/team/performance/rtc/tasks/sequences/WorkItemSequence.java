/*
 * Mixes work-item operations for the length of a run. It runs WorkItemSetup and creates one
 * initial work item, then sets the contributor rate from SEQ_RATE_CONTRIBUTOR. Each pass until the
 * run length ends offers nine work-item tasks to a random selector, and the sequence finishes with
 * Shutdown.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.sequences.TaskSequence;
import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateQuery;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetEditorPresentation;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetPredefinedQueries;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetQuickInfoPresentation;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetValueSets;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetWorkItemDTO2;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRestCall;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRunQuery;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

public class WorkItemSequence extends RTCSequence {

	@Override
	public void runSequence() throws Exception {
		
		task(WorkItemSetup.class, new String[]{dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId")});
		task(WorkItemCreateWorkItem.class);

		taskRate(RTCConfiguration.getInteger("SEQ_RATE_CONTRIBUTOR"),60,1);
		
		while (!runLength.loopCompleted()) {
			// A new selector named mainLoop is built on each pass. Each of the nine taskIf calls
			// runs its task only when its percent(10) test passes, so which tasks run, and how
			// many, depends on RandomSelector.
			TaskSequence.RandomSelector s = new TaskSequence.RandomSelector("mainLoop");
			taskIf(s.percent(10), WorkItemCreateWorkItem.class);
			taskIf(s.percent(10), WorkItemCreateQuery.class);
			taskIf(s.percent(10), WorkItemRunQuery.class);
			taskIf(s.percent(10), WorkItemGetWorkItemDTO2.class);
			taskIf(s.percent(10), WorkItemGetPredefinedQueries.class);
			taskIf(s.percent(10), WorkItemGetValueSets.class);
			taskIf(s.percent(10), WorkItemGetEditorPresentation.class);
			taskIf(s.percent(10), WorkItemGetQuickInfoPresentation.class);
			taskIf(s.percent(10), WorkItemRestCall.class);
		}

		task(Shutdown.class);
	}
	
	public static void main(String[] args) {
		driver(WorkItemSequence.class,args);
	}
}
