package com.ibm.team.enterprise.build.common.promotion;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.List;

/**
 * Interface representing a delivery report for a given pair of workspace and a changeset.
 * 
 *
 */
public interface IDeliveryReport {

    /**
     * Returns the gap change sets.
     * 
     * @return the gap change sets.
     */
    public List<IChangeSetHandle> getGapChangeSets();

    /**
     * Returns the conflict change sets.
     * 
     * @return the conflict change sets.
     */
    public List<IChangeSet> getConflictChangeSets();

    /**
     * Returns the already delivered change sets.
     * 
     * @return the already delivered change sets.
     */
    public List<IChangeSet> getAlreadyDeliveredChangeSets();
    
    /**
     * Returns the delivered change sets.
     * 
     * @return the delivered change sets.
     */
    public List<IChangeSet> getDeliveredChangeSets();
    
    /**
     * Returns whether the delivery was successful.
     * 
     * @return returns true if the delivery was successful.
     */
    public boolean isSuccessful();
    
    /**
     * Sets whether the delivery was successful.
     * 
     * @param successful the successful value to set
     */
    public void setSuccessful(boolean successful);
    
    /**
     * Returns a failure message to indicate why the delivery failed if <code>successful</code> is not true
     * 
     * @return a failure message to indicate why the delivery failed if any.
     */
    public String getFailureMessage();

    /**
     * Sets a failure message to indicate why the delivery failed if <code>successful</code> is not true
     * 
     * @param failureMessage the failure message to set
     */
    public void setFailureMessage(String failureMessage);
}
