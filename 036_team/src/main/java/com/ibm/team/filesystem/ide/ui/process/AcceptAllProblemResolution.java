/*
 * Resolves a process-advisor failure that blocked incoming changes by accepting those changes into
 * the local workspace. run decodes the advisor data into a description of the source workspace and
 * the disallowed components, then builds a UI context from a shell on the display thread.
 * getChangedComponents matches each listed component against the component sync model, and the
 * matches go to WorkspaceUpdateUtil.accept. If any listed component has no match, or the accept
 * throws FileSystemStatusException, an error dialog is queued and run returns false.
 * mayBeApplicable limits the resolution to one advisor identifier.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.common.internal.process.DisallowIncomingChangeErrorDescription;
import com.ibm.team.filesystem.common.internal.process.DisallowIncomingChangeErrorDescription.DisallowedComponent;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.WorkspaceUpdateUtil;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AcceptAllProblemResolution implements IAdvisorProblemResolutionDelegate {

    /**
     * Returns true once accept has run for all matched components, or when there was nothing to
     * accept; returns false after queuing the error dialog. Progress is split into 5 units, of
     * which only one goes to the accept call.
     */
    public boolean run(IAdvisorInfo info, IProgressMonitor progress) {
        SubMonitor monitor = SubMonitor.convert(progress, 5);
        
        DisallowIncomingChangeErrorDescription error;
        try {
            // A parse failure is rethrown unchecked, so run never returns normally on malformed
            // advisor data.
            error = DisallowIncomingChangeErrorDescription.deserialize(info.getData());
        } catch (DisallowIncomingChangeErrorDescription.ParseException e) {
            // not expected
            throw new RuntimeException(e);
        }
        
        Display display = Display.getDefault();
        // A one-element array lets the anonymous runnable pass the created context back out,
        // because captured locals must be final.
        final UIContext[] context = new UIContext[1];
        // syncExec blocks until the runnable finishes on the UI thread, so context[0] is set
        // before the dilemma handler below reads it.
        display.syncExec(new Runnable() {
            public void run() {
                Shell shell = display.getActiveShell();
                // When no shell is active, the first open shell is used; with no shells at all,
                // the exception aborts run.
                if (shell == null) {
                    Shell[] shells = display.getShells();
                    if (shells.length <= 0) {
                        // cannot display UI without a shell
                        throw new RuntimeException("need a shell"); //$NON-NLS-1$
                    }
                    shell = shells[0];
                }
                context[0] = UIContext.createShellContext(shell);
            }
        });
        
        // Prompts raised during the accept are shown over the shell captured in the context, under
        // the given dialog title.
        WarnWorkspaceUpdate dilemmaHandler = new AcceptAllDilemmaHandler(this, context[0], Messages.AcceptAllProblemResolution_DIALOG_TITLE_1); 
        
        try {
            Collection<IComponentSyncContext> changedComponents = getChangedComponents(error);
            // null means at least one disallowed component had no matching sync context. An empty
            // list means nothing needs accepting, and run still returns true.
            if (changedComponents != null) {
                if (!changedComponents.isEmpty())
                    WorkspaceUpdateUtil.accept(changedComponents, dilemmaHandler, false, false, monitor.newChild(1));
            } else {
                displayMsg(display, context[0]);
                return false;
            }
        } catch (FileSystemStatusException fse) {
            displayMsg(display, context[0]);
            return false;
        } catch (TeamRepositoryException e) {
            throw new RuntimeException(e);  // should never happen...
        }
        return true;
    }

    /**
     * asyncExec queues the dialog without making run wait for it; the runnable does nothing if the
     * shell was disposed before it ran.
     */
    private void displayMsg(Display display, final UIContext contextArg) {
        display.asyncExec(new Runnable() {
            public void run() {
                Shell shell = contextArg.getShell();
                if (shell.isDisposed()) {
                    return;
                }
                MessageDialog.openError(shell, Messages.AcceptAllProblemResolution_ERROR_TITLE, Messages.AcceptAllProblemResolution_ERROR_MESSAGE); 
            }
        });
    }

    /**
     * Indexes the disallowed components by UUID; if two share a UUID, the later one wins. A sync
     * context matches when its local connection is error.sourceUuid and its incoming remote
     * connection is the component's targetUuid. Each match removes the UUID, so a component is
     * added at most once. For example, components A (target T1) and B (target T2), with only A
     * flowing from T1, leave B in the table, and the method returns null.
     */
    private Collection<IComponentSyncContext> getChangedComponents(DisallowIncomingChangeErrorDescription error) throws TeamRepositoryException {
        IComponentSyncModel syncModel = FileSystemResourcesPlugin.getComponentSyncModel();
        Hashtable<UUID, DisallowedComponent> componentIds = new Hashtable<UUID, DisallowedComponent>();
        for (DisallowedComponent badComp : error.components) {
            componentIds.put(badComp.uuid, badComp);
        }
        Collection<IComponentSyncContext> changedContexts = new ArrayList<IComponentSyncContext>();
        
        for (IComponentSyncContext ctx : syncModel.getComponentSyncContexts()) {
            ComponentSyncInfo info = ctx.getComponentSyncInfo();
            if (error.sourceUuid.equals(info.getLocalWorkspaceConnection().getContextHandle().getItemId())) {
                DisallowedComponent dc = componentIds.get(info.getComponent().getItemId());
                // A context with no remote incoming flow never matches, even when its component is
                // listed.
                if (dc != null && info.getRemoteIncoming() != null && dc.targetUuid.equals(info.getRemoteIncoming().connectionHandle.getItemId())) {
                    componentIds.remove(info.getComponent().getItemId());
                    changedContexts.add(ctx);
                }
            }
        }
        if (!componentIds.isEmpty()) {
            // there are some changed components that are not part of this sync model, so we cannot automatically accept...
            return null;
        }
        return changedContexts;
    }

    /**
     * Applies only when the advisor identifier equals this fixed string.
     */
    public boolean mayBeApplicable(IAdvisorInfo info) {
        return "com.ibm.team.process.definitions.server.disallowIncomingChanges".equals(info.getIdentifier());  //$NON-NLS-1$
    }

}
