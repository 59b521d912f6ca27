package com.ibm.rational.brinonix.buildagent.service;

import java.util.ArrayList;
import java.util.List;

/**
 * One unit of work for a build agent: either a list of command lines run in a working directory
 * ({@link BFACmdBlockType#EXECCOMMANDS}) or a local file that is transferred to a destination path
 * on the agent's system ({@link BFACmdBlockType#FILE}). An optional activity label names the build
 * activity started while the block runs, and an optional time-out (in seconds, as text) replaces
 * the agent's read time-out for this block.
 */
public class BuildAgentCmdBlock {

	private final BFACmdBlockType fType;
	private final boolean fStopOnFailure;
	private final List<String> fCmdLines = new ArrayList<String>();
	private String fWorkingDir;
	private String fFilePath;
	private String fDestinationPath;
	private boolean fNeedDeleteFile;
	private String fActivity;
	private String fTimeOut;

	/**
	 * @param type what the block does
	 * @param stopOnFailure whether a failing block ends the run of the blocks that follow it
	 */
	public BuildAgentCmdBlock(BFACmdBlockType type, boolean stopOnFailure) {
		if (type == null) {
			throw new IllegalArgumentException("type"); //$NON-NLS-1$
		}
		fType = type;
		fStopOnFailure = stopOnFailure;
	}

	/**
	 * Appends a command line; the lines run in the order they were added.
	 */
	public void addCmdLine(String cmdLine) {
		fCmdLines.add(cmdLine);
	}

	public void setWorkingDir(String workingDir) {
		fWorkingDir = workingDir;
	}

	public void setFilePath(String filePath) {
		fFilePath = filePath;
	}

	/**
	 * @return where a FILE block's file is written on the agent's system; a relative path is taken
	 *         from the working directory
	 */
	public String getDestinationPath() {
		return fDestinationPath;
	}

	public void setDestinationPath(String destinationPath) {
		fDestinationPath = destinationPath;
	}

	public void setNeedDeleteFile(boolean needDeleteFile) {
		fNeedDeleteFile = needDeleteFile;
	}

	/**
	 * @return the label of the build activity started for this block, or null for none
	 */
	public String getActivity() {
		return fActivity;
	}

	public void setActivity(String activity) {
		fActivity = activity;
	}

	/**
	 * @return the block's time-out in seconds, as text, or null to keep the agent's read time-out
	 */
	public String getTimeOut() {
		return fTimeOut;
	}

	public void setTimeOut(String timeOut) {
		fTimeOut = timeOut;
	}
}
