package com.ibm.team.repository.common.model;

import org.eclipse.emf.ecore.EObject;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

/**
 * A reference to an item: its item id and, where it names one, a state of the item.
 */
public interface ItemHandle extends IItemHandle, EObject {
	UUID getStateId();

	void setStateId(UUID value);

	void unsetStateId();

	boolean isSetStateId();

	UUID getItemId();

	void setItemId(UUID value);

	void unsetItemId();

	boolean isSetItemId();

	Object getOrigin();

	void setOrigin(Object value);

	void unsetOrigin();

	boolean isSetOrigin();

	boolean isImmutable();

	void setImmutable(boolean value);

	void unsetImmutable();

	boolean isSetImmutable();

}
