/*
 * Handle type for FakeProject, adding nothing to SimpleItemHandle.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface FakeProjectHandle extends SimpleItemHandle
{

}
