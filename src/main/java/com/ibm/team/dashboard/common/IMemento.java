package com.ibm.team.dashboard.common;

/**
 * {@link IMemento} Interface for memento.
 */
public interface IMemento {
    /**
     * Values are untyped, so callers cast to whatever type was stored under the key.
     */
    Object get(String key);

    void set(String key, Object value);
    
    IMemento createChild ();
}
