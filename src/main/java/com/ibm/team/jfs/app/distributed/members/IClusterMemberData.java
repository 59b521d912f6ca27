package com.ibm.team.jfs.app.distributed.members;

/**
 * A node of the cluster as the registry holds it.
 */
public interface IClusterMemberData {

    /**
     * @return the human readable node id
     */
    public String getNodeID();

    /**
     * @return the address the node registered with, or null
     */
    public String getURL();

    public IClusterMemberService.NodeState getNodeStatus();
}
