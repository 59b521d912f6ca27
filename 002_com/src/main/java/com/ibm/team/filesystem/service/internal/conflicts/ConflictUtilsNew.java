/*
 * Turns a component's item conflict reports into logical changes and sorts each one into a
 * conflict, pending work or deferred work. The constructor indexes the reports by item id.
 * calcLogicalConflicts then builds the changes through ChangeUtils, prefetches the selected
 * configuration state of the items it will inspect, and tests each change against that state,
 * moving conflicted changes into logicalConflicts. calculateDependencies then links changes that
 * share parents or names, and moves any pending change reachable from a conflict into
 * deferredWork. PathCalculator runs last over all three groups, and the getters only return
 * meaningful results after calcLogicalConflicts has finished.
 */
package com.ibm.team.filesystem.service.internal.conflicts;

import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.internal.dto.BasicChange;
import com.ibm.team.filesystem.common.internal.dto.ConflictResolutionReport;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOPackage;
import com.ibm.team.filesystem.common.internal.dto.LogicalChange;
import com.ibm.team.filesystem.common.internal.dto.LogicalConflict;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.filesystem.service.internal.changes.ChangeUtils;
import com.ibm.team.filesystem.service.internal.changes.DiffUtil;
import com.ibm.team.filesystem.service.internal.changes.PathCalculator;
import com.ibm.team.filesystem.service.internal.changes.VersionableCache;
import com.ibm.team.filesystem.service.internal.util.ScmServiceIteratorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ItemConflictReport;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.service.IScmItemService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Holds the state of one conflict calculation for a single workspace and component; the fields
 * below are filled in stages by calcLogicalConflicts and read through the getters.
 */
public class ConflictUtilsNew {

	/**
	 * Created in calcLogicalChanges; its versionable cache becomes cachedVersionables.
	 */
	private ChangeUtils changeUtils;
	private Collection<IItemConflictReport> conflictReports;
	/**
	 * Maps item UUID to that item's conflict report. Many checks treat a missing entry as
	 * meaningful, for example a parent with no report.
	 */
	private HashMap conflictReportMap;
	/**
	 * Keyed by item id. calculateDependencies replaces it with a new map holding only the changes
	 * that were not deferred.
	 */
	private HashMap<UUID, LogicalChange> pendingWork;
	private Collection<LogicalConflict> logicalConflicts;
	/**
	 * Stays null until calculateDependencies runs, so getDeferredWork returns null before
	 * calcLogicalConflicts.
	 */
	private Collection deferredWork;
	/**
	 * Collects the item ids of every conflict created and every change that is deferred.
	 */
	private HashSet incompleteMerges;
	private ServiceHelper services;
	private IWorkspaceHandle workspace;
	private IComponentHandle component;
	/**
	 * A key mapped to null records an item that is absent or deleted in the configuration, so
	 * getSelected does not fetch it again.
	 */
	private HashMap<UUID, IVersionable> selectedVersionables; 
	private ISynchronizationTimes[] syncTimes;
	/**
	 * Must be set by calcLogicalChanges before fetchState is used.
	 */
	private VersionableCache cachedVersionables;
	private final RemoteRepoDescriptor remoteDescriptor;

	/**
	 * Only stores its arguments and indexes the reports. If two reports share an item id, the
	 * later one replaces the earlier in conflictReportMap, but both stay in conflictReports.
	 */
	public ConflictUtilsNew(IWorkspaceHandle workspace, IComponentHandle component, Collection<IItemConflictReport> conflictReports, RemoteRepoDescriptor remoteDescriptor, ServiceHelper serviceHelper, ISynchronizationTimes[] syncTimes) {
		this.conflictReports = conflictReports;
		this.remoteDescriptor = remoteDescriptor;
		this.services = serviceHelper;
		this.workspace = workspace;
		this.component = component;
		this.syncTimes = syncTimes;
		this.selectedVersionables = new HashMap<UUID, IVersionable>();
		this.incompleteMerges = new HashSet();
		this.conflictReportMap = new HashMap(conflictReports.size());
		Iterator iConflicts = conflictReports.iterator();
		while(iConflicts.hasNext()) {
			IItemConflictReport report = (IItemConflictReport)iConflicts.next();
			conflictReportMap.put(report.item().getItemId(), report);
		}
	}
	
	/**
	 * Map key made of a name and a parent item id; changes with the same name under the same
	 * parent land on the same moveDeleteMap entry.
	 */
	private class NameParent {
		public UUID parentItemId;
		public String name;
		
		public NameParent(String name, UUID parentItemId) {
			this.name = name;
			this.parentItemId = parentItemId;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// A null field contributes 0, which matches equals treating two null fields as equal.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((name == null) ? 0 : name.hashCode());
			result = prime * result
					+ ((parentItemId == null) ? 0 : parentItemId.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class comparison, so only another NameParent can be equal.
			if (getClass() != obj.getClass())
				return false;
			NameParent other = (NameParent) obj;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (parentItemId == null) {
				if (other.parentItemId != null)
					return false;
			} else if (!parentItemId.equals(other.parentItemId))
				return false;
			return true;
		}
	}
	
