package com.ibm.team.apt.api.client;

/**
 * Iterates over {@link IPlanElement}s related to a single {@link IPlanElement}.
 * 
 */
public interface INeighborPlanElementsIterator
{
    /**
     * Whether moving {@link #next()} would return another {@link IPlanElement}
     * 
     * @return true, if there is at least another {@link IPlanElement}, or false otherwise.
     */
    public boolean hasNext();

    /**
     * Return the next {@link IPlanElement} of this {@link INeighborPlanElementsIterator}.
     * 
     * @return the next {@link IPlanElement}
     */
    public IPlanElement next();
}
