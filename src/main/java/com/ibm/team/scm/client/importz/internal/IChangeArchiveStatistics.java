package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.scm.client.importz.IImportChangeSet;

/**
 * <p>
 * Statistics for Change Set Archive Import.
 * </p>
 */
public interface IChangeArchiveStatistics {

    /**
     * These labels are marked NON-NLS, so they are fixed strings and not translated text. Changing
     * one changes every value keyed or displayed by it.
     */
    public static final String CHANGE_SET_COMMIT_TIME = "Change set Commit Time"; //$NON-NLS-1$

    public static final String CHANGE_SET_COUNT = "Change Set Count"; //$NON-NLS-1$
    public static final String CHANGE_COUNT = "Change Count"; //$NON-NLS-1$
    public static final String COLLECT_CHANGES_TIME = "Collect Changes"; //$NON-NLS-1$
    public static final String TOTAL_COMMIT_CHANGES_TIME = "Commit Changes"; //$NON-NLS-1$
    /**
     * This is the plugin id with ".importType" appended. Keep it in step with
     * IConstants.PLUGIN_ID.
     */
    public static final String STATISTICS_CONTEXT_TYPE = "com.ibm.team.scm.client.importz.importType"; //$NON-NLS-1$

    public static final String CONTRIBUTOR_COUNT = "Contributors"; //$NON-NLS-1$
    public static final String CHANGE_SET_READ_TIME = "Change Set Read Time"; //$NON-NLS-1$

    /**
     * Baseline counters and timings are kept apart from the per change set values above.
     */
    public static final String BASELINE_COUNT = "Baseline Count"; //$NON-NLS-1$
    public static final String BASELINE_TIME = "Baseline Time"; //$NON-NLS-1$

    /**
     * Per change set step names, paired with the start and end phase calls.
     */
    public static final String CREATE_CHANGE_SET = "Create Change Set"; //$NON-NLS-1$
    public static final String COMMIT_CHANGE_SET = "Commit Change Set";  //$NON-NLS-1$
    public static final String CLOSE_CHANGE_SET = "Close Change Set"; //$NON-NLS-1$

    /**
     * Format the statistics into a displayable String.
     *
     * @return String representation of the statistics
     */
    String toDescriptionString();

    /**
     * Called to start commit.
     *
     * @param initial time value
     *
     * @param importChangeSet Indicates a change set is going to be committed
     *                        after this call completes.
     */
    void startCommit(IImportChangeSet importChangeSet, long initial, boolean commitBaselineItems);

    /**
     * Called when the effective changes are collected.
     * @param initial time value
     */
    public void changesCollected(long initial);

    /**
     * Called when the changes are commited
     */
    public void changesCommited(long initial);

    /**
     * Called to end commit.
     *
     * @param importChangeSet Indicates the change set is done being committed
     *                        before this call completes.
     */
    public void endCommit(IImportChangeSet importChangeSet);

    /**
     * Shutdown the object
     */
    public void close();

    /**
     * A phase is identified only by its name string, so endPhase should get the same string that
     * opened it. The pre-flight implementation ignores both calls.
     */
    public void startPhase(String name);

    public void endPhase(String name);

    /*
     * Get the change set count.
     */
    public int getChangeSetCount();
}
