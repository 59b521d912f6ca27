package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;

/**
 * Create a random folder in the user's managed file area
 *
 */
public class RandomFolderCreate extends RTCBaseTask implements BaseTask.RunTimeStatisticsSuppress {

	/**
	 * Unlike the file tasks, no size parameters are read, since only a directory structure is
	 * created.
	 */
	protected String run(String[] args) throws Exception {
		
		// Get this users repo details. 
		RTCUserState.RepositoryDetails repoDetails = getRepositoryDetails();
		FileAreaPlainChangeGenerator changeGenerator = userState.getChangeGenerator();
		
		// Create a randomly named directory structure in the manged file area and return the name of the added folder
		
		String folderName;
		// The returned name is queued like created files, relative to the file area root, so the
		// next check in includes the folder.
		folderName = changeGenerator.createRandomFolder();
					
		// Add the folder name to the list of paths to be checked in.
		repoDetails.pathsToCheckin.add(FileUtils.relativePath(repoDetails.fileAreaPath,folderName));

		return null;
	}
	
	
}
