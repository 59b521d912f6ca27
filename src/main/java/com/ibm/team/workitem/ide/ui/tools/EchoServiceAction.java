/*
 * Measures the round-trip time of the work item test service's echo call against the repository
 * picked in a structured selection. selectionChanged keeps the last selection, and run acts only
 * when that selection's first element is an ITeamRepository. It then schedules a background job
 * that makes one cancelable service call. Inside it, the job echoes an empty payload and then
 * strings of 1,000, 10,000 and 100,000 characters, each RUNS times, and logs each call's duration
 * as an info entry. A TeamRepositoryException ends the job with an error status.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.IWorkItemTestService;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class EchoServiceAction implements IObjectActionDelegate {

    /**
     * Repetitions per payload; with four payloads the job makes 12 echo calls in all.
     */
    private static final int RUNS = 3;
    private ISelection fSelection;

    public EchoServiceAction() {
        super();
    }

    public void run(IAction action) {
        if (fSelection instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) fSelection;
            Object element = selection.getFirstElement();
            if (element instanceof ITeamRepository) {
                final ITeamRepository teamRepository = (ITeamRepository) element;
                Job j = new FoundationJob("Echo Auditable") { //$NON-NLS-1$
                    @Override
                    protected IStatus runProtected(IProgressMonitor monitor) {
                        try {
                            // The repository object is cast to IClientLibraryContext to reach both
                            // the service lookup and the cancelable call.
                            final IClientLibraryContext context = (IClientLibraryContext) teamRepository;
                            final IWorkItemTestService service = (IWorkItemTestService) context.getServiceInterface(IWorkItemTestService.class);
                            context.callCancelableService(new IClientLibraryContext.IServiceRunnable() {

                                public Object run(IProgressMonitor m) throws TeamRepositoryException {
                                    echo(service, "empty payload", null, m); //$NON-NLS-1$
                                    int[] lengths = { 1000, 10 * 1000, 100 * 1000 };
                                    for (int i = 0; i < lengths.length; ++i) {
                                        // Each payload string repeats the text from getName()
                                        // until it reaches exactly the listed length.
                                        echo(service, "string of length " + lengths[i], new Object[] { multiply(getName(), lengths[i]) }, m); //$NON-NLS-1$
                                    }
                                    return null;
                                }

                                private String multiply(String s, int n) {
                                    // An empty string would never grow the buffer, so the loop
                                    // below would not end.
                                    Assert.isTrue(s.length() > 0);
                                    StringBuffer b = new StringBuffer(n);
                                    while (b.length() < n) {
                                        b.append(s);
                                    }
                                    // The last copy may overshoot, so the result is cut to n:
                                    // "abc" with n = 7 grows to "abcabcabc" and is returned as
                                    // "abcabca".
                                    return b.substring(0, n);
                                }

                                private void echo(IWorkItemTestService service, String description, Object payload, IProgressMonitor m) throws TeamRepositoryException {
                                    for (int i = 0; i < RUNS; ++i) {
                                        long start = System.currentTimeMillis();
                                        // The payload is wrapped in a one-element array, so the
                                        // empty case sends an array holding null.
                                        service.echo(new Object[] { payload });
                                        // Cancellation is checked only between calls, so a call
                                        // already in progress runs to completion, and that call's
                                        // time is not logged.
                                        if (m.isCanceled()) {
                                            throw new OperationCanceledException();
                                        }
                                        long time = System.currentTimeMillis() - start;
                                        WorkItemIDEUIToolsPlugin.getDefault().log(IStatus.INFO, "Echo request with " + description + " took " + time + "ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                    }
                                }
                            }, monitor);
                            return Status.OK_STATUS;
                        } catch (TeamRepositoryException x) {
                            // The caught exception is kept in the status, while the status message
                            // is left empty.
                            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui.tools", IStatus.ERROR, "", x); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                };
                j.schedule();
            }
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        this.fSelection = selection;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }
}
