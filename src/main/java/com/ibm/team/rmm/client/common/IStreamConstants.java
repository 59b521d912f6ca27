package com.ibm.team.rmm.client.common;

public interface IStreamConstants {
	public static final String STREAM_SERVICE = "streams"; //$NON-NLS-1$

	public static final String STREAM_PROJECT_URI = "projectUri"; //$NON-NLS-1$
	/**
	 * The streams namespace is repeated as literal text in every property below, so all copies
	 * must stay identical.
	 */
	public static final String STREAM_PROJECT_URI_PROPERTY = "https://galbenia.net/xmlns/rmps/streams/1.0/" + STREAM_PROJECT_URI; //$NON-NLS-1$

	// RDF value of the 'type' property for a stream
	public static final String STREAM_TYPE =  "Stream"; //$NON-NLS-1$
	//The RDF 'type' property of a stream
	public static final String STREAM_TYPE_PROPERTY = "https://galbenia.net/xmlns/rmps/streams/1.0/" + STREAM_TYPE; //$NON-NLS-1$

	/**
	 * Shares the local name "Archive" with
	 * IConfigurationConstants.ARCHIVED_SNAPSHOT_TYPE_PROPERTY. Because the namespace differs, the
	 * two URIs are not equal.
	 */
	public static final String ARCHIVED_STREAM_TYPE =  "Archive"; //$NON-NLS-1$
	public static final String ARCHIVED_STREAM_TYPE_PROPERTY = "https://galbenia.net/xmlns/rmps/streams/1.0/" + ARCHIVED_STREAM_TYPE; //$NON-NLS-1$

	// Query scope timestamp
	public static final String STREAM_JFS_QUERY_SCOPE_TIMESTAMP = "queryScopeTimestamp"; //$NON-NLS-1$
	public static final String STREAM_JFS_QUERY_SCOPE_TIMESTAMP_PROPERTY = "https://galbenia.net/xmlns/rmps/streams/1.0/" + STREAM_JFS_QUERY_SCOPE_TIMESTAMP; //$NON-NLS-1$

	/** RDF name of the parent snapshot property of a stream */
	public static final String STREAM_PARENT_SNAPSHOT_URI = "parentSnapshotUri"; //$NON-NLS-1$
	/** RDF qualified name of the parent snapshot property of a stream */
	public static final String STREAM_PARENT_SNAPSHOT_PROPERTY = "https://galbenia.net/xmlns/rmps/streams/1.0/" + STREAM_PARENT_SNAPSHOT_URI; //$NON-NLS-1$
	/**
	 * The key is "ownedSnapshotUri", not the constant name. The archived variant below follows the
	 * same pattern.
	 */
	public static final String STREAM_SNAPSHOTS = "ownedSnapshotUri"; //$NON-NLS-1$
	public static final String STREAM_SNAPSHOTS_PROPERTY = "https://galbenia.net/xmlns/rmps/streams/1.0/" + STREAM_SNAPSHOTS; //$NON-NLS-1$
	public static final String STREAM_ARCHIVED_SNAPSHOTS = "ownedArchivedSnapshotUri"; //$NON-NLS-1$ 
	public static final String STREAM_ARCHIVED_SNAPSHOTS_PROPERTY = "https://galbenia.net/xmlns/rmps/streams/1.0/" + STREAM_ARCHIVED_SNAPSHOTS; //$NON-NLS-1$ 
	
	/** Query parameter used to search on the project ID */
	public static final String STREAM_PROJECT_ID_REQUEST_PARAM = "projectId"; //$NON-NLS-1$
	/** Query parameter used to request the default stream for a project */
	public static final String STREAM_DEFAULT_STREAM_REQUEST_PARAM = "defaultStream"; //$NON-NLS-1$
	/** Query parameter to identify the URI of the snapshot for the action **/
	public static final String SNAPSHOT_ID_REQUEST_PARAM = "snapshotId"; //$NON-NLS-1$

	/** Query string used for a stream, provides the ability for the stream fragmenter to include a canUpdate flag. */
	public static final String STREAM_CAN_UPDATE_REQUEST_PARAM = "canUpdate"; //$NON-NLS-1$
}
