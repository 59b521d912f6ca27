/*
 * Handle type for HelperListWithContentHolder, adding no members.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface HelperListWithContentHolderHandle extends SimpleItemHandle
{

}
