/*
 * Internal model contract for a helper value pairing a label with content data held as an
 * IContent; ScanResult uses one as its scan log. Both attributes have get, set, unset and is-set
 * methods.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Helper;

public interface ScanResultContribution extends Helper, IScanResultContribution {

    @Override
    public String getLabel();

    @Override
    public void setLabel(String label);

    public void unsetLabel();

    public boolean isSetLabel();

    @Override
    public IContent getContributionData();

    @Override
    public void setContributionData(IContent contributionData);

    public void unsetContributionData();

    public boolean isSetContributionData();



}
