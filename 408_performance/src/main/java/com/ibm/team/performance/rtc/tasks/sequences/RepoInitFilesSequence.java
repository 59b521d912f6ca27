/*
 * Builds up SCM content for one simulated user. It sets up a session and, outside benchmark runs,
 * a work-item session plus one work item. It then loops until the run length completes, creating
 * workspaces (from new streams when componentsPerStream is positive) and components when enabled.
 * Each pass copies folder shares and optionally changes files, then accepts, baselines, delivers
 * and unloads. Two counters decide when a new stream or workspace is started, and the protected
 * fields below set their limits. With the default field values, no components are made and each
 * workspace is created from the stable component.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.scm.Accept;
import com.ibm.team.performance.rtc.tasks.scm.Baseline;
import com.ibm.team.performance.rtc.tasks.scm.ChangeFiles;
import com.ibm.team.performance.rtc.tasks.scm.CopyFolderShare;
import com.ibm.team.performance.rtc.tasks.scm.CreateComponent;
import com.ibm.team.performance.rtc.tasks.scm.CreateStream;
import com.ibm.team.performance.rtc.tasks.scm.CreateWorkspaceFromStream;
import com.ibm.team.performance.rtc.tasks.scm.Deliver;
import com.ibm.team.performance.rtc.tasks.scm.Setup;
import com.ibm.team.performance.rtc.tasks.scm.Unload;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

public class RepoInitFilesSequence extends RTCSequence {

	// componentsPerStream: number of components in a stream. if not positive,
	// then use the stable component
	protected Boolean makeComponents = false;
	protected Integer componentsPerStream = -1;
	protected Integer numberCopies = 1;
	protected Integer changeFiles = 0;
	/**
	 * Limit on workspaceCopyCounter; once exceeded, the counter wraps to 0 and the next pass
	 * creates a fresh workspace.
	 */
	protected Integer recycleWorkspaceAfterCopies = 10;

	public void runSequence() throws Exception {
		int streamComponentCounter = 0;
		int workspaceCopyCounter = 0;
		user.taskLoop("start", 0);
		task(Setup.class,
				new String[] { dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId") });

		if (!RTCConfiguration.getBoolean("BENCHMARK_RUN")) {
			task(WorkItemSetup.class,
					new String[] { dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId") });

			task(WorkItemCreateWorkItem.class);
		}

		RTCBaseTask.getRTCUserState(user).details.checkActiveComponent = false;

		// Rate throttling is applied only when components are being created.
		if (makeComponents) {
			taskRate(RTCConfiguration.getInteger("SEQ_RATE_DOWNLOAD"), 60, 1);
		}

		while (!runLength.loopCompleted()) {
			// When the counter is 0 a new stream is created and workspaceCopyCounter is reset, so
			// a workspace is then made from that new stream on the same pass.
			if (componentsPerStream > 0) {
				if (streamComponentCounter == 0) {
					task(CreateStream.class, null);
					workspaceCopyCounter = 0;
				}
				if (workspaceCopyCounter == 0) {
					task(CreateWorkspaceFromStream.class, null);
				}
			} else {
				if (workspaceCopyCounter == 0) {
					task(CreateWorkspaceFromStream.class, new String[] { RTCConfiguration.getString("SCM_COMPONENT_STABLE") });
				}
			}
			if (makeComponents) {
				task(CreateComponent.class);
				streamComponentCounter++;
				// Example with componentsPerStream 3: the counter goes 1, 2, 3, then 4 exceeds 3
				// and wraps to 0, so four components land in each stream before the next one is
				// created.
				if (streamComponentCounter > componentsPerStream) {
					streamComponentCounter = 0;
				}
			}
			for (int i = 0; i < numberCopies; i++) {
				task(CopyFolderShare.class);
				for (int j = 0; j < changeFiles; j++) {
					task(ChangeFiles.class);
				}
				workspaceCopyCounter++;
				// Example with the defaults of one copy per pass and a limit of 10: the counter
				// climbs 1 to 10, and the 11th copy makes it 11 and wraps it to 0, so each
				// workspace takes 11 copies.
				if (workspaceCopyCounter > recycleWorkspaceAfterCopies) {
					workspaceCopyCounter = 0;
				}
			}
			// These four tasks run on every pass, whether or not a new workspace or stream was
			// created.
			task(Accept.class, 0);
			task(Baseline.class, 0);
			task(Deliver.class, 0);
			task(Unload.class, 0);

		}

		task(Shutdown.class);
	}

	public static void main(String args[]) {
		RTCSequence.driver(RepoInitFilesSequence.class, args);
	}

}
