/*
 * Handle type that extends LogExContributionHandle without adding members.
 */
package com.ibm.team.repository.internal.tests;

public interface UserDataContributionHandle extends LogExContributionHandle {
}
