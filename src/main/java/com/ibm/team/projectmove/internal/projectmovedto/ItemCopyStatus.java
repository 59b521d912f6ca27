/*
 * Records the copy outcome for one item: a status code and a handle to the copied item, each
 * unsettable so isSet tells cleared from set.
 */
package com.ibm.team.projectmove.internal.projectmovedto;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Helper;

public interface ItemCopyStatus extends Helper {
	ItemCopyStatusCode getCopyStatus(); 

	void setCopyStatus(ItemCopyStatusCode value); 

	void unsetCopyStatus(); 

	boolean isSetCopyStatus(); 

	IItemHandle getCopiedItem();

	void setCopiedItem(IItemHandle value);

	void unsetCopiedItem(); 

	boolean isSetCopiedItem(); 

}
