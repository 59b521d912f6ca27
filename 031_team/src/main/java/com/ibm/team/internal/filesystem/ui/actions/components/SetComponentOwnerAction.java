/*
 * Lets the user pick a new owner, with a read scope, for the selected components. run passes the
 * adapted selection to changeOwner, which checks that all components come from one repository and
 * then opens an OwnerPicker. Unless previewOnly is set, it then queues a repository operation that
 * applies the picked owner and scope to every component and refreshes them. changeOwner returns
 * the picked owner, so a caller can also use it just to ask for an owner.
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
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action for changing the owner of components.
 * 
 */

public class SetComponentOwnerAction extends AbstractActionDelegate {

	public static final String ACTION_ID = "com.ibm.team.filesystem.actions.setowner"; //$NON-NLS-1$

	public void run(Shell shell, IWorkbenchPage workbenchPage, IStructuredSelection selection) {
		List<ComponentWrapper> components = AdapterUtil.adaptList(selection.toList(), ComponentWrapper.class);
		changeOwner(shell, components, false, getOperationRunner());
	}

  	/**
  	 * Returns null when the components span repositories, when the list is empty, or when the
  	 * picker is cancelled. Otherwise it returns the picked owner, which may itself be null. The
  	 * change is queued only for a non-null owner with previewOnly false.
  	 */
  	public static IAuditableHandle changeOwner(Shell shell, List<ComponentWrapper> wrappers, boolean previewOnly, IOperationRunner runner) {
  		final List<IComponent> components = new ArrayList<IComponent>();
  		ITeamRepository componentRepo = null;
        // Each component is added before its repository is checked. The first wrapper sets
        // componentRepo, and a wrapper from another repository clears it and ends the loop; e.g.
        // R1, R1, R2 gives null.
        for (ComponentWrapper wrapper : wrappers) {
        	components.add(wrapper.getComponent());
        	if (wrapper.getRepository().equals(componentRepo)) {
        		continue;
        	}
        	if (componentRepo != null) {
        		// can't do multiple repos
        		componentRepo = null;
        		break;
        	}
        	componentRepo = wrapper.getRepository();
        }
        final ITeamRepository repo = componentRepo;
        if (repo == null) {
			MessageDialog.openInformation(shell, Messages.SetComponentOwnerAction_2, Messages.SetComponentOwnerAction_3);
			return null;
        }
		String pickerDescription = null;
		// A single component gets a message that names it; several components get a generic plural
		// message.
		if (components.size() == 1) {
			pickerDescription = NLS.bind(Messages.SetComponentOwnerAction_OwnerDialogMessageSingle, components.get(0).getName());
		} else {
			pickerDescription = Messages.SetComponentOwnerAction_OwnerDialogMessagePlural;
		}
		
		OwnerPicker ownerPicker = new OwnerPicker(shell, repo, pickerDescription);

		if (ownerPicker.open() == Window.OK) {
			final IAuditableHandle newOwner = ownerPicker.getOwner();
			final IReadScope readScope = ownerPicker.getReadScope();
			
			if (newOwner != null && !previewOnly) {
				runner.enqueue(Messages.SetComponentOwnerAction_1, new RepositoryOperation() {
	
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector statusCollector) throws TeamRepositoryException {
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo);
						// Every component gets the same owner and read scope, and one refresh then
						// covers the whole list.
						for (IComponent component : components) {
							mgr.setComponentOwnerAndVisibility(component, newOwner, readScope, progress.newChild(50));
						}
						repo.itemManager().refreshSharedItems(Collections.unmodifiableList(components), progress.newChild(50));
					}
	
				});
			}
			return newOwner;
		}
		return null;
  	}

}
