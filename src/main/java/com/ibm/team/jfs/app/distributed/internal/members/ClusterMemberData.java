package com.ibm.team.jfs.app.distributed.internal.members;

import com.ibm.team.jfs.app.distributed.members.IClusterMemberData;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeState;

/**
 * A registered node as {@link ClusterMemberService#getClusterMembers()} reports it: its id, the
 * address it registered with and its state when it was read.
 */
class ClusterMemberData implements IClusterMemberData {
    private final String nodeId;
    private final String url;
    private final NodeState nodeStatus;

    ClusterMemberData(String nodeId, String url, NodeState nodeStatus) {
        this.nodeId = nodeId;
        this.url = url;
        this.nodeStatus = nodeStatus;
    }

    public String getNodeID() {
        return nodeId;
    }

    public String getURL() {
        return url;
    }

    public NodeState getNodeStatus() {
        return nodeStatus;
    }
}
