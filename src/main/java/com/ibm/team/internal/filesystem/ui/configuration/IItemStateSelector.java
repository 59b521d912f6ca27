package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.internal.util.ItemId;

/**
 * An instance of IItemStateSelector is an object that can tell you the selected state for any particular item.
 */
public interface IItemStateSelector {

	/**
	 * 
	 * Ask this object which state it would use for the item referenced by the statelessHandle
	 * 
	 * @param statelessHandle
	 * @return a UUID representing the selected state
	 */
	public abstract UUID resolveState(ItemId statelessHandle);

}
