package com.ibm.team.apt.internal.client.util;

import org.eclipse.core.runtime.IStatus;

/**
 * Callback for a deferred resolution. On success it receives the value; otherwise canceled or
 * failed is called.
 */
public interface IDeferredResolveListener<E> {

    /**
     * This method will be called with the result of the deferred resolution.
     * 
     * @param result
     */
    void resolved(E result);

    /**
     * The resolution was canceled.
     */
    public void canceled();

    /**
     * The resolution failed
     * 
     * @param status the reason
     */
    public void failed(IStatus status);

}
