package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.dsdef;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Data set definition node in Enterprise view
 *
 */
public class DataSetDefinitionsNodeEE extends AbstractEnterpriseExtensionsNode {

	/**
	 * Read and set under this node's monitor so two deferred fetches never run at once.
	 */
	private boolean fFetchInProgress;
	/**
	 * Starts empty, so a change notification that arrives before the first fetch matches no node.
	 */
	private List<DataSetDefinitionNodeEE> elements = Collections.emptyList();

	@Override
	public Image getIcon() {
		return ZDefUIPlugin.getImage("icons/obj16/dsdefs_obj.gif"); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return Messages.DataSetDefinitionsNodeEE_DSDLabel;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		if (selection.isEmpty())
			return;
		SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager,
				selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
		actionHelper.contributeActions();
		super.contributeContextMenuActions(manager, selection);
	}

	/**
	 * Gets Data Set Definitions and displays it under the Data Set Definitions
	 * node folder
	 */
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		// A fetch that overlaps a running one returns at once. It does not call done on its own
		// collector or monitor.
		synchronized (this) {
			if (fFetchInProgress) { // Protect against overlapping fetches
				return;
			}
			fFetchInProgress = true;
		}
		try {
			monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
			getChildrenOfDataSetDefinitionNode(getDomainSubtreeRoot(), collector, monitor);
		} finally {
			// Runs even if the fetch throws, so the flag is cleared and later fetches are not
			// blocked forever.
			fFetchInProgress = false;
			collector.done();
			monitor.done();
		}
	}

	/**
	 * Gets the this data set definition node instance and creates child node
	 * representing the data set definitions.
	 *
	 * @param parent
	 *            Domain tree element. ie Data Set Definition node folder
	 * @param collector
	 *            Element collector
	 * @param monitor
	 *            progress monitor
	 */
	private void getChildrenOfDataSetDefinitionNode(DomainSubtreeRoot parent,
			IElementCollector collector, IProgressMonitor monitor) {
		Object category = parent.getCategoryElement();
		// A team area category is mapped to its owning project area. Any other category must
		// already be a project area handle, or the cast below fails.
		if (category instanceof ITeamArea) {
			category = ((ITeamArea) category).getProjectArea();
		}
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) category;
		List<DataSetDefinitionNodeEE> nodes = new ArrayList<DataSetDefinitionNodeEE>();
		ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
		ISystemDefinitionModelClient client = ClientFactory
				.getSystemDefinitionModelClient(teamRepository);
		try {
			// The archive filter is read on each fetch, so changing it takes effect on the next
			// fetch of this folder.
			boolean showArchived = EnterpriseExtensionsDomainRegistry.getInstance()
					.getArchivefilterListener().isShowArchived();
			DomainSubtreeRoot treeRoot = getDomainSubtreeRoot();
			// Only the small profile is loaded, so child nodes hold partially loaded definitions.
			List<ISystemDefinition> dsDefHandles = client.findSystemDefinitions(
					IDataSetDefinition.ITEM_TYPE, projectAreaHandle, -1, showArchived,
					Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
			for (ISystemDefinition handle : dsDefHandles) {
				// Assumes every data set definition result is an IResourceDefinition.
				nodes.add(new DataSetDefinitionNodeEE(projectAreaHandle,
						(IResourceDefinition) handle, treeRoot, this));

			}
		} catch (TeamRepositoryException e) {
			// On a repository error the node list stays empty. The folder then shows no children
			// and the element list is cleared.
			e.printStackTrace();
		}
		// The element list is replaced as a whole. refreshNode(ISystemDefinition) searches only
		// this list.
		setElements(nodes);
		collector.add(nodes.toArray(), monitor);
	}

	/**
	 * Gets the elements representing data set definitions
	 *
	 * @return List of data set definition nodes
	 */
	public List<DataSetDefinitionNodeEE> getElements() {
		return elements;
	}

	/**
	 * Sets the data set definition nodes
	 *
	 * @param elements
	 *            list of data set definition nodes
	 */
	public void setElements(List<DataSetDefinitionNodeEE> elements) {
		this.elements = elements;
	}

	/**
	 * Handles the contributed refresh commands
	 *
	 * @param element
	 *            data set definition node
	 * @return whether fetched and updated
	 */
	public boolean fetchAndUpdate(DataSetDefinitionNodeEE element) {
		SystemDefinitionJob job = getFetchDataSetDefinitionJob(element);
		job.schedule();
		// Reports success as soon as the job is scheduled. The fetch result is never returned to
		// the caller.
		return true;
	}

	/**
	 * Content Provider fetches data set definition
	 *
	 * @param element
	 *            data set definition node
	 * @return the job that fetches data set definition and refreshes the node
	 *         in the domain tree
	 */
	protected SystemDefinitionJob getFetchDataSetDefinitionJob(final DataSetDefinitionNodeEE element) {
		return new SystemDefinitionJob(NLS.bind(
				Messages.DsDefDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()), true) {
			@Override
			protected IStatus runProtected(final IProgressMonitor monitor) throws Exception {
				final ISystemDefinitionModelClient client = ClientFactory
						.getSystemDefinitionModelClient(getTeamRepository());
				IResourceDefinition def = element.getSystemDefinition();
				// Refetches with the same small profile as the initial load. A null result leaves
				// the node and tree unchanged.
				def = (IResourceDefinition) client.fetchSystemDefinition(def,
						Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
				if (def != null) {
					element.setDataSetDefinition(def);
					refreshNode(element);
				}
				return Status.OK_STATUS;
			}
		};
	}

	private void refreshNode(final DataSetDefinitionNodeEE element) {
		// The job runs off the UI thread, and tree updates must run on the SWT display thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The view may close before this runnable runs, so a missing viewer or a disposed
				// control skips the refresh.
				if (getViewer() != null && !getViewer().getControl().isDisposed()) {
					((TreeViewer) getViewer()).refresh(element);
				}
			}
		});
	}

	/**
	 * Refreshes the data set nodes given the system definition that has changed
	 *
	 * @param systemDefinition
	 *            System definition which has changed
	 */
	public void refreshNode(ISystemDefinition systemDefinition) {
		for (DataSetDefinitionNodeEE element : getElements()) {
			// Matches on item id, not on object identity. Only the first matching node is updated.
			if (element.getSystemDefinition().sameItemId(systemDefinition)) {
				// Assumes the changed definition is an IResourceDefinition, like the ones fetched
				// for this folder.
				element.setDataSetDefinition((IResourceDefinition) systemDefinition);
				refreshNode(element);
				break;
			}
		}
	}
}
