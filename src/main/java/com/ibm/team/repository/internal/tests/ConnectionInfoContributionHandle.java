/*
 * Handle type for the connection info contribution; adds no members.
 */
package com.ibm.team.repository.internal.tests;

public interface ConnectionInfoContributionHandle extends LogExContributionHandle
{

}
