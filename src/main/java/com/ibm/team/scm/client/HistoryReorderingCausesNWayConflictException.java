package com.ibm.team.scm.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * Indicates that the selected delivery would strictly require a history reordering,
 * but that doing so would also bring the destination into an N-way conflict state.
 */
public class HistoryReorderingCausesNWayConflictException extends TeamRepositoryException
{
    /**
     * Kept constant so serialized instances written and read by different builds still match.
     */
    private static final long serialVersionUID = -8229223276148776550L;

    public HistoryReorderingCausesNWayConflictException(String msg) {
        super(msg);
    }

    public HistoryReorderingCausesNWayConflictException(String msg, Throwable t) {
        super(msg, t);
    }

    public HistoryReorderingCausesNWayConflictException(Object data, String msg) {
        super(data, msg);
    }

    public HistoryReorderingCausesNWayConflictException(Throwable t) {
        super(t);
    }

    public HistoryReorderingCausesNWayConflictException(Object data, String msg, Throwable t) {
        super(data, msg, t);
    }
    
    /**
     * Assumes the constructor's data object was an IComponentHandle; any other type fails here
     * with ClassCastException.
     */
    public IComponentHandle getComponent() {
        return (IComponentHandle) getData();
    }
}
