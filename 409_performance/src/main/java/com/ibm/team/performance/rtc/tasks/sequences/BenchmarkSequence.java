/*
 * Runs a single-user benchmark that drives SCM, work item, feeds and build tasks one after
 * another. Each runSequence call first fixes a run suffix and then overrides the shared
 * configuration. It then runs the setup tasks and seeds the workspace, and repeats three inner
 * loops until the run length completes, before the gather-and-analyze shutdown. The suffix and
 * configuration state are static, so every sequence thread shares them, and each is written only
 * once under its own lock. The suffix must be set before overrideConfiguration, which appends it
 * to the run description and ID.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tasks.CounterServiceRestCall;
import com.ibm.team.performance.rpp.base.tasks.ServerInfoRestCall;
import com.ibm.team.performance.rpp.base.tasks.ShutdownWithGatherAnalyze;
import com.ibm.team.performance.rpp.base.utils.LoopControl;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.build.BuildActivityCompile;
import com.ibm.team.performance.rtc.tasks.build.BuildActivityPublishArtifacts;
import com.ibm.team.performance.rtc.tasks.build.BuildActivityPublishLinks;
import com.ibm.team.performance.rtc.tasks.build.BuildActivityTesting;
import com.ibm.team.performance.rtc.tasks.build.BuildCompleteTeamBuild;
import com.ibm.team.performance.rtc.tasks.build.BuildEngineCheckRequests;
import com.ibm.team.performance.rtc.tasks.build.BuildLoad;
import com.ibm.team.performance.rtc.tasks.build.BuildSetup;
import com.ibm.team.performance.rtc.tasks.build.BuildStartTeamBuild;
import com.ibm.team.performance.rtc.tasks.build.BuildUnload;
import com.ibm.team.performance.rtc.tasks.feeds.FeedsSetup;
import com.ibm.team.performance.rtc.tasks.feeds.RefreshFeeds;
import com.ibm.team.performance.rtc.tasks.scm.Accept;
import com.ibm.team.performance.rtc.tasks.scm.Baseline;
import com.ibm.team.performance.rtc.tasks.scm.Checkin;
import com.ibm.team.performance.rtc.tasks.scm.CloneWorkspace;
import com.ibm.team.performance.rtc.tasks.scm.CloseChangeSets;
import com.ibm.team.performance.rtc.tasks.scm.CompareStreamWorkspace;
import com.ibm.team.performance.rtc.tasks.scm.CompareWorkspaceBaseline;
import com.ibm.team.performance.rtc.tasks.scm.CreatePrivateWorkDir;
import com.ibm.team.performance.rtc.tasks.scm.CreateWorkspaceFromStreamAndLoad;
import com.ibm.team.performance.rtc.tasks.scm.Deliver;
import com.ibm.team.performance.rtc.tasks.scm.Discard;
import com.ibm.team.performance.rtc.tasks.scm.History;
import com.ibm.team.performance.rtc.tasks.scm.Login;
import com.ibm.team.performance.rtc.tasks.scm.Logout;
import com.ibm.team.performance.rtc.tasks.scm.NamedFolderCreate;
import com.ibm.team.performance.rtc.tasks.scm.RandomFileChange;
import com.ibm.team.performance.rtc.tasks.scm.RandomFileCreate;
import com.ibm.team.performance.rtc.tasks.scm.RandomFileDelete;
import com.ibm.team.performance.rtc.tasks.scm.RefreshPendingChanges;
import com.ibm.team.performance.rtc.tasks.scm.Setup;
import com.ibm.team.performance.rtc.tasks.scm.Suspend;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemAddApproval;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemAddAttachment;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemAddComment;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemAddLink;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemAddSubscriber;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemChangeState;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateQuery2;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateQueryAndDelete;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetEditorPresentation;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetPredefinedQueries;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetQuickInfoPresentation;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemGetValueSets;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemModifyQuery;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRESTNavigation;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRESTOpenWIPage;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRunQuery;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRunQueryAndOpen;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A benchmark test for individual tasks.  This is not to be used as a performance test. 
 */
