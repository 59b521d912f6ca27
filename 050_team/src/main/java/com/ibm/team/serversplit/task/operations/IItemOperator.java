/*
 * Describes a unit of work run as a Callable that returns a server split activity, with accessors
 * for the task, activity, service context, helper service and handler dispatcher it works with.
 */
package com.ibm.team.serversplit.task.operations;

import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.handler.internal.ServerSplitHandlerDispatcher;

import java.util.concurrent.Callable;

public interface IItemOperator extends Callable<IServerSplitActivity> {

    /**
     * Narrows Callable's result to the activity, which is what a Future from submitting this
     * operator yields.
     */
    IServerSplitActivity call() throws Exception;

    TeamServiceContext getServiceContext();

    void setServiceContext(TeamServiceContext serviceContext);

    IServerSplitTask getTask();

    void setTask(IServerSplitTask task);

    IServerSplitActivity getActivity();

    void setActivity(IServerSplitActivity activity);


    IServerSplitHelperService getHelperService();

    void setHelperService(IServerSplitHelperService helperService);

    ServerSplitHandlerDispatcher getDispatcher();

    void setDispatcher(ServerSplitHandlerDispatcher dispatcher);

}
