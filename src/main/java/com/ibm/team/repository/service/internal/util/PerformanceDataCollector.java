package com.ibm.team.repository.service.internal.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collects the time spent in the methods of wrapped objects. Each call made through a wrapper
 * is timed and reported, with the method and its elapsed time, to this class's debug log.
 */
public class PerformanceDataCollector {

    private static final Log logger = LogFactory.getLog(PerformanceDataCollector.class);

    /**
     * Wraps the given object in a proxy that implements all of its interfaces and times every
     * call made through them. The returned object can be cast to any interface of the target.
     */
    public Object wrapObject(final Object target) {
        Class<?>[] interfaces = allInterfaces(target.getClass());
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                long start = System.nanoTime();
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                } finally {
                    record(method, System.nanoTime() - start);
                }
            }
        };
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces, handler);
    }

    private void record(Method method, long elapsedNanos) {
        if (logger.isDebugEnabled()) {
            logger.debug(method.getDeclaringClass().getName() + "." + method.getName() //$NON-NLS-1$
                    + ": " + (elapsedNanos / 1000) + " microseconds"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static Class<?>[] allInterfaces(Class<?> clazz) {
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        return interfaces.toArray(new Class<?>[interfaces.size()]);
    }
}
