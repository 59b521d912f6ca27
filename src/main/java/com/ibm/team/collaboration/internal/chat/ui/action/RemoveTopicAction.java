/*
 * Removes the topics selected in a viewer from a meeting. run copies the selected elements that
 * are IItem instances into a list. It then schedules a short-priority system job that turns each
 * item into a URI reference and removes that reference from the meeting's topics. Items that yield
 * no reference are skipped. The job stops with a cancel status if it is cancelled between items.
 */
package com.ibm.team.collaboration.internal.chat.ui.action;

import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.internal.chat.ui.ChatMessages;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.repository.common.IItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.PlatformUI;

public final class RemoveTopicAction extends Action {

    final CollaborationMeeting fMeeting;

    /**
     * Viewer whose current selection names the topics to remove; it is read only in run, never
     * inside the job.
     */
    private final StructuredViewer fViewer;

    public RemoveTopicAction(final StructuredViewer pViewer, final CollaborationMeeting pMeeting) {
        super(ChatMessages.RemoveTopicAction_0);
        Assert.isNotNull(pMeeting);
        Assert.isNotNull(pViewer);
        fMeeting = pMeeting;
        fViewer = pViewer;
        setDescription(ChatMessages.RemoveTopicAction_2);
        setToolTipText(ChatMessages.RemoveTopicAction_3);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.ibm.team.collaboration.ui.remove_topic"); //$NON-NLS-1$
    }

    public void run() {
        // The selection is copied on the calling thread because the job runs on a worker thread,
        // where SWT viewers must not be read. Non-IItem elements are dropped. An empty selection
        // still schedules a job, which does nothing and returns OK.
        final IStructuredSelection structuredSelection = (IStructuredSelection) fViewer.getSelection();
        final List<IItem> items = new ArrayList<IItem>(structuredSelection.size());
        for (Iterator<?> selectionItr = structuredSelection.iterator(); selectionItr.hasNext();) {
            final Object object = selectionItr.next();
            if (object instanceof IItem) {
                items.add((IItem) object);
            }
        }
        final Job job = new FoundationJob(ChatMessages.RemoveTopicAction_1) {
            protected IStatus runProtected(final IProgressMonitor monitor) {
                Assert.isNotNull(monitor);
                try {
                    // Total work is 100 per item, matching the 100-unit sub-monitor that each
                    // Hyperlinks.create call consumes; two items give 200.
                    monitor.beginTask(ChatMessages.RemoveTopicAction_4, items.size() * 100);
                    {
                        for (IItem item : items) {
                            if (monitor.isCanceled()) {
                                return Status.CANCEL_STATUS;
                            }
                            final URIReference topic = Hyperlinks.create(item, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                            if (topic != null) {
                                fMeeting.removeTopic(topic);
                            }
                        }
                    }
                    return Status.OK_STATUS;
                } finally {
                    // done() runs on every exit, including the early cancel return.
                    monitor.done();
                }
            }
        };
        job.setPriority(Job.SHORT);
        // As a system job it is not shown in the progress UI by default.
        job.setSystem(true);
        job.schedule();
    }

}
