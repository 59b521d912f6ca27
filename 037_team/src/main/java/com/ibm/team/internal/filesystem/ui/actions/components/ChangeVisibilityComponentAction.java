/*
 * Lets the user change the visibility (read scope) of one or more selected components. run first
 * works under a cancellable progress dialog: it checks that all the components share one
 * repository, reads the current read scope and works out a common owner. It then opens a
 * VisibilityPicker preset with that state. If the user confirms, it queues a repository operation
 * that applies the chosen scope to each component. The one-slot arrays declared before the dialog
 * carry results out of the anonymous runnable, because captured locals must be final.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.VisibilityPicker;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.dto.IReadScope;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ChangeVisibilityComponentAction extends AbstractActionDelegate {

    @SuppressWarnings("unchecked")
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Selection elements are adapted to ComponentWrapper, and the same list is reused later by
        // the queued background operation.
        final List<ComponentWrapper> components = AdapterUtil
                .adaptList(selection.toList(), ComponentWrapper.class);

        final IReadScope[] readScope = new IReadScope[1];

        // Find current owners.
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        // A handle with a freshly generated id that marks ownership by a contributor. It lets
        // components owned by different contributors still count as having one common owner kind.
        final IAuditableHandle contributorSentinel = (IAuditableHandle) IContributor.ITEM_TYPE
                .createItemHandle(UUID.generate(), null);
        // owner[0] holds the common owner, which is either the contributor marker or a fetched
        // process area; owner[1] holds the project area when owner[0] is a team area.
        final IAuditableHandle[] owner = new IAuditableHandle[2];
        final ITeamRepository[] repo = new ITeamRepository[1];
        try {
            // The runnable runs forked and cancellable, and the call blocks until it finishes, so
            // the arrays are filled before the code below reads them.
            dialog.run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException {
                    // The progress budget is 100 units: 40 for the read scope, 20 for the owners,
                    // and 20 each for fetching the owner area and its project area.
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    try {
                        List<IComponent> componentHandles = new ArrayList<IComponent>();
                        for (ComponentWrapper cw : components) {
                            // Comparing with a null repo[0] gives false, so the first component
                            // sets it. A later component from another repository clears it and
                            // ends the loop, and every server call is then skipped.
                            if (!cw.getRepository().equals(repo[0])) {
                                if (repo[0] != null) {
                                    repo[0] = null;
                                    break;
                                }
                                repo[0] = cw.getRepository();
                            }

                            IComponent component = cw.getComponent();
                            componentHandles.add(component);
                        }

                        if (repo[0] != null) {
                            IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo[0]);
                            // Only the first returned read scope is kept, as the starting value
                            // for the picker.
                            readScope[0] = mgr.findReadScopeForComponents(componentHandles,
                                    progress.newChild(40)).get(0);

                            List<IAuditableHandle> owners = mgr.findOwnersForComponents(
                                    Collections.unmodifiableList(componentHandles),
                                    progress.newChild(20));

                            // Owners are merged into one value. The first owner sets owner[0]; it
                            // is cleared by a contributor after a non-contributor owner, or by a
                            // process area that differs from owner[0]. For example, teamA then
                            // teamA keeps teamA; contributorX then contributorY keeps the marker;
                            // teamA then contributorX gives null.
                            for (IAuditableHandle ownerHandle : owners) {
                                if (owner[0] == null) {
                                    owner[0] = (ownerHandle instanceof IContributorHandle) ? contributorSentinel
                                            : ownerHandle;
                                } else if (ownerHandle instanceof IContributorHandle
                                        && !owner[0].sameItemId(contributorSentinel)
                                        || ownerHandle instanceof IProcessAreaHandle
                                        && !owner[0].sameItemId(ownerHandle)) {
                                    owner[0] = null;
                                    break;
                                }
                            }

                            IAuditableHandle ownerHandle = owner[0];
                            // A shared process-area owner is replaced with its complete item so
                            // the picker can use it. For a team area, its project area is fetched
                            // as well.
                            if (ownerHandle != null
                                    && ownerHandle instanceof IProcessAreaHandle) {
                                IProcessArea ownerArea = (IProcessArea) repo[0].itemManager()
                                        .fetchCompleteItem(ownerHandle, 0,
                                                progress.newChild(20));
                                owner[0] = ownerArea;
                                if (ownerArea instanceof ITeamArea) {
                                    IProjectAreaHandle projectAreaHandle = ((ITeamArea) ownerArea)
                                            .getProjectArea();
                                    owner[1] = (IProjectArea) repo[0].itemManager()
                                            .fetchCompleteItem(projectAreaHandle,
                                                    0, progress.newChild(20));
                                }
                            }
                        }
                    } catch (TeamRepositoryException e) {
                        // Wrapping lets the checked exception leave run, and it reaches the
                        // InvocationTargetException handler after the dialog.
                        throw new InvocationTargetException(e);
                    } finally {
                        progress.done();
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // Execution continues after an error or a cancel, so the checks below decide using
            // whatever the runnable had filled in.
            ErrorDialog.openError(shell, Messages.ChangeVisibilityComponentAction_0,
                    Messages.ChangeVisibilityComponentAction_1, StatusUtil.newStatus(this, e));
        } catch (InterruptedException e) {
            // operation cancelled by the user
        }
        // Reached when the owners differ, when no owner was returned, or when the runnable stopped
        // before setting one.
        if (owner[0] == null) {
            MessageDialog.openInformation(shell, Messages.ChangeVisibilityComponentAction_4,
                    Messages.ChangeVisibilityComponentAction_5);
            return;
        }

        if (repo[0] == null) {
            MessageDialog.openInformation(shell, Messages.ChangeVisibilityComponentAction_4,
                    Messages.ChangeVisibilityComponentAction_6);
            return;
        }

        VisibilityPicker.PickerMode mode;
        String dialogDescription;
        // The picker mode and the dialog wording depend on whether several components are being
        // changed.
        if (components.size() > 1) {
            mode = VisibilityPicker.PickerMode.COMPONENTS;
            dialogDescription = Messages.ChangeVisibilityComponentAction_multipleComponentsDialogTitle;
        } else {
            mode = VisibilityPicker.PickerMode.COMPONENT;
            dialogDescription = Messages.ChangeVisibilityComponentAction_2;
        }

        VisibilityPicker picker = new VisibilityPicker(new SameShellProvider(shell), repo[0],
                readScope[0], mode, dialogDescription);
        // Only a process-area owner presets the picker's owner and process areas. The contributor
        // marker leaves them unset.
        if (!owner[0].sameItemId(contributorSentinel) && owner[0] instanceof IProcessArea) {
            IProjectArea projectArea = null;
            ITeamArea teamArea = null;
            // The loop stops at the first empty slot, so owner[1] is read only when a project area
            // was fetched. For example, team area T in project P sets teamArea to T and
            // projectArea to P.
            for (int i = 0; i < owner.length && owner[i] != null; i++) {
                if (owner[i] instanceof ITeamArea) {
                    teamArea = (ITeamArea) owner[i];
                } else if (owner[i] instanceof IProjectArea) {
                    projectArea = (IProjectArea) owner[i];
                }
            }
            picker.setOwner((IAuditable) owner[0]);
            picker.setProcessAreas(projectArea, teamArea);
        }
        if (picker.open() == IDialogConstants.OK_ID) {
            final IReadScope scope = picker.getReadScope();
            // The change is queued on this delegate's operation runner rather than run inline, and
            // it uses the scope chosen in the picker.
            getOperationRunner().enqueue(
                    Messages.ChangeVisibilityComponentAction_3,
                    new RepositoryOperation() {
                        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                                throws TeamRepositoryException {
                            SubMonitor progress = SubMonitor.convert(monitor, 100);
                            for (ComponentWrapper cw : components) {
                                IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo[0]);
                                IComponentHandle component = cw.getComponent();
                                // Each component is given IScmService.NOOP_OWNER as its owner
                                // argument and the chosen scope as its visibility.
                                mgr.setComponentOwnerAndVisibility(component,
                                        IScmService.NOOP_OWNER, scope, progress.newChild(50));
                                // Refreshing the shared item afterwards brings the locally cached
                                // component in line with the server.
                                repo[0].itemManager().refreshSharedItems(
                                        Collections.singletonList(component),
                                        progress.newChild(50));
                            }
                        }
                    });
        }
    }
}
