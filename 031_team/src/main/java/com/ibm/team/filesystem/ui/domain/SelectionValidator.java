/*
 * Turns a navigator selection into wrappers that record each item's repository, owner, parent node
 * and whether it may be moved, then answers whether an operation such as a drag-and-drop move can
 * be enabled. The constructor unwraps a DomainSelection to its original selection. It sends tree
 * selections and plain structured selections to separate builders, and each builder either
 * replaces the item list or leaves it empty. isValid checks that all items share one repository
 * and, optionally, one owner, then checks an optional DropTargetWrapper against the same list. The
 * static helpers read the tree paths of a selection directly, without building wrappers.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNode;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.queries.ScmAllDomainNode;
import com.ibm.team.filesystem.ui.queries.ScmQueryItemsNode;
import com.ibm.team.filesystem.ui.queries.StreamsDomainNode;
import com.ibm.team.filesystem.ui.queries.SuspendedChangeSetsNode;
import com.ibm.team.filesystem.ui.queries.WorkspacesDomainNode;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.rcp.ui.DomainSelection;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;

/**
 * Used to enable operations based on the selection
 */
public class SelectionValidator {
	
	/**
	 * Filled only by the constructor; stays empty when the selection is null, empty or of another
	 * kind, or when a tree selection contains any path ending in an unsupported element.
	 */
	private List<ItemWrapper> items;
	
	/**
	 * In each constructor, repository and item come from the wrapped node; where an owner object
	 * is passed, a DomainSubtreeRoot yields the repository's logged-in contributor, and anything
	 * else must be an IItemHandle (or null) or the cast fails.
	 */
	public class ItemWrapper {
		/**
		 * The tree element just above the item, or the element above a component node for grouped
		 * change sets; null for items from structured selections. validateTarget and the
		 * has...Parent queries read it.
		 */
		private Object parent;
		private IItem item;
		private IItemHandle owner;
		private ITeamRepository repo;
		/**
		 * Defaults to true; only processStructuredSelection clears it, for
		 * ChangeSetInContextWrapper and ChangeSetNode elements.
		 */
		private boolean canBeMoved = true;
		
		/**
		 * Folder nodes carry their own repository and owner, so the tree's first segment is not
		 * consulted.
		 */
		public ItemWrapper(FolderNode folder, Object parent) {
			repo = folder.getRepo();
			owner = folder.getOwner();
			item = folder.getItem();
			this.parent = parent;
		}
		
		/**
		 * Used for snapshots from a plain structured selection; parent and owner stay null, so
		 * with same-owner checking every other item must also have a null owner.
		 */
		public ItemWrapper(RawSnapshotWrapper snapshot) {
			repo = snapshot.getRepository();
			item = snapshot.getItem();
		}
		
		public ItemWrapper(RawSnapshotWrapper snapshot, Object parent, Object ownerObj) {
			repo = snapshot.getRepository();
			item = snapshot.getItem();
			if (ownerObj instanceof DomainSubtreeRoot) {
				owner = repo.loggedInContributor();
			} else {
				owner = (IItemHandle) ownerObj;
			}
			this.parent = parent;
		}
		
		/**
		 * Contributor places are owned by the logged-in contributor regardless of which root the
		 * path starts at.
		 */
		public ItemWrapper(ContributorPlaceWrapper contributorPlaceWrapper, Object parent) {
			repo = contributorPlaceWrapper.getRepository();
			owner = repo.loggedInContributor();
			item = contributorPlaceWrapper.getItem();
			this.parent = parent;
		}

		public ItemWrapper(TeamPlaceWrapper teamPlaceWrapper, Object parent, Object ownerObj) {
			repo = teamPlaceWrapper.getRepository();
			if (ownerObj instanceof DomainSubtreeRoot) {
				owner = repo.loggedInContributor();
			} else {
				owner = (IItemHandle) ownerObj;
			}
			this.parent = parent;
			item = teamPlaceWrapper.getItem();
		}
		
