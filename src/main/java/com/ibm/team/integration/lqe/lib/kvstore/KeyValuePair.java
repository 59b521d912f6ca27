package com.ibm.team.integration.lqe.lib.kvstore;

import java.sql.Timestamp;

/**
 * One entry of a key/value store: its key, the version that guards updates of it, its value and
 * the time it last changed.
 */
public class KeyValuePair {

	public final String key;

	public final long version;

	public final byte[] value;

	public final Timestamp timestamp;

	public KeyValuePair(String key, long version, byte[] value, Timestamp timestamp) {
		this.key = key;
		this.version = version;
		this.value = value;
		this.timestamp = timestamp;
	}
}
