/*
 * Declares the server split task item: the operation it runs, its current phase and state, the
 * source and target server URLs, a routed project area handle, a list of activities, and creation
 * and completion timestamps. Every feature has unset and is-set operations, and every one except
 * the activities list also has a setter.
 */
package com.ibm.team.serversplit.common.model;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.IServerSplitTask;

import java.sql.Timestamp;
import java.util.List;

public interface ServerSplitTask extends SimpleItem, ServerSplitTaskHandle, IServerSplitTask {

    ServerSplitOperation getOperation();
    void setOperation(ServerSplitOperation newValue);
    void unsetOperation();
    boolean isSetOperation();

    ServerSplitPhase getPhase();
    void setPhase(ServerSplitPhase newValue);
    void unsetPhase();
    boolean isSetPhase();

    ServerSplitState getState();
    void setState(ServerSplitState newValue);
    void unsetState();
    boolean isSetState();

    String getSourceServerURL();
    void setSourceServerURL(String newValue);
    void unsetSourceServerURL();
    boolean isSetSourceServerURL();

    String getTargetServerURL();
    void setTargetServerURL(String newValue);
    void unsetTargetServerURL();
    boolean isSetTargetServerURL();
    
    IRoutedProjectAreaHandle getProjectArea();
    void setProjectArea(IRoutedProjectAreaHandle newValue);
    void unsetProjectArea();
    boolean isSetProjectArea();

    /**
     * The activities come back as a raw List, so element types are not checked at compile time.
     */
    List getActivities();
    void unsetActivities();
    boolean isSetActivities();

    Timestamp getCreationTime();
    void setCreationTime(Timestamp newValue);
    void unsetCreationTime();
    boolean isSetCreationTime();

    Timestamp getCompletionTime();
    void setCompletionTime(Timestamp newValue);
    void unsetCompletionTime();
    boolean isSetCompletionTime();

}
