/*
 * Drives a fixed, non-random work item benchmark for one simulated user. After WorkItemSetup and
 * WorkItemReportSetup, each pass of the run-length loop calls every work item task group a set
 * number of times. Before each group it logs a running counter and calls CounterServiceRestCall.
 * The counts are plain local values, so every pass issues the same 130 work item tasks and 7
 * counter calls, and one more counter call follows the last pass before Shutdown.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.CounterServiceRestCall;
import com.ibm.team.performance.rpp.base.tasks.Shutdown;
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

public class ContributorBenchmarkSequence extends RTCSequence {
	
	/**
	 * Read by benchmark(); since it is final and true, each benchmark() call logs and runs the
	 * counter task.
	 */
	final static private Boolean benchmark = true;
	/**
	 * Counts the benchmark() calls made by this sequence instance; the log shows the value before
	 * the increment, so the first call logs 0.
	 */
	private int benchmarkCount = 0;
	
	@Override
	public void runSequence() throws Exception {
		user.taskLoop( "start", 0 );
		
		task( WorkItemSetup.class, new String[] { dataPool.get( "RepoUrl" ) 
												, dataPool.get( "UserName" )
												, dataPool.get( "Pwd" )
												, dataPool.get( "StreamId" ) } );
		task( WorkItemReportSetup.class );
		
		// Repetition counts per pass for each task group, adding up to 100 (1+80+14+1+1+2+1). Per
		// pass this gives 3 new REST tasks, 28 create/modify tasks, 80 lookups, 1 attachment, 7
		// query tasks, 10 old REST calls and 1 report.
		int NEW_REST = 1;
		int API_REFRESH = 80;
		int API_WORKITEM = 14;
		int API_ATTACH = 1;
		int API_QUERY = 1;
		int OLD_REST = 2;
		int REPORTS = 1;
		
		infoLog( 
				  "PROPORTIONS: \n" +
				  "NEW_REST(3) = " + NEW_REST + "\n" +
				  "API_WORKITEM_REFRESH(1)" + API_REFRESH + "\n" +
				  "API_WORKITEM (2)= " + API_WORKITEM + "\n" +
				  "API_ATTACH(1) = " + API_ATTACH + "\n" +
				  "API_QUERY(7) = " + API_QUERY + "\n" +
				  "OLD_REST(5) = " + OLD_REST + "\n" +
				  "REPORTS(1) = " + REPORTS + "\n" +
				  "\n" );
		
		// Each pass makes seven benchmark() calls, so after two passes the counter has logged 0 to
		// 13 and the call after the loop logs 14.
		while ( !runLength.loopCompleted() ) {
			infoLog( "[" + sequenceId + "] OuterLoop: " + runLength.toString() + "\n" );

			// RANDOM REQUEST REPORT START
			benchmark();
			// open query page
			for ( int i = 0; i < NEW_REST; i++ ) {
				task( WorkItemRESTWebInit.class );
				task( WorkItemRESTNavigation.class );
				task( WorkItemRESTOpenWIPage.class );
			}
			
			// RANDOM API WORKITEM START
			benchmark();
			// edit work item
			for ( int i = 0; i < API_WORKITEM; i++ ) {
				task( WorkItemCreateWorkItem.class );
				task( WorkItemModify.class );
			}
			
			// RANDOM REFRESH WORKITEM START
			benchmark();
			// open work item
			for ( int i = 0; i < API_REFRESH; i++ ) {
				task( WorkItemLookupItem.class );
			}
			
			// RANDOM API ATTACH START
			benchmark();
			// add attachment
			for ( int i = 0; i < API_ATTACH; i++ ) {
				task( WorkItemAddAttachment.class );
			}
			
			// RANDOM API QUERY START
			benchmark();
			// create an run query API
			for ( int i = 0; i < API_QUERY; i++ ) {
				task( WorkItemCreateQuery2.class );
				task( WorkItemCreateQueryAndDelete.class );
				// Each query repetition runs the run and run-and-open pair twice, giving 2 + 4 + 1
				// = 7 query tasks.
				for (int j = 0; j < 2; j++) {
					task( WorkItemRunQuery.class);
					task( WorkItemRunQueryAndOpen.class);
				}
				task( WorkItemModifyQuery.class );
			}
			
			// RANDOM REST START
			benchmark();
			for (int i = 0; i < OLD_REST; i++) {
				task( WorkItemGetEditorPresentation.class );
				task( WorkItemGetPredefinedQueries.class );
				task( WorkItemGetQuickInfoPresentation.class );
				task( WorkItemGetValueSets.class );
				task( WorkItemGetWorkItemDTO2.class );
			} 
			
			// RANDOM REPORT START
			benchmark();
			for ( int i = 0; i < REPORTS; i++ ) {
				task( WorkItemRenderReport.class );
			}
		}

		// Closes the last group with one more counter sample before the user shuts down.
		benchmark();
		task( Shutdown.class );
	}
	
	private void benchmark() 
		throws Exception {
		if ( benchmark ) {
			infoLog( "BENCHMARK: " + benchmarkCount++ );
			task( CounterServiceRestCall.class );
		}
	}
	
	public static void main( String args[] ) {
		driver( ContributorBenchmarkSequence.class, args );
	}
}
