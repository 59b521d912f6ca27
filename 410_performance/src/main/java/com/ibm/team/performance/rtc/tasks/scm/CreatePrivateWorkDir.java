package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * 
 * Creates a new collection of files in a new directory.<br>
 * <br>
 * Runs in the context of the checkin task.
 * 
 * Directories created within the configured timeout (in minutes) are not used as a base.
 * 
 */
public class CreatePrivateWorkDir extends Checkin {
	private static final String USERDIR = "USERDIR"; // e.g. USERDIR_0_2012.10.24_13.32.19
	private static final Integer MAX_LEVELS = 4; // How many levels deep to search for directories to select from
	
	private Random random;

	@Override
	protected String run(String[] args) throws Exception {
		initialize(); // Load default parameters
		
		FileAreaPlainChangeGenerator gen = userState.getChangeGenerator();
		// Get the min and max for this user to file size to create
		gen.setMaxFileSize(baseUserState.getInteger("PARM_FILE_SIZE"));
		gen.setMaxChangeSize(baseUserState.getInteger("PARM_FILE_CHANGE_SIZE"));
				
		int folders = Configuration.getInteger("PARM_PRIVATE_FOLDERS");
		int files = Configuration.getInteger("PARM_PRIVATE_FILES");
		// Rounds to nearest: 10 files over 3 folders gives 3.83 -> 3 per folder, 9 files in total;
		// 5 over 2 gives 3.0 -> 3, 6 files. With 0 folders the loop below never runs.
		int filesPerFolder = (int) (((float) files / (float) folders) + 0.5);
		int timeout = Configuration.getInteger("PARM_PRIVATE_TIMEOUT");
		
		long now = System.currentTimeMillis();
		// Minutes to milliseconds, e.g. 30 -> 1,800,000 ms back from now. Zero or less disables
		// the age filter. The product is int arithmetic, exact only up to 35791 minutes.
		Long maxTimeStamp = (timeout <=0) ? 0L : now - (timeout * 60 * 1000);

		// Pick a random base folder to create the area
		String folderBase = findRandomStartFolder(userState.details.fileArea, 1, MAX_LEVELS, maxTimeStamp);
		// The instance ID and date stamp in this name are what findRandomStartFolder later parses
		// to judge a folder's age.
		String folderName = USERDIR + "_" + baseUserState.getLocalUserInstanceID() + "_" + su.dateStamp();

		// Create and share the folder
		String folderRoot = gen.createFolderAndShare(new File(folderBase), true, folderName);
		// The base folder, not the new folder, is queued for checkin, relative to the file area.
		details.pathsToCheckin.add(FileUtils.relativePath(details.fileAreaPath, folderBase));
		// The generator is locked to this root below so following calls keep it; the lock is not
		// released in this method.
		gen.setRandomFileRoot(folderRoot);
		// Keep the change generator fixed to this folder root for the checkin
		userState.lockChangeGenerator(true);
		
		infoLog(LogLevel.ALWAYS, "Creating/delivering new folder area with " + folders + " folders and " + files + " files" +
				" maxTimestamp(" + maxTimeStamp + "/" + su.dateStamp(new Date(maxTimeStamp)) + ") mins(" + timeout +")" +
				"\n   at " + folderRoot);
				
		for (int i=0; i < folders; i++) {
			// First folder just uses folderRoot as specified above
			String folder = (i == 0) ? folderRoot : gen.createRandomFolder();
			for (int j=0; j < filesPerFolder; j++) {
				gen.createFile(folder);
			}
		}
		
		// Checkin must come first so the new files exist as changes in the workspace before accept
		// and deliver.
		doCheckin(); // Capture the items to the workspace
		// The stream id is used as the target workspace id.
		String targetWorkspaceId = details.streamdId;

		// Accept the changes from the repository workspace that we checked them into
		// into the target stream's repository workspace.
		task.accept(details.workspaceId, targetWorkspaceId);
		// Deliver the accepted changes to the target workspace in the user's workspace
		setDeliver(task.deliver(details.workspaceId, targetWorkspaceId, details.componentId));
		return null;
	}
	
