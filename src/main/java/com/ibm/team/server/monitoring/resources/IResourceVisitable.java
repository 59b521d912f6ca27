package com.ibm.team.server.monitoring.resources;

/**
 * Unlike IVisitableResource.accept, visit returns no flag to skip children.
 */
public interface IResourceVisitable
{
    /**
     * Visit of objects in resource tree must be supported by the majority of resources.
     * 
     * @param visitor
     */
    void visit(IResourceVisitor visitor);
}
