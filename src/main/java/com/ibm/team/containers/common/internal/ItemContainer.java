/*
 * Editable model form of a container, combining the item base type, its handle and the public
 * container interface.
 */
package com.ibm.team.containers.common.internal;

import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;

public interface ItemContainer extends SimpleItem, ItemContainerHandle, IItemContainer {
	
	public String getName();
	
	public void setName(String newValue);

	/**
	 * The unset and isSet pairs let callers tell a value that was never set apart from one set
	 * explicitly.
	 */
	public void unsetName();
	
	public boolean isSetName();
	
	public IItemHandle getOwner();
	
	public void setOwner(IItemHandle newValue);

	public void unsetOwner();
	
	public boolean isSetOwner();
	
}
