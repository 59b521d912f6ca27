/*
 * Clears this composite task's output holder before the inherited composite run and its input
 * holder afterwards, so results from an earlier run are gone before the steps start. Both holders
 * come from the subclass, and null means nothing to clear.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;

public abstract class AbstractCompositeTask extends CompositeTask {
    
    protected abstract AbstractTaskIO getTaskInput(IExecutionContext context);
    
    protected abstract AbstractTaskIO getTaskOutput(IExecutionContext context);
    
    public void run(IExecutionContext context) throws TaskException {
        
        AbstractTaskIO output = getTaskOutput(context);
        if (output != null) {
            output.clear();
        }

        super.run(context);
        
        // Reached only when super.run returns normally; if it throws, the input attributes stay in
        // the context.
        AbstractTaskIO input = getTaskInput(context);
        if (input != null) {
            input.clear();
        }
        
    }

}
