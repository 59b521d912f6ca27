package com.ibm.team.enterprise.build.ui.dialogs;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * SelectionDialog for choosing a component in the given workspace.
 * 
 */
public class ComponentSelectionDialog extends ListSelectionDialog {
	/**
	 * This is static, so all instances share it. Each constructor call overwrites it, and
	 * getInitialIComponents reads whatever the latest constructor stored.
	 */
	private static List<IComponent> allComponents;
	

	/**
	 * Create a new ComponentSelectionDialog
	 * 
	 * @param parentShell the parent shell
	 * @param repository the team repository
	 * @param workspaceHandle the handle to the workspace
	 * @param title the title of the dialog
	 * @param message the message displayed to the user
	 * @param initialSelections the IComponentHandle previously chosen
	 */
	public ComponentSelectionDialog(Shell parentShell, ITeamRepository repository, IWorkspaceHandle workspaceHandle, String title,
									String message, Collection<IComponentHandle> initialSelections) {
		// The list is stored inside the super() argument because no instance field can be set
		// before super runs. The static field is how the fetched list reaches
		// getInitialIComponents.
		super(parentShell, allComponents = sortComponents(fetchComponents(repository, workspaceHandle)),
				new ArrayContentProvider(), new ComponentLabelProvider(), message);
		setInitialElementSelections(getInitialIComponents(initialSelections));
		setTitle(title);
	}
	
	/**
	 * Retrieve the list of components in the workspace
	 * @param workspaceHandle the workspace containing the components
	 * @return the list of components, empty if unable to fetch list from workspace
	 */
	private static List<IComponent> fetchComponents(final ITeamRepository repository, final IWorkspaceHandle workspaceHandle) {
		final List<IComponent> components = new ArrayList<IComponent>();
		// The fetch runs as a job, but join below blocks the calling thread until it ends, so the
		// constructor waits for the repository round trip.
		Job job = new Job("") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IWorkspaceConnection workspaceConnection = 
						SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(workspaceHandle, monitor);
					
					// Of the retrieved items, only IComponent instances are kept.
					IFetchResult results = repository.itemManager().fetchCompleteItemsPermissionAware(workspaceConnection.getComponents(), 0, monitor);
									
					for (Object component : results.getRetrievedItems()) {
						if (component instanceof IComponent)
							components.add((IComponent) component);
					}
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
				// Errors are printed and the job still reports OK, so a failed fetch yields an
				// empty list rather than an error.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		try {
			// An interruption is swallowed, and the list is returned as it stands.
			job.join();
		} catch (InterruptedException e) {
        //Nothing to do
        }
		return components;
	}

	/**
	 * Sort the component list by name
	 * 
	 * @param components list of components
	 * @return the sorted list
	 */
	private static List<IComponent> sortComponents(List<IComponent> components) {
		if (components != null) {
			Collections.sort(components, new Comparator<IComponent>() {
				public int compare(IComponent o1, IComponent o2) {
					 String name1 = o1.getName();
					 String name2 = o2.getName();
					 // Sorting is case-insensitive by name, so every component needs a non-null
					 // name.
					 return name1.compareToIgnoreCase(name2);
				}
			});
		}
		return components;
	}

	
	/**
	 * Convert the IComponentHandle to IComponent objects used to display in the list.
	 * 
	 * @param initialSelection thie IComponentHandles
	 * @return the list of IComponents representing the given IComponentHandles
	 */
	private List<IComponent> getInitialIComponents(Collection<IComponentHandle> initialSelection) {
		List<IComponent> initialComponentSelection = new ArrayList<IComponent>();
		List<UUID> initialUUIDs = new ArrayList<UUID>();

		if (initialSelection != null) {
			for (IComponentHandle ich : initialSelection)
				initialUUIDs.add(ich.getItemId());
			
			if (allComponents != null) {
				for (Object component : allComponents) {
					// Matching is by item id, because handles and fetched components are different
					// objects. Handles with no fetched component are dropped.
					if (initialUUIDs.contains(((IComponent) component).getItemId())) {
						initialComponentSelection.add((IComponent) component);
					}
				}
			}
		} 
		return initialComponentSelection;
	}	      
    
	
	private static class ComponentLabelProvider extends BaseLabelProvider {

		private Image componentImage;

		public void updateLabel(ViewerLabel label, Object element) {

			if (element instanceof IComponent) {
				label.setText(((IComponent) element).getName()); 
			}
			// The image is looked up once and reused for every row. A non-component element gets
			// the image but no text.
			if(componentImage == null)
				componentImage = getImage(ImagePool.COMPONENT);
			label.setImage(componentImage);
        }
		
	
	}
}
