package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IObjectResolver;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The invocation handler triggers resolving operations before invoking methods
 * on the resolved instance.
 */
public class ResourceInvocationHandler<T extends IObjectResolver<?>> implements InvocationHandler, Serializable {

    private static final long serialVersionUID = 1L;
    private final T objectResolver; 
    
    public ResourceInvocationHandler(T resolver) {
        this.objectResolver = resolver;
    }
    
    /**
     * Resolve the real object and invoke the specified method on it with the
     * specified arguments.
     *  
     * @param proxy the proxy instance the method was invoked on.
     * @param method the method representation contained in the proxied object.
     *        Overloaded methods are distinguished by their method signature.
     * @param args the arguments for the method invocation.
     * 
     * @return the method return value.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The target is resolved on every call and never kept here. Each proxy method therefore
        // runs on whatever the resolver returns at that moment.
        Object realObject = objectResolver.resolve();
        // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, and
        // this method passes that on unchanged.
        return method.invoke(realObject, args);
    }
    
    /**
     * 
     * @return the object resolver this handler is associated to.
     */
    protected final T getObjectResolver() {
        return objectResolver;
    }
}
