package com.ibm.team.internal.filesystem.ui.configuration;

/**
 *
 * Change Listener interface
 */
public abstract class HistoryListener {

    /**
     * Called to notify client that a change set has been delivered.
     */
    public void newChangeSets(){
        
    }
    
    /**
     * Called to notify client that something in the history changed
     * (complete refresh needed)
     */
    public void historyChanged(){
        
    }
}
