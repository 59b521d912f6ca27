/*
 * Changes the read visibility of one or more selected components. First, in a progress dialog, run
 * works out whether all the components share one repository and one owner. It also fetches the
 * first component's read scope and, for a process-area owner, the full area and its project area.
 * If no single owner is found it stops with a message. Otherwise it opens a VisibilityPicker
 * seeded with that data and, on OK, queues a repository operation that sets the picked read scope
 * on each component and refreshes it. Results pass from the background runnable to the UI code
 * through one-element arrays.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action for changing the visibility of components.
 * 
 */

public class ChangeVisibilityComponentAction extends AbstractActionDelegate {

	public static final String ACTION_ID = "com.ibm.team.filesystem.actions.changevisibilitycomponent"; //$NON-NLS-1$

	public void run(Shell shell, IWorkbenchPage iWorkbenchPage, IStructuredSelection selection) {
        final List<ComponentWrapper> components = AdapterUtil.adaptList(selection.toList(), ComponentWrapper.class);
		final IReadScope readScope[] = new IReadScope[1];

		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
		// A contributor handle with a newly generated UUID. owner[0] is set to this handle for any
		// contributor owner, so all contributors count as one owner, and sameItemId matches only
		// this handle itself.
		final IAuditableHandle contributorSentinel = (IAuditableHandle) IContributor.ITEM_TYPE.createItemHandle(
                UUID.generate(), null);
		// owner[0] holds the common owner, or null when there is none; owner[1] holds the project
		// area of a team-area owner. Arrays are used because the anonymous runnable can only
		// capture final locals but must write its results back.
		final IAuditableHandle[] owner = new IAuditableHandle[2];
		final ITeamRepository[] repo = new ITeamRepository[1];

		try {
			// Runs the lookup in a forked, cancellable thread. A TeamRepositoryException is
			// wrapped so that it reaches the error dialog below, while an InterruptedException is
			// ignored.
			progressDialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					try {
						List<IComponent> componentHandles = new ArrayList<IComponent>();

						for (ComponentWrapper cw : components) {
                        	// repo[0] starts as null, so the first wrapper sets it. A later
                        	// wrapper from another repository resets it to null and ends the loop;
                        	// e.g. repositories R1, R1, R2 give R1, R1, then null.
                        	if (!cw.getRepository().equals(repo[0])) {
	                        		if (repo[0] != null) {
	                        			// can't do multiple repos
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
							// Only the first returned read scope is kept, and it is passed to the
							// picker. Progress is split as 40 for scopes, 20 for owners, and 20
							// each for the two item fetches.
							readScope[0] = (IReadScope) mgr.findReadScopeForComponents(componentHandles,
                                    progress.newChild(40)).get(0);
                           List<IAuditableHandle> owners = mgr.findOwnersForComponents
                                (Collections.unmodifiableList(componentHandles), progress.newChild(20));
                           // The first owner becomes the reference, and each later owner must
                           // match it. Any contributor matches the contributor handle; a process
                           // area must have the same item id. E.g. contributors A then B keep the
                           // handle; team T then T keeps T; a contributor then team T clears
                           // owner[0] and ends the loop.
                           for (IAuditableHandle ownerHandle : owners) {
                        	   if (owner[0] == null) {
                        		   owner[0] = ownerHandle instanceof IContributorHandle ? contributorSentinel : ownerHandle;
                        		   continue;
                        	   }
                        	   if ((ownerHandle instanceof IContributorHandle &&
                        		   !owner[0].sameItemId(contributorSentinel)) ||
                               (ownerHandle instanceof IProcessAreaHandle &&
                               !owner[0].sameItemId(ownerHandle))) {
                        		   owner[0] = null;
                        		   break;
                        	   }
                           }
                			IAuditableHandle ownerHandle = owner[0];
                			// A process-area owner is replaced by its full item so the picker can
                			// use it. For a team area, its project area is also fetched into
                			// owner[1].
                			if (ownerHandle != null && ownerHandle instanceof IProcessAreaHandle) {
                               IProcessArea ownerArea = (IProcessArea) repo[0].itemManager().fetchCompleteItem
                               		(ownerHandle, 0, progress.newChild(20));
                               owner[0] = ownerArea;
                               if (ownerArea instanceof ITeamArea) {
                               		IProjectAreaHandle projectAreaHandle = ((ITeamArea) ownerArea).getProjectArea();
                               		owner[1] = (IProjectArea) 
                               				repo[0].itemManager().fetchCompleteItem(projectAreaHandle, 0, progress.newChild(20));
                               }
                        	}
                        }
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					} finally {
						progress.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			ErrorDialog.openError(shell, Messages.ChangeVisibilityComponentAction_0, 
					Messages.ChangeVisibilityComponentAction_1, StatusUtil.newStatus(this, e));
		} catch (InterruptedException e) {
			// ignore
		}

		// owner[0] is null when the owners differ or the lookup failed. It is also null when the
		// components span repositories, because the owner lookup is skipped in that case.
		if (owner[0] == null) {
			MessageDialog.openInformation(shell, Messages.ChangeVisibilityComponentAction_4, Messages.ChangeVisibilityComponentAction_5);
			return;
		}

		if (repo[0] == null) {
			MessageDialog.openInformation(shell, Messages.ChangeVisibilityComponentAction_4,Messages.ChangeVisibilityComponentAction_6);
			return;
		}

		final VisibilityPicker.PickerMode mode;
		final String dialogDescription;

		// More than one component selects the plural picker mode and description.
		if (components.size() > 1) {
			mode = VisibilityPicker.PickerMode.COMPONENTS;
			dialogDescription = Messages.ChangeVisibilityComponentAction_multipleComponentsDialogTitle;
		} else {
			mode = VisibilityPicker.PickerMode.COMPONENT;
			dialogDescription = Messages.ChangeVisibilityComponentAction_2;
		}
		final VisibilityPicker picker = new VisibilityPicker(new SameShellProvider(shell), repo[0], readScope[0], mode, dialogDescription);

		// Only a process-area owner is passed to the picker. The loop stops at the first null
		// slot, so a project-area owner yields just the project area, while a team-area owner
		// yields both areas.
		if (!owner[0].sameItemId(contributorSentinel) && owner[0] instanceof IProcessArea) {
			IProjectArea projectArea = null;
			ITeamArea teamArea = null;
			for (int i = 0; i < owner.length; i++) {
				if (owner[i] == null) break;
				if (owner[i] instanceof ITeamArea) {
					teamArea = (ITeamArea) owner[i];
				} else if (owner[i] instanceof IProjectArea) {
					projectArea = (IProjectArea) owner[i];
				}
			}
			picker.setOwner((IAuditable) owner[0]);
			picker.setProcessAreas(projectArea, teamArea);
		}

		if (picker.open() == Window.OK) {
			final IReadScope scope = picker.getReadScope();

			getOperationRunner().enqueue(Messages.ChangeVisibilityComponentAction_3, new RepositoryOperation() {

				public void repositoryRun(IProgressMonitor monitor, IStatusCollector statusCollector) throws TeamRepositoryException {
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					
					for (ComponentWrapper cw : components) {
	                    IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo[0]);
	                    IComponentHandle component = cw.getComponent();
	                    // Each component gets IScmService.NOOP_OWNER as its owner together with
	                    // the picked scope, and is then refreshed in the item manager. All
	                    // components use repo[0], the single repository confirmed earlier.
	                    mgr.setComponentOwnerAndVisibility(component, IScmService.NOOP_OWNER, scope, progress.newChild(50));
	                    repo[0].itemManager().refreshSharedItems(Collections.singletonList(component), progress.newChild(50));
					}
				}

			});

		}
	}
}
