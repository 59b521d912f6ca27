package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.annotations.FieldModifier;
import com.ibm.team.server.monitoring.resources.cache.ICacheObjectResolver;

import java.lang.reflect.Method;

/**
 * Invocation handler that keeps track of method calls and triggers caching
 * for setter or modification methods (defined by @FieldModifier).
 */
public class CachedResourceInvocationHandler extends ResourceInvocationHandler<ICacheObjectResolver<?>> {

    public CachedResourceInvocationHandler(ICacheObjectResolver<?> resolver) {
        super(resolver);
    }
    
    /**
     * Invoke the real method on the resolved object and update the cache if applicable.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // If the real method throws, the exception propagates from here and the cache is not
        // updated.
        Object returnValue = super.invoke(proxy, method, args);
        
        // A method counts as a change if its name starts with "set" or it carries @FieldModifier.
        // The cache is then updated after the call has returned.
        boolean needsRecaching = method.getName().startsWith("set") || method.isAnnotationPresent(FieldModifier.class);
        
        if (needsRecaching) {
            getObjectResolver().updateInCache();
        }
        
        return returnValue;
    }
}
