/*
 * Wraps the composite task's run so that any exception from it is logged through the injected
 * logger before it propagates. Runtime exceptions and TaskExceptions are rethrown unchanged, and
 * any other exception is wrapped in a new TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.NLS;

public class LoggingCompositeTask extends CompositeTask {

    private ILog fLogger;

    public LoggingCompositeTask(ILog logger) {
        fLogger = logger;
    }

    @Override
    public void run(IExecutionContext context) throws TaskException {
        try {
            super.run(context);
        } catch (Exception e) {
            logError(e);
            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
            else if (e instanceof TaskException)
                throw (TaskException) e;
            throw new TaskException(e);
        }
    }

    /**
     * Logs the exception itself. For a TaskException that carries a server response, it adds a
     * second localized error line containing that response, and a null response adds nothing.
     */
    private void logError(Exception e) {
        fLogger.error(e);

        if (e instanceof TaskException) {
            String response = ((TaskException) e).getResponse();
            if (response != null) {
                fLogger.error(NLS.bind(Messages.getServerString("LoggingCompositeTask.ServerResponse"), response)); //$NON-NLS-1$
            }
        }
    }

}
