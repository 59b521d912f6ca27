package com.ibm.team.enterprise.scd.common.model;

/**
 * Policy object
 * 
 * Used to configure the nuber of scan results/state to hang onto
 * 
 */
public interface IScanResultPruningPolicy {
    
    /**
     * Returns the number of successful scan results to retain per configuration
     */
    public int getSuccessfulResultsToKeep();
    
    /**
     * Set the number of successful scan results to retain
     */
    public void setSuccessfulResultsToKeep(int successfulResultsToKeep);
    
    /**
     * Returns the number of warning scan results to retain per configuration
     */
    public int getWarningResultsToKeep();
    
    /**
     * Set the number of warning scan results to retain
     */
    public void setWarningResultsToKeep(int warningResultsToKeep);
    
    /**
     * Returns the number of failed scan results to retain per configuration
     */
    public int getFailedResultsToKeep();
    
    /**
     * Set the number of failed scan results to retain
     */
    public void setFailedResultsToKeep(int failedResultsToKeep);
}
