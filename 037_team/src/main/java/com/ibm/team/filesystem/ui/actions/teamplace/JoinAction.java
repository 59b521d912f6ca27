/*
 * Lets the user create a workspace from a selected stream, but first checks, in a queued
 * repository operation, whether the stream's component hierarchy holds subcomponents the user
 * cannot read. The handler adapts the selection to an IWorkspace. The operation then opens a
 * connection to it, collects the stream's component ids and its unreadable component ids, and
 * fetches every component in the flattened hierarchy with a permission-aware fetch. The missing
 * items decide the outcome: an error and no join when any of them is also an unreadable stream
 * component, a confirm dialog otherwise. Only when the flag survives does it open the JoinWizard,
 * seeded with the repository, the stream and a private read scope.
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
        // An empty selection, or one whose first element is null, ends the action without queuing
        // any work, and only the first element is ever used.
        if (sel.isEmpty() || sel.getFirstElement() == null) {
            return;
        }
        
        // The element may be the workspace itself or anything Adapters can turn into one; when no
        // IWorkspace adapter exists the action does nothing.
        final IWorkspace streamWS = (IWorkspace) Adapters.getAdapter(sel.getFirstElement(), IWorkspace.class);
        if (streamWS == null) {
            return;
        }
        
        final Display display = shell.getDisplay();
        // The repository comes from the workspace's origin. It is captured with the display as
        // finals so the queued operation and the wizard runnable can use them.
        final ITeamRepository repo = (ITeamRepository) streamWS.getOrigin();
        
        getOperationRunner().enqueue(Messages.JoinAction_checkingForInaccessibleSubcomponentsJobName,
                new RepositoryOperation() {

                    @Override
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                            throws TeamRepositoryException, FileSystemException, OperationFailedException {
                        // Starts true so a stream with no subcomponents, or with none missing,
                        // goes straight to the wizard; each dialog path below may clear it.
                        boolean shouldJoinStream = true;
                        
                        // Ids of the stream's readable components and ids the stream reports as
                        // unreadable; subcomponents are later sorted against these two sets.
                        Set<UUID> componentsInSeedStream = new HashSet<UUID>();
                        Set<UUID> inaccessibleComponentsInSeedStream = new HashSet<UUID>();
                        
                        Map<UUID, IComponent> subcomponentsInSeedStream = new HashMap<UUID, IComponent>();
                        Map<UUID, IComponent> subcomponentsNotInSeedStream = new HashMap<UUID, IComponent>();
                        
                        // Every subcomponent the fetch could not return, and the subset of those
                        // the stream also lists as unreadable, which is what makes the join fail
                        // outright.
                        Set<UUID> allInaccessibleSubcomponents = new HashSet<UUID>();
                        Set<UUID> inaccessibleSubcomponentsInSeedStream = new HashSet<UUID>();
                        
                        // Half of the 100 units go to opening the connection and half to the
                        // fetch; when the hierarchy is empty the second half is never used.
                        SubMonitor progress = SubMonitor.convert(monitor, 100);
                        IWorkspaceConnection stream = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(streamWS, progress.newChild(50));
                        for (Object o : stream.getComponents()) {
                            if (o instanceof IComponentHandle) {
                                componentsInSeedStream.add(((IComponentHandle)o).getItemId());
                            }
                        }
                        
                        for (IComponentHandle c : stream.getUnreadableComponents()) {
                            inaccessibleComponentsInSeedStream.add(c.getItemId());
                        }
                        
                        IComponentHierarchyResult subcomponentResult = stream.getComponentHierarchy(null);

                        // The flattened elements map gives one handle per component id. It is
                        // copied into a new map before its values are fetched.
                        Map<UUID, IComponentHandle> subcomponentsToFetch = new HashMap<UUID, IComponentHandle>(subcomponentResult.getFlattenedElementsMap());
                        if (!subcomponentsToFetch.isEmpty()) {
                            
                            // Retrieved items and missing items are read separately below, and a
                            // missing item is what this action treats as an inaccessible
                            // subcomponent.
                            IFetchResult fetchResult = stream.teamRepository().itemManager().fetchCompleteItemsPermissionAware(
                                    new ArrayList<IComponentHandle>(subcomponentsToFetch.values()),
                                    1, progress.newChild(50));

                            for (Object retrievedItem : fetchResult.getRetrievedItems()) {
                                if (retrievedItem instanceof IComponent) {
                                    IComponent subcomponent = (IComponent)retrievedItem;
                                    // Example: the stream holds A and B, and the hierarchy lists B
                                    // and C, both readable; B goes to the in-stream map and C to
                                    // the not-in-stream map.
                                    if (componentsInSeedStream.contains(subcomponent.getItemId())) {
                                        subcomponentsInSeedStream.put(subcomponent.getItemId(), subcomponent);
                                    } else {
                                        subcomponentsNotInSeedStream.put(subcomponent.getItemId(), subcomponent);
                                    }
                                }
                            }

                            for (Object missingItem : fetchResult.getMissingItems()) {
                                if (missingItem instanceof IComponentHandle) {
                                    IComponentHandle subcomponent = (IComponentHandle)missingItem;
                                    allInaccessibleSubcomponents.add(subcomponent.getItemId());
                                    // Example: C is missing from the fetch. If the stream's
                                    // unreadable list also names C it lands in both sets,
                                    // otherwise only in the first.
                                    if (inaccessibleComponentsInSeedStream.contains(subcomponent.getItemId())) {
                                        inaccessibleSubcomponentsInSeedStream.add(subcomponent.getItemId());
                                    }
                                }
                            }
                            
                            if (!allInaccessibleSubcomponents.isEmpty()) {
                                // A missing subcomponent that the stream itself lists as
                                // unreadable blocks the join: an error is shown and
                                // shouldJoinStream is cleared, with no way to continue.
                                if (!inaccessibleSubcomponentsInSeedStream.isEmpty()) {
                                    String dialogTitle;
                                    String dialogMessage;
                                    
                                    int numInaccessibleComponents = inaccessibleSubcomponentsInSeedStream.size();
                                    if (numInaccessibleComponents == 1) {
                                        dialogTitle = Messages.JoinAction_inaccessibleSubcomponentTitle;
                                        // With exactly one, the message names it by its UUID
                                        // string; with two or more it gives only the count.
                                        String uuid = inaccessibleSubcomponentsInSeedStream.iterator().next().getUuidValue();
                                        dialogMessage = NLS.bind(Messages.JoinAction_inaccessibleSubcomponentInStream, uuid);
                                    } else {
                                        dialogTitle = Messages.JoinAction_inaccessibleSubcomponentsTitle;
                                        dialogMessage = NLS.bind(Messages.JoinAction_inaccessibleSubcomponentsInStream, numInaccessibleComponents);
                                    }
                                    
                                    DialogUtil.openError(shell, dialogTitle, dialogMessage);
                                    shouldJoinStream = false;
                                } else {
                                    String dialogTitle;
                                    String dialogMessage;
                                    
                                    // Here every missing subcomponent lies outside the stream's
                                    // own unreadable list, so the count and the single UUID come
                                    // from the full missing set.
                                    int numInaccessibleComponents = allInaccessibleSubcomponents.size();
                                    if (numInaccessibleComponents == 1) {
                                        dialogTitle = Messages.JoinAction_inaccessibleSubcomponentTitle;
                                        String uuid = allInaccessibleSubcomponents.iterator().next().getUuidValue();
                                        dialogMessage = NLS.bind(Messages.JoinAction_inaccessibleSubcomponentNotInStream, uuid);
                                    } else {
                                        dialogTitle = Messages.JoinAction_inaccessibleSubcomponentsTitle;
                                        dialogMessage = NLS.bind(Messages.JoinAction_inaccessibleSubcomponentsNotInStream, numInaccessibleComponents);
                                    }                                    

                                    // The user may still go on: declining the confirmation clears
                                    // the flag, while accepting keeps it true and the wizard opens
                                    // below.
                                    if (!DialogUtil.openConfirm(shell, dialogTitle, dialogMessage, true)) {
                                        shouldJoinStream = false;
                                    }
                                }
                            }
                        }

                        if (shouldJoinStream) {

                            // SWT widgets must be created on the display thread, so the wizard is
                            // built inside a runnable handed to SWTUtil.greedyExec with the
                            // captured display and shell.
                            SWTUtil.greedyExec(display, shell, new Runnable() {
                                @Override
                                public void run() {
                                    // The seed data carries the repository, the selected stream
                                    // and a new private read scope, and the action's context is
                                    // passed on to the wizard.
                                    JoinWizard wizard = new JoinWizard(new NewWorkspaceSeedData(repo, streamWS, IReadScope.FACTORY.createPrivateScope()), JoinAction.this.getContext());
                                    WizardDialog dialog = new WizardDialog(shell, wizard);
                                    if (dialog.open() != Window.OK) {
                                        return;
                                    }
                                }
                            });
                        }
                    }
                    
                });
    }
}
