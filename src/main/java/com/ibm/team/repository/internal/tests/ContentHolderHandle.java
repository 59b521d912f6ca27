/*
 * Handle type for ContentHolder; a simple item handle with no additions.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ContentHolderHandle extends SimpleItemHandle
{

}
