package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;
import com.ibm.team.performance.rtc.tasks.scm.utils.RandomUtil;

import java.io.File;

/**
 * modify files within the context folder
 * 
 * 
 */
public class NamedFolderRecursiveFileChange extends RTCBaseTask  {

	@Override
	public String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails details = getRepositoryDetails();

		File folder = new File(details.fileArea);
		// Narrows to the context folder when one is set. Otherwise the whole file area is used.
		if (details.contextFolderName != null) {
			folder = new File(folder, details.contextFolderName);
		}

		FileAreaPlainChangeGenerator gen = userState.getChangeGenerator();

		// default is to process all files
		int countOfFilesToModify = Integer.MAX_VALUE;

		// Only exactly two arguments override the defaults. Any other count modifies every file
		// and keeps the generator's current maximum change size.
		if (args.length == 2) {
			// first parameter is the number of files to modify
			countOfFilesToModify = Integer.parseInt(args[0]);
			// second parameter is the maximum change size
			gen.setMaxChangeSize(Integer.parseInt(args[1]));
		}

		// Changes are appended at the end of each file.
		gen.modifyFiles(folder, countOfFilesToModify, 0, RandomUtil.APPEND_LOCATION.END);
		return null;
	}
	
}