		public ItemWrapper(QueryItemWrapper queryItemWrapper, Object parent, Object ownerObj) {
			repo = queryItemWrapper.getRepository();
			if (ownerObj instanceof DomainSubtreeRoot) {
				owner = repo.loggedInContributor();
			} else {
				owner = (IItemHandle) ownerObj;
			}
			this.parent = parent;
			item = queryItemWrapper.getQueryItem();
		}
		
		/**
		 * Also receives the logged-in contributor directly as ownerObj when change sets are built
		 * from history entries, change set nodes and in-context wrappers.
		 */
		public ItemWrapper(ContributorPlaceChangeSetWrapper wrapper, Object parent, Object ownerObj) {
			repo = wrapper.getRepository();
			if (ownerObj instanceof DomainSubtreeRoot) {
				owner = repo.loggedInContributor();
			} else {
				owner = (IItemHandle) ownerObj;
			}
			this.parent = parent;
			item = wrapper.getChangeSet();
		}

		public IItem getItem () {
			return item;
		}
		
		/**
		 * Only a FolderNode parent yields a container; items under any other kind of node return
		 * null.
		 */
		public IItemContainerHandle getParentFolder() {
			if (parent instanceof FolderNode) {
				return ((FolderNode) parent).getItem();
			}
			return null;
		}
		
		public IItemHandle getOwner() {
			return owner;
		}
		
		public ITeamRepository getRepository() {
			return repo;
		}
		
		public void setCanBeMoved(boolean value) {
			canBeMoved = value;
		}
		
		public boolean canBeMoved() {
			return canBeMoved;
		}
		
	}
	
	/**
	 * Derives repository, owner and project-area context from the node the items would be dropped
	 * on. A target of any other type, or a DomainSubtreeRoot matching neither branch, keeps a null
	 * repository, which makes validateTarget reject it.
	 */
	public static class DropTargetWrapper {
		Object target;
		private ITeamRepository repository;
		private IItemHandle owner;
		private boolean hasProjectAreaParent;
		public DropTargetWrapper(Object target) {
			this.target = target;
			initialize();
		}
		
		private void initialize() {
			if (target instanceof FolderNode) {
				FolderNode folderNode = (FolderNode) target;
				repository = folderNode.getRepo();
				owner = folderNode.getOwner();
				hasProjectAreaParent = folderNode.inProjectAreaContext();				
			} else if (target instanceof DomainSubtreeRoot) {
				DomainSubtreeRoot rootNode = (DomainSubtreeRoot) target;
				if (rootNode.getCategoryElement() instanceof IProjectArea) {
					IProjectArea projectArea = (IProjectArea) rootNode.getCategoryElement();
					repository = (ITeamRepository) projectArea.getOrigin();
					owner = projectArea;
					hasProjectAreaParent = true;
				} else if (rootNode.getDomain() instanceof MyWorkspacesDomain) {
					// The workspaces root belongs to no single repository, so one is chosen only
					// when exactly one is connected. Example: two connected repositories give
					// length 2, the fields stay unset, and the drop is rejected.
					ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
					if (repos.length == 1) {
						repository = repos[0];
						owner = repos[0].loggedInContributor();
						hasProjectAreaParent = false;
					}
				}
			} else if (target instanceof RepositoryNode) {
				RepositoryNode repositoryNode = (RepositoryNode) target;
				repository = repositoryNode.getRepository();
				owner = repository.loggedInContributor();
				hasProjectAreaParent = false;
			}
		}
		
		public IItemHandle getOwner () {
			return owner;
		}
		
		public ITeamRepository getRepository() {
			return repository;
		}
		
		public boolean hasProjectAreaParent() {
			return hasProjectAreaParent;
		}
		
		public Object getItem() {
			return target;
		}
		
		/**
		 * For a drop target the folder itself is returned, because it is the container the items
		 * would move into; this gives the same result as getItemContainer.
		 */
		public IItemContainerHandle getParentFolder() {
			if (target instanceof FolderNode) {
				return ((FolderNode) target).getItem();
			}
			return null;
		}
		
