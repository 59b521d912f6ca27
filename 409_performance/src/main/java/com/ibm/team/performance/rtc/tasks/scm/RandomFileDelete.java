package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;

/**
 * Delete a randomly selected file in the managed file area for use on next check in
 *
 */
public class RandomFileDelete extends RTCBaseTask implements BaseTask.RunTimeStatisticsSuppress {

	protected String run(String[] args) throws Exception {
		FileAreaPlainChangeGenerator changeGenerator = userState.getChangeGenerator();
		changeGenerator.deleteRandomFile();
		// No path is queued for a deletion; this flag is set instead so the user state records
		// that deletions are included.
		userState.details.deletionsIncludedRecompute = true;
		return null;
	}

}
