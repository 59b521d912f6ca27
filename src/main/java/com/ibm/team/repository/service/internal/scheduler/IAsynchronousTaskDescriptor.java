package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IAsynchronousTask;

/**
 * Extension descriptor for {@link IAsynchronousTask} extension points
 */
public interface IAsynchronousTaskDescriptor {

    /** Plug-in id */
    public static final String PLUGIN_ID = "com.ibm.team.repository.service";

    /** XML element */
    public static final String ELEMENT = "asynchronousTask";

    /** task id attribute */
    public static final String TASK_ID_ATTRIBUTE = "taskId";

    /** cluster policy attribute */
    public static final String CLUSTER_POLICY_ATTRIBUTE = "clusterPolicy";

    /** cluster environment policy attribute */
    public static final String CLUSTER_ENVIRONMENT_POLICY_ATTRIBUTE = "clusterEnvironmentPolicy";

    /**
     * Get the extension service element descriptor
     */
    public IExtensionServiceElementDescriptor<IAsynchronousTask> getExtensionServiceElementDescriptor();

    /**
     * Get the task id attribute
     */
    public String getTaskIdAttribute();

    /**
     * Get the cluster policy of the task
     */
    public ClusterPolicy getClusterPolicy();

    /**
     * Whether to run this Asynchronous task or not, based on whether the
     * environment is a cluster environment:
     * <ul>
     * <li>Allow this task to be run regardless of whether this is an in-cluster
     * environment or not.</li>
     * <li>Only run this task if this a cluster environment.</li>
     * <li>Only run this task if this not a cluster environment.</li>
     * </ul>
     */
    public enum ClusterEnvironmentPolicy {
        /**
         * The task runs whether or not the server is part of a cluster.
         */
        ALWAYS,
        /**
         * The task runs only when the environment is a cluster.
         */
        ONLY_IN_CLUSTER,
        /**
         * The task runs only when the environment is not a cluster.
         */
        ONLY_NOT_IN_CLUSTER
    };

    /**
     * Indicates whether the Asynchronous task should be filtered for "cluster"
     * environments or not.
     *
     * @return the configured {@link ClusterEnvironmentPolicy}. This is either
     *         ALWAYS, ONLY_IN_CLUSTER, or ONLY_NOT_IN_CLUSTER.
     */
    public ClusterEnvironmentPolicy getClusterEnvironmentPolicy();

    /**
     * The cluster policy for the task: scoped either to the individual node
     * that registers and runs it, or to the whole cluster.
     */
    public enum ClusterPolicy {
        /**
         * Each node that registers the task runs its own copy.
         */
        SCOPED_TO_NODE,
        /**
         * The task has one scope for the whole cluster, not one per node.
         */
        SCOPED_TO_CLUSTER
    };

}
