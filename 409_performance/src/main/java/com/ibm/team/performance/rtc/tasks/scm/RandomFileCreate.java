package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;

/**
 * Create a file in the user's managed file area for use on next check in
 * Maximum file size is set by PARM_FILE_SIZE, maximum change size is set by PARM_FILE_CHANGE_SIZE
 * The new file is added to the list of files which need to be checked in when the next Commit task is run
 *
 */
public class RandomFileCreate extends RTCBaseTask implements BaseTask.RunTimeStatisticsSuppress {

	protected String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails repoDetails = getRepositoryDetails();

		FileAreaPlainChangeGenerator changeGenerator = userState.getChangeGenerator();
		// Limits are set again on each run because the generator comes from the shared user state.
		changeGenerator.setMaxFileSize(baseUserState.getInteger("PARM_FILE_SIZE"));
		changeGenerator.setMaxChangeSize(baseUserState.getInteger("PARM_FILE_CHANGE_SIZE"));
		// The absolute path of the new file is taken so it can be made relative to the file area
		// root below, the form pathsToCheckin holds.
		String newFile = changeGenerator.createFile().getAbsolutePath();
		repoDetails.pathsToCheckin.add(FileUtils.relativePath(repoDetails.fileAreaPath,newFile));

		return null;
	}


}
