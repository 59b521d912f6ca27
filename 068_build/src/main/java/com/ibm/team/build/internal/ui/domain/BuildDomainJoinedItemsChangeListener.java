/*
 * Keeps build folder and build definition nodes under one project area's tree root in step with
 * repository changes. updateControl lets the superclass handle definitions, then adds, removes and
 * updates folders, then applies folder entries. Folder entries record which folder holds a
 * definition, so applying them moves definition nodes between folders and the root. Every lookup
 * goes through the inherited map from item UUID to node, which addDefinitions and addFolders seed
 * with nodes already shown. Definitions named by a removed entry but not yet shown are fetched in
 * a background job and added on the display thread.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.IBuildFolderEntry;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Listens for changes to IBuildFolder, IBuildFolderEntry and IBuildDefinition
 * items. This will add, remove, or update the build viewer tree as appropriate.
 */
public class BuildDomainJoinedItemsChangeListener extends AbstractBuildDefinitionChangeListener {

	/**
	 * Tree root that receives top-level folders and definitions that are not in any folder.
	 */
	protected final DomainSubtreeRoot fTreeParent;
	protected final IProjectAreaHandle fProjectAreaHandle;

	protected final BuildDomainContentProvider fContentProvider;

	public BuildDomainJoinedItemsChangeListener(BuildDomainContentProvider contentProvider, IProjectAreaHandle projectAreaHandle,
			DomainSubtreeRoot parent) {
		ValidationHelper.validateNotNull("contentProvider", contentProvider); //$NON-NLS-1$
		ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
		fContentProvider = contentProvider;
		fProjectAreaHandle = projectAreaHandle;
		fTreeParent = parent;
	}

	/**
	 * True only when the definition's process area is set and matches, by item id, one of the
	 * process areas selected for this project area. An empty selection hides every definition.
	 */
	protected boolean shouldShowDefinition(IBuildDefinition definition, IProgressMonitor monitor) {
		boolean showDefinition = false;
		if (definition.isPropertySet(IBuildDefinition.PROPERTY_PROCESS_AREA)) {
			List<IProcessAreaHandle> selectedProcessAreas = getSelectedProcessAreas();
			for (IProcessAreaHandle handle : selectedProcessAreas) {
				if (definition.getProcessArea().sameItemId(handle)) {
					showDefinition = true;
					break;
				}
			}
		}
		return showDefinition;
	}

	/**
	 * Only registers existing nodes in the map by definition UUID; the viewer is not touched.
	 */
	public void addDefinitions(List<BuildDefinitionQueryNode> children) {
		for (BuildDefinitionQueryNode node : children) {
			this.getItemIdToNodesMap().put(node.getBuildDefinition().getItemId().getUuidValue(), node);
		}
	}

	/**
	 * Registers existing folder nodes by folder UUID so that parent lookups and entry moves can
	 * find them.
	 */
	public void addFolders(List<BuildFolderNode> children) {
		for (BuildFolderNode node : children) {
			this.getItemIdToNodesMap().put(node.getBuildFolder().getItemId().getUuidValue(), node);
		}
	}

	/**
	 * Definitions and folders are handled before folder entries, so that a definition or folder
	 * created in the same batch is already in the map when an entry moves the definition into the
	 * folder. Entry removals run last, after entry additions and updates.
	 */
	protected void updateControl(HashSet<IItem> itemsToAdd, HashSet<IItem> itemsToRemove, HashSet<IItem> itemsToUpdate) {
		super.updateControl(itemsToAdd, itemsToRemove, itemsToUpdate);
		addBuildFolders(itemsToAdd);
		removeBuildFolders(itemsToRemove);
		updateBuildFolders(itemsToUpdate);

		addFolderEntries(itemsToAdd);
		updateFolderEntries(itemsToUpdate);
		removeFolderEntries(itemsToRemove);
	}

	public void removeNodesFromViewer(Object parent, Object[] nodes) {
		if (!isViewerDisposed()) {
			((TreeViewer) getViewer()).remove(parent, nodes);
		}
	}

	public void addNodesToViewer(Object parent, Object[] nodes) {
		if (!isViewerDisposed()) {
			((TreeViewer) getViewer()).add(parent, nodes);
		}
	}

