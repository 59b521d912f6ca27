/*
 * Sets the current work item to the first handle a finder job yields; null is passed when there is
 * no finder or it finds nothing. A failed find cancels the job before the factory is touched. The
 * factory's existing activation callback is saved, replaced with null for the call, and put back
 * in a finally block, so it is restored even if the operation throws.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.ide.ui.TaskProviderFactory;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Proxy job for setting the current work item.  Pauses the task activation callbacks while running.
 */
public class SetCurrentWorkItemJob extends Job {
        /**
         * May be null, in which case handles stays empty.
         */
        AbstractFindWorkItemJob input;
        public SetCurrentWorkItemJob(String name, AbstractFindWorkItemJob input) {
                super(name);
                this.input = input;
        }
        @Override
        protected IStatus run(IProgressMonitor monitor) {
                List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
                if (input != null) {
                        IStatus inputStatus = input.getFindResult(handles);
                        if (inputStatus == null || !inputStatus.isOK()) {
                                return Status.CANCEL_STATUS;
                        }
                }
                TaskProviderFactory factory = TaskProviderFactory.getFactory();
                Object callback = factory.getTaskActivationCallback();
                try {
                        factory.setTaskActivationCallback(null);
                        // Any handles after the first are ignored, and the operation's status
                        // becomes the job's result.
                        return ClearCaseWorkItemOps.setCurrentWorkItem(handles.size() > 0 ? handles.get(0) : null, monitor);
                } finally {
                        factory.setTaskActivationCallback(callback);
                }
        }
}
