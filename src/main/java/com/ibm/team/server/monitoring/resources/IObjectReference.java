package com.ibm.team.server.monitoring.resources;

import java.io.Serializable;

/**
 * 
 * Interface for a serializable object reference.
 *
 * @param <T> the object type of this reference.
 */
public interface IObjectReference<T> extends Serializable {
    /**
     * 
     * @return the referenced object.
     */
    public T get();
}
