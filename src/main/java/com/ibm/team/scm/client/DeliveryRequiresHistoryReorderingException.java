/*
 * Signals, as a checked repository exception, that a delivery would need the destination's history
 * reordered. Constructors hand message, cause and optional data straight to the superclass, and
 * getComponent reads that data back as a component handle.
 */
package com.ibm.team.scm.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * Indicates that the selected delivery would require the destination's history to be
 * reordered.
 */
public class DeliveryRequiresHistoryReorderingException extends
        TeamRepositoryException
{
    private static final long serialVersionUID = 1679190760813041272L;

    public DeliveryRequiresHistoryReorderingException(String msg) {
        super(msg);
    }

    public DeliveryRequiresHistoryReorderingException(String msg, Throwable t) {
        super(msg, t);
    }

    /**
     * Pass the component handle as data so that getComponent can return it; data of any other type
     * makes that cast throw ClassCastException.
     */
    public DeliveryRequiresHistoryReorderingException(Object data, String msg) {
        super(data, msg);
    }

    public DeliveryRequiresHistoryReorderingException(Throwable t) {
        super(t);
    }

    public DeliveryRequiresHistoryReorderingException(Object data, String msg, Throwable t) {
        super(data, msg, t);
    }
    
    public IComponentHandle getComponent() {
        return (IComponentHandle) getData();
    }
}