	/**
	 * Fills the three lookup maps from both conflicts and pending work before linking anything, so
	 * a pending change can link to a conflict and the reverse. After linking, it defers every
	 * pending change reachable from a conflict.
	 */
	private void calculateDependencies() {		
		HashMap<NameParent, List<LogicalChange>> moveDeleteMap = new HashMap<NameParent, List<LogicalChange>>();
		HashMap<UUID, List<LogicalChange>> addMap = new HashMap<UUID, List<LogicalChange>>();
		HashMap<UUID, List<LogicalChange>> deleteMap = new HashMap<UUID, List<LogicalChange>>();
		
		buildTempMaps(moveDeleteMap, addMap, deleteMap, logicalConflicts);
		buildTempMaps(moveDeleteMap, addMap, deleteMap, pendingWork.values());
		
		// For conflicts, computingPendingWork is false, so name-collision links are skipped
		// whenever itemExistsInConfiguration rejects the colliding entries.
		calcDependencies(moveDeleteMap, addMap, deleteMap, logicalConflicts, false);
		calcDependencies(moveDeleteMap, addMap, deleteMap, pendingWork.values(), true);
		
		deferredWork = new ArrayList<LogicalChange>();
		// Dependent and related lists hold change ids (getId), not item ids, so pending work is
		// reindexed by change id for deferWork.
		HashMap<UUID, LogicalChange> pendingWorkMap = new HashMap<UUID, LogicalChange>(pendingWork.size());
		Iterator i = pendingWork.values().iterator();
		while(i.hasNext()) {
			LogicalChange change = (LogicalChange)i.next();
			pendingWorkMap.put(change.getId(), change);
		}
		// Both directions are followed: what depends on a conflict, and what the conflict is
		// related to.
		Iterator iConflicts = logicalConflicts.iterator();
		while(iConflicts.hasNext()) {
			LogicalChange conflict = (LogicalChange)iConflicts.next();
			deferWork(conflict.getDependentChanges(), pendingWorkMap);
			deferWork(conflict.getRelatedChanges(), pendingWorkMap);	
		}
		
		// Rebuilt keyed by item id again, holding only the changes deferWork did not remove.
		pendingWork = new HashMap<UUID, LogicalChange>(pendingWorkMap.size());
		for(LogicalChange change : pendingWorkMap.values()) {
			pendingWork.put(change.item().getItemId(), change);
		}
	}
	
	/**
	 * Removes each listed id from pendingWorkMap and recurses into that change's own links. A
	 * change is removed before the recursion, so a later visit finds nothing and stops, and mutual
	 * links A↔B end after one pass. Ids absent from the map, such as conflict ids, are skipped.
	 */
	private void deferWork(List dependentChanges, HashMap pendingWorkMap) {
		Iterator i = dependentChanges.iterator();
		while(i.hasNext()) {
			UUID id = (UUID)i.next();
			LogicalChange change = (LogicalChange)pendingWorkMap.remove(id);
			if(change != null) {
				// Kind 3 here, while completeChanges sets 2 and createConflict sets 1.
				change.setKind(3);
				deferredWork.add(change);
				incompleteMerges.add(change.getItem().getItemId());
				deferWork(change.getDependentChanges(), pendingWorkMap);
				deferWork(change.getRelatedChanges(), pendingWorkMap);
			}				
		}
	}
	
	
	/**
	 * Adds links for each change that is not type 32. A type 1 change is linked to any type 1
	 * change on its destination parent, and to any change already keyed under its name and
	 * destination parent. A type 8 change gets both of those links and also takes on as dependents
	 * the type 2 changes of its source parent. A type 2 change takes on as dependents the type 2
	 * changes of its source parent.
	 */
	private void calcDependencies(HashMap<NameParent, List<LogicalChange>> moveDeleteMap,
			HashMap<UUID, List<LogicalChange>> addMap, HashMap<UUID, List<LogicalChange>> deleteMap,
			Collection<? extends LogicalChange> changes, boolean computingPendingWork) {
		
		Iterator iChanges = changes.iterator();
		while(iChanges.hasNext()) {
			LogicalChange change = (LogicalChange)iChanges.next();
			if(change.isChangeType(1) &&
					!change.isChangeType(32)) {
				List<LogicalChange> parentAdd = addMap.get(change.getDestinationParent().getItemId());
				if(parentAdd != null) {
					for(LogicalChange parentAddChange : parentAdd) {
						parentAddChange.getDependentChanges().add(change.getId());
						change.getRelatedChanges().add(parentAddChange.getId());
					}
				}
				// Example: a type 8 change moving item X out of folder P, where it was named "a",
				// is keyed ("a", P) by buildTempMaps. A type 1 change adding "a" under P finds
				// that key, and the move gains the add as a dependent.
				NameParent key = new NameParent(change.getName(), change.getDestinationParent().getItemId());
				List<LogicalChange> oldItem = (List<LogicalChange>) moveDeleteMap.get(key);
				if(oldItem != null && 
						(computingPendingWork || itemExistsInConfiguration(oldItem))) {
					for(LogicalChange oldItemChange : oldItem) {
						oldItemChange.getDependentChanges().add(change.getId());
						change.getRelatedChanges().add(oldItemChange.getId());
					}
				}
			} else if(change.isChangeType(8) &&
					!change.isChangeType(32)) {		
				List<LogicalChange> parentAdd = addMap.get(change.getDestinationParent().getItemId());
				if(parentAdd != null) {
					for(LogicalChange parentAddChange : parentAdd) {
						parentAddChange.getDependentChanges().add(change.getId());
						change.getRelatedChanges().add(parentAddChange.getId());
					}
				}
				NameParent key = new NameParent(change.getName(), change.getDestinationParent().getItemId());
				List<LogicalChange> oldItem = (List<LogicalChange>) moveDeleteMap.get(key);
				if(oldItem != null &&
						(computingPendingWork || itemExistsInConfiguration(oldItem))) {
					for(LogicalChange oldItemChange : oldItem) {
						oldItemChange.getDependentChanges().add(change.getId());
						change.getRelatedChanges().add(oldItemChange.getId());
					}
				}
				// The direction is reversed from the parent-add case: here the type 8 change lists
				// the parent's type 2 changes as dependents.
				List<LogicalChange> delete = deleteMap.get(change.getSourceParent().getItemId());
				if(delete != null) {
					for(LogicalChange deleteChange : delete) {
						change.getDependentChanges().add(deleteChange.getId());
						deleteChange.getRelatedChanges().add(change.getId());
					}		
				}
			} else if(change.isChangeType(2) &&
					!change.isChangeType(32)) {				
				List<LogicalChange> parentDelete = deleteMap.get(change.getSourceParent().getItemId());
				if(parentDelete != null) {
					for(LogicalChange parentDeleteChange : parentDelete) {
						change.getDependentChanges().add(parentDeleteChange.getId());
						parentDeleteChange.getRelatedChanges().add(change.getId());
					}
				}
			}
		}
	}


