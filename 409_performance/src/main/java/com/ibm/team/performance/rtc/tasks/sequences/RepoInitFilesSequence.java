/*
 * Fills the repository with SCM content. After Setup, each pass may create a stream, a workspace
 * and a component, then copies a folder share numberCopies times with changeFiles edits per copy,
 * then accepts, baselines, delivers and unloads. Subclasses tune the run through the protected
 * fields before calling runSequence. With the defaults, each pass makes one copy into workspaces
 * built from the SCM_COMPONENT_STABLE component, and no streams or components are created.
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

public class RepoInitFilesSequence extends RTCSequence {
	
	protected Boolean makeComponents = false;
	protected Integer componentsPerStream = -1;
	protected Integer numberCopies = 1;
	protected Integer changeFiles = 0;
	protected Integer recycleWorkspaceAfterCopies = 10;

	public RepoInitFilesSequence() {
	}

	@Override
	public void runSequence() throws Exception {
		
		int streamComponentCounter = 0;
		int workspaceCopyCounter = 0;

		// undefined recommend time for starting the loop
		user.taskLoop("start", 0);

		task(Setup.class, new String[] { dataPool.get("RepoUrl"),
				dataPool.get("UserName"), dataPool.get("Pwd"),
				dataPool.get("StreamId") });
        
		RTCBaseTask.getRTCUserState(user).details.checkActiveComponent = false;
		
		if (makeComponents) {
			// slow down the makeComponents case
			taskRate(RTCConfiguration.getInteger("SEQ_RATE_DOWNLOAD"), 60, 1);
		}
		
		while (!runLength.loopCompleted()) {
			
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
                    task(CreateWorkspaceFromStream.class, new String[]{ RTCConfiguration.getString("SCM_COMPONENT_STABLE") });
                }
			}
			
			if (makeComponents) {
				task(CreateComponent.class);
				streamComponentCounter++;
				// streamComponentCounter runs from 0 to componentsPerStream, so each stream gets
				// componentsPerStream+1 components. For example, a value of 3 gives counters 0, 1,
				// 2 and 3, and then a new stream is created.
				if (streamComponentCounter > componentsPerStream)
					streamComponentCounter = 0;
			}
			
			for (int i=0; i<numberCopies; i++) {
				
				task(CopyFolderShare.class);
				for (int j=0; j<changeFiles; j++) {
					task(ChangeFiles.class);
				}
				workspaceCopyCounter++;
				// The counter resets after recycleWorkspaceAfterCopies+1 copies, which is 11 with
				// the default of 10. A new workspace is created only at the top of the next pass,
				// so when numberCopies is above one, the remaining copies of the current pass stay
				// in the current workspace.
				if (workspaceCopyCounter > recycleWorkspaceAfterCopies) workspaceCopyCounter = 0;
				
			}
			
			task(Accept.class, 0);
			task(Baseline.class, 0);
			task(Deliver.class, 0);
			task(Unload.class, 0);
		}

		task(Shutdown.class);
	
	}
	
	public static void main(String[] args) {
		driver(RepoInitFilesSequence.class,args);
	}
}
