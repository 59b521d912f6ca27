package com.ibm.team.repository.rcp.ui.parts;

/**
 * Interface for a type that enables and disables busy hinting in its UI (for example
 * labels that don't update while waiting for query results, greyed-out controls, a 
 * "Waiting for results..." message label, etc.)
 *
 */
public interface IBusyHandler {
    /**
     * true enters the busy state and false leaves it.
     */
    void setBusy(boolean isBusy);
}
