/*
 * Contract for an action run against an active resource: preExecute and execute take the resource
 * and execution context, changed receives a managed item, and getId names the action.
 */
package com.ibm.team.server.monitoring.resources.expressions.actions;

import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.management.IManagedItem;
import com.ibm.team.server.monitoring.resources.IActiveResource;

public interface IAction {

    void preExecute(IActiveResource activeResource, ExecutionContext ctx);

    void execute(IActiveResource activeResource, ExecutionContext ctx);

    void changed(IManagedItem managedItem, ExecutionContext ctx);

    String getId();
}
