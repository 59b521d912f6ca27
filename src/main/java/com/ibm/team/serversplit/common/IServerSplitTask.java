/*
 * Describes a split task item: which operation it runs, its current phase and state, and the
 * source and target server URLs. It also records the routed project area it concerns, the activity
 * handles belonging to it, and creation and completion timestamps. Its item type comes from the
 * registry under the same namespace string as the other routed types.
 */
package com.ibm.team.serversplit.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.model.ServerSplitPhase;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import java.sql.Timestamp;
import java.util.List;

/**
 * ServerSplitTask
 *
 */
public interface IServerSplitTask extends IServerSplitTaskHandle, ISimpleItem {
    public final static IItemType ITEM_TYPE= IItemType.IRegistry.INSTANCE.getItemType(ServersplitPackage.eINSTANCE.getServerSplitTask().getName(),
    														"com.ibm.team.serversplit");

    ServerSplitOperation getOperation();
    void setOperation(ServerSplitOperation operation);

    ServerSplitPhase getPhase();
    void setPhase(ServerSplitPhase phase);

    ServerSplitState getState();
    void setState(ServerSplitState state);

    String getSourceServerURL();
    void setSourceServerURL(String url);

    String getTargetServerURL();
    void setTargetServerURL(String url);

    IRoutedProjectAreaHandle getProjectArea();
    void setProjectArea(IRoutedProjectAreaHandle projectArea);


    /**
     * Holds handles, not full activity items, so reading an activity's state or error needs the
     * item itself.
     */
    List<IServerSplitActivityHandle> getActivities();

    Timestamp getCreationTime();
    void setCreationTime(Timestamp time);

    Timestamp getCompletionTime();
    void setCompletionTime(Timestamp time);

}
