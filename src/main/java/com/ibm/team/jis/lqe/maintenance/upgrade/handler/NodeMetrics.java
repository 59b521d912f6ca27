/*
 * Names a per-node metrics store by joining the Metrics store name and the node ID with a dot.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;

/**
 * Key-value store ID for holding per-node metrics.
 */
public final class NodeMetrics implements IKeyValueStoreId {

    private final String nodeId;

    public NodeMetrics(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getName() {
        // For node ID n1 this gives the Metrics name followed by ".n1".
        return String.format("%s.%s", StoreIdFactory.Metrics.getName(),nodeId); //$NON-NLS-1$
    }

}
