/*
 * Declares an activity item that records a ServerSplitState, an error string, an item type URI, a
 * list of items and a long data size, each feature with unset and is-set operations.
 */
package com.ibm.team.serversplit.common.model;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.serversplit.common.IServerSplitActivity;

import java.util.List;

public interface ServerSplitActivity extends SimpleItem, ServerSplitActivityHandle, IServerSplitActivity {
    ServerSplitState getState();
    void setState(ServerSplitState newValue);
    void unsetState();
    boolean isSetState();

    String getError();
    void setError(String newValue);
    void unsetError();
    boolean isSetError();
    
    /**
     * @see com.ibm.team.serversplit.common.IServerSplitActivity#getItemTypeURI()
     */
    String getItemTypeURI();
    /**
     * @see com.ibm.team.serversplit.common.IServerSplitActivity#setItemTypeURI(java.lang.String)
     */
    void setItemTypeURI(String newValue);
    void unsetItemTypeURI();
    boolean isSetItemTypeURI();

    /**
     * Unlike the other features, the items list declares no setter, only getItems, unsetItems and
     * isSetItems, and comes back as a raw List with no compile-time element type.
     */
    List getItems();
    void unsetItems();
    boolean isSetItems();

    long getDataSize();
    void setDataSize(long newValue);
    void unsetDataSize();
    boolean isSetDataSize();
}
