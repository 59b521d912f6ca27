package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IObjectReference;
import com.ibm.team.server.monitoring.resources.IObjectResolver;

/**
 * Object reference that leaves resolving to an object resolver.
 *
 * @param <T> the object type that the object reference points to.
 */
public class CachedObjectReference<T> implements IObjectReference<T> {
    /**
     * Only the resolver is serialized, and IObjectResolver extends Serializable. The referenced
     * object itself is not serialized.
     */
    private static final long serialVersionUID = 1L;
  
    /**
     * Resolver that returns the actual object instance.
     */
    private IObjectResolver<T> resolver = null;
    
    /**
     * Just accept the resolver.
     */
    CachedObjectReference(IObjectResolver<T> resolver) {
        this.resolver = resolver;
    }
    
    /**
     * Resolve the object reference.
     * 
     * @return the object that is actually referenced by the resolver of this instance.
     */
    @Override
    public T get() {
        // Nothing is held but the resolver. Each call resolves anew, so the result reflects the
        // resolver's current state.
        return resolver.resolve();
    }
}
