package com.ibm.team.server.monitoring.resources;

import java.io.Serializable;

/**
 * 
 * Interface for a serializable object resolver.
 *
 * @param <T> the object type of the instance that is to be resolved.
 */
public interface IObjectResolver<T> extends Serializable {
    /**
     * 
     * @return an instance of the object that is specified by this resolver.
     */
    public T resolve();
}
