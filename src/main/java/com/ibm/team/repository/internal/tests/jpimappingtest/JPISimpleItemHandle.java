/*
 * Handle type for JPISimpleItem items, adding nothing to SimpleItemHandle.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface JPISimpleItemHandle extends SimpleItemHandle
{
}
