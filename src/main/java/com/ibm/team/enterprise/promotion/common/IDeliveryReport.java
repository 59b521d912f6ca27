package com.ibm.team.enterprise.promotion.common;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.List;

/**
 * Delivery report for whether a change set has been delivered successfully to stream. It also reports information about
 *  Gap Change Sets, conflict Change Sets and already delivered Change Sets.
 *
 */
public interface IDeliveryReport {
    /**
     * Returns the list of Gap Change Sets
     * @return a list of Change Sets
     */
    public List<IChangeSetHandle> getGapChangeSets();
    
    /**
     * Returns the list of Conflict Change Sets
     * @return a list of Change Sets
     */
    public List<IChangeSet> getConflictChangeSets();
    
    /**
     * Returns the list of Delivered Change Sets
     * @return a list of Change Sets
     */
    public List<IChangeSet> getDeliveredChangeSets();
    
    /**
     * Returns the list of Change Sets that were already delivered
     * @return a list of Change Sets
     */
    public List<IChangeSet> getAlreadyDeliveredChangeSets();
    /**
     * Returns true if delivering a Change Set is successful. Otherwise return false.
     * @return true/false
     */
    public boolean isSuccessful();

    /**
     * Set the successful staus of the deliver operation.
     * @param status sets success
     */
    public void setSuccessful(boolean status);
    
    /**
     * Return the failure message
     * @return a string of failure message
     */
    public String getFailureMessage();

    /**
     * Set the message to be saved in failure message.
     * @param mesage a string 
     */
    public void setFailureMessage(String mesage);
}
