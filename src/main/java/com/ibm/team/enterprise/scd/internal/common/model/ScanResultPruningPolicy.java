/*
 * Internal model contract for a helper value giving separate keep counts for successful, warning
 * and failed scan results, each an int with get, set, unset and is-set methods. ScanConfiguration
 * holds one through getScanResultPruningPolicy.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanResultPruningPolicy;
import com.ibm.team.repository.common.model.Helper;

public interface ScanResultPruningPolicy extends Helper, IScanResultPruningPolicy {

    /**
     * Counts are primitive ints with no bounds enforced here; isSetSuccessfulResultsToKeep tells
     * an explicit 0 from an unassigned value.
     */
    @Override
    public int getSuccessfulResultsToKeep();

    @Override
    public void setSuccessfulResultsToKeep(int successfulResultsToKeep);

    public void unsetSuccessfulResultsToKeep();

    public boolean isSetSuccessfulResultsToKeep();

    @Override
    public int getWarningResultsToKeep();

    @Override
    public void setWarningResultsToKeep(int warningResultsToKeep);

    public void unsetWarningResultsToKeep();

    public boolean isSetWarningResultsToKeep();

    @Override
    public int getFailedResultsToKeep();

    @Override
    public void setFailedResultsToKeep(int failedResultsToKeep);

    public void unsetFailedResultsToKeep();

    public boolean isSetFailedResultsToKeep();



}
