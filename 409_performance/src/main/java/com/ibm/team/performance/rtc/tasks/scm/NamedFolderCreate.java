package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;

import java.io.File;

/**
 * 
 * NamedFolderCreate create a new folder, using the DT username in the folder name, and check in.
 * 
 * 
 */
public class NamedFolderCreate extends Checkin {

	@Override
	protected String run(String[] args)  throws Exception {
		// used to gather and log the time cost of various steps in the task
		long time;
		
		time = System.currentTimeMillis();
		// Runs before details is read below.
		initialize();
		printDebugTiming("initialize", time);

		// The folder name is the PARM_FILE_SHARED_LOCATION value plus "_" plus the user name. For
		// example, src and user7 give "src_user7".
		String folderName = new StringBuilder(String.valueOf(baseUserState.getString("PARM_FILE_SHARED_LOCATION")))
				.append("_").append(details.username).toString();

		FileAreaPlainChangeGenerator gen = userState.getChangeGenerator();

		String newFolder = gen.createFolderAndShare(new File(details.fileArea), true, folderName);
		// The path is stored relative to the file area so that doCheckin picks up the new folder.
		details.pathsToCheckin.add(FileUtils.relativePath(details.fileAreaPath, newFolder));

		// Make a checkin
		time = System.currentTimeMillis();
		doCheckin();
		printDebugTiming("doCheckin", time);

		String targetWorkspaceId = details.streamdId;
		time = System.currentTimeMillis();
		// Accepts from the stream first and then delivers to it. Each step is timed separately.
		task.accept(details.workspaceId, targetWorkspaceId);
		printDebugTiming("accept", time);
		time = System.currentTimeMillis();
		setDeliver(task.deliver(details.workspaceId, targetWorkspaceId, details.componentId));
		printDebugTiming("deliver", time);
		
		// all done
		infoLog(LogLevel.FINER, "NamedFolderCreate "+folderName+" in "+details.fileArea+"\n"); 
        
		return null;
	}

	/**
	 * Logs the milliseconds elapsed since startTime at FINER.
	 */
	private void printDebugTiming(String sectionName, long startTime) {
          infoLog(LogLevel.FINER, "NamedFolderCreate_timing (ms): " + sectionName + " " + (System.currentTimeMillis()-startTime));
	}
}
