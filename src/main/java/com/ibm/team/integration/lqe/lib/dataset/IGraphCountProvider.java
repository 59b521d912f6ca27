package com.ibm.team.integration.lqe.lib.dataset;

/**
 * Interface to provide the graph count.
 * 
 */
public interface IGraphCountProvider {

    /**
     * The return type is a boxed Long, so callers should allow for null.
     */
    public Long getGraphCount();
}
