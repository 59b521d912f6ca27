package com.ibm.team.jfs.app.distributed.members;

import java.lang.reflect.InvocationTargetException;

/**
 * Told of a node before it is deleted from the cluster registry, so that what the node held can
 * be handed over. A handler that throws keeps the node registered.
 */
public interface IClusterMemberRemovedHandler {

    public void clusterNodeRemoved(String nodeId) throws InvocationTargetException;
}
