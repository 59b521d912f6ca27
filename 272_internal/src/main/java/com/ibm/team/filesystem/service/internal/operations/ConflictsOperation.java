/*
 * Reorganises a logical conflict report, a raw update report and a caller-supplied list of changes
 * to override into maps keyed by component id, for callers in the same package. The three inputs
 * are stored once by the constructor and only read afterwards. The caller creates the output maps
 * and list, and the protected methods fill them. organizeChanges keeps only components that have
 * overrides and strips non-overridden changes from their lists. organizeChangesById,
 * organizeRawConflicts and addPredecessorInfo index changes by id, index raw conflicts by item,
 * and build predecessor records from them.
 */
package com.ibm.team.filesystem.service.internal.operations;

import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.internal.dto.BasicChange;
import com.ibm.team.filesystem.common.internal.dto.LogicalChange;
import com.ibm.team.filesystem.common.internal.dto.LogicalConflictReport;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.dto.PredecessorInfo;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is an internally shared class that provides utility functionality for
 * dealing with conflict reports.
 */

public class ConflictsOperation {

    /**
     * Elements are ILogicalChange, as the constructor's parameter type requires.
     */
    private List changesToOverride;
    private LogicalConflictReport logicalConflictReport;
    /**
     * Read only by organizeRawConflicts.
     */
    private IUpdateReport physicalConflictReport;
    
    
    
    /**
     * Stores the references as given; later changes to the caller's list or reports are seen by
     * every method.
     */
    ConflictsOperation(
    		List<ILogicalChange> changesToOverride,
    		LogicalConflictReport logicalConflictReport, 
    		IUpdateReport physicalConflictReport
    		) {
    	this.changesToOverride = changesToOverride;
    	this.logicalConflictReport = logicalConflictReport;
    	this.physicalConflictReport = physicalConflictReport;
    }
	
    
    
    /**
     * Groups the conflicts, deferred and pending changes by component. Components without
     * supplied overrides are dropped, and changes that are not overridden are removed from
     * the conflict lists.
     */
	protected void organizeChanges(
			Map<UUID, List<ILogicalChange>> componentConflictMap,
			Map<UUID, Map<UUID, Integer>> proposedChanges,
			Map<UUID, Set<UUID>> unappliedModifies,
			Map<UUID, Set<UUID>> unappliedMoves,
			List<IComponentHandle> components
			)
	{
		// Maps component id to item id to the override changes supplied for that item.
		Map<UUID, Map<UUID, List<ILogicalChange>>> changesSupplied = new HashMap<UUID, Map<UUID, List<ILogicalChange>>>();

		organizeSuppliedChanges(changesToOverride, changesSupplied);

		// Conflicts, deferred changes and pending changes go into the same per-component list, so
		// the steps below treat all three alike.
		organizeChangesByComponent(logicalConflictReport.conflicts(), componentConflictMap);
		organizeChangesByComponent(logicalConflictReport.getDeferredChanges(), componentConflictMap);
		organizeChangesByComponent(logicalConflictReport.getPendingChanges(), componentConflictMap);
		
		for (Iterator<UUID> iComponentIds = componentConflictMap.keySet().iterator(); iComponentIds.hasNext();) {
			UUID componentUUID = iComponentIds.next();
			Map<UUID, List<ILogicalChange>> changesToApply = changesSupplied.get(componentUUID);
			
			// Components with no supplied override are removed from componentConflictMap and get
			// no entries in the other output maps.
			if (changesToApply == null) {
				iComponentIds.remove();
				continue;
			}

			// Each kept component gets its own sets and map, registered before the scan, so the
			// caller finds entries even if every change of that component is overridden.
			HashSet<UUID> modifies = new HashSet<UUID>();
			HashSet<UUID> moves = new HashSet<UUID>();
			HashMap<UUID, Integer> proposed = new HashMap<UUID, Integer>();
			
			unappliedModifies.put(componentUUID, modifies);
			unappliedMoves.put(componentUUID, moves);
			proposedChanges.put(componentUUID, proposed);

			boolean recordedComponent = false;
			List<ILogicalChange> existingConflicts = componentConflictMap.get(componentUUID);

			// iterator over the conflicts. Changes that are not supplied as overrides are
			// removed from the conflict sets.
			for (Iterator<ILogicalChange> i = existingConflicts.iterator(); i.hasNext();) {
				ILogicalChange change = i.next();
				
				UUID key = change.item().getItemId();
				
				// Change types for one item are OR-ed together across all of its changes,
				// including ones later removed; for example, types 4 and 8 on the same item give
				// 12.
				Integer changeType = proposed.get(key);
				
				if (changeType == null) {
					proposed.put(key, new Integer(((BasicChange) change).getChangeType()));
				}
				else {
					proposed.put(key, new Integer(((BasicChange) change).getChangeType()).intValue() | changeType.intValue());
				}

				// A change is kept only if a supplied override for the same item has the same
				// change type. A removed change whose type includes 4 or 8 is recorded as an
				// unapplied modify or move, and one with both types is recorded in both sets.
				if (!isOverrideChange(change, changesToApply)) {
					i.remove();

					// record modifications that were not applied
					if (change.isChangeType(4)) {
						modifies.add(key);
					}
					
					// record moves that were not applied
					if (change.isChangeType(8)) {
						moves.add(key);
					}
				}
				
				// The component handle is taken from the first change in its list and added once
				// per kept component, whether or not that change was removed.
				if (! recordedComponent) {
					components.add(change.component());
					recordedComponent = true;
				}
			}
		}	
	}
	