		public IItemContainerHandle getItemContainer() {
			if (target instanceof FolderNode)
				return ((FolderNode) target).getItem();
			return null;
		}
		
	}
	
	/**
	 * Returns null unless the selection, or a DomainSelection's original, is a TreeSelection
	 * instance; an ITreeSelection of another class is not accepted.
	 */
	public static TreeSelection getTreeSelection(ISelection selection) {
		TreeSelection treeSelection = null;
		if (selection instanceof DomainSelection) {
			IStructuredSelection original = ((DomainSelection) selection).getOriginal();
			if (original instanceof TreeSelection) {
				treeSelection = (TreeSelection) original;
			}
		} else if (selection instanceof TreeSelection) {
			treeSelection = (TreeSelection) selection;
		}
		return treeSelection;
	}
	
	/**
	 * Returns true if the selection is inside a folder
	 * @param selection - current selection
	 */
	public static boolean isSelectionInFolder(ISelection selection) {
		// Only each path's immediate parent is checked; one selected path under a folder is
		// enough.
		TreeSelection treeSelection = getTreeSelection(selection);
		if (treeSelection != null ) {
			for (TreePath path : treeSelection.getPaths()) {
				TreePath parentPath = path.getParentPath();
				if (parentPath != null) {
					Object parent = parentPath.getLastSegment();
					if (parent instanceof FolderNode) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the last segment of the parent path of the first path whose parent path is not null;
	 * later paths are ignored.
	 */
	public static Object getParentNode(ISelection selection) {
		TreeSelection treeSelection = getTreeSelection(selection);
		if (treeSelection != null) {
			for (TreePath path : treeSelection.getPaths()) {
				TreePath parentPath = path.getParentPath();
				if (parentPath != null) {
					return parentPath.getLastSegment();
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks whether the first selected element with a parent lies under the "All" node,
	 * looking past an intermediate component node
	 * @param selection - current selection
	 */
	public static boolean isSelectionInAllNode(ISelection selection) {
		TreeSelection treeSelection = getTreeSelection(selection);
		if (treeSelection != null) {
			// Only the first path with a parent path decides the result.
			for (TreePath path : treeSelection.getPaths()) {
				TreePath parentPath = path.getParentPath();
				if (parentPath != null) {
					Object parent = parentPath.getLastSegment();
					if (parent instanceof ComponentWrapper) {
						// Steps over one component level. Example: All > Component > Stream gives
						// parent Component, which is replaced by All, so the result is true.
						parentPath = parentPath.getParentPath();
						if (parentPath != null) {
							parent = parentPath.getLastSegment();
						}
					}
					return parent instanceof ScmAllDomainNode;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false if any selected element with a parent does not lie under the suspended
	 * change sets node, looking past an intermediate component node
	 * @param selection - current selection
	 */
	public static boolean isSelectionOnlyInAllSuspendedNode(ISelection selection) {
		TreeSelection treeSelection = getTreeSelection(selection);
		if (treeSelection != null) {
			for (TreePath path : treeSelection.getPaths()) {
				TreePath parentPath = path.getParentPath();
				if (parentPath != null) {
					Object parent = parentPath.getLastSegment();
					if (parent instanceof ComponentWrapper) {
						parentPath = parentPath.getParentPath();
						if (parentPath != null) {
							parent = parentPath.getLastSegment();
						}
					}
					// Every path with a parent path must pass; one outside the suspended node
					// makes the whole result false.
					if (!(parent instanceof SuspendedChangeSetsNode))
						return false;
				}
			}
		} else {
			// A selection that is not a tree selection counts as true, as does one where no path
			// has a parent path.
			return true;
		}
		return true;
	}
	
	/**
	 * True as soon as any selected element's immediate parent is a QueryItemWrapper, meaning it is
	 * shown as a result beneath a query item.
	 */
	public static boolean isSelectionInExpandedQueryNode(ISelection selection) {
		TreeSelection treeSelection = getTreeSelection(selection);
		if (treeSelection != null) {
			for (TreePath path : treeSelection.getPaths()) {
				TreePath parentPath = path.getParentPath();
				if (parentPath != null) {
					Object parent = parentPath.getLastSegment();
					if (parent instanceof QueryItemWrapper) {
						return true;
					} 
				}
			}
		}
		return false;
	}
	
	public SelectionValidator(ISelection selection) {
		this.items = new ArrayList<ItemWrapper>();
		processSelection(selection);
	}
	
	private void processSelection(ISelection selection) {
		// Unwrapped before the null check, so a DomainSelection whose original is null or empty
		// leaves items empty.
		if (selection instanceof DomainSelection) {
			selection = ((DomainSelection) selection).getOriginal();
		}
		if (selection == null || selection.isEmpty()) return;
		// ITreeSelection is tested first because it extends IStructuredSelection; in the reverse
		// order the tree branch would never run and parent and owner data would be lost.
		if (selection instanceof ITreeSelection){
			processTreeSelection((ITreeSelection) selection);
		}
		else if (selection instanceof IStructuredSelection) {
			processStructuredSelection((IStructuredSelection) selection);
		}
	}

	/**
	 * Builds into a local list and assigns it only at the end, so any early return leaves
	 * this.items empty and a mixed selection disables every check. The owner for each path is
	 * taken from its first segment, the tree root.
	 */
	private void processTreeSelection(ITreeSelection treeSelection) {
		List<ItemWrapper> items = new ArrayList<ItemWrapper>(treeSelection.size());
		for (TreePath treePath : treeSelection.getPaths()) {
			ItemWrapper itemWrapper = null;
			Object obj = treePath.getLastSegment();
			if (obj == null) return;
			Object parent = treePath.getParentPath().getLastSegment();
			Object owner = treePath.getFirstSegment();
			if (obj instanceof FolderNode) {
				itemWrapper = new ItemWrapper((FolderNode) obj, parent);
			} else if (obj instanceof ContributorPlaceWrapper) {
				itemWrapper = new ItemWrapper((ContributorPlaceWrapper) obj, parent);
			} else if (obj instanceof TeamPlaceWrapper) {
				itemWrapper = new ItemWrapper((TeamPlaceWrapper) obj, parent, owner);
			} else if (obj instanceof QueryItemWrapper) {
				itemWrapper = new ItemWrapper((QueryItemWrapper) obj, parent, owner);
			} else if (obj instanceof RawSnapshotWrapper) {
				itemWrapper = new ItemWrapper((RawSnapshotWrapper) obj, parent, owner);
			} else if (obj instanceof ContributorPlaceChangeSetWrapper) {
				// For a change set grouped under a component, the node above the component is
				// recorded as parent so the domain checks see it. Example: Suspended > Component >
				// change set gives parent Suspended.
				if (parent instanceof ComponentWrapper) {
					parent = treePath.getParentPath().getParentPath().getLastSegment();
				}
				itemWrapper = new ItemWrapper((ContributorPlaceChangeSetWrapper) obj, parent, owner);
			} else if (obj instanceof ChangeSetNode){
				ChangeSetNode node = (ChangeSetNode) obj;
				IChangeSet changeSet = node.getChangeSet();
				if (changeSet != null) {
					ITeamRepository repo = (ITeamRepository) changeSet.getOrigin();
					if (repo != null) {
						ContributorPlaceChangeSetWrapper contributorPlaceChangeSetWrapper = new ContributorPlaceChangeSetWrapper(repo, changeSet);
						itemWrapper = new ItemWrapper(contributorPlaceChangeSetWrapper, null, repo.loggedInContributor());
					}
				}
				if (itemWrapper == null) return;
			} else {
				return;
			}
			items.add(itemWrapper);
		}
		this.items = items;
	}

	/**
	 * Unlike the tree builder, this one skips unsupported elements instead of aborting, so a mixed
	 * list keeps its supported items.
	 */
	private void processStructuredSelection(
			IStructuredSelection structureSelection) {
		if (structureSelection == null) return;
		if (structureSelection.isEmpty()) return;
		List<ItemWrapper> items = new ArrayList<ItemWrapper>(structureSelection.size());
		for (Object obj : structureSelection.toArray()) {
			if (obj instanceof RawSnapshotWrapper) {
				items.add(new ItemWrapper(((RawSnapshotWrapper) obj)));
			} else if (obj instanceof VersionableHistoryEntry) {
				VersionableHistoryEntry historyEntry = (VersionableHistoryEntry) obj;
				ChangeSetWrapper changeSetWrapper = historyEntry.getChangeSet();
				if (changeSetWrapper != null) {
					IChangeSet changeSet = changeSetWrapper.getChangeSet();
					ITeamRepository repo = (ITeamRepository) changeSet.getOrigin();
					if (repo != null) {
						items.add(new ItemWrapper(new ContributorPlaceChangeSetWrapper(repo, changeSet),
								null, repo.loggedInContributor()));					
					}
				}
			} else if (obj instanceof ChangeSetInContextWrapper) {
				ChangeSetInContextWrapper contextWrapper = (ChangeSetInContextWrapper) obj;
				ITeamRepository repo = contextWrapper.getRepository();
				IChangeSet changeSet = contextWrapper.getChangeSet();
				ContributorPlaceChangeSetWrapper wrapper = new ContributorPlaceChangeSetWrapper(repo, changeSet);
				ItemWrapper itemWrapper = new ItemWrapper(wrapper, null, repo.loggedInContributor());
				// Marked unmovable, so canBeMoved() is false for any selection containing it.
				itemWrapper.setCanBeMoved(false);
				items.add(itemWrapper);
			} else if (obj instanceof ChangeSetNode) {
				ChangeSetNode wrapper = (ChangeSetNode) obj;
				// The repository here comes from the node's activity source rather than from the
				// change set's origin, as in the tree branch.
				ITeamRepository repo = wrapper.getActivitySource().getTeamRepository();
				ContributorPlaceChangeSetWrapper contributorPlaceChangeSetWrapper = new ContributorPlaceChangeSetWrapper(repo, wrapper.getChangeSet());
				ItemWrapper itemWrapper = new ItemWrapper(contributorPlaceChangeSetWrapper, null, repo.loggedInContributor());
				itemWrapper.setCanBeMoved(false);
				items.add(itemWrapper);
			}
		}
		this.items = items;
	}


	public boolean isValid() {
		// Defaults to requiring one owner and having no drop target.
		return isValid(true);
	}
	
	public boolean isValid(boolean requireSameOwner) {
		return isValid(null, requireSameOwner);
	}
	
	/**
	 * Checks that the items are from the same repository and, if requested, have the same owner.
	 * If a drop target is given, it is validated as well.
	 */
	public boolean isValid(DropTargetWrapper dropTarget, boolean enforceSameOwner) {
		if (items.isEmpty()) return false;
		ITeamRepository repo = null;
		IItemHandle owner = null;
		// The first item fixes the reference repository and owner, and every later item is
		// compared with it. Owners are compared by sameItemId, so different handles to the same
		// item match. Example: handles for contributor A and A pass; A and a project area fail
		// when enforced.
		for (ItemWrapper itemWrapper : items) {
			if (repo == null) {
				repo = itemWrapper.repo;
				owner = itemWrapper.getOwner();
			} else {
				if (!repo.equals(itemWrapper.repo)) {
					return false;
				} else if (enforceSameOwner) {
					// A null reference owner matches only another null owner.
					if (owner == null) {
						if (itemWrapper.getOwner() != null) return false;
					} else if (!owner.sameItemId(itemWrapper.getOwner())){
						return false;
					}
				}
			}
		}
		// The drop target is checked only once the items agree with each other.
		if (dropTarget != null) return validateTarget(dropTarget);
		return true;
	}
	
	/**
	 * The target must share the items' repository (that of the first item). A domain root is
	 * refused when more than one repository is connected. Dropping onto an item's own parent, or
	 * onto the item itself, is refused. The last two checks enforce owner-context rules.
	 */
	private boolean validateTarget(DropTargetWrapper dropTarget) {
		if (dropTarget.getRepository() != null && dropTarget.getRepository().equals(getRepository())) {
			if ((dropTarget.getItem() instanceof DomainSubtreeRoot)) {
				ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
				if (repos.length > 1) return false;
			}
			for (ItemWrapper itemWrapper : items) {
				if (dropTarget.getItem().equals(itemWrapper.parent) || dropTarget.getItem().equals(itemWrapper.item)) return false;
			}
			if (dropTarget.hasProjectAreaParent() && hasContributorOwner()) return false;
			// hasProjectAreaOwner is just the negation of hasContributorOwner, so items with null
			// owners also count here. Example: a project-area folder dropped on a non-project-area
			// target is refused.
			if (!dropTarget.hasProjectAreaParent && hasFolder()) {
				if (hasProjectAreaOwner()) return false;
			}
			return true;
		}
		return false;
	}
	
	public boolean hasAllNodeParent() {
		for (ItemWrapper itemWrapper : items) {
			if (itemWrapper.parent instanceof ScmAllDomainNode) return true;
		}
		return false;
	}
	
	public boolean hasWorkspacesDomainNodeParent() {
		for (ItemWrapper itemWrapper : items) {
			if (itemWrapper.parent instanceof WorkspacesDomainNode) return true;
		}
		return false;
	}
	
	/**
	 * True if at least one item is owned by a contributor handle.
	 */
	public boolean hasContributorOwner() {
		for (ItemWrapper itemWrapper : items) {
			if (itemWrapper.owner instanceof IContributorHandle) return true;
		}
		return false;
	}
	
	/**
	 * True for an empty list; false if any item was marked unmovable.
	 */
	public boolean canBeMoved() {
		for (ItemWrapper itemWrapper : items) {
			if (!itemWrapper.canBeMoved()) return false;
		}
		return true;
	}

	public boolean hasProjectAreaOwner() {
		// True when no item has a contributor owner, including when owners are null or the list is
		// empty.
		return !hasContributorOwner();
	}

	public boolean hasStreamsDomainNodeParent() {
		for (ItemWrapper itemWrapper : items) {
			if (itemWrapper.parent instanceof StreamsDomainNode) return true;
		}
		return false;
	}
	
	public boolean hasQueriesDomainNodeParent() {
		for (ItemWrapper itemWrapper : items) {
			if (itemWrapper.parent instanceof ScmQueryItemsNode) return true;
		}
		return false;
	}
	
	public boolean hasQueryItemWrapperParent() {
		for (ItemWrapper itemWrapper : items) {
			if (itemWrapper.parent instanceof QueryItemWrapper) return true;
		}
		return false;
	}
	
	/**
	 * Folders are recognised by the item being an IItemContainerHandle.
	 */
	public boolean hasFolder() {
		for (ItemWrapper itemWrapper : items) {
			if (itemWrapper.item instanceof IItemContainerHandle) return true;
		}
		return false;
	}
	
	public boolean hasSnapshot() {
		for (ItemWrapper itemWrapper : items) {
			// Snapshots are recognised by the item being an IBaselineSet.
			if (itemWrapper.item instanceof IBaselineSet) return true;
		}
		return false;
	}

	public List<ItemWrapper> getItems() {
		// Returns the field itself, so callers that change it alter later checks.
		return items;
	}

	/**
	 * The first item's repository stands for the whole selection only after isValid has confirmed
	 * that all items share it.
	 */
	public ITeamRepository getRepository() {
		if (items.isEmpty()) return null;
		return items.get(0).getRepository();
	}

	/**
	 * The first item's owner represents every item only when isValid passed with same-owner
	 * enforcement.
	 */
	public IItemHandle getOwner() {
		if (items.isEmpty()) return null;
		return items.get(0).getOwner();
	}
	
}
