/*
 * Presents one data source's configuration to the indexer by forwarding each getter to the wrapped
 * TrsConfig, adding only the node id needed to pick out this node's requested operation.
 */
package com.ibm.team.jis.lqe.indexer;

import com.ibm.team.integration.lqe.lib.indexer.INodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;

import java.util.Map;

public class TrsDescription implements ITrsDescription {
    private final String nodeId;
    private final TrsConfig desc;

    /**
     * Both arguments are required; the config is held by reference, not copied, and every getter
     * reads through to it.
     */
    public TrsDescription(String nodeId, TrsConfig globalTrsDesc) {
        if (nodeId == null) {
            throw new IllegalArgumentException("Argument nodeId must not be null");
        }
        if (globalTrsDesc == null) {
            throw new IllegalArgumentException("Argument globalTrsDesc must not be null");
        }

        this.nodeId = nodeId;
        this.desc = globalTrsDesc;
    }

    @Override
    public String getUrl() {
        return desc.getUrl();
    }

    @Override
    public String getLabel() {
        return desc.getLabel();
    }

    @Override
    public long getRefreshRate() {
        return desc.getRefreshRate();
    }

    @Override
    public int getMaxThreadsBase() {
        return desc.getMaxThreadsBase();
    }

    @Override
    public int getMaxThreadsChangeLog() {
        return desc.getMaxThreadsChangeLog();
    }

    @Override
    public Map<String, String> getAuthProperties() {
        return desc.getAuthProperties();
    }

    @Override
    public boolean continueWithUpdate() {
        return desc.continueWithUpdate();
    }

    public int[] getRetryableErrorTypes() {
        return desc.getRetryableErrorTypes();
    }

    public Map<String, String> getRetryParams() {
        return desc.getRetryParams();
    }

    public boolean skipAll() {
        return desc.skipAll();
    }

    public int[] getSkippableErrorTypes() {
        return desc.getSkippableErrorTypes();
    }

    @Override
    public String getAclUrl() {
        return desc.getAclUrl();
    }

    public String getType() {
        return desc.getType();
    }

    public String getTitle() {
        return desc.getTitle();
    }

    @Override
    public IOperation getRequestedOperation() {
        return desc.getRequestedOperation();
    }

    /**
     * The only getter that uses nodeId: it passes the id to the config to select the operation
     * requested for this node, unlike getRequestedOperation, which takes no node.
     */
    public INodeOperation getRequestedNodeOperation() {
        return desc.getRequestedNodeOperation(nodeId);
    }
}
