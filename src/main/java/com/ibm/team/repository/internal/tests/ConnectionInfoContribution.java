/*
 * Extends the log contribution with an unsettable IP address String and its four accessors.
 */
package com.ibm.team.repository.internal.tests;

public interface ConnectionInfoContribution extends LogExContribution, ConnectionInfoContributionHandle
{

    public String getIpAddress();

    public void setIpAddress(String ipAddress);

    public void unsetIpAddress();

    public boolean isSetIpAddress();

}
