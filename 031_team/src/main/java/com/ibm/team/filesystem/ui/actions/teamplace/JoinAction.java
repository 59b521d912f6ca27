/*
 * Starts joining a stream from the first selected element, once that element adapts to a
 * workspace. A queued repository operation connects to it, compares its component list with its
 * flattened component hierarchy, and fetches those subcomponents with permission checks.
 * Subcomponents the fetch does not return are reported. If any are also in the stream's unreadable
 * list, the user is asked whether to proceed; otherwise the user confirms a notice. Unless the
 * user declines, the join wizard opens on the display thread, seeded with the repository, the
 * stream and a private read scope, using the shell captured in run.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.join.JoinWizard;
import com.ibm.team.internal.filesystem.ui.wizards.join.NewWorkspaceSeedData;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IReadScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class JoinAction extends AbstractActionDelegate {

    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
        // Only the first selected element is used, so an empty selection or a null first element
        // does nothing.
        if (sel.isEmpty() || sel.getFirstElement() == null)
            return;
        Object element = sel.getFirstElement();
        // Elements that cannot be adapted to a workspace are ignored without any message.
        final IWorkspace streamWS = (IWorkspace) Adapters.getAdapter(element, IWorkspace.class);
        if (streamWS == null)
            return;

        final Display display = shell.getDisplay();
        // The cast expects the workspace's origin to be a team repository; that repository is used
        // both for the connection and for the wizard's seed data.
        final ITeamRepository repo = (ITeamRepository) streamWS.getOrigin();

        // The checks contact the repository, so they run as a queued operation and run returns
        // before they finish.
        getOperationRunner().enqueue(Messages.JoinAction_checkingForInaccessibleSubcomponentsJobName, new RepositoryOperation() {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Only a declined dialog clears this, so an empty hierarchy or a fully readable
                // one goes straight to the wizard.
                boolean shouldJoinStream = true;

                Set<UUID> componentsInSeedStream = new HashSet<UUID>();
                Set<UUID> inaccessibleComponentsInSeedStream = new HashSet<UUID>();
                Map<UUID, IComponent> subcomponentsInSeedStream = new HashMap<UUID, IComponent>();
                Map<UUID, IComponent> subcomponentsNotInSeedStream = new HashMap<UUID, IComponent>();
                Set<UUID> allInaccessibleSubcomponents = new HashSet<UUID>();
                Set<UUID> inaccessibleSubcomponentsInSeedStream = new HashSet<UUID>();
                // Progress is split in two halves: 50 units for opening the connection and 50 for
                // the permission-aware fetch, which is skipped when there are no subcomponents.
                SubMonitor progress = SubMonitor.convert(monitor, 100);

                IWorkspaceConnection stream = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(streamWS, progress.newChild(50));
                // get the components in the seed stream
                for (Object o : stream.getComponents()) {
                    // Only component handles are recorded; their ids are later used to sort
                    // fetched subcomponents by stream membership.
                    if (o instanceof IComponentHandle)
                        componentsInSeedStream.add(((IComponentHandle) o).getItemId());
                }

                // get the components in the seed stream that the caller cannot read
                for (IComponentHandle c : stream.getUnreadableComponents())
                    inaccessibleComponentsInSeedStream.add(c.getItemId());
                IComponentHierarchyResult subcomponentResult = stream.getComponentHierarchy(null);

                // The flattened hierarchy is copied into a new map whose values are the handles to
                // fetch; if it is empty, no fetch or dialog happens.
                Map<UUID, IComponentHandle> subcomponentsToFetch = new HashMap<UUID, IComponentHandle>(subcomponentResult.getFlattenedElementsMap());

                if (!subcomponentsToFetch.isEmpty()) {
                    // Items the fetch cannot return appear in getMissingItems, and the code below
                    // treats each of those as an inaccessible subcomponent.
                    IFetchResult fetchResult = stream.teamRepository().itemManager().fetchCompleteItemsPermissionAware(new ArrayList<IComponentHandle>(subcomponentsToFetch.values()),
                            1, progress.newChild(50));

                    for (Object retrievedItem : fetchResult.getRetrievedItems()) {
                        if (retrievedItem instanceof IComponent) {
                            IComponent subcomponent = (IComponent) retrievedItem;
                            // Each fetched subcomponent is filed by whether its id is among the
                            // stream's own components.
                            if (componentsInSeedStream.contains(subcomponent.getItemId()))
                                subcomponentsInSeedStream.put(subcomponent.getItemId(), subcomponent);
                            else
                                subcomponentsNotInSeedStream.put(subcomponent.getItemId(), subcomponent);
                        }
                    }

                    for (Object missingItem : fetchResult.getMissingItems()) {
                        if (missingItem instanceof IComponentHandle) {
                            IComponentHandle subcomponent = (IComponentHandle) missingItem;
                            allInaccessibleSubcomponents.add(subcomponent.getItemId());
                            // A missing subcomponent counts as in the stream only if the stream
                            // also lists it as unreadable; for example, missing {A, B} with
                            // unreadable {B} gives {B} and leads to the proceed question.
                            if (inaccessibleComponentsInSeedStream.contains(subcomponent.getItemId()))
                                inaccessibleSubcomponentsInSeedStream.add(subcomponent.getItemId());
                        }
                    }

                    // Dialogs appear only when at least one subcomponent was missing from the
                    // fetch.
                    if (!allInaccessibleSubcomponents.isEmpty()) {
                        // if there are subcomponents in the seed stream that the user cannot access, ask the user
                        // whether to proceed
                        if (!inaccessibleSubcomponentsInSeedStream.isEmpty()) {
                            int numInaccessibleComponents = inaccessibleSubcomponentsInSeedStream.size();
                            String dialogTitle;
                            String dialogMessage;
                            // With exactly one inaccessible subcomponent the message names its
                            // UUID; with more, it gives only the count.
                            if (numInaccessibleComponents == 1) {
                                dialogTitle = Messages.JoinAction_inaccessibleSubcomponentTitle;
                                String uuid = inaccessibleSubcomponentsInSeedStream.iterator().next().getUuidValue();
                                dialogMessage = NLS.bind(Messages.JoinAction_inaccessibleSubcomponentInStream_proceed_1, uuid);
                            } else {
                                dialogTitle = Messages.JoinAction_inaccessibleSubcomponentsTitle;
                                dialogMessage = NLS.bind(Messages.JoinAction_inaccessibleSubcomponentInStream_proceed_2, numInaccessibleComponents);
                            }

                            // The question dialog is given false as its last argument; a negative
                            // answer stops the join.
                            if (!DialogUtil.openQuestionDialog(shell, dialogTitle, dialogMessage, false))
                                shouldJoinStream = false;
                        }
                        // if there are inaccessible subcomponents that are not in the seed stream, notify the user
                        else {
                            // In this branch none of the missing subcomponents is in the stream's
                            // unreadable list, so the count covers all of them.
                            int numInaccessibleComponents = allInaccessibleSubcomponents.size();
                            String dialogTitle;
                            String dialogMessage;
                            if (numInaccessibleComponents == 1) {
                                dialogTitle = Messages.JoinAction_inaccessibleSubcomponentTitle;
                                String uuid = allInaccessibleSubcomponents.iterator().next().getUuidValue();
                                dialogMessage = NLS.bind(Messages.JoinAction_inaccessibleSubcomponentNotInStream, uuid);
                            } else {
                                dialogTitle = Messages.JoinAction_inaccessibleSubcomponentsTitle;
                                dialogMessage = NLS.bind(Messages.JoinAction_inaccessibleSubcomponentsNotInStream, numInaccessibleComponents);
                            }
                            // Cancelling the confirmation stops the join in the same way as
                            // declining the question above.
                            if (!DialogUtil.openConfirm(shell, dialogTitle, dialogMessage, true))
                                shouldJoinStream = false;
                        }
                    }
                }

                if (shouldJoinStream) {
                    // The wizard and its dialog are built through the display captured in run,
                    // because this code runs inside the queued operation.
                    SWTUtil.greedyExec(display, shell, new Runnable() {
                        public void run() {
                            JoinWizard wizard = new JoinWizard(new NewWorkspaceSeedData(repo, streamWS, IReadScope.FACTORY.createPrivateScope()), JoinAction.this.getContext());
                            WizardDialog dialog = new WizardDialog(shell, wizard);
                            if (dialog.open() != Window.OK)
                                return;
                        }
                    });
                }

            }
        });

    }

}
