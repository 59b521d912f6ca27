/*
 * Identifies a non-member error record by node ID, TRS URL and error type, and converts between
 * that triple and a storage key string. toString builds the key under the "nonmembererror" type
 * with the parameters nodeId, trsUrl and errorType. fromKey reads those same three parameter names
 * back, so the two methods must stay in step. Equality and hashing cover all three fields.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.util.LinkedHashMap;

/**
 * Holds the node ID, trs url and type for a non-member error
 */
public class NonMemberErrorKey {
	public static final String TYPE = "nonmembererror";
	public static final String TYPE_BASE = "base";
	public static final String TYPE_CHANGELOG = "changelog";
	public static final String TYPE_DELETION = "deletion";
	public static final String TYPE_INDEXING = "indexing";

	private final String nodeId;
	private final String trsUrl;
	private final String type;

	/**
	 * If StorageKeyFactory yields null for any of the three parameters, the constructor below
	 * rejects it with IllegalArgumentException.
	 */
	public static NonMemberErrorKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null");
		}

		return new NonMemberErrorKey(StorageKeyFactory.getParamFromKey(key,
				"nodeId"), 
				StorageKeyFactory.getParamFromKey(key,
				"trsUrl"), 
				StorageKeyFactory.getParamFromKey(key,
						"errorType"));
	}

	/**
	 * All three values are required, so every instance holds non-null fields.
	 */
	public NonMemberErrorKey(String nodeId, String trsUrl, String type) {
		if (nodeId == null) {
			throw new IllegalArgumentException("nodeId must not be null");
		}
		if (trsUrl == null) {
			throw new IllegalArgumentException("trsUrl must not be null");
		}
		if (type == null) {
			throw new IllegalArgumentException("type must not be null");
		}

		this.nodeId = nodeId;
		this.trsUrl = trsUrl;
		this.type = type;
	}

	public String getNodeId() {
		return this.nodeId;
	}

	public String getTrsUrl() {
		return this.trsUrl;
	}

	public String getType() {
		return this.type;
	}

	@Override
	public String toString() {
		// LinkedHashMap keeps insertion order, so the parameters reach StorageKeyFactory as
		// nodeId, trsUrl, errorType. The name errorType must match the one fromKey reads.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("nodeId", this.nodeId);
		params.put("trsUrl", this.trsUrl);
		params.put("errorType", this.type);
		return StorageKeyFactory.createStorageKey(TYPE, params);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Computes 31*(31*(31+h(nodeId))+h(trsUrl))+h(type) in int arithmetic, which wraps on
		// overflow.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
		result = prime * result + ((trsUrl == null) ? 0 : trsUrl.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison means a subclass instance never equals a plain NonMemberErrorKey.
		if (getClass() != obj.getClass()) {
			return false;
		}
		NonMemberErrorKey other = (NonMemberErrorKey)obj;
		if (nodeId == null) {
			if (other.nodeId != null) {
				return false;
			}
		} else if (!nodeId.equals(other.nodeId)) {
			return false;
		}
		if (trsUrl == null) {
			if (other.trsUrl != null) {
				return false;
			}
		} else if (!trsUrl.equals(other.trsUrl)) {
			return false;
		}
		if (type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!type.equals(other.type)) {
			return false;
		}
		return true;
	}
}
