package com.ibm.team.server.monitoring.resources;

/**
 * accept decides whether children are visited. IResourceVisitor.visit separately decides whether
 * the remaining resources are visited.
 */
public interface IVisitableResource
{
    /**
     * @param visitor
     * @return <code>true</code> if children of that resource must be visited
     */
    boolean accept(IResourceVisitor visitor);

}
