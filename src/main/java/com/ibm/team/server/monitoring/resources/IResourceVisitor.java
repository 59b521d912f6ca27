package com.ibm.team.server.monitoring.resources;

/**
 * There are few visitors included in this class and this enables adding new ones without changing the resources in
 * the future.
 * 
 * Desired visitors include but are not limited to :
 * - follow a particular URI in children
 * - attach diagrams to the processing tree
 * - attach performance measurements to the processing tree
 * - attach any types of labels to the processing tree
 * - adding proxies to the processing tree
 * 
 */

public interface IResourceVisitor
{
    /**
     * Visiting the resource
     * 
     * @param resource
     * @return should visitor continue visiting the rest of resources in composite
     */
    public boolean visit(IVisitableResource resource);
}
