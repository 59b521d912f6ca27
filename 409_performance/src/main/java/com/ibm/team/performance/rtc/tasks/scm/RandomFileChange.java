package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;

/**
 * Make a (small) change to one of the files in the managed file area for use on next check in.
 * The fraction of the file which is changed depends on PARM_FILE_CHANGE_SIZE
 * The changed file is added to the list of files which need to be checked in when the next Commit task is run
 *
 */
public class RandomFileChange extends RTCBaseTask implements BaseTask.RunTimeStatisticsSuppress {

	/**
	 * Both limits are set on every run because the change generator is shared through the user
	 * state and would otherwise keep the previous task's settings.
	 */
	protected String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails repoDetails = getRepositoryDetails();

		FileAreaPlainChangeGenerator changeGenerator = userState.getChangeGenerator();
		changeGenerator.setMaxFileSize(baseUserState.getInteger("PARM_FILE_SIZE"));
		changeGenerator.setMaxChangeSize(baseUserState.getInteger("PARM_FILE_CHANGE_SIZE"));
		String changedFile = changeGenerator.changeFile();

		// The path is stored relative to the file area root, so the next Commit task picks it up
		// with other queued paths.
		repoDetails.pathsToCheckin.add(FileUtils.relativePath(repoDetails.fileAreaPath,changedFile));

		return null;
	}

}
