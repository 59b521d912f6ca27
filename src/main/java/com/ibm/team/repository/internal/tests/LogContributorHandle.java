/*
 * Handle type for LogContributor, combining PartyHandle with ILogContributorHandle.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.tests.common.ILogContributorHandle;

public interface LogContributorHandle extends PartyHandle, ILogContributorHandle
{

}