	/**
	 * Groups the supplied changes by component and then by item.
	 */

	private void organizeSuppliedChanges(List<ILogicalChange> changes, 	Map<UUID, Map<UUID, List<ILogicalChange>>> changesSupplied)
	{
		// Every supplied change is kept; one item may collect several entries, such as an edit and
		// a move.
		for (Iterator<ILogicalChange> i = changes.iterator(); i.hasNext();) {
			ILogicalChange change = i.next();
			
			IComponentHandle component = change.component();
			Map<UUID, List<ILogicalChange>> changesForComponent = changesSupplied.get(component.getItemId());

			if (changesForComponent == null) {
				changesForComponent = new HashMap<UUID, List<ILogicalChange>>();
				changesSupplied.put(component.getItemId(), changesForComponent);
			}
			
			// One ID may have a difference of changes. For instance an edit and a move
			List<ILogicalChange> changesCollected = changesForComponent.get(change.item().getItemId());
			
			if (changesCollected == null) {
				changesCollected = new ArrayList<ILogicalChange>(2); // assume is up to 2 changes to overide.
				changesForComponent.put(change.item().getItemId(), changesCollected);
			}

			changesCollected.add(change);
		}
	}


	/**
	 * Changes are appended in input order with no duplicate check.
	 */
	private void organizeChangesByComponent(Collection<? extends ILogicalChange> changes, Map<UUID, List<ILogicalChange>> componentConflictMap)
	{
		for (Iterator<? extends ILogicalChange> i = changes.iterator(); i.hasNext();) {
			ILogicalChange change = i.next();
			
			IComponentHandle component = change.component();
			List<ILogicalChange> changesForComponent = componentConflictMap.get(component.getItemId());
			
			if (changesForComponent == null) {
				changesForComponent = new ArrayList<ILogicalChange>();
				componentConflictMap.put(component.getItemId(), changesForComponent);
			}

			changesForComponent.add(change);
		}
	}


	/**
	 * Indexes the conflicts, deferred and pending changes by component and change id.
	 */

	protected void organizeChangesById(
			Map<UUID, Map<UUID, ILogicalChange>> allChangesByIdByComponent
			)
	{
		organizeChangesById( logicalConflictReport.getConflicts(), allChangesByIdByComponent);
		organizeChangesById( logicalConflictReport.getDeferredChanges(), allChangesByIdByComponent);
		organizeChangesById( logicalConflictReport.getPendingChanges(), allChangesByIdByComponent);
	}
	
	/**
	 * Keyed by the change's own id; since conflicts, deferred and pending changes are processed in
	 * that order, a later list replaces an earlier entry that has the same id.
	 */
	private void organizeChangesById(
			List<ILogicalChange> changes,
			Map<UUID, Map<UUID, ILogicalChange>> allChangesByIdByComponent)
	{

		for (ILogicalChange change : changes) {

			IComponentHandle component = change.component();
			
			Map<UUID, ILogicalChange> allChangesByid = allChangesByIdByComponent.get(component.getItemId());
			
			if (allChangesByid == null) {
				allChangesByid = new HashMap<UUID, ILogicalChange>();
				allChangesByIdByComponent.put(component.getItemId(), allChangesByid);
			}

			allChangesByid.put(((LogicalChange) change).getId(), change);
		}
	}


	/**
	 * True when any supplied change for the same item reports the same change type through
	 * isSameChangeType; an item with no supplied changes is never an override.
	 */
	private boolean isOverrideChange(ILogicalChange change, Map<UUID, List<ILogicalChange>> changesForComponent) {

		List<ILogicalChange> changes = changesForComponent.get(change.item().getItemId());
		if (changes != null) {
			for (ILogicalChange changeFound : changes) {
				if (changeFound.isSameChangeType(change)) {
					return true;
				}
			}
		}
		
		return false;
	}


	/**
	 * Maps the raw conflicts of the given component by item id.
	 */
	
	protected Map<UUID, IItemConflictReport> organizeRawConflicts(IComponentHandle component) {
		// One report per item id; if the component has two reports for the same item, the later
		// one in iteration order wins.
		HashMap<UUID, IItemConflictReport> rawConflictByItemId = new HashMap<>();
        
        for (Iterator i = physicalConflictReport.getConflictsForComponent(component).iterator(); i.hasNext();) {
    		IItemConflictReport conflict = (IItemConflictReport) i.next();
    		
    		rawConflictByItemId.put(conflict.item().getItemId(), conflict);
    	}
        
		return rawConflictByItemId;
	}
    
    
	
	/**
	 * Adds predecessor info for the item if a raw conflict exists for it.
	 */
	
	protected void addPredecessorInfo(UUID itemId, Map<UUID, IItemConflictReport> rawConflictByItemId, List<PredecessorInfo> mergePrecessorInfo) {
		// Items with no raw conflict add nothing. Otherwise the selected contributor state becomes
		// the predecessor and the proposed contributor state becomes the merge predecessor.
		IItemConflictReport conflictReport = rawConflictByItemId.get(itemId);
		
		if (conflictReport != null) {
			PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
			
			info.setItemId(itemId);
			info.setPredecessor(conflictReport.getSelectedContributorState());
			info.setMergePredecessor(conflictReport.getProposedContributorState());
			
			mergePrecessorInfo.add(info);
		}

	}
}
