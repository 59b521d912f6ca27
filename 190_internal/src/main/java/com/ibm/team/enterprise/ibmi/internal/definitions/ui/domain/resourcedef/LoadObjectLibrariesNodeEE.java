/*
 * Shows a folder of IBM i resource definitions under the libraries node and builds one leaf child
 * per definition. When the tree expands, fetchDeferredChildren lets only one fetch run at a time
 * and resolves the subtree's category to a project area. It then asks the system definition client
 * for that area's resource definitions, including archived ones when the archive filter says so,
 * and gives the child nodes to the collector. A child refreshes through fetchAndUpdate, which
 * schedules a background job. The job re-fetches that one definition, stores it on the child, and
 * then refreshes the child in the tree on the UI thread.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.resourcedef;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Load Object Libraries subtree node for Enterprise Extensions
 */
public class LoadObjectLibrariesNodeEE extends AbstractEnterpriseExtensionsNode {

	/**
	 * Set while a deferred fetch runs, so a second expansion request returns at once instead of
	 * querying again; cleared in the finally block.
	 */
	private boolean fFetchInProgress = false;
	
	/**
	 * The viewer is kept so that refreshNode can later refresh a single child element.
	 */
	public LoadObjectLibrariesNodeEE(IProjectAreaHandle projectAreaHandle,
			DomainSubtreeRoot domainSubtreeRoot, ResourceDefinitionsNodeEE resourceDefsNodeEE, Viewer viewer) {
		setProjectAreaHandle(projectAreaHandle);
		setDomainSubtreeRoot(domainSubtreeRoot);
		setParent(resourceDefsNodeEE);
		setViewer(viewer);
	}

	@Override
	public Image getIcon() {
		return DefUIPlugin.getImage("icons/obj16/libdef_fldr.gif"); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return Messages.LoadObjectLibrariesNodeEE_TargetLibraries;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}
	
	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		// An empty selection contributes nothing, not even the superclass actions.
		if (selection.isEmpty()) { return; }
		SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager, selection, 
				getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
		actionHelper.contributeActions();
		super.contributeContextMenuActions(manager, selection);
	}
	
	@Override
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		// The check and the set happen under this node's lock, so of two concurrent callers only
		// the first goes on to query.
		synchronized (this) {
			if (fFetchInProgress) return;
			fFetchInProgress = true;
		}
		try {
			monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
			getChildrenOfLoadObjectLibraryNode(getDomainSubtreeRoot(), collector, monitor);
		} finally {
			fFetchInProgress = false;
			collector.done();
			monitor.done();
		}
	}
	
	private void getChildrenOfLoadObjectLibraryNode(final DomainSubtreeRoot parent, IElementCollector collector, IProgressMonitor monitor) {
		Object category = parent.getCategoryElement();
		// A team area is mapped to its owning project area, so the definitions listed are the same
		// either way; any other category is cast directly to IProjectAreaHandle.
		if (category instanceof ITeamArea) {
			category = ((ITeamArea)category).getProjectArea();
		}
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)category;

		List<LoadObjectLibraryNodeEE> nodes = new ArrayList<LoadObjectLibraryNodeEE>();
		ITeamRepository teamRepository = (ITeamRepository)projectAreaHandle.getOrigin();
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
		try {
			// Reads the global archive filter each time children are fetched, so toggling it and
			// re-expanding changes whether archived definitions appear.
			boolean showArchived = EnterpriseExtensionsDomainRegistry.getInstance().getArchivefilterListener().isShowArchived();
			DomainSubtreeRoot treeRoot = getDomainSubtreeRoot();
			List<ISystemDefinition> sysDefs = client.findSystemDefinitions(IIBMiResourceDefinition.ITEM_TYPE, projectAreaHandle, 0, showArchived, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
			for (ISystemDefinition sysDef : sysDefs) {
				// The cast relies on the query being restricted to the IBM i resource definition
				// item type.
				nodes.add(new LoadObjectLibraryNodeEE(projectAreaHandle, (IIBMiResourceDefinition) sysDef, treeRoot, this));
			}
		} catch (TeamRepositoryException e) {
			// On a repository error the trace is printed and the empty list is still added, so the
			// folder expands with no children instead of failing.
			e.printStackTrace();
		} 
		collector.add(nodes.toArray(), monitor);
	}

	/**
	 * Always returns true as soon as the job is scheduled; the node is updated later, when the job
	 * finishes.
	 */
	public boolean fetchAndUpdate(LoadObjectLibraryNodeEE element) {
		SystemDefinitionJob job = getFetchLoadObjectLibraryJob(element);
		job.schedule();
		return true;
	}
	
	protected SystemDefinitionJob getFetchLoadObjectLibraryJob(final LoadObjectLibraryNodeEE element) {
		SystemDefinitionJob job = new SystemDefinitionJob(NLS.bind(Messages.LangDefDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()), true) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// The client is looked up from this folder's repository, not from the element,
				// when the job runs.
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(LoadObjectLibrariesNodeEE.this.getTeamRepository());
				ISystemDefinition def = element.getSystemDefinition();
				// Uses the same small profile as the listing query, so the refreshed definition
				// carries the same data the node was built with.
				def = client.fetchSystemDefinition(def, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
				// Only a resource definition result replaces the stored definition and refreshes
				// the node; otherwise the node is left unchanged and the job still reports OK.
				if (def instanceof IResourceDefinition) {
					element.setLoadObjectLibrary((IResourceDefinition)def);
					refreshNode(element);
				}
				return Status.OK_STATUS;
			}
		};
		return job;
	}
	
	private void refreshNode(final LoadObjectLibraryNodeEE element) {
		// The job runs off the UI thread and SWT widgets may only be touched on the display
		// thread, so the refresh is queued there.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The viewer may be gone or disposed by the time this runs; the cast assumes the
				// viewer is a TreeViewer.
				if (getViewer() != null && !getViewer().getControl().isDisposed()) {
					((TreeViewer)getViewer()).refresh(element);	
				}
			}
		});		
	}

}
