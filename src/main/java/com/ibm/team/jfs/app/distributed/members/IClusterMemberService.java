package com.ibm.team.jfs.app.distributed.members;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;

import java.util.List;

/**
 * The registry of the nodes of a cluster: each node adds itself under its human readable node id
 * with its address, and keeps its last access time fresh; a node that has not reported within the
 * heartbeat time is stale. Before a node is deleted, the registered
 * {@link IClusterMemberRemovedHandler}s are told of it.
 */
public interface IClusterMemberService {

    /**
     * The state of a node in the registry. The ordinal is what the REST services report, so the
     * order of the constants is kept.
     */
    public enum NodeState {
        /** The node reported within the heartbeat time (the local node always is). */
        ACTIVE,
        /** The node is registered but has not reported within the heartbeat time. */
        STALE,
        /** The node is not registered. */
        INACTIVE
    }

    /**
     * The outcome of the delete of a node from the registry. The ordinal is what
     * the REST services report, so the order of the constants is kept.
     */
    public enum NodeDeleteStatusCode {
        /** The node was removed from the registry. */
        NODE_REMOVED,
        /** The node was not in the registry. */
        NODE_NOT_REGISTERED,
        /** A removed-node handler failed, so the node stays registered; the delete may be retried. */
        LISTENER_FAILURE_RETRY
    }

    /**
     * The code of a delete, with the errors of the handlers that failed, if any.
     */
    public static class NodeDeleteStatus {
        private final NodeDeleteStatusCode code;
        private final Throwable[] errors;

        public NodeDeleteStatus(NodeDeleteStatusCode code) {
            this(code, null);
        }

        public NodeDeleteStatus(NodeDeleteStatusCode code, Throwable[] errors) {
            this.code = code;
            this.errors = errors;
        }

        public NodeDeleteStatusCode getCode() {
            return code;
        }

        /**
         * @return the errors of the handlers that failed, or null when none did
         */
        public Throwable[] getErrors() {
            return errors;
        }
    }

    /**
     * Adds this node to the registry in the background, under its node id with the given address;
     * a node already registered only has its access time refreshed.
     */
    public void addClusterMemberEventually(String ipOrHost);

    /**
     * Adds this node to the registry under its node id with the given address.
     *
     * @return the node id, or null when the service is not set up or has no node id
     */
    public String addClusterMember(String ipOrHostName) throws DistributedOperationException;

    /**
     * @return the registered nodes, each with its address and state
     */
    public IClusterMemberData[] getClusterMembers() throws DistributedOperationException;

    /**
     * @return the human readable node id of this node
     */
    public String getNodeId();

    /**
     * Tells the removed-node handlers, then removes the node from the registry unless one of them
     * failed.
     */
    public NodeDeleteStatus deleteInactiveNode(String id) throws DistributedOperationException;

    /**
     * @return the ids of the registered nodes that have not reported within the heartbeat time
     */
    public List<String> getStaleNodes() throws DistributedOperationException;

    /**
     * @return the state of the node of the given id
     */
    public NodeState getNodeStatus(String id) throws DistributedOperationException;
}
