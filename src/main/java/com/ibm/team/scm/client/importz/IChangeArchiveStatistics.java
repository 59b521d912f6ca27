/*
 * Contract for collecting import timing and count statistics around change set commits and named
 * phases. The string constants serve as labels for these figures. STATISTICS_CONTEXT_TYPE starts
 * with the same value as the plug-in ID in IConstants.
 */
package com.ibm.team.scm.client.importz;

public interface IChangeArchiveStatistics {

	public static final String CHANGE_SET_COMMIT_TIME = "Change set Commit Time"; //$NON-NLS-1$

	public static final String CHANGE_SET_COUNT = "Change Set Count"; //$NON-NLS-1$

	public static final String CHANGE_COUNT = "Change Count"; //$NON-NLS-1$

	public static final String COLLECT_CHANGES_TIME = "Collect Changes"; //$NON-NLS-1$

	public static final String TOTAL_COMMIT_CHANGES_TIME = "Commit Changes"; //$NON-NLS-1$

	public static final String STATISTICS_CONTEXT_TYPE = "com.ibm.team.scm.client.importz.importType"; //$NON-NLS-1$

	public static final String CONTRIBUTOR_COUNT = "Contributors"; //$NON-NLS-1$

	public static final String CHANGE_SET_READ_TIME = "Change Set Read Time"; //$NON-NLS-1$

	public static final String BASELINE_COUNT = "Baseline Count"; //$NON-NLS-1$

	public static final String BASELINE_TIME = "Baseline Time"; //$NON-NLS-1$

	public static final String CREATE_CHANGE_SET = "Create Change Set"; //$NON-NLS-1$

	public static final String COMMIT_CHANGE_SET = "Commit Change Set"; //$NON-NLS-1$

	public static final String CLOSE_CHANGE_SET = "Close Change Set"; //$NON-NLS-1$

	public String toDescriptionString();

	/**
	 * endCommit takes the same change set type, and the long arguments here and in
	 * changesCollected and changesCommited carry timing values.
	 */
	public void startCommit(IImportChangeSet changeSet, long initTime,
			boolean startContentCommit);

	public void changesCollected(long initTime);
	
	public void changesCommited(long createChangeSetTime);

	public void endCommit(IImportChangeSet changeSet);

	public void close();

	/**
	 * Phase names are plain strings, so the constants above can be passed.
	 */
	public void startPhase(String phase);

	public void endPhase(String phase);

	public int getChangeSetCount();	
}
