/*
 * Mutable result holder for one change-set delivery. The constructor creates four empty lists, and
 * the getters hand out those same lists, so a caller records gap, conflict, delivered and
 * already-delivered change sets by adding to what the getters return. Success and the failure
 * message are set through their setters.
 */
package com.ibm.team.enterprise.promotion.common.util;

import com.ibm.team.enterprise.promotion.common.IDeliveryReport;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * DeliveryReport implements the ibm team IDeliveryReport interface
 *
 */
public class DeliveryReport implements IDeliveryReport {
    private List<IChangeSetHandle> gapChangeSets = null;
    private List<IChangeSet> conflictChangeSets = null;
    private List<IChangeSet> alreadyDeliveredChangeSets = null;
    private List<IChangeSet> deliveredChangeSets = null;
    /**
     * Starts false, so a report that is never marked successful reads as failed.
     */
    private boolean success = false;
    private String failureMessage = "";
    
    public DeliveryReport() {
        this.gapChangeSets = new ArrayList<IChangeSetHandle>();
        this.alreadyDeliveredChangeSets = new ArrayList<IChangeSet>();
        this.deliveredChangeSets = new ArrayList<IChangeSet>();   
        this.conflictChangeSets = new ArrayList<IChangeSet>();
    }
    
    @Override
    public List<IChangeSetHandle> getGapChangeSets() {
        // Returns the stored list itself, so an add through this result changes the report.
        return this.gapChangeSets;
    }
    
    @Override
    public List<IChangeSet> getConflictChangeSets() {
        return this.conflictChangeSets;
    }

    @Override
    public List<IChangeSet> getAlreadyDeliveredChangeSets() {
        return this.alreadyDeliveredChangeSets;
    }

    @Override
    public List<IChangeSet> getDeliveredChangeSets() {
        return this.deliveredChangeSets;
    }

    @Override
    public boolean isSuccessful() {
        return success;
    }

    @Override
    public void setSuccessful(boolean status) {
        success = status;
    }

    @Override
    public String getFailureMessage() {
        return failureMessage;
    }

    @Override
    public void setFailureMessage(String message) {
        // The copy constructor throws a NullPointerException on a null message, so a null message
        // is never stored.
        this.failureMessage = new String(message);
    }
}