public class BenchmarkSequence extends RTCSequence {

	/**
	 * Run description and ID as read from the configuration before any suffix is added;
	 * updateDateSuffix rebuilds both from these unsuffixed values.
	 */
	private static String configRunDescription;
	private static String configRunID;

	// Class variables used to implement suffix string for test description and ID.
	// Initialized only once, guarded by suffixLock
	private static boolean suffixUnset = true;
	/**
	 * Caller-supplied suffix, or an empty string when the system property is absent.
	 */
	private static String suffixStr;
	/**
	 * Either empty or an underscore followed by a yyyyMMdd-HHmm timestamp, appended after
	 * suffixStr.
	 */
	private static String suffixDateStr;
	private static Integer suffixLock = 0;
	
	// Static variable and lock used to determine if we still need to update the configuration
	private static boolean configIsNotOverridden = true;
	private static Integer configLock = 0;

	/**
	 * Zero think time, passed to the task loop and written into the three build activity duration
	 * settings.
	 */
	private int thinkTime = 0;
	
	/**
	 * Records the suffix with no date part; a null suffix becomes empty, so the later
	 * concatenation never adds the text null.
	 */
	private void setSuffix(String suffix) throws Exception
	{
		// Only the first caller initializes the suffix
		if (suffix == null)
		{
			suffix = "";
		}
		synchronized (suffixLock)
		{
			// Checked inside the lock so that, with several threads, only one writes the suffix;
			// later calls change nothing, even with a different suffix.
			if (suffixUnset)
			{
				suffixUnset = false;
				suffixStr = suffix;

				// The date part is cleared, so a suffix abc turns a run ID r1 into r1abc.
				suffixDateStr = "";
			}
		}
	}

	// Same as setSuffix, but also appends the current date/time
	private void setSuffixWithDate(String suffix) throws Exception
	{
		if (suffix == null)
		{
			suffix = "";
		}
		synchronized (suffixLock)
		{
			if (suffixUnset)
			{
				suffixUnset = false;
				// The pattern gives year, month and day, a dash, then 24-hour hours and minutes;
				// the timestamp is taken once, at the first call only.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
				suffixDateStr = "_" + sdf.format(new Date());				
				suffixStr = suffix;
			}
		}
	}
	
