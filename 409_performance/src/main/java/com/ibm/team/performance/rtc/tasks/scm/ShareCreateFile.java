/*
 * Creates one file with the change generator in a folder under the user's file area. The folder is
 * named from the username and a date stamp. Optional arguments add a prefix and set the maximum
 * file and change sizes.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;

import java.io.File;

/**
 * Create a file in a folder named after the user under the user's file area
 *
 */
public class ShareCreateFile extends RTCBaseTask {
	@Override
	protected String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails repoDetails = getRepositoryDetails();
		String folderName = repoDetails.username + su.dateStamp() + "_folder";

		// Any arguments at all need at least two. For example, args[1] "p_" makes "p_" + name +
		// "share".
		if (args.length != 0) {
			folderName = args[1] + folderName + "share";
		}

		FileAreaPlainChangeGenerator changeGenerator = userState.getChangeGenerator();

		// The sizes are set only when four or more arguments are given. Otherwise the generator
		// keeps its current limits.
		if (args.length >= 4) {
			changeGenerator.setMaxFileSize(Integer.parseInt(args[2]));
			changeGenerator.setMaxChangeSize(Integer.parseInt(args[3]));
		}

		changeGenerator.createFile(repoDetails.fileArea + File.separator + folderName);


		return null;
	}
}
