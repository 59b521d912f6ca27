/*
 * Reuses the RepoInitFilesSequence loop with component creation turned on. Before delegating to
 * super.runSequence, it overwrites the inherited copy count, file-change count and
 * components-per-stream with values from the PARM_REPO_BUILDUP_* settings.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.config.Configuration;

public class RepoBuildupFilesSequence extends RepoInitFilesSequence {
	
	public RepoBuildupFilesSequence() {
	}

	@Override
	public void runSequence() throws Exception {
		makeComponents = true;
		numberCopies = Configuration.getInteger("PARM_REPO_BUILDUP_FILES_COPIES");
		changeFiles = Configuration.getInteger("PARM_REPO_BUILDUP_FILES_CHANGES");
		componentsPerStream = Configuration.getInteger("PARM_REPO_BUILDUP_COMPONENTS_PER_STREAM");
		
		super.runSequence();
	}
	
	public static void main(String[] args) {
		driver(RepoBuildupFilesSequence.class,args);
	}
}