	/**
	 * Returns false as soon as any entry is a conflict (kind 1) of conflict type 2, 8 or 10;
	 * otherwise it returns true, including for an empty list. The cast is valid because kind 1 is
	 * set only by createConflict.
	 */
	private boolean itemExistsInConfiguration(List<LogicalChange> oldItem) {
		Iterator<ILogicalChange> i = ((List) oldItem).iterator();
		while(i.hasNext()) {
			ILogicalChange logicalChange = (ILogicalChange)i.next();
			if(logicalChange.kind() == 1) {
				LogicalConflict conflict = (LogicalConflict)logicalChange;
				int conflictType = conflict.getConflictType();
				if(conflictType == 2 || conflictType == 8 ||
						conflictType == 10) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Indexes changes for calcDependencies. Type 8 changes are keyed by old name and source
	 * parent, and type 2 changes by name and source parent; both skip type 32. Every type 2
	 * change, including type 32 ones, is indexed by item id in deleteMap, and every type 1 change
	 * by item id in addMap. Because of the else-if order, a change passing the type 8 test is
	 * never indexed as type 2 or type 1.
	 */
	private void buildTempMaps(HashMap<NameParent, List<LogicalChange>> moveDeleteMap,
			HashMap<UUID, List<LogicalChange>> addMap, HashMap<UUID, List<LogicalChange>> deleteMap,
			Collection<? extends LogicalChange> work) {
		
		Iterator<? extends LogicalChange> iWork = work.iterator();
		while(iWork.hasNext()) {
			LogicalChange change = iWork.next();
			if(change.isChangeType(8) &&
					!change.isChangeType(32)) {
				NameParent key = new NameParent(change.getOldName(), change.getSourceParent().getItemId());
				List changes = (List) moveDeleteMap.get(key);
				if(changes == null) {
					changes = new ArrayList<LogicalChange>(2);
					moveDeleteMap.put(key, changes);				
				}
				changes.add(change);			
			} else if(change.isChangeType(2)) {
				if(!change.isChangeType(32)) {
					NameParent key = new NameParent(change.getName(), change.getSourceParent().getItemId());
					List changes = (List) moveDeleteMap.get(key);
					if(changes == null) {
						changes = new ArrayList<LogicalChange>(2);
						moveDeleteMap.put(key, changes);					
					}
					changes.add(change);
				}
				UUID key = change.getItem().getItemId();
				List changes = (List) deleteMap.get(key);
				if(changes == null) {
					changes = new ArrayList<LogicalChange>(2);
					deleteMap.put(key, changes);					
				}
				changes.add(change);			
			} else if(change.isChangeType(1)) {
				UUID key = change.getItem().getItemId();
				List changes = (List) addMap.get(key);
				if(changes == null) {
					changes = new ArrayList<LogicalChange>(2);
					addMap.put(key, changes);					
				}
				changes.add(change);						
			}
		}
	}

	/**
	 * Null until calcLogicalConflicts has run.
	 */
	public Collection getConflicts() {
		return this.logicalConflicts;
	}
	
	/**
	 * Requires calcLogicalConflicts first; pendingWork is null before it.
	 */
	public Collection getPendingWork() {
		return this.pendingWork.values();
	}
	
	public Collection getDeferredWork() {
		return this.deferredWork;
	}
	
	
	/**
	 * Must run once before the getters. The order matters: calcLogicalChanges sets pendingWork and
	 * cachedVersionables, which initSelectedCache and fetchState need. Each change is then tested
	 * and removed from pendingWork if it conflicted, and dependencies and paths are computed last.
	 * Cancellation is checked between phases.
	 */
	public void calcLogicalConflicts(ServiceConfigurationProvider configuration, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {	
		logicalConflicts = new ArrayList<LogicalConflict>();	
		
		services.checkCancelled(monitor);		
		pendingWork = calcLogicalChanges();	
		
		initSelectedCache(configuration);
		
		// Copied before the loop, so blocking-change lookups still see changes that the loop later
		// removes from pendingWork.
		HashMap<UUID, ILogicalChange> allChanges = new HashMap<UUID, ILogicalChange>(pendingWork);
		services.checkCancelled(monitor);		
		Iterator iChanges = pendingWork.values().iterator();
		while(iChanges.hasNext()) {
			LogicalChange proposedChange = (LogicalChange)iChanges.next();
			boolean changeConflicted = false;
			UUID itemId = proposedChange.getItem().getItemId();
			
			// Type 32 is checked first, so such a change becomes a type 11 conflict with no cause,
			// whatever other types it also carries.
			if(proposedChange.isChangeType(32)) {
				LogicalConflict conflict = createConflict(proposedChange, 11, null);
				changeConflicted = true;
				logicalConflicts.add(conflict);
			} else if(proposedChange.isChangeType(1)) {
				LogicalConflict addAddConflict = null;
				IFolderHandle parentHandle = proposedChange.getDestinationParent();
				String proposedName = proposedChange.getName();
				IVersionableHandle existingParent = getSelected(configuration, parentHandle);
				// A missing or deleted parent raises a conflict only when the parent has no
				// conflict report.
				if(existingParent == null || existingParent.getStateId().equals(ItemUtil.DELETED_UUID)) {
					// Check to see if the parent is being deleted in DELETE phase
					ItemConflictReport parentReport = (ItemConflictReport)conflictReportMap.get(parentHandle.getItemId());
					if(parentReport == null) {
						// Parent is being deleted in COW
						LogicalConflict conflict = createConflict(proposedChange, 2, parentHandle);
						changeConflicted = true;
						logicalConflicts.add(conflict);											
					}				
				} else {
					// The name is taken by a different item. This is not a conflict when that item
					// has its own change leaving this parent, of type 8 or 2.
					IVersionableHandle child = getChild(configuration, parentHandle, proposedName);
					if(child != null && !itemId.equals(child.getItemId())) {
						// check for delete - move
						ILogicalChange blockedChange = allChanges.get(child.getItemId());
						if(blockedChange == null || !parentHandle.sameItemId(blockedChange.oldParent()) || 
									(!blockedChange.isChangeType(8) && !blockedChange.isChangeType(2))) {
							if(addAddConflict == null) {
								addAddConflict = createConflict(proposedChange, 1, child);
								changeConflicted = true;
								logicalConflicts.add(addAddConflict);
							} else {
								addAddConflict.getConflicts().add(parentHandle);
							}
						}							
					}
				}
				// The item itself already exists in the configuration. It conflicts if its state
				// differs from a non-null proposed after state, or if its name or parent differ;
				// in the second case, with the conflict already created, the actual parent is
				// added as the cause. Example: proposed "a.txt" under P against selected "b.txt"
				// under P raises the conflict on the name alone.
				IVersionable current = getSelected(configuration, proposedChange.getItem());
				if(current != null && !current.getStateId().equals(ItemUtil.DELETED_UUID)) {
					if(!current.getStateId().equals(proposedChange.afterState()) && proposedChange.afterState() != null) {
						if(addAddConflict == null) {
							addAddConflict = createConflict(proposedChange, 1, proposedChange.getItem());
							changeConflicted = true;
							logicalConflicts.add(addAddConflict);
						} else {
							addAddConflict.getConflicts().add(proposedChange.getItem());
						}				
					}
					String actualName = current.getName();
					IVersionableHandle actualParent = current.getParent();
					if(!proposedName.equals(actualName) || !parentHandle.sameItemId(actualParent)) {
						if(addAddConflict == null) {
							addAddConflict = createConflict(proposedChange, 1, proposedChange.getItem());
							changeConflicted = true;
							logicalConflicts.add(addAddConflict);
						} else {
							addAddConflict.getConflicts().add(actualParent);
						}
					}							
				}
			} else if(proposedChange.isChangeType(2)) {
				// A type 2 change with no report is never a conflict here.
				ItemConflictReport report = (ItemConflictReport)conflictReportMap.get(itemId);
				if (report != null) {
					if(report.getSelectedContributorStateId() == null) {
						LogicalConflict conflict = createConflict(proposedChange, 11, proposedChange.getItem());
						changeConflicted = true;
						logicalConflicts.add(conflict);
					} else {
						// Children are read from a configuration built from workspace and
						// component, not from the configuration argument. A child conflicts when
						// it has no report, or when it has a proposed state with either no common
						// ancestor or an ancestor whose parent is not this folder. A single type 3
						// conflict collects all such children.
						if(proposedChange.getItem() instanceof IFolderHandle) {
							// make collapsed delete conflict
							LogicalConflict conflict = null;	
							FolderEntryReport[] array = services.getScmService().configurationChildEntriesMultiple(
									ServiceConfigurationProvider.FACTORY.create(workspace, component),
									new IFolderHandle[] {(IFolderHandle)proposedChange.getItem()}, syncTimes, null);
							// Falls back to an empty list when the service returns no entry or a
							// null first entry.
							Collection<IVersionableHandle> children = array.length > 0 && array[0] != null ? array[0].getEntries().values() : Collections.EMPTY_LIST;
							
							Iterator iChildren = children.iterator();
							while(iChildren.hasNext()) {
								boolean childCausesConflict = false;
								IVersionableHandle child = (IVersionableHandle)iChildren.next();					
								ItemConflictReport childReport = (ItemConflictReport)conflictReportMap.get(child.getItemId());
								if(childReport == null) {							
									childCausesConflict = true;
								} else if(childReport.getProposedContributorState() != null) {
									if(childReport.getCommonAncestorStateId() == null) {
										childCausesConflict = true;
									} else {
										IVersionable before = fetchState(childReport.getCommonAncestorState());
										if(!before.getParent().sameItemId(proposedChange.item())) {
											childCausesConflict = true;				
										}
									}
								}
								if(childCausesConflict) {
									if(conflict == null) {
										conflict = createConflict(proposedChange, 3, null);
										changeConflicted = true;
										logicalConflicts.add(conflict);
									}						
									conflict.getConflicts().add(child);
								}
							}
						}		
						// The selected state id is non-null here because of the check above.
						// Location and content checks run only when the selected side changed the
						// item since the common ancestor.
						if(!report.getSelectedContributorStateId().equals(report.getCommonAncestorStateId())) {
							IVersionable current = getSelected(configuration, proposedChange.item());
							if(current != null && !current.getStateId().equals(ItemUtil.DELETED_UUID)) {
								// Any difference in parent or name, including null against
								// non-null, counts as a location change.
								if((current.getParent() != null && !current.getParent().sameItemId(proposedChange.getSourceParent())) ||
										(current.getName() != null && !current.getName().equals(proposedChange.getName())) ||
										(current.getParent() == null && proposedChange.getSourceParent() != null) ||
										(current.getName() == null && proposedChange.getName() != null)) {
									// Moved and Deleted - conflict on check complete
									LogicalConflict conflict = createConflict(proposedChange, 4, current.getParent());
									changeConflicted = true;
									logicalConflicts.add(conflict);			
								}
								
								// Content counts as conflicting only if DiffUtil.compare between
								// the before state and the current state sets bit 4 or bit 16.
								if(!current.sameStateId(proposedChange.beforeState())) {									
									IVersionable before = fetchState(proposedChange.beforeState());										
									int diff = DiffUtil.compare(before, current);
									if((diff & 4) == 4 || (diff & 0x10) == 16) {
										LogicalConflict conflict = createConflict(proposedChange, 5, report.getItem());
										conflict.setSelectedChangeDetails(DiffUtil.getChangeDetails(before, current));
										changeConflicted = true;
										logicalConflicts.add(conflict);
									}
								}	
							}
						}
					}
				}
			} else {
				// Handles every remaining change type. The three flags record which sub-check
				// raised a conflict, for the type 12 step below.
				boolean moveConflicted = false;
				boolean modifyConflicted = false;
				boolean moveApplied = false;
				// The code below dereferences the report, so every change reaching this branch is
				// expected to have one.
				ItemConflictReport report = (ItemConflictReport)conflictReportMap.get(itemId);
				// Type 16 only counts when its after state differs from the original selected
				// state; isSameState treats two nulls as the same.
				if(proposedChange.isChangeType(4) || 
					(proposedChange.isChangeType(16) && !isSameState(proposedChange.afterState(), report.getOriginalSelectedContributorState()))) {
					if(report.getSelectedContributorStateId() == null) {
						LogicalConflict conflict = createConflict(proposedChange, 10, proposedChange.getItem());
						conflict.setChangeType(4);
						changeConflicted = true;
						modifyConflicted = true;
						logicalConflicts.add(conflict);
					} else if(proposedChange.afterState() == null) {
						// Modify Delete conflict
						LogicalConflict conflict = createConflict(proposedChange, 3, report.getItem());
						changeConflicted = true;
						logicalConflicts.add(conflict);
					} else if(!report.getSelectedContributorStateId().equals(report.getCommonAncestorStateId())) {						
						IVersionable selected = getSelected(configuration, proposedChange.item());
						IVersionable before = fetchState(proposedChange.beforeState());
						int diffSelected = DiffUtil.compare(before, selected);
						if((diffSelected & 4) == 4) {
							IVersionable proposed = fetchState(proposedChange.afterState());
							int diffProposed = DiffUtil.compare(selected, proposed);							
							if((diffProposed & 4) == 4) {
								// Modify-modify conflict								
								LogicalConflict conflict = createConflict(proposedChange, 9, proposedChange.getItem());
								conflict.setChangeType(4);
								// The conflict takes its name and parents from the selected state
								// rather than from the proposed change.
								conflict.setName(selected.getName());
								conflict.setSourceParent(selected.getParent());
								conflict.setDestinationParent(selected.getParent());
								conflict.setSelectedChangeDetails(DiffUtil.getChangeDetails(before, selected));								
								changeConflicted = true;
								modifyConflicted = true;
								logicalConflicts.add(conflict);			
							}
						}
					}
				}
				// If the selected item already sits at the destination under the new name, the
				// move counts as applied and no move conflict is raised.
				if(proposedChange.isChangeType(8)) {
					IVersionable selected = getSelected(configuration, proposedChange.getItem());
					IFolder destinationParent = (IFolder)getSelected(configuration, proposedChange.getDestinationParent());
					if(selected != null && !selected.getStateId().equals(ItemUtil.DELETED_UUID) &&
							proposedChange.getDestinationParent().sameItemId(selected.getParent()) &&
							proposedChange.getName().equals(selected.getName())) {	
						moveApplied = true;	
					} else {
						LogicalConflict moveDeleteConflict = null;
						if(selected == null || selected.getStateId().equals(ItemUtil.DELETED_UUID)) { 
							// Deleted
							moveDeleteConflict = createConflict(proposedChange, 8, proposedChange.getItem());
							moveDeleteConflict.setChangeType(8);
							changeConflicted = true;
							moveConflicted = true;
							logicalConflicts.add(moveDeleteConflict);							
						} else if((!proposedChange.getSourceParent().sameItemId(selected.getParent()) ||
								!proposedChange.getOldName().equals(selected.getName())) && (
								!proposedChange.getDestinationParent().sameItemId(selected.getParent()) ||
								!proposedChange.getName().equals(selected.getName()))) {
								// Moved
								LogicalConflict conflict = createConflict(proposedChange, 6, selected.getParent());
								conflict.setChangeType(8);
								changeConflicted = true;
								moveConflicted = true;
								logicalConflicts.add(conflict);
						}							
						// A missing destination conflicts when it has no report, or when its
						// report has no selected state but does have a common ancestor. An
						// existing delete conflict is reused and gains the parent as an extra
						// cause.
						if(destinationParent == null || destinationParent.getStateId().equals(ItemUtil.DELETED_UUID)) {
							// Check to see if the parent is being deleted in DELETE phase
							ItemConflictReport destParentReport = (ItemConflictReport)conflictReportMap.get(proposedChange.getDestinationParent().getItemId());
							if(destParentReport == null || 
									(destParentReport.getSelectedContributorStateId() == null && destParentReport.getCommonAncestorStateId() != null)) {
								// Parent is being deleted in COW
								if(moveDeleteConflict == null) {
									moveDeleteConflict = createConflict(proposedChange, 8, proposedChange.getDestinationParent());								
									moveDeleteConflict.setChangeType(8);
									changeConflicted = true;
									moveConflicted = true;
									logicalConflicts.add(moveDeleteConflict);
								} else {
									moveDeleteConflict.getConflicts().add(proposedChange.getDestinationParent());
								}
							}				
						} else {						
							// An occupant of the target name that has its own conflict report
							// raises nothing here.
							IVersionableHandle existingEntry = getChild(configuration, destinationParent, proposedChange.getName());
							if(existingEntry != null && !existingEntry.sameItemId(proposedChange.getItem())) {
								IItemConflictReport existingItemReport = (IItemConflictReport)conflictReportMap.get(existingEntry.getItemId());
								if(existingItemReport == null) {
									LogicalConflict conflict = createConflict(proposedChange, 7, existingEntry);
									conflict.setChangeType(8);
									changeConflicted = true;
									moveConflicted = true;
									logicalConflicts.add(conflict);
								}
							}
						}
					}
				}
				// Type 12 changes with only one half conflicted are kept as pending work, reduced
				// to the other half. The conflict objects already added stay in logicalConflicts.
				// If both halves conflicted, or the modify half does not differ from the
				// selection, the change is removed.
				if(changeConflicted && proposedChange.isChangeType(12)) {
					if(!moveConflicted && modifyConflicted) {
						if(!moveApplied) {
							changeConflicted = false;
							// Move is not conflicted, must have been applied change to type Move
							((BasicChange)proposedChange).setChangeType(8);
						}
					} else if(!modifyConflicted && moveConflicted) {
						IVersionable selected = getSelected(configuration, proposedChange.getItem());
						IVersionable proposed = fetchState(proposedChange.afterState());
						int diff = DiffUtil.compare(selected, proposed);							
						if((diff & 4) == 4) {
							changeConflicted = false;							
							// Modify is not conflicted, must have been applied change to type Modify
							((BasicChange)proposedChange).setChangeType(4);
							((BasicChange)proposedChange).setSourceParent(selected.getParent());
							((BasicChange)proposedChange).setDestinationParent(selected.getParent());
							((BasicChange)proposedChange).setName(selected.getName());
						}
					}
				}
			}
			// Removing through the iterator is allowed on the values view and removes the entry
			// from pendingWork.
			if(changeConflicted) {
				iChanges.remove();
			}
		}
		
		services.checkCancelled(monitor);		
		// Runs only after every change has been classified, because deferral depends on the final
		// set of conflicts.
		calculateDependencies();	
		
		// Calculate Paths
		ArrayList all = new ArrayList(pendingWork.values());
		all.addAll(deferredWork);
		all.addAll(logicalConflicts);
		
		services.checkCancelled(monitor);		
		PathCalculator pathCalculator = new PathCalculator(services, syncTimes);
		pathCalculator.calculatePaths(workspace, component, all);
	}

	/**
	 * Returns true when both handles are null or share a state id, and false when exactly one is
	 * null.
	 */
	private boolean isSameState(IVersionableHandle proposedState, IVersionableHandle selectedState) {
		if(proposedState == null) {
			if(selectedState == null) {
				return true;
			}
		} else {
			if(selectedState != null) {
				return proposedState.sameStateId(selectedState);
			}
		}
		return false;
	}

	/**
	 * Valid only after calcLogicalChanges has set cachedVersionables.
	 */
	private IVersionable fetchState(IVersionableHandle versionableHandle) throws TeamRepositoryException {
		IVersionable versionable = cachedVersionables.fetchState(versionableHandle);
		return versionable;
	}

	/**
	 * A null result is treated by callers as no entry with that name.
	 */
	private IVersionableHandle getChild(ServiceConfigurationProvider configuration, IFolderHandle parent, String proposedName) throws TeamRepositoryException {
		return services.getScmFsService().trustedGetChildByName(configuration, parent, proposedName);
	}
	
	/**
	 * Collects, deduplicated by item id, only the items that the conflict loop will read through
	 * getSelected. The report conditions for types 2 and 4 match the ones the loop checks before
	 * calling getSelected. All items are fetched in one iterator pass.
	 */
	private void initSelectedCache(ServiceConfigurationProvider configuration) throws TeamRepositoryException {
		HashMap<UUID, IVersionableHandle> itemsToFetch = new HashMap<UUID, IVersionableHandle>(pendingWork.size());
		Iterator<LogicalChange> i = pendingWork.values().iterator();
		while(i.hasNext()) {						
			ILogicalChange change = (ILogicalChange)i.next();
			if (!change.isChangeType(32)) {
				if(change.isChangeType(1)) {
					itemsToFetch.put(change.parent().getItemId(), change.parent());
					itemsToFetch.put(change.item().getItemId(), change.item());
				} else if(change.isChangeType(2)) {
					ItemConflictReport report = (ItemConflictReport)conflictReportMap.get(change.item().getItemId());
					if (report != null && report.getSelectedContributorStateId() != null &&
							!report.getSelectedContributorStateId().equals(report.getCommonAncestorStateId())) {
						itemsToFetch.put(change.item().getItemId(), change.item());
					}
				} else {
					if(change.isChangeType(4)) {
						ItemConflictReport report = (ItemConflictReport)conflictReportMap.get(change.item().getItemId());
						if(report != null && report.getSelectedContributorStateId() != null &&
								!report.getSelectedContributorStateId().equals(report.getCommonAncestorStateId())) 
							itemsToFetch.put(change.item().getItemId(), change.item());
					}
					if(change.isChangeType(8)) {
						itemsToFetch.put(change.parent().getItemId(), change.parent());
						itemsToFetch.put(change.item().getItemId(), change.item());
					}
				}
			}
		}
		// make full retrieve call to server
		IItemServiceIterator iFullStuff = ScmServiceIteratorFactory.INSTANCE.createRetrieveItemsFromConfigIterator(services.getScmFsService(), configuration, itemsToFetch.values().toArray(new IVersionableHandle[itemsToFetch.size()]), IScmService.COMPLETE, syncTimes);
		while(iFullStuff.hasNext()) {
			IVersionable versionable = (IVersionable)iFullStuff.next();
			// Deleted items are stored as null rather than skipped, so getSelected sees the key
			// and does not fetch again.
			if(!versionable.getStateId().equals(ItemUtil.DELETED_UUID)) {
				selectedVersionables.put(versionable.getItemId(), versionable);
			} else {
				selectedVersionables.put(versionable.getItemId(), null);
			}
		}		
	}

	/**
	 * containsKey tells a cached null (absent or deleted) apart from an item never fetched.
	 * Example: an item stored as null by initSelectedCache returns null without a call, while an
	 * unknown item triggers one single-item fetch whose result, or null, is cached.
	 */
	private IVersionable getSelected(ServiceConfigurationProvider configuration, IVersionableHandle versionableHandle) throws TeamRepositoryException {
		UUID key = versionableHandle.getItemId();
		IVersionable selected = (IVersionable) selectedVersionables.get(key);
		if(selected == null && !selectedVersionables.containsKey(key)) {
			IVersionable[] items = services.getScmFsService().retrieveItemsFromConfig(configuration, new IVersionableHandle[] { versionableHandle }, IScmItemService.COMPLETE, syncTimes);
			if(items[0] != null && !items[0].getStateId().equals(ItemUtil.DELETED_UUID)) {
				selected = (IVersionable)items[0];
			} else {
				selected = null;
			}
			selectedVersionables.put(key, selected);
		}
		return selected;
	}
	
	/**
	 * Wraps each report for ChangeUtils, then merges the add, delete, move, modify and no-op lists
	 * into one map keyed by item id. If one item appears in two lists, the later list in that
	 * order wins.
	 */
	private HashMap<UUID, LogicalChange> calcLogicalChanges() throws TeamRepositoryException {
		ArrayList updates = new ArrayList(conflictReports.size());
		Iterator<IItemConflictReport> i = conflictReports.iterator();
		while(i.hasNext()) {
			IItemConflictReport conflictReport = i.next();
			updates.add(new ConflictWrapper(conflictReport)); 	
		}	
		this.changeUtils = new ChangeUtils(updates, 
				FilesystemDTOPackage.eINSTANCE.getLogicalChange(), 
				false, false, false, Collections.EMPTY_MAP, remoteDescriptor, services, syncTimes);
		
		changeUtils.calcLogicalChanges();
		
		cachedVersionables = changeUtils.getCachedVersionables();
		
		HashMap<UUID, LogicalChange> allChanges = new HashMap<UUID, LogicalChange>();
		completeChanges(changeUtils.getAdds(), allChanges);
		completeChanges(changeUtils.getDeletes(), allChanges);
		completeChanges(changeUtils.getMoves(), allChanges);
		completeChanges(changeUtils.getModifies(), allChanges);
		completeChanges(changeUtils.getNoops(), allChanges);
		
		return allChanges;
	}
	
	/**
	 * Gives each change a fresh change id, separate from its item id; dependency lists refer to
	 * these ids.
	 */
	private void completeChanges(List<BasicChange> changes, HashMap<UUID, LogicalChange> allChanges) {
		Iterator<BasicChange> i = changes.iterator();
		while(i.hasNext()) {
			BasicChange change = i.next();
			LogicalChange logicalChange = (LogicalChange)change;			
			logicalChange.setId(UUID.generate());				
			// All changes in here start out as workspace changes
			logicalChange.setKind(2);		
			allChanges.put(change.item().getItemId(), logicalChange);		
		}		
	}
	
	/**
	 * Copies every feature that is set on the proposed change and that ItemUtil.isPersistent
	 * accepts, using EMF reflection. It then sets kind 1 and the conflict type, and adds the cause
	 * when one is given. The item is recorded in incompleteMerges even if the type 12 step later
	 * keeps the change as pending work.
	 */
	private LogicalConflict createConflict(LogicalChange proposedChange, int conflictType, IVersionableHandle conflictCause) {
		LogicalConflict conflict = FilesystemDTOFactory.eINSTANCE.createLogicalConflict();
		Iterator iFeat = ((EObject)proposedChange).eClass().getEAllStructuralFeatures().iterator();
		while(iFeat.hasNext()) {
			EStructuralFeature feature = (EStructuralFeature)iFeat.next();
			if(((EObject)proposedChange).eIsSet(feature) && ItemUtil.isPersistent(((EObject)proposedChange).eClass(), feature)) {
				((EObject)conflict).eSet(
						feature,
						((EObject)proposedChange).eGet(feature));
			}
		}
		conflict.setKind(1);
		conflict.setConflictType(conflictType);
		if(conflictCause != null) {
			conflict.getConflicts().add(conflictCause);
		}
		incompleteMerges.add(conflict.getItem().getItemId());
		return conflict;
	}
	
	/**
	 * Returns a newly created ConflictResolutionReport from the DTO factory with none of its
	 * fields set.
	 */
	public static ConflictResolutionReport emptyResolutionReport(ServiceHelper services, IWorkspaceHandle workspaceHandle) throws TeamRepositoryException {
		ConflictResolutionReport result = FilesystemDTOFactory.eINSTANCE.createConflictResolutionReport();
		return result;
	}
	
}