	/**
	 * Looks for 0 or more custom patterns folders which have names like
	 * USERDIR_* - representing a user specific directory they or their daemon
	 * created. Those whose timestamp is older than maxTimeStamp are considered.
	 * 
	 * Give a set of candidates it will recurse to find a random dir at a
	 * random depth (up to maxlevels) - or
	 * just the original dir if nothing new available
	 * 
	 * @param path
	 * @return the selected folder path
	 * @throws Exception 
	 */
	private String findRandomStartFolder(String path, Integer level, Integer maxlevels, long maxTimeStamp) throws Exception {
		File dir = new File(path);
		// list() returns null when path is not a readable directory, which would fail at
		// children.length.
		String[] children = dir.list();
		// Here we populate a list of Strings for the directories found in this path location matching the expected USERDIR pattern
		ArrayList<String> candidates = new ArrayList<String>();
		String pattern = USERDIR + "_(\\d*)_(\\d*)$"; // Numeric millisecond timestamp
		// The dot before the milliseconds is unescaped, so any character matches there.
		String pattern2 = USERDIR + "_(\\d*)_(\\d\\d\\d\\d\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d.\\d\\d\\d)"; // e.g. USERDIR_0_2012.10.24_13.32.19.076
		StringBuffer buf = new StringBuffer("findRandomStartFolder\n");
        String sep = File.separator;
        // A backslash separator must be doubled to be a literal in the split regex.
        if (sep.equals("\\")) { // Extra processing required for regex cos of single backwards slash
        	sep = sep + sep;
        }
		for (int i=0; i < children.length; i++) {
			String child = path + File.separator + children[i];
			File childFile = new File(child);
			if (childFile.isDirectory()) {
				// If the directory isn't already being used add it to possible start candidates
                if (FileAreaPlainChangeGenerator.safeToModify(child)) {
					buf.append("findRandomStartFolder: Candidate: " + child);
					// Every path element is checked, so a folder beneath a recent USERDIR ancestor
					// is rejected as well.
					String[] elements = child.split(sep); // Splits the path into a String array of path elements
					Boolean acceptable = true;
					// If we are tracking a maxTimeStamp - then lets throw out subfolders which are more recent than this
					if (maxTimeStamp > 0 && elements != null) {
						for (int j=0;j<elements.length;j++) {
							Long time = null;
							ArrayList<String> tokens = null;
							if ((tokens = su.match(elements[j], pattern, USERDIR)) != null) {
								time = new Long(tokens.get(2)); 
							}
							else if ((tokens = su.match(elements[j], pattern2, USERDIR)) != null) {
								Date d = null;
								try {
									d = su.parseDateStamp(tokens.get(2));
									time = d.getTime(); 
								} catch (ParseException e) {
									// A date stamp that cannot be parsed rejects the candidate.
									acceptable = false;
									break;
								}
							}
							
							// At or after maxTimeStamp means created within the timeout window.
							if (time != null && (time >= maxTimeStamp)) {
								buf.append(" reject: " + elements[j] + 
										   " time=" + time + 
										   " maxTimeStamp=" + maxTimeStamp);
								acceptable = false;
								break;
							}
						}
					}
				    buf.append("\n");
				    if (acceptable)
					    candidates.add(child); // Might be used as base
				}
			}
		}
		infoLog(LogLevel.FINER, buf.toString());
		// Starting at level 1 with MAX_LEVELS 4, the search descends at most three folders below
		// the file area; with no candidates the current path is the base.
		if (candidates.size() == 0 || ((level+1) > maxlevels)) {
			return path;
		} else {
			// Pick a random candidate
			Integer selector = userState.randomNums.nextInt(candidates.size());
			infoLog(LogLevel.FINEST, getClass().getSimpleName() + " RANDOM_NUMS " + selector);
			return findRandomStartFolder(candidates.get(selector), ++level, maxlevels, maxTimeStamp);
		}
	}
}
