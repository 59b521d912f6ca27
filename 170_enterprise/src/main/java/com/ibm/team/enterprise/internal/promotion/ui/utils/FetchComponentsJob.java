package com.ibm.team.enterprise.internal.promotion.ui.utils;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.common.promotion.build.IComponentListProperty;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.widgets.Display;

/**
 * A job class to retrieve a workspace's components off the UI thread
 */
public class FetchComponentsJob extends TeamBuildJob {

	private CheckboxTableViewer componentTableViewer;
	private UUID workspaceUUID;
	private List<IComponent> components = null;
	/**
	 * Null means there is no earlier selection, and every component gets checked.
	 */
	List<IComponentListProperty> previousSelectedComponents;

	/**
	 * Constructor for job to retrieve a workspace's components off the UI
	 * thread
	 * 
	 * @param workspaceUUID
	 *            The UUID of the workspace whose components are fetched
	 * @param componentTableViewer
	 *            The table viewer that needs the list of components
	 * @param previouslySelectedComponents
	 *            List of components that should be checked after job completion
	 * @param repo
	 */
	public FetchComponentsJob(UUID workspaceUUID, CheckboxTableViewer componentTableViewer,
			List<IComponentListProperty> previouslySelectedComponents, ITeamRepository repo) {
		super(Messages.PromotionConfigurationEditor_JOBNAME_FETCHCOMPONENTS, true, repo);
		this.workspaceUUID = workspaceUUID;
		this.componentTableViewer = componentTableViewer;
		this.previousSelectedComponents = previouslySelectedComponents;
	}

	@Override
	protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

		// Repository errors are only printed. The job still returns OK, so jobFinished runs and
		// refreshes the viewer anyway.
		try {
			/*
			 * Get the workspace for the given workspace uuid.
			 */
			IWorkspace sourceDefWorkspace = BuildUtils.getWorkspaceFromUUID(workspaceUUID, getJobTeamRepository());

			IWorkspaceConnection sourceDefWSConnection = BuildUtils.getWorkspaceConnection(getJobTeamRepository(),
					sourceDefWorkspace, new NullProgressMonitor());

			List<IComponentHandle> sourceDefComps = BuildUtils.getAllComponentHandles(sourceDefWSConnection,
					new NullProgressMonitor());

			/*
			 * For every component in the selected source workspace, get the
			 * IComponent and add it to the list
			 */
			components = new ArrayList<IComponent>();
			for (IComponentHandle compHandle : sourceDefComps) {
				// Components with no configuration in this workspace are left out.
				IConfiguration config = sourceDefWSConnection.configuration(compHandle);
				if (config != null) {
					components.add((IComponent) config.teamRepository().itemManager()
							.fetchCompleteItem(compHandle, 0, new NullProgressMonitor()));
				}
			}
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		return Status.OK_STATUS;
	}

	@Override
	protected void jobFinished(IStatus status) {
		// Viewer updates must run on the UI thread. The control may have been disposed by the time
		// the runnable runs, hence the check.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!componentTableViewer.getControl().isDisposed()) {
					// Refreshes before checking, so the items are the ones the viewer's content
					// provider now supplies.
					componentTableViewer.refresh(true);
					if (previousSelectedComponents != null) {

						// Matching is by UUID string, because the table elements and the stored
						// properties are different objects.
						List<String> checkedIDs = new ArrayList<String>();
						for (IComponentListProperty prop : previousSelectedComponents)
							checkedIDs.add(prop.getComponentUUID());
						int numItems = componentTableViewer.getTable().getItemCount();
						for (int itemIndex = 0; itemIndex < numItems; itemIndex++) {

							// The cast requires every table element to be an IComponent.
							IComponent tableElement = (IComponent) componentTableViewer.getElementAt(itemIndex);
							String elementID = tableElement.getItemId().getUuidValue();
							if (checkedIDs.contains(elementID)) {
								componentTableViewer.setChecked(tableElement, true);
							}
						}

					} else {
						// With no earlier selection, every component starts checked.
						componentTableViewer.setAllChecked(true);
					}
				}

			}
		});
	}
}
