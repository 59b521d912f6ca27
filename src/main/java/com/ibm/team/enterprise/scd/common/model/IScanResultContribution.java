package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.repository.common.IContent;

/**
 * An object used for storing contributions on a scan result.
 * This is a non-model object that is used for setting contributions into the model
 * 
 * 
 */
public interface IScanResultContribution {
    /**
     * Retrieve the name of the of contribution
     */
    public String getLabel();
    
    /**
     * Set the name of the result contribution
     */
    public void setLabel(String label);
    
    /**
     * Retrieve the data associated with contribution
     */
    public IContent getContributionData();
    
    /**
     * Set the data associated with contribution
     */
    public void setContributionData(IContent content);
    
}
