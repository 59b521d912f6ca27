package com.ibm.rational.brinonix.buildagent.service;

/**
 * One unit of work for a build agent: either a list of command lines run in a working directory
 * ({@link BFACmdBlockType#EXECCOMMANDS}) or a local file that is transferred to a destination path
 * on the agent's system ({@link BFACmdBlockType#FILE}). An optional activity label names the build
 * activity started while the block runs.
 */
public class BuildAgentCmdBlock {

	private final BFACmdBlockType fType;
	private final boolean fStopOnFailure;
	private String fWorkingDir;
	private String fFilePath;
	private String fDestinationPath;
	private boolean fNeedDeleteFile;
	private String fActivity;

	/**
	 * @param type what the block does
	 * @param stopOnFailure whether a failing block ends the run of the blocks that follow it (name
	 *            and meaning chosen: every caller passes true, and no file says more)
	 */
	public BuildAgentCmdBlock(BFACmdBlockType type, boolean stopOnFailure) {
		if (type == null) {
			throw new IllegalArgumentException("type"); //$NON-NLS-1$
		}
		fType = type;
		fStopOnFailure = stopOnFailure;
	}

	public void setWorkingDir(String workingDir) {
		fWorkingDir = workingDir;
	}

	public void setFilePath(String filePath) {
		fFilePath = filePath;
	}

	/**
	 * Sets where a FILE block's file is written on the agent's system; a relative path is taken
	 * from the working directory.
	 */
	public void setDestinationPath(String destinationPath) {
		fDestinationPath = destinationPath;
	}

	public void setNeedDeleteFile(boolean needDeleteFile) {
		fNeedDeleteFile = needDeleteFile;
	}

	/**
	 * Sets the label of the build activity started for this block; null for none.
	 */
	public void setActivity(String activity) {
		fActivity = activity;
	}
}
