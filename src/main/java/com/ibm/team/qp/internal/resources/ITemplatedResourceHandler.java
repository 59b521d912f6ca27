package com.ibm.team.qp.internal.resources;

/**
 * {@link IResourceHandler} for handling templated resources.
 */
public interface ITemplatedResourceHandler extends IResourceHandler {
    /* marker interface */
}