	public StructuredViewer getViewer() {
		return fContentProvider.getTreeViewer();
	}

	/**
	 * Root returned here is where removeFolderEntries puts definitions that leave a folder.
	 */
	protected Object getParent() {
		return fTreeParent;
	}

	protected IProjectAreaHandle getProjectAreaHandle() {
		return fProjectAreaHandle;
	}

	/**
	 * Returns the selected process areas that the registry holds for this project area;
	 * shouldShowDefinition and shouldShowFolder compare against this list.
	 */
	protected List getSelectedProcessAreas() {
		return fContentProvider.getBuildDomain().getConnectedProjectAreaRegistry().getSelectedProcessAreas(fProjectAreaHandle);
	}

	/**
	 * True when there is no viewer or its control is disposed.
	 */
	private boolean isViewerDisposed() {
		StructuredViewer viewer = getViewer();
		return !(viewer != null && !viewer.getControl().isDisposed());
	}

	/**
	 * A folder that is already mapped is updated instead of added. A new folder's parent node is
	 * looked up in the map. If the parent has no node yet, for example because it comes later in
	 * the same unordered batch, the new node gets a null parent and is shown at the root.
	 */
	protected void addBuildFolders(HashSet<IItem> itemsToAdd) {
		List<IBuildFolder> buildFolders = getItemsOfType(itemsToAdd, IBuildFolder.class);
		if (buildFolders.isEmpty()) {
			return;
		}
		List<BuildFolderNode> nodes = new ArrayList<BuildFolderNode>();
		for (IBuildFolder buildFolder : buildFolders) {
			// Make sure the folder isn't already being displayed
			if (this.getItemIdToNodesMap().get(buildFolder.getItemId().getUuidValue()) == null) {
				IBuildFolderHandle parentFolderHandle = buildFolder.getParent();
				BuildFolderNode parentNode = (parentFolderHandle == null) ? null : (BuildFolderNode) this.getItemIdToNodesMap().get(
						parentFolderHandle.getItemId().getUuidValue());

				BuildFolderNode node = new BuildFolderNode(buildFolder, buildFolder.getName(), parentNode, fProjectAreaHandle);
				nodes.add(node);
				this.getItemIdToNodesMap().put(buildFolder.getItemId().getUuidValue(), node);
			} else {
				// the folder is already displayed, so update its existing node instead
				updateBuildFolders(new HashSet(Collections.singletonList(buildFolder)));
			}
		}

		// Nodes are added one by one because each may have a different parent. A nested node is
		// refreshed after it is added so that its own children are loaded.
		if (!nodes.isEmpty() && !isViewerDisposed()) {
			for (BuildFolderNode currentNode : nodes) {
				if (currentNode.getParentFolder() == null) {
					((TreeViewer) getViewer()).add(fTreeParent, currentNode);
				} else {
					((TreeViewer) getViewer()).add(currentNode.getParentFolder(), currentNode);
					((TreeViewer) getViewer()).refresh(currentNode);
				}
			}
		}
	}

	/**
	 * Moves each shown definition under the folder named by the updated entry. If that folder has
	 * no node, the definition node is removed from the tree and not re-added.
	 */
	protected void updateFolderEntries(HashSet<IItem> itemsToUpdate) {
		List<IBuildFolderEntry> buildFolderEntries = getItemsOfType(itemsToUpdate, IBuildFolderEntry.class);
		if (buildFolderEntries.isEmpty()) {
			return;
		}

		for (IBuildFolderEntry buildFolderEntry : buildFolderEntries) {
			IBuildFolderHandle folder = buildFolderEntry.getFolder();
			// The entry's item is cast to a definition handle, so entries must point at
			// definitions.
			IBuildDefinitionHandle definition = (IBuildDefinitionHandle) buildFolderEntry.getItem();
			BuildDefinitionQueryNode buildDefinitionNode = (BuildDefinitionQueryNode) this.getItemIdToNodesMap().get(
					definition.getItemId().getUuidValue());
			BuildFolderNode buildFolderNode = (BuildFolderNode) this.getItemIdToNodesMap().get(folder.getItemId().getUuidValue());

			if (buildDefinitionNode != null && !isViewerDisposed()) {
				((TreeViewer) getViewer()).remove(buildDefinitionNode);
				if (buildFolderNode != null) {
					((TreeViewer) getViewer()).add(buildFolderNode, buildDefinitionNode);
				}
			}
		}
	}

