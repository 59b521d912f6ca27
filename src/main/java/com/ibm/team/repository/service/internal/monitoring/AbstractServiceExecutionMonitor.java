package com.ibm.team.repository.service.internal.monitoring;

import java.lang.reflect.Method;

/**
 * An abstract service execution monitor which is able to execute code prior to
 * and after service execution.
 */
public abstract class AbstractServiceExecutionMonitor<S> {

    /**
     * Executes prior to a service invocation. This method is executed on the
     * same thread as the service invocation.
     * 
     * @param service
     *            the service object on which the invocation is being made
     * @param method
     *            the method of the service being invoked
     * @param arguments
     *            the list of arguments to the service method
     * @return temporary state information stored between the preInvoke and
     *         postInvoke calls. If none is being captured, then <b>null</b> can
     *         be returned.
     */
    public abstract S preInvoke(Object service, Method method, Object[] arguments);

    /**
     * Executes after a service invocation after the preInvoke method is
     * executed. This method is executed on the same thread as the service
     * invocation.
     * 
     * @param state
     *            the temporary state which was created by the preInvoke call
     *            before the service method executed
     * @param service
     *            the service object on which the invocation is being made
     * @param method
     *            the method which is being invoked on the service
     * @param arguments
     *            the list of arguments to the service request
     * @param throwable
     *            the exception thrown by the service invocation or
     *            <code>null</code> if no exception was thrown.
     */
    public abstract void postInvoke(S state, Object service, Method method, Object[] arguments, Throwable throwable);

    /**
     * Returns the message logged when {@link #postInvoke} of this monitor throws.
     * 
     * @return the message, or <code>null</code> to log the registry's own message
     */
    public String getPostInvokeFailureMessage() {
        return null;
    }

}
