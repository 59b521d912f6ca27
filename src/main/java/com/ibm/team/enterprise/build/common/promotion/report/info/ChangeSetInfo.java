/*
 * Pairs a change set with a delivered flag, for listing under its work item in the report inputs.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.scm.common.IChangeSet;

/**
 * ChangeSetInfo
 *
 * Records the change set and whether it has been delivered
 */
public class ChangeSetInfo {
    private IChangeSet changeSet;
    /**
     * Starts false in the constructor and changes only through setAlreadyDelivered.
     */
    private boolean isAlreadyDelivered;
    
    public ChangeSetInfo(IChangeSet changeSet) {
        this.changeSet = changeSet;
        this.isAlreadyDelivered = false;
    }
    public void setAlreadyDelivered(boolean value) {
        this.isAlreadyDelivered = value;
    }
    
    public boolean isAlreadyDelivered() {
        return this.isAlreadyDelivered;
    }

    public IChangeSet getChangeSet() {
        return changeSet;
    }
}
