/*
 * Identifies one stored TRS state by node id and TRS URL, and both must be non-null. toString
 * builds the storage key through StorageKeyFactory from the type "trsState" plus the nodeId and
 * trsUrl parameters. fromKey reads those two parameters back out of such a key. Equality and
 * hashing use both fields, so keys for the same URL on different nodes are distinct.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.util.LinkedHashMap;

public class TrsStateCoreKey {

    /**
     * The type part of every key that toString builds.
     */
    public static final String TYPE = "trsState";

    private final String nodeId;
    private final String trsUrl;

    /**
     * Parses a key made by toString. If either parameter comes back null, the constructor rejects
     * it with IllegalArgumentException.
     */
    public static TrsStateCoreKey fromKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        return new TrsStateCoreKey(
                StorageKeyFactory.getParamFromKey(key, "nodeId"),
                StorageKeyFactory.getParamFromKey(key, "trsUrl"));
    }

    public TrsStateCoreKey(String nodeId, String trsUrl) {
        if (nodeId == null) {
            throw new IllegalArgumentException("nodeId must not be null");
        }
        if (trsUrl == null) {
            throw new IllegalArgumentException("trsUrl must not be null");
        }
        this.nodeId = nodeId;
        this.trsUrl = trsUrl;
    }

    public String getTrsUrl() {
        return trsUrl;
    }

    public String getNodeId() {
        return nodeId;
    }

    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so nodeId always comes before trsUrl and the same
        // pair always yields the same key string.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("nodeId", nodeId);
        params.put("trsUrl", trsUrl);
        return StorageKeyFactory.createStorageKey(TYPE, params);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
        result = prime * result + ((trsUrl == null) ? 0 : trsUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TrsStateCoreKey other = (TrsStateCoreKey) obj;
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
        return true;
    }

}
