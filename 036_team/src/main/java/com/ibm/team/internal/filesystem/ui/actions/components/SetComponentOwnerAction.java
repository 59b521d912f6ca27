/*
 * Changes the owner and read scope of one or more selected components. changeOwner first turns the
 * wrappers into components and insists they all come from one repository. It then opens an owner
 * picker and, unless only previewing, queues a background operation. That operation applies the
 * owner and visibility to each component and refreshes the shared items. The chosen owner is
 * returned in both cases, so callers can use previewOnly just to ask the user. changeOwner is
 * public and static, with the operation runner passed in, so other code can call it as well as
 * run.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.OwnerPicker;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.dto.IReadScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SetComponentOwnerAction extends AbstractActionDelegate {

	public static final String ACTION_ID = "com.ibm.team.filesystem.actions.setowner"; //$NON-NLS-1$

	public SetComponentOwnerAction() {
		super();
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// The selection is adapted to component wrappers before being handed to the shared static
		// routine.
		List<ComponentWrapper> components = AdapterUtil.adaptList(selection.toList(), ComponentWrapper.class);
		changeOwner(shell, components, false, getOperationRunner());
	}

	public static IAuditableHandle changeOwner(Shell shell, List<ComponentWrapper> wrappers, boolean previewOnly, final IOperationRunner runner) {

		final List<IComponent> components = new ArrayList<IComponent>();
		ITeamRepository componentRepo = null;
		// The loop keeps componentRepo only while every wrapper reports the same repository. For
		// wrappers from repositories A, A and B, the first sets A and the second continues. The
		// third finds A already set but different, so it resets to null and breaks. An empty list
		// also leaves null.
		for (ComponentWrapper wrapper : wrappers) {
			components.add(wrapper.getComponent());

			if (wrapper.getRepository().equals(componentRepo)) {
				continue;
			}

			if (componentRepo != null) {
				componentRepo = null;
				break;
			}

			componentRepo = wrapper.getRepository();
		}

		// A null repository means mixed repositories or no components, so the user is told and
		// null is returned.
		final ITeamRepository repo = componentRepo;
		if (repo == null) {
			MessageDialog.openInformation(shell, Messages.SetComponentOwnerAction_2, Messages.SetComponentOwnerAction_3);
			return null;
		}

		String pickerDescription = null;
		// One component gets a message naming it, while several get a generic plural message.
		if (components.size() == 1) {
			pickerDescription = NLS.bind(Messages.SetComponentOwnerAction_OwnerDialogMessageSingle, components.get(0).getName());
		} else {
			pickerDescription = Messages.SetComponentOwnerAction_OwnerDialogMessagePlural;
		}
		OwnerPicker ownerPicker = new OwnerPicker(shell, repo, pickerDescription);

		// 0 is Window.OK, so a cancelled picker returns null without changing anything.
		if (ownerPicker.open() == 0) {
			final IAuditableHandle newOwner = ownerPicker.getOwner();
			final IReadScope readScope = ownerPicker.getReadScope();

			// A null owner or preview mode skips the update but still returns what the picker
			// produced.
			if (newOwner != null && !previewOnly) {
				runner.enqueue(Messages.SetComponentOwnerAction_1, new RepositoryOperation() {
					@Override
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						final IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo);
						// 80 of the 100 ticks are split evenly, one per component, and the
						// remaining 20 go to the refresh.
						final SubMonitor componentProgress = progress.newChild(80);
						componentProgress.setWorkRemaining(components.size());
						for (IComponent component : components) {
							mgr.setComponentOwnerAndVisibility(component, newOwner, readScope, componentProgress.newChild(1));
						}
						// After the updates, the client's shared copies of the components are
						// refreshed from the repository, passed as an unmodifiable view of the
						// list.
						repo.itemManager().refreshSharedItems(Collections.unmodifiableList(components), progress.newChild(20));
					}
				});
			}

			return newOwner;
		}

		return null;
	}
}
