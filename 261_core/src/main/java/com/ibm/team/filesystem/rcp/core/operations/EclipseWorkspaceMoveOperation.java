/*
 * Queues moves of versionable items to new parent folders, optionally with a new name, and later
 * commits each move to a repository workspace and brings the local files in line. The move methods
 * only validate their arguments and record a MoveToDo. execute does the work: it first verifies
 * that the affected shares are in sync unless the dilemma handler ignores that. Then, for each
 * queued move, it fetches the item, edits a working copy, commits it into a chosen change set and
 * runs an update operation on the commit's report. A move can also clear a matching conflict from
 * the caller's logical conflict report by committing a merge instead of a plain save.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class EclipseWorkspaceMoveOperation extends FileSystemOperation {

	/**
	 * One queued move. newName is null when the item keeps its name, and conflictReport may be
	 * null.
	 */
	private static class MoveToDo {
		public final IWorkspaceConnection workspaceConnection;
		public final IComponentHandle currentComponent;
		public final IVersionableHandle itemToMove;
		public final IComponentHandle newComponent;
		public final IFolderHandle newParent;
		public final String newName;
		public final ILogicalConflictReport conflictReport;
		
		public MoveToDo(IWorkspaceConnection workspaceConnection, IComponentHandle currentComponent, IVersionableHandle itemToMove, IComponentHandle newComponent, IFolderHandle newParent, ILogicalConflictReport optionalConflictReport) {
			this(workspaceConnection, currentComponent, itemToMove, newComponent, newParent, null, optionalConflictReport);
		}
		
		public MoveToDo(IWorkspaceConnection workspaceConnection, IComponentHandle currentComponent, IVersionableHandle itemToMove, IComponentHandle newComponent, IFolderHandle newParent, String newName, ILogicalConflictReport optionalConflictReport) {
			this.workspaceConnection = workspaceConnection;
			this.currentComponent = currentComponent;
			this.itemToMove = itemToMove;
			this.newComponent = newComponent;
			this.newParent = newParent;
			this.newName = newName;
			this.conflictReport = optionalConflictReport;
			
			// Rejects a target component that differs from the current one. Both move methods pass
			// currentComponent for both arguments.
			if(!currentComponent.sameItemId(newComponent)) {
				throw new UnsupportedOperationException("Move between components not supported yet"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Moves are processed in the order they were queued.
	 */
	private ArrayList<MoveToDo> movesToDo = new ArrayList<MoveToDo>();
	private MoveDilemmaHandler moveProblemHandler;

	public EclipseWorkspaceMoveOperation(MoveDilemmaHandler dilemmaHandler) {
		super(dilemmaHandler);
		// A null handler is replaced by the default for the in-sync and update checks made in this
		// class.
		this.moveProblemHandler = dilemmaHandler == null ? MoveDilemmaHandler.getDefault() : dilemmaHandler;
	}
	
	/**
	 * Queues a move that keeps the item's name. Every argument except the conflict report must be
	 * non-null, or IllegalArgumentException is thrown before anything is queued. Nothing reaches
	 * the repository until execute runs.
	 */
	public void move(IWorkspaceConnection workspaceConnection, IComponentHandle currentComponent, IVersionableHandle itemToMove, IFolderHandle newParent, ILogicalConflictReport optionalConflictReport) {
		if(workspaceConnection == null)
			throw new IllegalArgumentException();
		if(currentComponent == null)
			throw new IllegalArgumentException();
		if(itemToMove == null)
			throw new IllegalArgumentException();
		if(newParent == null)
			throw new IllegalArgumentException();
		movesToDo.add(new MoveToDo(workspaceConnection, currentComponent, itemToMove, currentComponent, newParent, optionalConflictReport));
	}
	
	/**
	 * Like the other move, but also renames the item. newName must be non-null here, because a
	 * null name in MoveToDo means the name is kept.
	 */
	public void move(IWorkspaceConnection workspaceConnection, IComponentHandle currentComponent, IVersionableHandle itemToMove, IFolderHandle newParent, String newName, ILogicalConflictReport optionalConflictReport) {
		if(workspaceConnection == null)
			throw new IllegalArgumentException();
		if(currentComponent == null)
			throw new IllegalArgumentException();
		if(itemToMove == null)
			throw new IllegalArgumentException();
		if(newParent == null)
			throw new IllegalArgumentException();
		if(newName == null)
			throw new IllegalArgumentException();
		movesToDo.add(new MoveToDo(workspaceConnection, currentComponent, itemToMove, currentComponent, newParent, newName, optionalConflictReport));
	}
	
	@Override
	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// One unit for share verification plus four per move (fetch, change set lookup, commit,
		// update); for 3 moves that is 1 + 3*4 = 13 units.
		SubMonitor progress = SubMonitor.convert(monitor, 1+movesToDo.size()*4);
		
		// Verify in-sync
		if(verifyInSyncEnabled()) {
			if (moveProblemHandler.willIgnoreAllSharesOutOfSync() == false) {
				VerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(moveProblemHandler);
				for(MoveToDo move : movesToDo) {
					verifyOp.addToVerify(move.workspaceConnection, move.currentComponent);
					// The target component is verified as well when it differs, since both shares
					// would be touched.
					if(!move.currentComponent.sameItemId(move.newComponent)) {
						verifyOp.addToVerify(move.workspaceConnection, move.newComponent);
					}
				}
				verifyOp.run(progress.newChild(1));
			}
		}
		
		// Cancellation is checked only here, before any commit, so a failure inside the loop
		// leaves earlier moves already committed.
		checkCancelled(progress);
		
		for (MoveToDo move : movesToDo) {
			IConfiguration config = move.workspaceConnection.configuration(move.currentComponent);

			// Fetch
			IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(move.workspaceConnection.teamRepository()).versionableManager();
			IVersionable versionable;
			// A handle that carries a state id names one specific state, so that state is fetched
			// from the versionable manager; otherwise the item is fetched through the component's
			// configuration.
			if(move.itemToMove.hasStateId()) {
				versionable = versionableManager.fetchCompleteState(move.itemToMove, progress.newChild(1));
			} else {
				versionable = config.fetchCompleteItem(move.itemToMove, progress.newChild(1));
			}
			
			// Alter
			versionable = (IVersionable) versionable.getWorkingCopy();
			versionable.setParent(move.newParent);
			if(move.newName != null) {
				versionable.setName(move.newName);
			}

			// Save
			IWorkspaceConnection.ISaveOp saveOp = move.workspaceConnection.configurationOpFactory().save(versionable);
			
			// Find best changeset
			IChangeSetHandle cs = getBestCs(move.workspaceConnection, move.currentComponent, versionable, progress.newChild(1));
			
			Collection ops;
			// When the item's conflict may be cleared, the save is wrapped in a merge that uses
			// the selected and proposed contributor states of the matching item conflict, so one
			// commit both moves the item and resolves the conflict.
			if(shouldRemoveConflict(move.itemToMove, move.currentComponent, move.conflictReport)) {
				IItemConflictReport itemConflict = findConflictReport(move.itemToMove, move.currentComponent, move.conflictReport);
				ops = Collections.singleton(move.workspaceConnection.configurationOpFactory().merge(saveOp, itemConflict.getSelectedContributorState(), itemConflict.getProposedContributorState()));
			} else {
				ops = Collections.singleton(saveOp);
			}
			
			// Commit
			IUpdateReport updateReport = move.workspaceConnection.commit(cs, ops, progress.newChild(1));
			
			// Update
			EclipseWorkspaceUpdateOperation updateOp = new EclipseWorkspaceUpdateOperation(move.workspaceConnection, Collections.singletonList(updateReport), 3, moveProblemHandler);
			disableVerifyInSync(updateOp);
			updateOp.run(progress.newChild(1));
		}
	}
	
	/**
	 * Returns the first item conflict in the component whose item id matches itemToMove, or null
	 * when there is no report or no match.
	 */
	private IItemConflictReport findConflictReport(IVersionableHandle itemToMove, IComponentHandle component, ILogicalConflictReport conflictReport) {
		if(conflictReport != null) {
			for(IItemConflictReport conflict : conflictReport.conflictReport().getConflictsForComponent(component)) {
				if(conflict.item().sameItemId(itemToMove)) {
					return conflict;
				}
			}
		}
		return null;
	}

	/**
	 * Uses the conflictReport to determine if a conflict on versionableHandle at component should be automatically removed
	 * when the move is performed.
	 */
	private boolean shouldRemoveConflict(IVersionableHandle versionableHandle, IComponentHandle component, ILogicalConflictReport conflictReport) {
		if(conflictReport == null) {
			return false;
		}
		Collection<ILogicalChange> changes = conflictReport.getChange(component, versionableHandle);
		if(changes.isEmpty()) {
			return false;
		}
		
		// Only the first change decides the result. It is removed from the collection, so the
		// loops below scan only the remaining changes for the same item.
		ILogicalChange change = changes.iterator().next();
		changes.remove(change);
		// kind 1 is a conflict
		if(change.kind() == 1) {
			ILogicalConflict conflict = (ILogicalConflict) change;
			// For a type 1 conflict on a non-folder item, removal is refused when the conflict's
			// own item appears among its conflicting items.
			if(conflict.conflictType() == 1) {
				if(conflict.item() instanceof IFolderHandle) {
					// folder content conflict
					return true;
				} else {
					// Make sure the conflict is not with this VersionableHandle
					for(IVersionableHandle conflictingItem : conflict.conflictingItems()) {
						if(conflictingItem.sameItemId(conflict.item())) {
							return false;
						}
					}
					return true;
				}
			} else if(conflict.conflictType() == 2) {
				// For a type 2 conflict on a non-folder item, removal is allowed only when no
				// remaining change is a type 1 conflict; remaining [type 1] gives false, and no
				// remaining changes gives true.
				if(conflict.item() instanceof IFolderHandle) {
					// folder content conflict
					return true;
				} else {
					for(ILogicalChange otherChange : changes) {
						if(otherChange.kind() == 1) {
							ILogicalConflict otherConflict = (ILogicalConflict) otherChange;
							if(otherConflict.conflictType() == 1) {
								// the original conflict is not with this VersionableHandle
								return false;
							}
						}
					}
					return true;
				}
			} else if(conflict.isChangeType(2)) {
				// The branches are tried in order, so a conflict with change type 2 is kept even
				// when its conflict type would match a later branch such as 10.
				return false;
			} else if(conflict.conflictType() == 10) {
				return true;
			} else if(conflict.conflictType() == 9) {
				return false;
			} else if (conflict.conflictType() == 7) {
				// Types 7, 8 and 6 follow one rule: the conflict is removed unless a remaining
				// change is a type 9 conflict.
				for(ILogicalChange otherChange : changes) {
					if(otherChange.kind() == 1) {
						ILogicalConflict otherConflict = (ILogicalConflict) otherChange;
						if(otherConflict.conflictType() == 9) {
							// The original conflict is the add/delete not the move/delete
							return false;
						}
					}
				}
				return true;
			} else if (conflict.conflictType() == 8) {
				for(ILogicalChange otherChange : changes) {
					if(otherChange.kind() == 1) {
						ILogicalConflict otherConflict = (ILogicalConflict) otherChange;
						if(otherConflict.conflictType() == 9) {
							// The original conflict is the add/delete not the rename/delete
							return false;
						}
					}
				}
				return true;
			} else if (conflict.conflictType() == 6) {
				for(ILogicalChange otherChange : changes) {
					if(otherChange.kind() == 1) {
						ILogicalConflict otherConflict = (ILogicalConflict) otherChange;
						if(otherConflict.conflictType() == 9) {
							// The original conflict is the add/delete not the edit/delete
							return false;
						}
					}
				}
				return true;
			} else {
				// Any other conflict type is left in place.
				return false;
			}
		} else {
			// A change that is not a conflict does not block removal.
			return true;
		}
	}

	/**
	 * Returns the first active change set in the component that already holds a change to the same
	 * item, so repeated moves of one item collect in one change set. Otherwise it returns the
	 * component's current change set, or creates one when there is none. Progress has two units:
	 * one for fetching the active sets, one for creating a set.
	 */
	private IChangeSetHandle getBestCs(IWorkspaceConnection workspaceConnection, IComponentHandle component, IVersionable versionable, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		// Find best changeset
		List<IChangeSetHandle> changesetHandles = workspaceConnection.activeChangeSets(component);
		// activeChangeSets yields handles only, so the full items are fetched in order to read
		// their changes.
		List<IChangeSet> changeSets = workspaceConnection.teamRepository().itemManager().fetchCompleteItems(changesetHandles, 0, progress.newChild(1));
		for(IChangeSet changeSet : changeSets) {
			for(IChange change : changeSet.changes()) {
				IVersionableHandle item = change.item();
				if(versionable.sameItemId(item)) {
					return changeSet;
				}
			}
		}
		
		IChangeSetHandle changeSet = workspaceConnection.getCurrentChangeSet(component);
		if(changeSet == null) {
			changeSet = workspaceConnection.createChangeSet(component, "", true, progress.newChild(1)); //$NON-NLS-1$
		}
		return changeSet;
	}

	/**
	 * Tells whether a logical change can be moved. Kind 2 never qualifies. Any kind other than 2
	 * or 3 is cast to ILogicalConflict, so such a change must be a conflict or a
	 * ClassCastException follows.
	 */
	public static boolean candidateForMove(ILogicalChange change) {
		if(change.kind() == 2) {
			return false;
		}
		if(change.kind() == 3) {
			// Kind 3 is refused only when change type 20 is set and neither 2 nor 8 is; types {20}
			// alone give false, while {20, 8} give true.
			if(!change.isChangeType(2) && change.isChangeType(20) && !change.isChangeType(8)) {
				// Incoming item without local copy
				return false;
			}
		} else {
			if(change.isChangeType(2)) {
				return false;
			}
			if(((ILogicalConflict)change).conflictType() == 9) {
				// An add/delete conflict would have the new item ripped out from under us
				return false;
			}
			
			// A type 1 conflict is refused when its own item is among its conflicting items, the
			// same test shouldRemoveConflict applies.
			if(((ILogicalConflict)change).conflictType() == 1) {
				for(IVersionableHandle conflictingItem : ((ILogicalConflict)change).conflictingItems()) {
					if(conflictingItem.sameItemId(change.item())) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
