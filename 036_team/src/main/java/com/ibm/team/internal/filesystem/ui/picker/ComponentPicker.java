/*
 * Lets the user choose one component of a repository workspace. pickComponent starts a background
 * job. The job resolves the workspace's repository and connection, fetches the complete component
 * items and wraps each one with that connection. It then hands the list to the UI thread of the
 * display that was current when pickComponent was called. There, no components shows an
 * information dialog, exactly one goes straight to the callback, and several open a selection
 * dialog whose first chosen element goes to the callback. openModalDialog skips the fetch and
 * shows the selection dialog for a list the caller has already built.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.queries.SetWithListenersPartFactory;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ComponentPicker {

    /**
     * Resolves the wrapper to its workspace and delegates. The callback fires later on the UI
     * thread, or not at all if fetching fails.
     */
    public static void pickComponent(final Shell shell, final AbstractPlaceWrapper place,
        final String message, final IPartResult result) {
        pickComponent(shell, place.getWorkspace(), message, result);
    }

    public static void pickComponent(final Shell shell, final IWorkspace place, final String message,
        final IPartResult result) {
        // Captured here because the job runs on a worker thread, where Display.getCurrent returns
        // null. This method must therefore be called from a UI thread.
        final Display display = Display.getCurrent();
        Job fetchJob = new Job(Messages.ComponentPicker_0) {
            protected IStatus run(IProgressMonitor monitor) {
                // The monitor gets 100 work units, and half of them are handed to the item fetch.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                
                final IWorkspaceConnection connection;
                List components;
                try {
                    // Any TeamRepositoryException in these steps ends the job with an error status
                    // before the UI step is queued, so result.setResult is never called.
                    ITeamRepository repo = Repositories.getRepository(place);
                    connection = ConnectionUtil.getConnection(repo, place);
                    components = connection.getComponents();
                    // Replaces the items returned by getComponents with completely fetched items,
                    // passing flags 0.
                    components = repo.itemManager().fetchCompleteItems(components, 0, progress.newChild(50));
                } catch (TeamRepositoryException e) {
                    return StatusUtil.newStatus(this, "Unable to fetch the list of components for repository workspace " + place.getName(), e); //$NON-NLS-1$
                }

                // Each wrapper pairs a component with the connection it was fetched through.
                final List resultList = new ArrayList(components.size());
                for (Iterator i = components.iterator(); i.hasNext();) {
                    IComponent component = (IComponent) i.next();
                    if (components != null)
                        resultList.add(WorkspaceComponentWrapper.newWrapper(connection, component));
                }
                // asyncExec only queues this work, so the job returns OK as soon as it is queued,
                // not after the user has chosen.
                display.asyncExec(new Runnable() {
                    public void run() {
                        // The shell may have closed while the fetch ran. In that case nothing is
                        // shown and the callback is not called.
                        if (shell.isDisposed())
                            return;
                        if (resultList.isEmpty()) {
                            Parts
                                .openDialog(
                                    shell,
                                    null,
                                    new MessageDialogFactory(
                                        1,
                                        Messages.ComponentPicker_2,
                                        Messages.ComponentPicker_3));
                        } else if (resultList.size() == 1) {
                            // With a single component no dialog opens; a workspace holding one
                            // component is picked immediately.
                            result.setResult(resultList.get(0));
                        } else {
                            // The dialog part is built over this set, titled with
                            // ComponentPicker_4 and showing the caller's message.
                            WritableSetWithListeners writableSet = new WritableSetWithListeners();
                            writableSet.addAll(resultList);
                            IPartFactory pf = new SetWithListenersPartFactory(writableSet,
                                Messages.ComponentPicker_4, message);
                            Parts.openDialog(shell, new IPartResult() {
                                // The dialog reports its selection as a List. Only the first
                                // element is forwarded; an empty list or a value that is not a
                                // List leaves the callback uncalled.
                                public void setResult(Object value) {
                                    if (value instanceof List) {
                                        List ss = (List)value;
                                        if (!ss.isEmpty())
                                            result.setResult(ss.iterator().next());
                                    }
                                }
                            }, pf);
                        }
                    }
                });
                return Status.OK_STATUS;
            }};
            
        fetchJob.schedule();
    }

    /**
     * Shows the selection dialog for a prepared list. syncExec runs the code on the shell's UI
     * thread and blocks the calling thread until it returns, so this may be called from a
     * background thread. The same first-element rule applies to the result.
     */
    public static void openModalDialog(final Shell shell,
        final List<WorkspaceComponentWrapper> components, final String message, final IPartResult result) {
        shell.getDisplay().syncExec(new Runnable() {
            public void run() {
                WritableSetWithListeners writableSet = new WritableSetWithListeners();
                writableSet.addAll(components);
                IPartFactory pf = new SetWithListenersPartFactory(writableSet,
                    Messages.ComponentPicker_4, message);
                Parts.openModalDialog(shell, new IPartResult() {
                    public void setResult(Object value) {
                        if (value instanceof List) {
                            List ss = (List)value;
                            if (!ss.isEmpty())
                                result.setResult(ss.iterator().next());
                        }
                    }
                }, pf);
            }
        });
    }
}
