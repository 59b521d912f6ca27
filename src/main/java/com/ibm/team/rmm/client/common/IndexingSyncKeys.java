/*
 * Declares seven string constants, each a key named for one query area such as reviews, folders or
 * streams; interface fields are implicitly public, static and final.
 */
package com.ibm.team.rmm.client.common;

public interface IndexingSyncKeys {
    public static final String REVIEWS_QUERY_SYNC_KEY = "ReviewSyncKey"; //$NON-NLS-1$
    public static final String EDITING_SESSION_QUERY_SYNC_KEY = "EditingSessionServiceSyncKey"; //$NON-NLS-1$
    public static final String QUERIES_QUERY_SYNC_KEY = "QuerySyncKey"; //$NON-NLS-1$
    public static final String FOLDERS_QUERY_SYNC_KEY = "FoldersManagerSyncKey"; //$NON-NLS-1$
    /**
     * This value ends in SyncPoint, unlike the other six.
     */
    public static final String STREAMS_QUERY_SYNC_KEY = "StreamServiceSyncPoint"; //$NON-NLS-1$
    public static final String GROUPS_QUERY_SYNC_KEY = "GroupsServiceSyncKey"; //$NON-NLS-1$
    public static final String IMPORT_SCHEDULE_QUERY_SYNC_KEY = "ImportScheduleSyncKey"; //$NON-NLS-1$
}
