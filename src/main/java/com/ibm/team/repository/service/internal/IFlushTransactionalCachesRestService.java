package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * An AbstractRepositoryService can have a transaction scope cache. This may be updated by inserts made with that transaction. from
 * within the JVM in which the insert takes place This REST service provides access to each JVM in a clustered architecture so that the
 * caches can be flushed
 */
public interface IFlushTransactionalCachesRestService extends ITeamModelledRestService
{
    /**
     * Reaches each JVM in a cluster. nodeIDs selects the nodes and maxWait bounds the wait in
     * milliseconds.
     */
    public abstract String postFlushCaches(ParmsFlushCaches parms) throws TeamRepositoryException;

    /**
     * Both fields are plain strings, so maxWait must be parsed as a long. For example, "5000"
     * means five seconds.
     */
    public static final class ParmsFlushCaches implements IParameterWrapper
    {
        public String nodeIDs; // blank space separated or null or blank (meaning all nodes in cluster), example "1 2 5"
        public String maxWait; // long, example of a minute "60000", or example of max 5 seconds "5000"
    }
}
