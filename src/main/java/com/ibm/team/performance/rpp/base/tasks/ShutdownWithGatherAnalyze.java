package com.ibm.team.performance.rpp.base.tasks;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.base.BaseUserState;
import com.ibm.team.performance.rpp.base.tools.AnalyzeDataTool;
import com.ibm.team.performance.rpp.base.tools.CheckLogs;
import com.ibm.team.performance.rpp.base.tools.GatherDataTool;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;

public class ShutdownWithGatherAnalyze extends BaseTask
{
	@Override
	protected String run(String[] args) throws Exception {
		// The shutdown happens before the user count is checked.
		shutdown();  // call the BaseTask to do it

		// If this was last user to be shutdown (or we're running only a single user)
		if (BaseUserState.getPlatformUsers() <= 0) {
			/*
			 * Wait one second at a time, through the .sleep() method, until the shared log writer
			 *  has no more pending writes.
			 */
			setSleepOverride(1);
			// There is no time limit here: this loops, one second per sleep, until no writes are
			// pending.
			while (SharedLogWriter.isWritingPending()) {
				sleep();
			}
			
			// Now do the Gather
			CheckLogs.normalizeRates = false; // don't normalize the rates
			// This is a static flag, so rates stay unnormalized for any later CheckLogs use in
			// this JVM.
			GatherDataTool gatherTool = new GatherDataTool();
			gatherTool.doOperation(new String[] { });


			// Now do the Analysis
			AnalyzeDataTool analyzeTool = new AnalyzeDataTool();
			// Analysis runs after the gather step.
			analyzeTool.doOperation(new String[] { });
		}
		return null;
	}
}
