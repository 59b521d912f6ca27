/*
 * Handle type for JPISimpleItemBadExtension items, adding nothing to SimpleItemHandle.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface JPISimpleItemBadExtensionHandle extends SimpleItemHandle
{
}
