package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IIndexDescriptionHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * Handle for an index description
 *
 * @generate
 */
public interface IndexDescriptionHandle extends SimpleItemHandle, IIndexDescriptionHandle
{
	
}