	// Refreshes the date suffix of the run description and ID
	public static void updateDateSuffix() throws Exception
	{
		// Expects overrideConfiguration to have run, since it rebuilds from configRunDescription
		// and configRunID. Unlike the setters, it always replaces the date and rewrites both
		// configuration values, and it does not update run.properties.
		synchronized (suffixLock)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
			suffixDateStr = "_" + sdf.format(new Date());				
			Configuration.setString("RUN_DESCRIPTION", configRunDescription + suffixStr + suffixDateStr);
			Configuration.setString("RUN_ID", configRunID + suffixStr + suffixDateStr);
		}
	}


	
	// Overrides the configuration once for all threads and updates run.properties
 	private void overrideConfiguration() throws Exception
	{
		// Later callers wait on the lock until the first one finishes, then see the flag cleared
		// and skip the block.
		synchronized (configLock)
		{
			if (configIsNotOverridden)
			{
				configIsNotOverridden = false;
				// Forces a single user thread and turns sequence rate control off for the whole
				// run.
				RTCConfiguration.setBoolean("SEQ_RATE_CONTROL", false);
				RTCConfiguration.setInteger("USER_THREADS", 1);
				RTCConfiguration.setInteger("USER_MAX", 1);
	
				RTCConfiguration.setInteger("PARM_BUILD_COMPILE_TIME", thinkTime);
				RTCConfiguration.setInteger("PARM_BUILD_PUBLISH_TIME", thinkTime);
				RTCConfiguration.setInteger("PARM_BUILD_TEST_TIME", thinkTime);
				
				// Both shared directories are set to fixed local paths, one for each platform.
				Configuration.setString("ROOT_NETWORK_SHARED_DIR_LINUX","/var/tmp/Benchmark");
				Configuration.setString("ROOT_NETWORK_SHARED_DIR_WINDOWS","C:\\temp\\Benchmark");
	
				configRunDescription = Configuration.getString("RUN_DESCRIPTION");
				configRunID = Configuration.getString("RUN_ID");
				// Appends suffix and date to the saved values: with ID r1, suffix abc and no date,
				// this becomes r1abc.
				Configuration.setString("RUN_DESCRIPTION", configRunDescription + suffixStr + suffixDateStr);
				Configuration.setString("RUN_ID", configRunID + suffixStr + suffixDateStr);
	
				
				infoLog("Dynamically changed base configuration, updating run.properties");
				// Called after all the overrides, so the persisted run.properties holds the final
				// values.
				BaseConfiguration.updateRunProperties();
			}
		}
	}
	
	
	/**
	 * Sets the run suffix, overrides the configuration and runs the setup tasks once,
	 * then repeats the SCM, work item / feeds and build loops until the run length completes.
	 */
	public void runSequence() throws Exception {
		
		// Each of the three inner loops runs this many iterations per pass of the main loop.
		int innerIterations = 1;
		int skipLongOpIterations = 5;
		// Declared outside the main loop, so the compile and test cadence carries over from one
		// main-loop pass to the next.
		int skipCounter=0;

	    // Boolean.parseBoolean returns false for a missing property, so the date is added only
	    // when prop_include_date_in_id is true, ignoring case.
	    boolean includeDateInRunID = Boolean.parseBoolean(System.getProperty("prop_include_date_in_id"));
	    
		user.taskLoop("main", thinkTime);

		//Get the run id suffix
		String runSuffix = System.getProperty("prop_run_id_suffix");
		if (includeDateInRunID)
		{
			setSuffixWithDate(runSuffix);
		}
		else
		{		
			setSuffix(runSuffix);
		}

		// Must follow the suffix setup, because the override appends suffixStr and suffixDateStr
		// to the run description and ID.
		overrideConfiguration();

		//----------------------
		// Once-per-use setup below
		//----------------------

		//----------------------
		// SCM
		//----------------------
		task(Setup.class, new String[] {this.dataPool.get("RepoUrl"), this.dataPool.get("Filearea_Path"),
				this.dataPool.get("UserName"), this.dataPool.get("Pwd"), this.dataPool.get("StreamId"),
				this.dataPool.get("SharedLocation"), this.dataPool.get("CommandLinePath")});

		task(WorkItemSetup.class, new String[] {this.dataPool.get("RepoUrl"), 
				this.dataPool.get("UserName"), this.dataPool.get("Pwd"), this.dataPool.get("StreamId")});

		task(BuildSetup.class, new String[] {this.dataPool.get("RepoUrl"), 
				this.dataPool.get("UserName"), this.dataPool.get("Pwd"), this.dataPool.get("StreamId")});

		task(FeedsSetup.class, new String[] { this.dataPool.get("RepoUrl"),
				this.dataPool.get("UserName"), this.dataPool.get("Pwd") });

		// The workspace is loaded from the component named by SCM_COMPONENT_ACTIVE, after the SCM,
		// work item, build and feeds setup tasks have run.
		task(CreateWorkspaceFromStreamAndLoad.class, new String[] {RTCConfiguration.getString("SCM_COMPONENT_ACTIVE")});

		task(NamedFolderCreate.class, new String[] {this.dataPool.get("SharedLocation")});

		task(CreatePrivateWorkDir.class);

		// Add some random files to the workspace created upon setup
		String[] scmArgs = new String[] {this.dataPool.get("FileSize"), 
				this.dataPool.get("SizeOfChanges")};
		// Creates 100 files using the pool's FileSize and SizeOfChanges, then checks them in
		// together with a single Checkin.
		for (int i = 0; i < 100; i++)
		{
			task(RandomFileCreate.class, scmArgs);
		}
		task(Checkin.class);
		
		//----------------------
		// COUNTER AND REST
		//----------------------
		//exercise server monitoring tasks
		task(ServerInfoRestCall.class);
		// The counter call runs once here and again at the end of every main-loop pass.
		task(CounterServiceRestCall.class);

		while(!runLength.loopCompleted())
		{
			infoLog("[" + sequenceId + "] MainLoop: " + runLength + "\n");
			// LoopControl takes its count as a string, hence the concatenation with an empty
			// string.
			LoopControl scmLoop = new LoopControl(innerIterations + "");
			infoLog("[" + sequenceId + "] SCM Inner Loop: " + innerIterations + " iterations\n");
			while(!scmLoop.loopCompleted()) {
				task(RandomFileChange.class, scmArgs);
				task(Checkin.class);

				task(Discard.class);
				task(RandomFileDelete.class);

				task(RandomFileChange.class, scmArgs);
				task(RandomFileCreate.class, scmArgs);
				task(Checkin.class);
				task(CloseChangeSets.class);
				task(Suspend.class);

				task(CompareStreamWorkspace.class);
				task(RefreshPendingChanges.class);
				task(Accept.class);

				task(Deliver.class);

				task(History.class);

				task(Baseline.class);

				task(CompareWorkspaceBaseline.class);

				task(CloneWorkspace.class);
			}
			
			LoopControl wiLoop = new LoopControl(innerIterations + "");
			infoLog("[" + sequenceId + "] Work Items and Feeds Inner Loop: " + innerIterations + " iterations\n");
			while(!wiLoop.loopCompleted()) {
				task(Logout.class, 0);
				task(Login.class);
				
				task(WorkItemCreateWorkItem.class);

				task(WorkItemAddLink.class);

				task(WorkItemAddSubscriber.class);

				task(WorkItemAddComment.class);
				task(WorkItemAddAttachment.class);
				task(WorkItemChangeState.class);
				task(WorkItemAddApproval.class);
				task(WorkItemCreateQuery2.class);

				task(WorkItemCreateQueryAndDelete.class);

				task(WorkItemRunQuery.class);

				task(WorkItemRunQueryAndOpen.class);

				task(WorkItemModifyQuery.class);

				task(WorkItemRESTNavigation.class);

				task(WorkItemRESTOpenWIPage.class);

				task(WorkItemGetEditorPresentation.class);

				task(WorkItemGetPredefinedQueries.class);
				
				task(WorkItemGetQuickInfoPresentation.class);

				task(WorkItemGetValueSets.class);

				task(RefreshFeeds.class);
			}
			
			LoopControl buildLoop = new LoopControl(innerIterations + "");
			infoLog("[" + sequenceId + "] Builds Inner Loop: " + innerIterations + " iterations\n");
			// Build load and unload run once per main-loop pass, outside the build inner loop.
			task(BuildLoad.class);
			task(BuildUnload.class);
			while(!buildLoop.loopCompleted()) {
				task(BuildEngineCheckRequests.class);
				task(BuildStartTeamBuild.class);

				task(BuildActivityPublishLinks.class);

				task(BuildActivityPublishArtifacts.class);

				// Long-running activities only run once every (skipLongOpIterations + 1) iterations
				if (skipCounter == 0)
				{
					task(BuildActivityCompile.class);
					task(BuildActivityTesting.class);
				}

				// With skipLongOpIterations at 5, the counter goes 0 through 5, and the next
				// increment to 6 resets it to 0. So compile and testing run on build iterations 1,
				// 7, 13 and so on, once every six.
				if (++skipCounter > skipLongOpIterations)
				{
					skipCounter = 0;
				}

				task(BuildCompleteTeamBuild.class);
			}
			
			task(CounterServiceRestCall.class);
		}

		// Runs once, after the main loop has completed.
		task(ShutdownWithGatherAnalyze.class);
	}
	
    /**
     * Hands this class and the command-line arguments to the inherited driver.
     */
    public static void main(String[] args)
    {
        driver(BenchmarkSequence.class, args);
    }
}
