package com.ibm.team.jfs.app.distributed.members;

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
}
