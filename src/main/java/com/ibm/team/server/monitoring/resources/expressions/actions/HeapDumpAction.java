/*
 * Registers under the heapDump id, but doExecute always throws UnsupportedOperationException, so
 * execute in the base class fails on every call; changed does nothing.
 */
package com.ibm.team.server.monitoring.resources.expressions.actions;

import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.management.IManagedItem;
import com.ibm.team.server.monitoring.resources.IActiveResource;

public class HeapDumpAction extends AbstractDumpAction {

    @Override
    public void doExecute(IActiveResource resource) {
        throw new UnsupportedOperationException("The core dump is currently unsupported");
    }

    @Override
    public String getId() {
        return "com.ibm.team.server.monitoring.heapDump";
    }

    @Override
    public void changed(IManagedItem abstractManagedItem, ExecutionContext exeContext) {
        
    }
}
