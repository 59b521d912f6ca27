/*
 * Describes one unit of split work as a persisted item. It holds a state, an error text, a data
 * size, an item type URI, and the routed item handles it covers.
 */
package com.ibm.team.serversplit.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import java.util.List;

/**
 * ServerSplitActivity
 *
 */
public interface IServerSplitActivity extends IServerSplitActivityHandle, ISimpleItem {
    public final static IItemType ITEM_TYPE= IItemType.IRegistry.INSTANCE.getItemType(ServersplitPackage.eINSTANCE.getServerSplitActivity().getName(),
    														"com.ibm.team.serversplit");

    ServerSplitState getState();
    void setState(ServerSplitState state);

    String getError();
    void setError(String error);

    long getDataSize();
    void setDataSize(long size);

    String getItemTypeURI();
    void setItemTypeURI(String itemTypeURL);

	/**
	 * No setter is declared, so this getter is the only way to reach the covered item handles.
	 */
	public List<IRoutedItemHandle> getItems();
}
