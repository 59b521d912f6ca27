/*
 * Simulates a work item contributor whose actions are picked at random on each pass. It sets up
 * the work item and report context, creates one work item, and sets a throttle from
 * SEQ_RATE_CONTRIBUTOR. Then, on each run-length pass, it builds a new RandomSelector and tests
 * nine weighted blocks in a fixed order, each gated by its own percent call. After the blocks, a
 * pass adds a Think of 60 when the user's RTC state has token license testing turned on.
 */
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
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlansBuild;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlansCreateWiki;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlansCreateWikiAttachment;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlansFetchPlan;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlansFindWikiPage;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRESTNavigation;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRESTOpenWIPage;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRESTWebInit;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRenderReport;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemReportSetup;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRunQuery;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRunQueryAndOpen;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

public class ContributorSequence extends RTCSequence {
	@Override
	public void runSequence() throws Exception {
		// Weights passed to the selector's percent calls; the benchmark variant uses the same kind
		// of values as repetition counts. The nine values add up to 100 (0+2+1+14+78+1+1+2+1),
		// with lookups given 78 of them.
		int NEW_REST = 1;
		int API_REFRESH = 78;
		int API_WORKITEM = 14;
		int API_ATTACH = 1;
		int API_QUERY = 1;
		int OLD_REST = 2;
		int PLANS = 0;
		int REPORTS = 1;
		int LOGINS = 2;
		infoLog( "PROPORTIONS: \n" + "NEW_REST(3) = " + NEW_REST + "\n"
				+ "API_WORKITEM (2)= " + API_WORKITEM + "\n"
				+ "API_REFRESH(1)" + API_REFRESH + "\n" + "API_ATTACH(1) = "
				+ API_ATTACH + "\n" + "API_QUERY(7) = " + API_QUERY + "\n"
				+ "OLD_REST(5) = " + OLD_REST + "\n" + "REPORTS(1) = "
				+ REPORTS + "\n" + "LOGINS(2) = " + LOGINS + "\n"
				+ "PLANS(4) = " + PLANS + "\n" + "\n" ); //$NON-NLS-1$

		// With loopCount set to 1, the setup, throttle, main loop and Shutdown run once.
		int loopCount = 1;
		for ( int i = 0; i < loopCount; i++ ) {
		// Setup takes the repository URL, user name, password and stream id from the data pool, in
		// that order, and runs before every other task here.
		task( WorkItemSetup.class, new String[] { dataPool.get( "RepoUrl" ), //$NON-NLS-1$
				dataPool.get( "UserName" ),
				dataPool.get( "Pwd" ),
				dataPool.get( "StreamId" ) } );
		task( WorkItemReportSetup.class );
		task( WorkItemCreateWorkItem.class );

		// Set after the setup tasks and before the loop, so the SEQ_RATE_CONTRIBUTOR rate is in
		// place before the first pass.
		taskRate( RTCConfiguration.getInteger("SEQ_RATE_CONTRIBUTOR"), 60, 1 );
		while ( !runLength.loopCompleted() ) {
			// A fresh selector named mainLoop is built on every pass, so each pass makes its own
			// set of percent checks.
			TaskSequence.RandomSelector mainLoopSelector = new TaskSequence.RandomSelector( "mainLoop" ); //$NON-NLS-1$
			// Logged at LogLevel.FINER through BaseTask.taskInfoLog, unlike the PROPORTIONS
			// summary above, which uses infoLog.
			BaseTask.taskInfoLog( LogLevel.FINER, "[" + sequenceId + "] OuterLoop: " + runLength.toString() + "\n" ); //$NON-NLS-1$

			if ( mainLoopSelector.percent( PLANS ) ) {
				task( WorkItemPlansBuild.class );
				task( WorkItemPlansCreateWiki.class );
				task( WorkItemPlansCreateWikiAttachment.class );
				task( WorkItemPlansFindWikiPage.class );
				task( WorkItemPlansFetchPlan.class );
			}

			// Logout comes first so that Login then starts a new session for the same user.
			if ( mainLoopSelector.percent( LOGINS ) ) {
				task( Logout.class, 0 );
				task( Login.class );
			}

			if ( mainLoopSelector.percent( NEW_REST ) ) {
				task( WorkItemRESTWebInit.class );
				task( WorkItemRESTNavigation.class );
				task( WorkItemRESTOpenWIPage.class );
			}

			if ( mainLoopSelector.percent( API_WORKITEM ) ) {
				task( WorkItemCreateWorkItem.class );
				task( WorkItemModify.class );
			}

			if ( mainLoopSelector.percent( API_REFRESH ) ) {
				task( WorkItemLookupItem.class );
			}

			if ( mainLoopSelector.percent( API_ATTACH ) ) {
				task( WorkItemAddAttachment.class );
			}

			// One hit here runs 7 tasks: create, create-and-delete, two run/run-and-open pairs,
			// then modify.
			if ( mainLoopSelector.percent( API_QUERY ) ) {
				task( WorkItemCreateQuery2.class );
				task( WorkItemCreateQueryAndDelete.class );
				for ( int j = 0; j < 2; j++ ) {
					task( WorkItemRunQuery.class );
					task( WorkItemRunQueryAndOpen.class );
				}
				task( WorkItemModifyQuery.class );
			}

			if ( mainLoopSelector.percent( OLD_REST ) ) {
				task( WorkItemGetEditorPresentation.class );
				task( WorkItemGetPredefinedQueries.class );
				task( WorkItemGetQuickInfoPresentation.class );
				task( WorkItemGetValueSets.class );
				task( WorkItemGetWorkItemDTO2.class );
			}

			if ( mainLoopSelector.percent( REPORTS ) ) {
				task( WorkItemRenderReport.class );
			}

			// The user state may be null, so the flag is read only after the null check; with no
			// state the Think step is skipped.
			RTCUserState rtcState = RTCBaseTask.getRTCUserState( user );
			if ( rtcState != null && rtcState.tokenLicenseTesting ) {
				task( Think.class, 60 );
			}
		}

		// Shutdown sits inside the loopCount loop and runs after the run-length loop ends.
		task( Shutdown.class );
		}
	}

	public static void main( String args[] ) {
		driver( ContributorSequence.class, args );
	}
}
