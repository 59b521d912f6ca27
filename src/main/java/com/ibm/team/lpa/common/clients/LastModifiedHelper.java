/*
 * Keeps a shared last-modified time, stored as epoch milliseconds in a Long, and converts it to
 * and from Timestamp.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.lpa.common.SharedDataManager;

import java.sql.Timestamp;

/**
 * Simple helper for retrieving and updating the shared last modified timestamp.
 */
@SuppressWarnings({ "restriction", "unchecked" })
public class LastModifiedHelper {

	// Created once at class load through the shared manager; the raw cast adapts
	// LongValueSerializer to the Token type.
	private static final SharedDataManager.Token<Long> TOKEN_LAST_MODIFIED = SharedDataManager.getInstance().registerName("com.ibm.team.lpa.clients.LastModifiedHelper.lastModified", (IDistributedMap.Serializer) new LongValueSerializer());

	public Timestamp getLastModified() {
		Long time = SharedDataManager.getInstance().getValue(TOKEN_LAST_MODIFIED);
		// Null means no time has been stored yet.
		if (time == null) {
			return null;
		}
		return new Timestamp(time);
	}

	public void update(Timestamp lastModified) {
		// A null argument is ignored, so the stored time can never be cleared; any other value
		// overwrites it, even an earlier one.
		if (lastModified != null) {
			SharedDataManager.getInstance().updateValue(lastModified.getTime(), TOKEN_LAST_MODIFIED);
		}
	}
}
