package com.ibm.team.filesystem.client.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.client.internal.messages"; //$NON-NLS-1$

    public static String ConnectionComponentNameManager_0;

    public static String ConnectionFacade_UNRESOLVED_NAME;

    public static String GenerateChangeLogOperation_INITIAL_STATUS;

    public static String GenerateChangeLogOperation_MISSING_CHANGESET;

    public static String GenerateChangeLogOperation_PREFETCH_BASELINES;

    public static String GenerateChangeLogOperation_PREFETCH_CHANGESETS;

    public static String GenerateChangeLogOperation_PREFETCH_COMPONENTS;

    public static String GenerateChangeLogOperation_REFLECTION_FAILED;

    public static String GenerateChangeLogOperation_RESOLVING_CONTRIBUTORS;

    public static String GenerateChangeLogOperation_RESOLVING_PATHS_IN_CHANGE_SET;

    public static String GenerateChangeLogOperation_RESOLVING_WORKITEMS;

    public static String GenerateChangeLogOperation_STATUS_PREFETCH;

    public static String IRepositoryResolver_NO_URI;

    public static String IRepositoryResolver_REPOSITORY_NOT_KNOWN;

    public static String LineDelimiterDialog_0;

    public static String LineDelimiterDialog_1;

    public static String LocalConflictRecord_0;

    public static String LocalConflictTracker_0;

    public static String LocalConflictTracker_1;

    public static String LocalConflictTracker_2;

    public static String MergeLoadMutator_25;

    public static String Shareable_0;

    public static String UnmapProjectJob_JobName;

    public static String UnmapProjectJob_TimedoutSubtask;

    public static String UnmapProjectJob_UpdatingUnmapProjectSubTask;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
