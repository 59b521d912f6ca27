package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.sequences.TaskSequence;
import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rpp.base.tasks.Think;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.scm.Login;
import com.ibm.team.performance.rtc.tasks.scm.Logout;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemAddAttachment;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateQuery2;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateQueryAndDelete;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetEditorPresentation;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetPredefinedQueries;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetQuickInfoPresentation;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetValueSets;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetWorkItemDTO2;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemLookupItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemModify;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemModifyQuery;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRESTNavigation;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRESTOpenWIPage;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRESTWebInit;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRenderReport;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemReportSetup;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRunQuery;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRunQueryAndOpen;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

/**
 * Runs load focuses on WI tasks + logins
 *
 */
public class ContributorSequence extends RTCSequence {

	/**
	 * Runs the work item tasks until the run length is completed
	 */
	@Override
	public void runSequence() throws Exception {
		//
		// Define proportions of scenario based on usage scenario
		//
		int NEW_REST = 1;
		// The eight weights, NEW_REST through LOGINS, add up to 100. Each one is passed to
		// percent() on the same per-iteration selector.
		int API_REFRESH = 78;
		int API_WORKITEM = 14;
		int API_ATTACH = 1;
		int API_QUERY = 1;
		int OLD_REST = 2;
		int REPORTS = 1;
		int LOGINS = 2;

		// The numbers inside the label text are fixed strings; the value printed after each label
		// is the weight actually in use.
		infoLog(new StringBuilder()
				.append("PROPORTIONS: ")
				.append("\n")
				.append("NEW_REST(3) = ")
				.append(NEW_REST)
				.append("\n")
				.append("API_WORKITEM (2)= ")
				.append(API_WORKITEM)
				.append("\n")
				.append("API_REFRESH(1)")
				.append(API_REFRESH)
				.append("\n")
				.append("API_ATTACH(1) = ")
				.append(API_ATTACH)
				.append("\n")
				.append("API_QUERY(7) = ")
				.append(API_QUERY)
				.append("\n")
				.append("OLD_REST(5) = ")
				.append(OLD_REST)
				.append("\n")
				.append("REPORTS(1) = ")
				.append(REPORTS)
				.append("\n")
				.append("LOGINS(2) = ")
				.append(LOGINS)
				.append("\n")
				.append("\n")
				.toString());


		// With a count of 1, the outer body runs once, including the setup tasks and Shutdown.
		int loopCount = 1;
		for (int i = 0; i < loopCount; i++) { //outer loop

		// Initialize
		task(WorkItemSetup.class, new String[] { dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId") });

		task(WorkItemReportSetup.class);

		task(WorkItemCreateWorkItem.class);

		// The rate is set once, after the setup tasks and before the timed loop.
		taskRate(RTCConfiguration.getInteger("SEQ_RATE_CONTRIBUTOR"), 60, 1);


	/*
	 * The runLength is used to control overall length of time.
	 * Within a single loop creates workitem, modifies it, and
	 * refreshes a work item. It creates a query and reruns it a
	 * few time, modifies the query.  It runs a report as well.
	 */

			while (!runLength.loopCompleted())
			{
				// A new selector on every pass, so the draws of one iteration do not carry into
				// the next.
				TaskSequence.RandomSelector runSelector = new TaskSequence.RandomSelector("mainLoop");

				BaseTask.taskInfoLog(LogLevel.FINER, new StringBuilder("[")
						.append(sequenceId)
						.append("] OuterLoop: ")
						.append(runLength.toString())
						.append("\n")
						.toString());

				// + + + Test task type + + +
				if (runSelector.percent(LOGINS))
				{
					// Logs out before logging in again, so each login starts from a signed-out
					// session.
					task(Logout.class, 0);
					task(Login.class);
				}

				// + + + Test task type + + +
				if (runSelector.percent(NEW_REST)) {
					task(WorkItemRESTWebInit.class);

		          	task(WorkItemRESTNavigation.class);

					task(WorkItemRESTOpenWIPage.class);
				}


				// + + + Test task type + + +
				if (runSelector.percent(API_WORKITEM))
				{
					task(WorkItemCreateWorkItem.class);		// create a workitem
					task(WorkItemModify.class);							// modify a workitem
				}


				// + + + Test task type + + +
				if (runSelector.percent(API_REFRESH)) {
			        task(WorkItemLookupItem.class);		// lookup a work item
				}

				// + + + Test task type + + +
				if (runSelector.percent(API_ATTACH)) {
					task(WorkItemAddAttachment.class);
				}

				if (runSelector.percent(API_QUERY)) {
					task(WorkItemCreateQuery2.class);
					task(WorkItemCreateQueryAndDelete.class);		// create a query and delete it

					// Each time the query branch fires, the plain query and the open-results query
					// both run twice before the query is modified.
					for (int x = 0; x < 2; x++){
						task(WorkItemRunQuery.class);			// run an existing query
						task(WorkItemRunQueryAndOpen.class);    // run a query which opens the results
					}
					task(WorkItemModifyQuery.class);
				}


				// + + + Test task type + + +
				if (runSelector.percent(OLD_REST)) {
					task(WorkItemGetEditorPresentation.class);	// get the edit presentation of a type and load
					task(WorkItemGetPredefinedQueries.class);		// get query metadata information
					task(WorkItemGetQuickInfoPresentation.class); // get the quick info presentation of a type and load image content
					task(WorkItemGetValueSets.class);					// get a value sets and load
					task(WorkItemGetWorkItemDTO2.class);				// query and load a workitem
				}

				// + + + Test task type + + +
				if (runSelector.percent(REPORTS))
		          	task(WorkItemRenderReport.class);

				// Only users whose state has tokenLicenseTesting set pause 60 per iteration. When
				// no state is found, the pause is skipped.
				RTCUserState rtcState = RTCBaseTask.getRTCUserState(this.user);
				if (rtcState != null && rtcState.tokenLicenseTesting)
				{
					task(Think.class,60);
				}

			}

			// Runs once the run length is complete, still inside the outer loop.
			task(Shutdown.class);
		}// outer loop
	} //run method

	public static void main(String[] args)
	{
		driver(ContributorSequence.class, args);
	}
}
