package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * An index entry defines the information that a resource keeps about itself
 *
 * @generate
 */
public interface IndexEntryHandle extends SimpleItemHandle, IIndexEntryHandle {
	
}
