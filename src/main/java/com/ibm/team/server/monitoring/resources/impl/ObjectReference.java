package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IObjectReference;
import com.ibm.team.server.monitoring.resources.IObjectResolver;

/**
 * Basic implementation of an object reference that leaves resolving to an 
 * object resolver.
 * 
 * @param <T> the object type that the object reference points to.
 */
public class ObjectReference<T> implements IObjectReference<T> {

    private static final long serialVersionUID = 1L;
    
    /**
     * Only the resolver is stored and serialized. The referenced object is fetched on every get,
     * so successive calls may yield different instances.
     */
    private final IObjectResolver<T> resolver; 
    
    public ObjectReference(IObjectResolver<T> resolver) {
        this.resolver = resolver;
    }

    /**
     * Return the object that this references points to.
     * 
     * @return the object that this references points to 
     * or <code>null</code>if the resolver cannot resolve the reference. 
     */
    @Override
    public T get() {
        return resolver.resolve();
    }
}