	/**
	 * A removed entry means the definition is no longer in a folder. A shown definition node is
	 * moved to the root. A definition with no node is collected so it can be fetched and added.
	 */
	protected void removeFolderEntries(Set<IItem> itemsToRemove) {
		List<IBuildFolderEntry> buildFolderEntries = getItemsOfType(itemsToRemove, IBuildFolderEntry.class);
		List<IItemHandle> buildDefinitionsToFetch = new ArrayList<IItemHandle>();

		if (buildFolderEntries.isEmpty()) {
			return;
		}

		for (IBuildFolderEntry buildFolderEntry : buildFolderEntries) {
			IBuildDefinitionHandle definition = (IBuildDefinitionHandle) buildFolderEntry.getItem();
			BuildDefinitionQueryNode buildDefinitionNode = (BuildDefinitionQueryNode) this.getItemIdToNodesMap().get(
					definition.getItemId().getUuidValue());
			if (buildDefinitionNode != null) {
				if (!isViewerDisposed()) {
					((TreeViewer) getViewer()).remove(buildDefinitionNode);
					((TreeViewer) getViewer()).add(getParent(), buildDefinitionNode);
				}
			} else if (buildDefinitionNode == null) {
				buildDefinitionsToFetch.add(buildFolderEntry.getItem());
			}
		}

		if (buildDefinitionsToFetch.size() > 0) {
			// Every collected handle is fetched through the repository of the first handle.
			fetchAndAddMissingDefinitions((ITeamRepository) buildDefinitionsToFetch.get(0).getOrigin(), buildDefinitionsToFetch);
		}
	}

