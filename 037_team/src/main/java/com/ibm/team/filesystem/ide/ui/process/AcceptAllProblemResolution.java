/*
 * Resolves a disallow-incoming-changes advisor failure by accepting the incoming changes that the
 * failure names. run decodes the error description from the advisor data, builds a UI context from
 * the active or first shell on the UI thread, and matches each disallowed component against the
 * component sync model. If every component is found, the matches are accepted through
 * WorkspaceUpdateUtil with a dilemma handler that only shows information dialogs when components
 * would be added, removed or replaced. If any component is missing, an error dialog is posted and
 * run returns false. mayBeApplicable limits this to a single advisor identifier.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.common.internal.process.DisallowIncomingChangeErrorDescription;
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

public class AcceptAllProblemResolution implements
        IAdvisorProblemResolutionDelegate {

    /**
     * Parse and repository errors are rethrown unchecked; an empty match list still returns true
     * without accepting anything.
     */
    @Override
    public boolean run(IAdvisorInfo info, IProgressMonitor progress) {
        final SubMonitor monitor = SubMonitor.convert(progress, 5);
        final DisallowIncomingChangeErrorDescription error;
        try {
            error = DisallowIncomingChangeErrorDescription.deserialize(info.getData());
        } catch (DisallowIncomingChangeErrorDescription.ParseException e) {
            throw new RuntimeException(e);
        }
        
        final Display display = Display.getDefault();
        // The one-element array lets the UI runnable hand back the context; syncExec blocks until
        // the runnable finishes, so context[0] is set when it is read.
        final UIContext[] context = new UIContext[1];
        display.syncExec(new Runnable(){

            @Override
            public void run() {
                Shell shell = display.getActiveShell();
                // With no active shell, the first open shell is used; with no shells at all, the
                // runnable throws.
                if (shell == null) {
                    Shell[] shells = display.getShells();
                    if (shells.length > 0) {
                        shell = shells[0];
                    } else {
                        throw new RuntimeException("need a shell"); //$NON-NLS-1$
                    }
                }
                context[0] = UIContext.createShellContext(shell);
                
            }
            
        });
        // Inside this handler, context is the handler's own member and not the local array, since
        // the array has no getDisplay; both overrides return 1 once the dialog closes.
        WarnWorkspaceUpdate dilemmaHandler = new WarnWorkspaceUpdate(context[0], Messages.AcceptAllProblemResolution_DIALOG_TITLE_1){

            @Override
            public int componentsToBeAddedOrRemoved(
                    Collection<ConfigurationFacade> addedConfigurations,
                    Collection<ConfigurationFacade> removedConfigurations) {
                // syncExec keeps the accepting thread waiting until the user dismisses the dialog.
                context.getDisplay().syncExec(new Runnable(){

                    @Override
                    public void run() {
                        MessageDialog.openInformation(context.getShell(), 
                                Messages.AcceptAllProblemResolution_ADDED_OR_REMOVED_COMPONENT_TITLE, 
                                Messages.AcceptAllProblemResolution_ADDED_OR_REMOVED_COMPONENT_MESSAGE);
                    }
                    
                });
                return 1;
            }

            @Override
            public int componentReplacementCandidates(
                    Collection<ConfigurationFacade> addedConfigurations) {
                context.getDisplay().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        MessageDialog.openInformation(context.getShell(),
                                Messages.AcceptAllProblemResolution_REPLACED_COMPONENT_TITLE,
                                Messages.AcceptAllProblemResolution_REPLACED_COMPONENT_MESSAGE);
                    }

                    });
                return 1;
            }
            
        };
        
        try {
            Collection<IComponentSyncContext> changedComponents = getChangedComponents(error);
            // Null means at least one disallowed component had no matching sync context; an empty
            // collection means there is nothing to accept.
            if (changedComponents != null) {
                if (!changedComponents.isEmpty()) {
                    WorkspaceUpdateUtil.accept(changedComponents, dilemmaHandler, false, false, monitor.newChild(1));
                }
            } else {
                // asyncExec posts the error without waiting, and the dialog is skipped if the
                // shell has been disposed by then.
                display.asyncExec(new Runnable(){

                    @Override
                    public void run() {
                        final Shell shell = context[0].getShell();
                        if (shell.isDisposed())
                            return;
                        MessageDialog.openError(shell, 
                                Messages.AcceptAllProblemResolution_ERROR_TITLE, 
                                Messages.AcceptAllProblemResolution_ERROR_MESSAGE);
                    }
                    
                });
                return false;
            }
        } catch (TeamRepositoryException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Example: the error names components X and Y; a sync context of the source workspace has X
     * with incoming changes from X's target, so it is matched and removed from the map, but no
     * context matches Y, so the map is left non-empty and null is returned.
     */
    private Collection<IComponentSyncContext> getChangedComponents(
            DisallowIncomingChangeErrorDescription error) throws TeamRepositoryException {
        IComponentSyncModel syncModel = FileSystemResourcesPlugin.getComponentSyncModel();
        
        Hashtable<UUID, DisallowIncomingChangeErrorDescription.DisallowedComponent> componentIds = new Hashtable<UUID, DisallowIncomingChangeErrorDescription.DisallowedComponent>();
        for (DisallowIncomingChangeErrorDescription.DisallowedComponent badComp : error.components) {
            componentIds.put(badComp.uuid, badComp);
        }
        
        Collection<IComponentSyncContext> changedContexts = new ArrayList<IComponentSyncContext>();
        for (IComponentSyncContext ctx : syncModel.getComponentSyncContexts()) {
            ComponentSyncInfo info = ctx.getComponentSyncInfo();
            // Only contexts whose local workspace connection is the error's source workspace are
            // considered.
            if (error.sourceUuid.equals(info.getLocalWorkspaceConnection().getContextHandle().getItemId())) {
                DisallowIncomingChangeErrorDescription.DisallowedComponent dc = componentIds.get(info.getComponent().getItemId());
                // A match also needs remote incoming changes whose connection is the target named
                // for that component.
                if (dc != null && 
                        info.getRemoteIncoming() != null && 
                        dc.targetUuid.equals(info.getRemoteIncoming().connectionHandle.getItemId())) {
                    // Removing the match means each component is counted once, and anything still
                    // in the map afterwards marks a component that was not found.
                    componentIds.remove(info.getComponent().getItemId());
                    changedContexts.add(ctx);
                }
            }
        }
        if (!componentIds.isEmpty()) {
            return null;
        }
        return changedContexts;
    }

    @Override
    public boolean mayBeApplicable(IAdvisorInfo info) {
        // Applies only to results from the disallow-incoming-changes advisor, matched on the exact
        // identifier.
        return "com.ibm.team.process.definitions.server.disallowIncomingChanges".equals(info.getIdentifier()); //$NON-NLS-1$
    }

}
