package com.ibm.team.enterprise.smpe.ui.domain;

import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.actions.VersionDefinitionDomainActionHelper;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class VersionDefinitionsNodeEE extends AbstractEnterpriseExtensionsNode {

	private final IDebugger dbg = new Debugger(getClass());

	/**
	 * Derived from packagingFunctions and rebuilt on each setPackagingFunctions call.
	 */
	private final Set<String> packagingFunctionIds = new HashSet<String>();
	private final Set<String> packagingFunctionNames = new HashSet<String>();
	/**
	 * Derived from packagingVersions and rebuilt on each setPackagingVersions call.
	 */
	private final Set<String> packagingVersionIds = new HashSet<String>();
	private final Set<String> packagingVersionNames = new HashSet<String>();

	private final List<IFunctionDefinition> packagingFunctions = new ArrayList<IFunctionDefinition>();
	private final List<IVersionDefinition> packagingVersions = new ArrayList<IVersionDefinition>();

	// Singular instance of Functions node
	private FunctionDefinitionsNodeEE functionDefinitionsNodeEE;

	/**
	 * Holds one entry until the first packaging function load replaces it.
	 */
	private String[] packagingFunctionItems = { "" };

	private ViewerSorter viewerSorter;
	// Version Definition elements
	private List<VersionDefinitionNodeEE> elements = Collections.emptyList();
	private boolean fetchInProgress;
	private boolean fetchedVersions;

	/**
	 * Performs any desired customization of the context menu when the tree node
	 * is selected and a context menu is being displayed.
	 * 
	 * @param menuManager
	 *            the menu manager
	 * @param selection
	 *            selection
	 */
	@Override
	public final void contributeContextMenuActions(IMenuManager menuManager,
			IStructuredSelection selection) {
		// An empty selection contributes nothing, not even the superclass actions or the packaging
		// load.
		if (selection.isEmpty()) {
			return;
		}

		VersionDefinitionDomainActionHelper actionHelper = new VersionDefinitionDomainActionHelper(
				menuManager, selection, getDomainSubtreeRoot().getDomain()
						.getWorkbenchPart().getSite());
		actionHelper.contributeActions();

		super.contributeContextMenuActions(menuManager, selection);

		// Loads the packaging data on first use of the context menu if the job started by
		// fetchDeferredChildren has not yet finished, or has failed.
		if (!fetchedVersions) {
			refreshVersions();
		}

	}

	/**
	 * Fetch the version definition of the given node, update the node if
	 * successful, and refresh the view.
	 * 
	 * @param versionDefinitionNodeEE
	 *            the version definition potentially changed
	 * @return true
	 */
	public final boolean fetchAndUpdate(
			VersionDefinitionNodeEE versionDefinitionNodeEE) {
		// The job runs later, so true is returned before the fetch is attempted and whatever its
		// outcome.
		SystemDefinitionJob job = getFetchVersionDefinitionJob(versionDefinitionNodeEE);
		job.schedule();
		return true;
	}

	/**
	 * Fetches the children of this element in the tree viewer. The caller
	 * should specify where the fetched element should be added to the tree via
	 * the collector parameter.
	 * <p>
	 * Adds the functions node and the Version Definition nodes, then schedules
	 * a job loading the packaging versions and functions.
	 * 
	 * @param collector
	 *            a callback object that will accept 0 or more elements, and add
	 *            them to the tree viewer. This method must not be called in the
	 *            UI thread.
	 * @param monitor
	 *            a progress monitor for showing progress and React to
	 *            cancelation. If cancelation is detected, this method may but
	 *            is not required to throw an OperationCanceledException.
	 */
	public final void fetchDeferredChildren(IElementCollector collector,
			IProgressMonitor monitor) {

		// Only one fetch runs at a time: a second call while one is running returns at once
		// without adding any children.
		synchronized (this) {
			if (fetchInProgress) {
				return;
			}
			fetchInProgress = true;
		}
		try {
			monitor.beginTask("", IProgressMonitor.UNKNOWN);
			getChildrenOfVersionDefinitionsNode(
					(DomainSubtreeRoot) getDomainSubtreeRoot(), collector,
					monitor);
			// Scheduled after the children are collected; the packaging versions and functions
			// load in the background, and this method returns without waiting for them.
			SystemDefinitionJob sdj = getGetVersionDefinitionsJob(getProjectAreaHandle((DomainSubtreeRoot) getDomainSubtreeRoot()));
			sdj.schedule();
		} finally {
			// Cleared in finally so that a failed fetch does not block later fetches of this node.
			fetchInProgress = false;
			collector.done();
			monitor.done();
		}
	}

	/**
	 * Returns this class dbg instance.
	 * 
	 * @return this class dbg instance.
	 */
	public final IDebugger getDebugger() {
		return dbg;
	}

	private final void getChildrenOfVersionDefinitionsNode(
			DomainSubtreeRoot domainSubtreeRoot, IElementCollector collector,
			IProgressMonitor monitor) {
		Object category = domainSubtreeRoot.getCategoryElement();
		// A team area category is resolved to its project area. Any other category is cast
		// directly to a project area handle.
		if (category instanceof ITeamArea) {
			ITeamArea teamArea = (ITeamArea) category;
			category = teamArea.getProjectArea();
		}
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) category;
		ITeamRepository repo = (ITeamRepository) projectAreaHandle.getOrigin();
		ISystemDefinitionModelClient sdmClient = ClientFactory
				.getSystemDefinitionModelClient(repo);

		List<ISystemDefinition> svdList = null;
		List<VersionDefinitionNodeEE> versionDefinitions = new ArrayList<VersionDefinitionNodeEE>();

		// Add Function node
		collector.add(getFunctionsNode(domainSubtreeRoot), monitor);

		try {
			DomainSubtreeRoot contextAreaNode = (DomainSubtreeRoot) getDomainSubtreeRoot();
			// Archived definitions are listed only while the archive filter is set to show them.
			boolean includeArchived = EnterpriseExtensionsDomainRegistry
					.getInstance().getArchivefilterListener()
					.isShowArchived();

			svdList = sdmClient.findSystemDefinitions(
					IVersionDefinition.ITEM_TYPE, projectAreaHandle, -1,
					includeArchived,
					Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
			for (ISystemDefinition svd : svdList) {
				versionDefinitions.add(new VersionDefinitionNodeEE(
						projectAreaHandle, svd, contextAreaNode, this));
			}
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		// On a TeamRepositoryException this stores and shows only the nodes built before the
		// failure, which may be none.
		setElements(versionDefinitions);
		collector.add(versionDefinitions.toArray(), monitor);
	}

	private final SystemDefinitionJob getGetVersionDefinitionsJob(
			final IProjectAreaHandle projectAreaHandle) {
		return new SystemDefinitionJob(Messages.VersionDefinitionsNodeEE_Action_GetIds, true) {
			protected IStatus runProtected(IProgressMonitor monitor)
					throws Exception {
				// Both dataset handle loads run before the definitions are queried, in this order.
				ItemCacheFactory.loadDatasetHandle(VersionDefinitionsNodeEE.this.getTeamRepository(),
						projectAreaHandle,
						com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform.zos, 0,
						VersionDefinitionsNodeEE.this.dbg);
				ItemCacheFactory.loadDatasetHandle(VersionDefinitionsNodeEE.this.getTeamRepository(),
						projectAreaHandle,
						com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform.zos, 1,
						VersionDefinitionsNodeEE.this.dbg);
				ISystemDefinitionModelClient sdmClient = ClientFactory
						.getSystemDefinitionModelClient(VersionDefinitionsNodeEE.this.getTeamRepository());
				List<IVersionDefinition> versionDefinitions = new ArrayList<IVersionDefinition>(
						sdmClient.findSystemDefinitionsComplete(
								IVersionDefinition.ITEM_TYPE,
								projectAreaHandle, -1,
								false, monitor));
				// Versions are stored before functions are queried. fetchedVersions turns true
				// only after both lookups succeed, so if the job throws, the next context menu
				// tries the load again.
				setPackagingVersions(versionDefinitions);
				List<IFunctionDefinition> funcArray = new ArrayList<IFunctionDefinition>(
						sdmClient.findSystemDefinitionsComplete(
								IFunctionDefinition.ITEM_TYPE,
								projectAreaHandle, -1,
								false, monitor));
				setPackagingFunctions(funcArray);

				// Read by contributeContextMenuActions on the UI thread to decide whether to start
				// the load again.
				fetchedVersions = true;
				return Status.OK_STATUS;
			}
		};
	}

	private final SystemDefinitionJob getFetchVersionDefinitionJob(
			final VersionDefinitionNodeEE versionDefinitionNodeEE) {
		return new SystemDefinitionJob(NLS.bind(
				Messages.VersionDefinitionsNodeEE_Action_Refresh,
				versionDefinitionNodeEE.getLabel()), true) {

			protected IStatus runProtected(IProgressMonitor monitor)
					throws Exception {
				ISystemDefinitionModelClient sdmClient = ClientFactory
						.getSystemDefinitionModelClient(VersionDefinitionsNodeEE.this.getTeamRepository());
				ISystemDefinition fetchedDefinition = sdmClient.fetchSystemDefinition(
						versionDefinitionNodeEE.getSystemDefinition(),
						Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
				// A null result leaves the node unchanged and skips the refresh.
				if (fetchedDefinition != null) {
					versionDefinitionNodeEE.setVersionDefinition(fetchedDefinition);
					VersionDefinitionsNodeEE.this.refreshNode(versionDefinitionNodeEE);
				}
				return Status.OK_STATUS;
			}
		};
	}

	/**
	 * @return the elements
	 */
	public List<VersionDefinitionNodeEE> getElements() {
		return elements;
	}

	/**
	 * Returns the singular functions node instance.
	 * 
	 * @return the functions node instance
	 */
	public final FunctionDefinitionsNodeEE getFunctionsNode() {
		return getFunctionsNode((DomainSubtreeRoot) getDomainSubtreeRoot());
	}

	private final FunctionDefinitionsNodeEE getFunctionsNode(
			DomainSubtreeRoot domainSubtreeRoot) {
		// Created once and reused, so the viewer passed in is the one present at the first call.
		if (functionDefinitionsNodeEE == null) {
			functionDefinitionsNodeEE = new FunctionDefinitionsNodeEE(
					getProjectAreaHandle(), (DomainSubtreeRoot) getDomainSubtreeRoot(), this, getViewer());
		}
		return functionDefinitionsNodeEE;
	}

	/**
	 * Returns the icon for the "Version Definitions" node in the tree.
	 * 
	 * @return the icon for the "Version Definitions" node.
	 */
	public final Image getIcon() {
		return SmpeUIPlugin.getImage("icons/obj16/versions_obj.gif"); //$NON-NLS-1$
	}

	/**
	 * Returns the label for the "Version Definitions" node in the tree.
	 * 
	 * @return the label for the "Version Definitions" node in the tree.
	 */
	public final String getLabel() {
		return Messages.VersionDefinitionsNodeEE_Label_VersionDefinitions;
	}

	/**
	 * Returns the set of packaging function ids.
	 * 
	 * @return the set of packaging function ids.
	 */
	public final Set<String> getPackagingFunctionIds() {
		// Returns the field itself, which the next setPackagingFunctions call rebuilds in place.
		synchronized (packagingFunctions) {
			return packagingFunctionIds;
		}
	}

	/**
	 * Returns the set of packaging function items.
	 * 
	 * @return the set of packaging function items.
	 */
	public final String[] getPackagingFunctionItems() {
		synchronized (packagingFunctions) {
			return packagingFunctionItems;
		}
	}

	/**
	 * Returns the set of packaging function names.
	 * 
	 * @return the set of packaging function names.
	 */
	public final Set<String> getPackagingFunctionNames() {
		synchronized (packagingFunctions) {
			return packagingFunctionNames;
		}
	}

	/**
	 * Returns the list of packaging functions.
	 * 
	 * @return the list of packaging functions.
	 */
	public final List<IFunctionDefinition> getPackagingFunctions() {
		synchronized (packagingFunctions) {
			return packagingFunctions;
		}
	}

	/**
	 * Returns the set of packaging version ids.
	 * 
	 * @return the set of packaging version ids.
	 */
	public final Set<String> getPackagingVersionIds() {
		// Returns the field itself, which the next setPackagingVersions call rebuilds in place.
		synchronized (packagingVersions) {
			return packagingVersionIds;
		}
	}

	/**
	 * Returns the set of packaging version names.
	 * 
	 * @return the set of packaging version names.
	 */
	public final Set<String> getPackagingVersionNames() {
		synchronized (packagingVersions) {
			return packagingVersionNames;
		}
	}

	/**
	 * Returns the list of packaging versions.
	 * 
	 * @return the list of packaging versions.
	 */
	public final List<IVersionDefinition> getPackagingVersions() {
		synchronized (packagingVersions) {
			return packagingVersions;
		}
	}

	private final IProjectAreaHandle getProjectAreaHandle(
			DomainSubtreeRoot domainSubTreeRoot) {
		Object category = domainSubTreeRoot.getCategoryElement();
		if (category instanceof ITeamArea) {
			ITeamArea teamArea = (ITeamArea) category;
			category = teamArea.getProjectArea();
		}
		return (IProjectAreaHandle) category;
	}

	/**
	 * @return Returns the sorter.
	 */
	public final ViewerSorter getSorter() {
		if (viewerSorter == null) {
			viewerSorter = new VersionDefinitionDomainViewerSorter();
		}
		return viewerSorter;
	}

	/**
	 * Always true, so the tree offers expansion before the deferred children are fetched.
	 */
	public final boolean hasChildren() {
		return true;
	}

	@Override
	public final boolean isVisible() {
		try {
			// The node is hidden when SMP/E is not enabled, and also when the check itself fails.
			if (!ClientFactory.getSystemDefinitionModelClient(getTeamRepository()).isSMPEEnabled(null)) {
				return false;
			}
		} catch (TeamRepositoryException e) {
			SmpeUIPlugin.log(e);
			return false;
		}
		return super.isVisible();
	}

	@Override
	public final boolean refresh() {
		return super.refresh();
	}

	public final void refreshVersions() {
		SystemDefinitionJob sdj = getGetVersionDefinitionsJob(getProjectAreaHandle((DomainSubtreeRoot) getDomainSubtreeRoot()));
		sdj.schedule();
	}

	private final void refreshNode(
			final VersionDefinitionNodeEE versionDefinitionNodeEE) {
		// The job runs off the UI thread, so the viewer is touched only through the display
		// thread. The control may be disposed by the time this runs, and a missing viewer is
		// skipped.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (getViewer() != null) {
					if (getViewer().getControl().isDisposed()) {
						return;
					}
					TreeViewer treeViewer = (TreeViewer) getViewer();
					treeViewer.refresh(versionDefinitionNodeEE);
				}
			}
		});
	}

	/**
	 * Locates the tree node matching the system definition passed in, sets
	 * the passed in definition on that node and refreshes it.
	 * 
	 * @param versionDefinition
	 *            matching item to be fetched.
	 */
	public void refreshNode(ISystemDefinition versionDefinition) {
		for (VersionDefinitionNodeEE versionNode : getElements()) {
			// Matches by item id, not by instance. Only the first match is updated; with no match
			// nothing happens.
			if (versionNode.getSystemDefinition().sameItemId(versionDefinition)) {
				versionNode.setVersionDefinition(versionDefinition);
				refreshNode(versionNode);
				break;
			}
		}

	}

	/**
	 * Sets the elements that are used by the tree to display the Version
	 * Definitions.
	 * 
	 * @param elements
	 *            Version Definitions that will be shown in the Domains tree
	 */
	public void setElements(List<VersionDefinitionNodeEE> elements) {
		this.elements = elements;
	}

	/**
	 * Sets the list of packaging functions and rebuilds the derived ids,
	 * names and function items.
	 * 
	 * @param packagingFunctions
	 *            list of packaging functions.
	 */
	public final void setPackagingFunctions(
			List<IFunctionDefinition> packagingFunctions) {
		// The list's monitor guards the list, the id and name sets and the item array together,
		// and the getters take the same lock. A reader that holds the lock therefore sees all four
		// from the same load.
		synchronized (this.packagingFunctions) {
			this.packagingFunctions.clear();
			this.packagingFunctions.addAll(packagingFunctions);
			packagingFunctionIds.clear();
			packagingFunctionNames.clear();
			for (IFunctionDefinition packaging : this.packagingFunctions) {
				packagingFunctionIds.add(packaging.getId());
				packagingFunctionNames.add(packaging.getName());
			}
			// Replaced with a new array on every load, while the sets are rebuilt in place.
			packagingFunctionItems = Packaging.getFunctionArray(this.packagingFunctions);
		}
	}

	/**
	 * Sets the list of packaging versions and rebuilds the derived ids and
	 * names.
	 * 
	 * @param packagingVersions
	 *            list of packaging versions.
	 */
	public final void setPackagingVersions(
			List<IVersionDefinition> packagingVersions) {
		// Same scheme as setPackagingFunctions, guarded by the versions list: the list is
		// replaced, then the id and name sets are rebuilt from it.
		synchronized (this.packagingVersions) {
			this.packagingVersions.clear();
			this.packagingVersions.addAll(packagingVersions);
			packagingVersionIds.clear();
			packagingVersionNames.clear();
			for (IVersionDefinition packaging : this.packagingVersions) {
				packagingVersionIds.add(packaging.getId());
				packagingVersionNames.add(packaging.getName());
			}
		}
	}

	/**
	 * Sorts pending placeholders first, then the functions node before the
	 * version definition nodes, and nodes of the same kind by label.
	 */
	public static final class VersionDefinitionDomainViewerSorter extends
			ViewerSorter {

		/**
		 * Pending placeholders sort first, then the Functions node, then version definition nodes
		 * by label. Two nodes of the same kind compare by label. Any other pair compares equal.
		 */
		public int compare(Viewer viewer, Object o1, Object o2) {
			if (o1 instanceof PendingUpdateAdapter
					&& o2 instanceof PendingUpdateAdapter) {
				return 0;
			}
			if (o1 instanceof PendingUpdateAdapter) {
				return -1;
			}
			if (o2 instanceof PendingUpdateAdapter) {
				return 1;
			}
			if (o1 instanceof VersionDefinitionNodeEE
					&& o2 instanceof FunctionDefinitionsNodeEE) {
				return 1;
			}
			if (o1 instanceof FunctionDefinitionsNodeEE
					&& o2 instanceof VersionDefinitionNodeEE) {
				return -1;
			}
			if (o1 instanceof VersionDefinitionNodeEE
					&& o2 instanceof VersionDefinitionNodeEE) {
				VersionDefinitionNodeEE vdn1 = (VersionDefinitionNodeEE) o1;
				VersionDefinitionNodeEE vdn2 = (VersionDefinitionNodeEE) o2;
				return vdn1.getLabel().compareTo(vdn2.getLabel());
			}
			if (o1 instanceof FunctionDefinitionsNodeEE
					&& o2 instanceof FunctionDefinitionsNodeEE) {
				FunctionDefinitionsNodeEE vdn1 = (FunctionDefinitionsNodeEE) o1;
				FunctionDefinitionsNodeEE vdn2 = (FunctionDefinitionsNodeEE) o2;
				return vdn1.getLabel().compareTo(vdn2.getLabel());
			}
			return 0;
		}
	}

}