	/**
	 * Fetches the full definitions off the UI thread. Filtering and adding run later through
	 * Display.asyncExec, because they touch the viewer. The filtering uses filterItemsToAdd, so
	 * definitions outside the selected process areas are still dropped.
	 */
	private void fetchAndAddMissingDefinitions(final ITeamRepository teamRepository, final List<IItemHandle> buildDefinitions) {
		TeamBuildJob buildJob = new TeamBuildJob(Messages.BuildDomainJoinedItemsChangeListener_ADD_MISSING_BUILD_DEFINITIONS_JOB_NAME,
				false) {
			public IStatus runProtected(final IProgressMonitor monitor) throws TeamRepositoryException {
				List<IItem> items = teamRepository.itemManager().fetchCompleteItems(buildDefinitions, 0, monitor);
				final HashSet<IItem> definitions = new HashSet<IItem>(items);
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						filterItemsToAdd(definitions, monitor);
						addBuildDefinitions(definitions);
					}
				});
				return Status.OK_STATUS;
			}
		};
		// Marks the job as not user-initiated, so it runs in the background without a progress
		// dialog.
		buildJob.setUser(false);
		buildJob.schedule();
	}

	/**
	 * Works the same way as updateFolderEntries: a shown definition is removed from its current
	 * place and, if the target folder has a node, added under it.
	 */
	protected void addFolderEntries(HashSet<IItem> itemsToAdd) {
		List<IBuildFolderEntry> buildFolderEntries = getItemsOfType(itemsToAdd, IBuildFolderEntry.class);
		if (buildFolderEntries.isEmpty()) {
			return;
		}

		for (IBuildFolderEntry buildFolderEntry : buildFolderEntries) {
			IBuildFolderHandle folder = buildFolderEntry.getFolder();
			IBuildDefinitionHandle definition = (IBuildDefinitionHandle) buildFolderEntry.getItem();
			BuildDefinitionQueryNode buildDefinitionNode = (BuildDefinitionQueryNode) this.getItemIdToNodesMap().get(
					definition.getItemId().getUuidValue());
			BuildFolderNode buildFolderNode = (BuildFolderNode) this.getItemIdToNodesMap().get(folder.getItemId().getUuidValue());

			if (buildDefinitionNode != null && !isViewerDisposed()) {
				((TreeViewer) getViewer()).remove(buildDefinitionNode);
				if (buildFolderNode != null) {
					((TreeViewer) getViewer()).add(buildFolderNode, buildDefinitionNode);
				}
			}
		}
	}

	/**
	 * Folders with no node are ignored. The found nodes are removed by element, without a parent,
	 * so the viewer removes them wherever they appear.
	 */
	protected void removeBuildFolders(HashSet<IItem> itemsToRemove) {
		List<IBuildFolder> buildFolders = getItemsOfType(itemsToRemove, IBuildFolder.class);
		if (buildFolders.isEmpty()) {
			return;
		}
		List<BuildFolderNode> nodes = new ArrayList<BuildFolderNode>();
		for (IBuildFolder folder : buildFolders) {
			Object node = this.getItemIdToNodesMap().get(folder.getItemId().getUuidValue());
			if (node != null) {
				nodes.add((BuildFolderNode) node);
			}
		}
		if (!nodes.isEmpty() && !isViewerDisposed()) {
			((TreeViewer) getViewer()).remove(nodes.toArray());
		}
	}

	/**
	 * Compares the folder's new parent with the node's current parent. If both are null, or both
	 * have the same item id, only the label is updated. Otherwise the node is moved. For example,
	 * a folder moved from A to B has node parent A and new parent B, so it is removed and added
	 * under B's node.
	 */
	protected void updateBuildFolders(HashSet<IItem> itemsToUpdate) {
		List<IBuildFolder> buildFolders = getItemsOfType(itemsToUpdate, IBuildFolder.class);
		if (buildFolders.isEmpty()) {
			return;
		}
		for (IBuildFolder folder : buildFolders) {
			BuildFolderNode node = (BuildFolderNode) this.getItemIdToNodesMap().get(folder.getItemId().getUuidValue());
			if (node != null) {
				// move the node to a new parent folder
				if (!(folder.getParent() != null && node.getParentFolder() != null
						&& folder.getParent().sameItemId(node.getParentFolder().getBuildFolder()) || folder.getParent() == null
						&& node.getParentFolder() == null)) {
					// The parent link is cleared first and set again only when the new parent's
					// node is found. If that node is missing, the moved folder is left out of the
					// tree.
					node.update(folder);
					node.setParentFolder(null);
					if (!isViewerDisposed()) {
						((TreeViewer) getViewer()).remove(node);
						if (folder.getParent() == null) {
							((TreeViewer) getViewer()).add(fTreeParent, node);
						} else {
							BuildFolderNode newParent = (BuildFolderNode) this.getItemIdToNodesMap().get(
									folder.getParent().getItemId().getUuidValue());
							if (newParent != null) {
								node.setParentFolder(newParent);
								((TreeViewer) getViewer()).add(newParent, node);
							}
						}
					}
				} else {
					node.update(folder);
					getViewer().update(node, null);
				}
			}
		}
	}

	/**
	 * Uses the same rule as shouldShowDefinition: the folder's process area must be set and must
	 * match one of the selected process areas by item id.
	 */
	protected boolean shouldShowFolder(IBuildFolder folder, IProgressMonitor monitor) {
		boolean shouldShow = false;
		if (folder.isPropertySet(IBuildFolder.PROPERTY_PROCESS_AREA)) {
			List<IProcessAreaHandle> selectedProcessAreas = getSelectedProcessAreas();
			for (IProcessAreaHandle handle : selectedProcessAreas) {
				if (folder.getProcessArea().sameItemId(handle)) {
					shouldShow = true;
					break;
				}
			}
		}
		return shouldShow;
	}

	/**
	 * The superclass filters first, then folders outside the selected process areas are removed
	 * from the caller's set in place.
	 */
	protected void filterItemsToAdd(HashSet<IItem> itemsToAdd, IProgressMonitor monitor) {
		super.filterItemsToAdd(itemsToAdd, monitor);
		List<IBuildFolder> buildFolders = getItemsOfType(itemsToAdd, IBuildFolder.class);
		for (IBuildFolder folder : buildFolders) {
			if (!buildFolders.isEmpty() && !shouldShowFolder(folder, monitor)) {
				itemsToAdd.remove(folder);
			}
		}
	}
}
