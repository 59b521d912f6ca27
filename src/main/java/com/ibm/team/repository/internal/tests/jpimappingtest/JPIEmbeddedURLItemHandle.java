/*
 * Handle type for JPIEmbeddedURLItem items, adding nothing to SimpleItemHandle.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface JPIEmbeddedURLItemHandle extends SimpleItemHandle
{
}
