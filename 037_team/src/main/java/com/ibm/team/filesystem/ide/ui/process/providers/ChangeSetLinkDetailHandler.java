/*
 * Handles links to one or more change sets. start parses the tag into a ChangeSetLinkMemento. A
 * click first tries to select the change sets in the Pending Changes view and falls back to
 * opening them in the change explorer. The pending path is taken only when every linked change set
 * is found as an outgoing activity. The lookup uses the loaded workspace named by the link, or a
 * search within one workspace when no loaded workspace matches. Both UI steps are posted to the
 * display thread with syncExec.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.xml.sax.Attributes;

public class ChangeSetLinkDetailHandler extends AbstractLinkDetailHandler<ChangeSetLinkMemento> {

    public ITagMemento start(ITagDetailHandlerContext ctx, String uri, String localName, String qName, Attributes attr) {
        ChangeSetLinkMemento memento = new ChangeSetLinkMemento(this);
        memento.extract(attr);
        // The uuids attribute is required and holds ids separated by whitespace; for example, "a
        // b" splits into the two tokens "a" and "b".
        String[] uuidStrings = attr.getValue("uuids").split("\\s+"); //$NON-NLS-1$//$NON-NLS-2$
        // Presized to the token count, because each token becomes exactly one id.
        ArrayList<UUID> uuids = new ArrayList<UUID>(uuidStrings.length);
        for (String uuidString : uuidStrings) {
            uuids.add(UUID.valueOf(uuidString));
        }
        // Set directly on the package-visible field, after extract has filled the inherited
        // repository and context fields.
        memento.uuids = uuids;
        return memento;
    }

    @Override
    public void showClickResult(ChangeSetLinkMemento memento, final IWorkbenchWindow window, SubMonitor monitor) throws FileSystemException {
        monitor = SubMonitor.convert(monitor);
        String message;
        // Only the task name differs between a single change set and several.
        if (memento.uuids.size() == 1) {
            message = Messages.ChangeSetLinkDetailHandler_OPENING_CS_SINGULAR;
        } else {
            message = Messages.ChangeSetLinkDetailHandler_OPEN_CS_PLURAL;
        }
        monitor.setTaskName(message);
        // The change explorer is opened only when the pending view could not show all the change
        // sets.
        if (showInPendingChangesView(memento, window, monitor)) {
            return;
        }
        showInChangeExplorer(memento, window, monitor);

    }

    private boolean showInPendingChangesView(ChangeSetLinkMemento memento, IWorkbenchWindow window, SubMonitor monitor) throws FileSystemException {
        IComponentSyncModel syncModel = FileSystemResourcesPlugin.getComponentSyncModel();
        IWorkspaceSyncContext wsCtx = null;
        // Finds the local workspace whose repository id and workspace id both match the link; the
        // first match is used.
        for (IWorkspaceSyncContext candidate : syncModel.getWorkspaceSyncContexts()) {
            IWorkspaceConnection local = candidate.getLocal();
            if (local.teamRepository().getId().equals(memento.repoUuid)
                && local.getContextHandle().getItemId().equals(memento.contextUuid)) {
                wsCtx = candidate;
                break;
            }
        }
        List<IRemoteActivity> activities;
        if (wsCtx != null) {
            IComponentSyncContext csCtx = null;
            for (IComponentSyncContext candidate : wsCtx.getComponentSyncContexts()) {
                if (candidate.getComponent().getItemId().equals(memento.component)) {
                    csCtx = candidate;
                    break;
                }
            }
            // The workspace is loaded but does not contain this component, so the pending view
            // cannot show the change sets.
            if (csCtx == null) return false; // unshared component
            activities = ComponentSyncUtil.getOutgoingActivitiesFor(syncModel, memento.getChangeSets(), wsCtx.getLocal());
        } else {
            // No loaded workspace matches the link's context, so the change sets are looked up as
            // outgoing within one workspace.
            activities = ComponentSyncUtil.getOutgoingActivitiesWithinOneWorkspace(syncModel, memento.getChangeSets());
        }

        // Every linked id must have an outgoing activity. For example, 3 ids but only 2 activities
        // means one change set is not pending here, so the explorer is used instead.
        if (activities.size() != memento.uuids.size()) {
            return false; // not pending
        }
        // The view is looked up by id; if it is not registered, the failure is logged and the
        // caller falls back.
        IViewDescriptor desc = PlatformUI.getWorkbench().getViewRegistry().find("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
        if (desc == null) {
            StatusUtil.log(UiPlugin.getDefault(), "Couldn't find Pending Changes view"); //$NON-NLS-1$
            return false;
        }
        // Final copies so that the anonymous runnable can capture them.
        final IViewDescriptor finalDesc = desc;
        final IWorkbenchWindow finalWindow = window;
        final List<IRemoteActivity> finalActivities = activities;
        Shell shell = window.getShell();
        // Without a shell there is no display to run on, so failure is reported and the caller
        // falls back.
        if (shell == null) return false;
        // A one-element array lets the runnable hand back a result; syncExec blocks until run
        // finishes, so reading it afterwards sees the value.
        final boolean[] retVal = new boolean[1];
        shell.getDisplay().syncExec(new Runnable() {
            public void run() {
                try {
                    IViewPart view = finalWindow.getActivePage().showView(finalDesc.getId());
                    // showView can return another kind of part; only the real view receives the
                    // selection and counts as success.
                    if (view instanceof LocalWorkspaceChangesView) {
                        ((LocalWorkspaceChangesView) view).getActiveChangesViewPage().setSelection(new StructuredSelection(finalActivities));
                        retVal[0] = true;
                    }
                } catch (PartInitException e) {
                    StatusUtil.log(UiPlugin.getDefault(), e);
                }
            }
        });
        return retVal[0];
    }

    private void showInChangeExplorer(ChangeSetLinkMemento memento, final IWorkbenchWindow window, SubMonitor monitor) throws FileSystemException {
        // The repository is resolved first, so an unknown repository throws before anything is
        // opened.
        ITeamRepository repo = memento.getRepository();
        monitor = SubMonitor.convert(monitor, "Opening change explorer", 1); //$NON-NLS-1$
        // The handles are prepared before syncExec, so the runnable only reads finished, final
        // data.
        final ArrayList<IChangeSetHandle> wrapped = new ArrayList<IChangeSetHandle>(memento.uuids.size());
        for (IChangeSetHandle csHandle : memento.getChangeSets()) {
            wrapped.add(csHandle);
        }
        // The explorer input pairs the change sets with a snapshot of the link's context in that
        // repository.
        final SnapshotId snapshotId = SnapshotId.getSnapshotId(repo, memento.getContextHandle());

        Shell shell = window.getShell();
        // Without a shell nothing is opened and no error is reported.
        if (shell == null) return;

        shell.getDisplay().syncExec(new Runnable() {
            public void run() {
                ChangesViewConverter.openChangeExplorer(window.getActivePage(), new ChangeSetInput(snapshotId, wrapped));
            }
        });
    }
}
