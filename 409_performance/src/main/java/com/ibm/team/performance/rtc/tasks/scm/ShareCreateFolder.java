/*
 * Creates a folder under the user's file area and shares it, through the change generator. The
 * folder is named from args[1], the username, a date stamp and "share". With no arguments nothing
 * is created.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;

import java.io.File;

public class ShareCreateFolder extends RTCBaseTask {
	@Override
	protected String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails repoDetails = getRepositoryDetails();
		FileAreaPlainChangeGenerator changeGenerator = userState.getChangeGenerator();
		String folderName;

		folderName = repoDetails.username + su.dateStamp() + "_folder";
		// create and share the folder in the managed file area
		if (args.length != 0) {
			// This branch needs at least two arguments. The unprefixed name built above is used
			// only to form this one.
			folderName = args[1] + folderName + "share";
			changeGenerator.createFolderAndShare(new File(repoDetails.fileArea), false, folderName);
			infoLog(LogLevel.FINER,"Root Folder Id " + repoDetails.rootFolderId);
		}

		return null;
	}
}
