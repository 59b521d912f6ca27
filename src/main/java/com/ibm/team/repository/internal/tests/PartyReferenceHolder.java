/*
 * SimpleItem that is its own handle and holds one reference, typed by the common IPartyHandle
 * rather than the internal PartyHandle.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.tests.common.IPartyHandle;

public interface PartyReferenceHolder extends SimpleItem, PartyReferenceHolderHandle {
	/**
	 * Resolved once, when the interface is initialized, by asking the item type registry for the
	 * type whose name is this model class's name in TestsPackage.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(TestsPackage.eINSTANCE.getPartyReferenceHolder().getName(), "com.ibm.team.repository.tests");
	
	IPartyHandle getParty();
	void setParty(IPartyHandle value);
	void unsetParty();
	boolean isSetParty();
}
