/*
 * After confirmation, clears the stored parameters of every report query selected in a view.
 * selectionChanged rebuilds a cache of query descriptors from QueryNode elements. run reads the
 * cache to build its message and asks OK/Cancel. On OK it schedules a job that copies the cache
 * and calls clearReportQueryParameters on a working copy of each query. Every access to the cache
 * is synchronized on the list itself, because the job reads it on another thread.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.QueryNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;

public class ClearReportQueryParametersAction implements IObjectActionDelegate {
    /**
     * Also serves as the lock for every read and write of itself.
     */
    private List<IReportQueryDescriptor> queriesCache = new LinkedList<IReportQueryDescriptor>();
    private IWorkbenchSite site;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.site = targetPart.getSite();
    }

    public void run(IAction action) {
        String message = null;
        IReportQueryDescriptor firstReport;
        // The first query and the message are taken under one lock, so both come from the same
        // selection. One query shows its name; four queries show the count 4.
        synchronized (queriesCache) {
            if (queriesCache.isEmpty())
                return;
            firstReport = queriesCache.iterator().next();
            if (queriesCache.size() == 1)
                message = MessageFormat.format(Messages.getString("ClearReportQueryParametersAction.2"), firstReport.getName()); //$NON-NLS-1$
            else
                message = MessageFormat.format(Messages.getString("ClearReportQueryParametersAction.3"), queriesCache.size()); //$NON-NLS-1$
        }
        
        MessageDialog dialog = new MessageDialog(site.getShell(), Messages.getString("ClearReportQueryParametersAction.4"), //$NON-NLS-1$
                                                 null, message, MessageDialog.QUESTION, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
        // Index 0 is the OK button, so Cancel or closing the dialog clears nothing.
        boolean delete = dialog.open() == 0;

        // The manager comes from the first query's repository and is used for every query in the
        // job.
        ITeamRepository repository = (ITeamRepository) firstReport.getOrigin();
        final IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);
        
        if (delete) {
            Job job = new Job(Messages.getString("ClearReportQueryParametersAction.0")) { //$NON-NLS-1$
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        IReportQueryDescriptor[] reports;
                        synchronized (queriesCache) {
                            // Copies the cache under the lock, so selection changes during the job
                            // do not alter which queries are cleared.
                            reports = queriesCache.toArray(new IReportQueryDescriptor[queriesCache.size()]);
                        }
                        // 100 units per query, each handed to one call's sub-monitor.
                        monitor.beginTask("", 100 * queriesCache.size()); //$NON-NLS-1$
                        for (final IReportQueryDescriptor report : reports) {
                            // The manager receives a working copy of each query, not the cached
                            // descriptor.
                            IReportQueryDescriptor queryWorkingCopy = (IReportQueryDescriptor) report.getWorkingCopy();
                            reportManager.clearReportQueryParameters(queryWorkingCopy, new SubProgressMonitor(monitor, 100));
                        }
                        return Status.OK_STATUS;
                    } catch (TeamRepositoryException e) {
                        return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", //$NON-NLS-1$
                                          Messages.getString("ClearReportQueryParametersAction.1"), e); //$NON-NLS-1$
                    } finally {
                        monitor.done();
                    }
                }
            };
            job.setUser(true);
            job.schedule();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        synchronized (queriesCache) {
            // The cache is emptied even when the new selection holds no QueryNode, so a later run
            // returns early.
            queriesCache.clear();
        }
        if (selection instanceof IStructuredSelection) {
            for (final Object obj : ((IStructuredSelection) selection).toArray()) {
                if (obj instanceof QueryNode) {
                    synchronized (queriesCache) {
                        queriesCache.add(((QueryNode) obj).getDescriptor());
                    }
                }
            }
        }
    }

}
