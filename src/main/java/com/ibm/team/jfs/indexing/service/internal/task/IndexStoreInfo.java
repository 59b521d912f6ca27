package com.ibm.team.jfs.indexing.service.internal.task;

import java.util.ArrayList;
import java.util.List;

/**
 * What an index store records of its progress: the timestamp and the URIs of the last resources
 * indexed, the index version it was written with, and the configurations restored into it.
 * The constants are markers, compared by identity, that a store returns instead when it could
 * not read its progress.
 */
public class IndexStoreInfo {

	/** The index on disk could not be read (its progress data does not parse). */
	public static final IndexStoreInfo CORRUPTED_DISK_INDEX = new IndexStoreInfo();
	/** The index holds no progress timestamp. */
	public static final IndexStoreInfo TIMESTAMP_MISSING_IN_INDEX = new IndexStoreInfo();
	/** The index store could not be opened or reached. */
	public static final IndexStoreInfo UNCONNECTABLE_INDEX = new IndexStoreInfo();
	/** The index on disk holds nothing. */
	public static final IndexStoreInfo EMPTY_DISK_INDEX = new IndexStoreInfo();

	private float indexVersion;
	private long lastProcessedTimestamp;
	private List<String> lastProcessedTimestampURIs = new ArrayList<String>();
	private long restoredConfigFrom = -1;
	private long restoredConfigUntil = -1;
	private String[] restoredConfigIds;
	private long lastRestoreConfigurationTime = -1;

	/** @param indexVersion the version of the index format the store was written with */
	public void setIndexVersion(float indexVersion) {
		this.indexVersion = indexVersion;
	}

	/** @return the timestamp of the last change indexed, 0 when none was */
	public long getLastProcessedTimestamp() {
		return lastProcessedTimestamp;
	}

	public void setLastProcessedTimestamp(long lastProcessedTimestamp) {
		this.lastProcessedTimestamp = lastProcessedTimestamp;
	}

	/** @return the URIs of the resources indexed at the last processed timestamp */
	public List<String> getLastProcessedTimestampURIs() {
		return lastProcessedTimestampURIs;
	}

	/** @param uris the URIs of the resources indexed at the last processed timestamp; null for none */
	public void setLastProcessedTimestampURIs(List<String> uris) {
		this.lastProcessedTimestampURIs = uris == null ? new ArrayList<String>() : uris;
	}

	/**
	 * Records the configurations restored into the index.
	 *
	 * @param from the start of the restored time span
	 * @param until its end
	 * @param configIds the URIs of the configurations restored, or null for all
	 */
	public void setRestoredConfigs(long from, long until, String[] configIds) {
		this.restoredConfigFrom = from;
		this.restoredConfigUntil = until;
		this.restoredConfigIds = configIds;
	}

	/** @return the start of the restored time span, -1 when nothing was restored */
	public long getRestoredConfigFrom() {
		return restoredConfigFrom;
	}

	/** @return the end of the restored time span, -1 when nothing was restored */
	public long getRestoredConfigUntil() {
		return restoredConfigUntil;
	}

	/** @return the URIs of the configurations restored, or null */
	public String[] getRestoredConfigIds() {
		return restoredConfigIds;
	}

	/** @return when configurations were last restored into the index, -1 when never */
	public long getLastRestoreConfigurationTime() {
		return lastRestoreConfigurationTime;
	}
}
