package com.ibm.team.workitem.rcp.ui.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * An abstraction of the classes which need to encapsulate a single operation
 * which may be run with progress, may throw a {@link TeamRepositoryException}
 * and will return a result.
 * 
 * @param <T>
 *            the type of the result produced by running this operation
 */
public abstract class RepositoryOperationRunnable<T> {
    private IStatus fStatus;

    /**
     * Runs performOperation forked and cancelable, and returns its result. Returns null on error
     * or cancellation, so use getStatus to tell these apart from a null result.
     */
    public T run(IRunnableContext context) {
        try {
            // The list carries the result out of the anonymous runnable, since a local variable
            // cannot be assigned from inside it.
            final List<T> result = new ArrayList<T>(1);
            context.run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        result.add(performOperation(monitor));
                    } catch (TeamRepositoryException e) {
                        // IRunnableWithProgress cannot throw TeamRepositoryException, so it is
                        // wrapped here and unwrapped in the catch below.
                        throw new InvocationTargetException(e);
                    }
                }
            });
            fStatus = Status.OK_STATUS;
            return result.get(0);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            String message = getErrorMessage(cause);
            // When the subclass supplies no message, the cause's own localized message is used.
            if (message == null) {
                message = cause.getLocalizedMessage();
            }
            fStatus = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", message, cause); //$NON-NLS-1$
            WorkItemRCPUIPlugin.getDefault().log(fStatus);
        } catch (InterruptedException e) {
            // Cancellation is recorded but not logged.
            fStatus = Status.CANCEL_STATUS;
        }
        return null;
    }

    /**
     * Null until run has been called.
     */
    public IStatus getStatus() {
        return fStatus;
    }

    /**
     * Provides the error message that should be used for the exception that we
     * just got, null results in default behavior.
     * 
     * @param e
     * @return
     */
    protected String getErrorMessage(Throwable e) {
        // Returning null keeps the cause's localized message.
        return null;
    }

    /**
     * This method should be overridden to provide the actual operation behavior
     * which may be run with progress and which may throw a
     * {@link TeamRepositoryException}
     * 
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    protected abstract T performOperation(IProgressMonitor monitor) throws TeamRepositoryException;

}
