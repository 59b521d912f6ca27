/*
 * Read-only view of one TRS data source configuration paired with a node id. Every getter
 * delegates to the wrapped TrsConfig. The node id is used only to select the node operation
 * requested for the node this view was built for.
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
     * Both arguments are required; the config is held by reference rather than copied, so any
     * later change to that TrsConfig object shows through this view.
     */
    public TrsDescription(String nodeId, TrsConfig globalTrsDesc) {
        if (nodeId == null) {
            throw new IllegalArgumentException("Argument nodeId must not be null");
        }
        if (globalTrsDesc == null) {
            throw new IllegalArgumentException("Argument globalTrsDesc must not be null");
        }
        this.nodeId = nodeId;
        desc = globalTrsDesc;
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

    @Override
    public IOperation getRequestedOperation() {
        return desc.getRequestedOperation();
    }

    /**
     * Unlike getRequestedOperation, this passes the stored node id to the config, so the result
     * depends on which node this description was created for.
     */
    public INodeOperation getRequestedNodeOperation() {
        return desc.getRequestedNodeOperation(nodeId);
    }

    @Override
    public String getType() {
        return desc.getType();
    }

    @Override
    public String getTitle() {
        return desc.getTitle();
    }

    @Override
    public String trsLog() {
        return desc.trsLog();
    }
}
