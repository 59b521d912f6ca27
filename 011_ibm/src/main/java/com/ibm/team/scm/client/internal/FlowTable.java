/*
 * Holds a workspace's flow table: two lists of flow entries, one for accept sources and one for
 * deliver targets, plus the current and default flow node ids for the whole table and for each
 * component. Tables built by the public constructors are read-only; the entry mutators need a
 * working copy from getWorkingCopy, which deep-copies everything through EcoreUtil. Adding a flow
 * in one direction also creates a "PlaceHolder" entry in the other direction when none exists, so
 * a node is paired across both lists. Placeholders are hidden from the plain queries, from current
 * and default lookups and from equality. Removing an entry clears every table-wide or
 * per-component current or default id that named its node.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.RemoteDescriptor;
import com.ibm.team.scm.common.internal.ScmFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Throughout, flag bit 1 marks accept entries and bit 2 marks deliver entries; bit 1 is always
 * tested first, so an entry carrying both bits is handled as accept.
 */
public class FlowTable implements IFlowTable {
	
	/**
	 * False for tables from the public constructors and true only for copies made through
	 * getWorkingCopy; add, remove, setCurrent, setDefault, setFlowEntryDescription and
	 * setComponentScopes throw IllegalStateException when it is false, while the unset methods
	 * never check it.
	 */
	private final boolean isWorkingCopy;
	
	/**
	 * Entries with flag bit 1, placeholders included; addFlow and removeFlow edit this list in
	 * place and hand the same list back.
	 */
	protected List<IFlowEntry> acceptEntries;
	protected List<IFlowEntry> deliverEntries;
	/**
	 * Table-wide current and default ids for each direction; the constructor requires every
	 * non-null id here to name a node in the matching list.
	 */
	protected CurrentFlows currentFlows;
	/**
	 * Per-component current and default ids keyed by component item id; records are created lazily
	 * by getOrCreateCurrentFlows.
	 */
	protected Map<UUID, CurrentFlows> currentComponentFlows = new HashMap();

	/**
	 * Description given to a deliver entry to show that its node's component scopes are held on
	 * the accept entry; getComponentScopes reports scopes only when the deliver entry has this or
	 * the placeholder description.
	 */
	public static final String SCOPED_DESCRIPTION = "Scoped";
	/**
	 * Description marking an entry that exists only to pair a flow in the other direction.
	 */
	public static final String PLACE_HOLDER_ENTRY = "PlaceHolder";

	/**
	 * Empty table; the fresh CurrentFlows has no ids set, so the validation in the main
	 * constructor passes with no entries.
	 */
	public FlowTable() {
		this(new FlowEntry[0], ScmFactory.eINSTANCE.createCurrentFlows(), new HashMap());
	}
	
	/**
	 * Builds a read-only table from deep copies of the given entries, so later edits to the
	 * arguments do not reach it. Entries are routed by flag bit and an entry with neither bit 1
	 * nor 2 is dropped. A null array or element throws IllegalArgumentException, as does a current
	 * or default id with no entry in its direction; for example a current deliver id that names a
	 * node present only as an accept entry fails. Per-component flows are copied but not
	 * validated.
	 */
	public FlowTable(FlowEntry[] specifiedEntries, CurrentFlows currentFlows, Map<UUID, CurrentFlows> currentComponentFlows) {
		if (specifiedEntries == null)
			throw new IllegalArgumentException();
		isWorkingCopy= false;
		acceptEntries= new ArrayList<IFlowEntry>(specifiedEntries.length);
		deliverEntries= new ArrayList<IFlowEntry>(specifiedEntries.length);
		// An unset id counts as already found, so only ids that are actually set must appear among
		// the entries.
		boolean foundCurrentAccept= currentFlows.getCurrentAcceptFlow() == null;
		boolean foundDefaultAccept= currentFlows.getDefaultAcceptFlow() == null;
		boolean foundCurrentDeliver= currentFlows.getCurrentDeliverFlow() == null;
		boolean foundDefaultDeliver= currentFlows.getDefaultDeliverFlow() == null;
		for (int i= 0; i < specifiedEntries.length; i++) {
			if (specifiedEntries[i] == null)
				throw new IllegalArgumentException();
			FlowEntry entry= (FlowEntry) EcoreUtil.copy(specifiedEntries[i]);
			if ((entry.getFlags() & 1) != 0) {
				acceptEntries.add(entry);
				if (entry.getFlowNode().getItemId().equals(currentFlows.getCurrentAcceptFlow()))
					foundCurrentAccept= true;
				if (entry.getFlowNode().getItemId().equals(currentFlows.getDefaultAcceptFlow()))
					foundDefaultAccept= true;
			} else if ((entry.getFlags() & 2) != 0) {
				deliverEntries.add(entry);
				if (entry.getFlowNode().getItemId().equals(currentFlows.getCurrentDeliverFlow()))
					foundCurrentDeliver= true;
				if (entry.getFlowNode().getItemId().equals(currentFlows.getDefaultDeliverFlow()))
					foundDefaultDeliver= true;
			}
		}
		if (!foundCurrentAccept) 
			throw new IllegalArgumentException("Specified current accept flow is not in the list of specified entries");
		if (!foundDefaultAccept) 
			throw new IllegalArgumentException("Specified default accept flow is not in the list of specified entries");
		if (!foundCurrentDeliver) 
			throw new IllegalArgumentException("Specified current deliver flow is not in the list of specified entries");
		if (!foundDefaultDeliver) 
			throw new IllegalArgumentException("Specified default deliver flow is not in the list of specified entries");
		// Copied only after validation, so the table never shares this object with the caller.
		this.currentFlows= (CurrentFlows) EcoreUtil.copy(currentFlows);
        for (Map.Entry<UUID, CurrentFlows> entry : currentComponentFlows.entrySet()) {
            this.currentComponentFlows.put(entry.getKey(),
                    (CurrentFlows) EcoreUtil.copy(entry.getValue()));
        }
	}
	
	/**
	 * Deep-copies another table, placeholders included so the accept/deliver pairing survives; the
	 * argument is cast to FlowTable, so other IFlowTable implementations raise ClassCastException.
	 */
	protected FlowTable(IFlowTable table, boolean workingCopy) {
		if (table == null)
			throw new IllegalArgumentException();
		this.isWorkingCopy= workingCopy;
		acceptEntries= new ArrayList<IFlowEntry>(EcoreUtil.copyAll(((FlowTable)table).acceptSources(true)));
		deliverEntries= new ArrayList<IFlowEntry>(EcoreUtil.copyAll(((FlowTable)table).deliverTargets(true)));
		currentFlows= (CurrentFlows) EcoreUtil.copy(((FlowTable)table).getCurrentFlows());
		Map<UUID, CurrentFlows> tableCurrentComponentFlows = ((FlowTable) table).getCurrentComponentFlows();
        for (Map.Entry<UUID, CurrentFlows> entry : tableCurrentComponentFlows.entrySet()) {
            currentComponentFlows.put(entry.getKey(), (CurrentFlows) EcoreUtil.copy(entry.getValue()));
        }
	}
	
	/**
	 * Returns an editable deep copy; edits to it never reach this table.
	 */
	public IFlowTable getWorkingCopy() {
		return new FlowTable(this, true);
	}
	
	/**
	 * A new list on each call, wrapped unmodifiable and without placeholders; the entries in it
	 * are the table's own objects.
	 */
	public List deliverTargets() {
		return Collections.unmodifiableList(getEntries(deliverEntries, false));
	}

	public List deliverTargets(boolean includePlaceHolderEntry) {
		return Collections.unmodifiableList(getEntries(deliverEntries, includePlaceHolderEntry));
	}

	public List acceptSources() {
		return Collections.unmodifiableList(getEntries(acceptEntries, false));
	}

	public List acceptSources(boolean includePlaceHolderEntry) {
		return Collections.unmodifiableList(getEntries(acceptEntries, includePlaceHolderEntry));
	}

	/**
	 * Filters only by description, so any entry described as "PlaceHolder" is hidden, however it
	 * was created.
	 */
	private List<IFlowEntry> getEntries(List<IFlowEntry> entries, boolean includePlaceHolderEntry) {
		List<IFlowEntry> result = new ArrayList();
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			IFlowEntry entry = (IFlowEntry) iterator.next();
			if (!includePlaceHolderEntry && PLACE_HOLDER_ENTRY.equals(entry.getDescription())) {
				continue;
			}
			result.add(entry);
		}
		return result;
	}

	/**
	 * Scopes are checked for nulls, non-component objects and duplicate ids, and a remote id needs
	 * a URI. If the node already has scopes, the description is forced to Scoped so the marker
	 * survives re-adding. Then, if no accept entry of any kind exists for the node, an unscoped
	 * placeholder accept entry with the same remote data is added.
	 */
	public void addDeliverFlow(IFlowNodeHandle target, UUID remoteRepoIdentifier, String remoteRepoURI, Collection componentSyncs, String description) {
		Collection<IComponentHandle> typedSyncs= checkComponentScopes(componentSyncs);
		if (remoteRepoIdentifier != null && remoteRepoURI == null)
			throw new IllegalArgumentException();
		if (!getComponentScopes(target).isEmpty())
			description= SCOPED_DESCRIPTION;
		deliverEntries= addFlow(deliverEntries, target, remoteRepoIdentifier, remoteRepoURI, typedSyncs, 2, description);
		FlowEntry acceptEntry= (FlowEntry) getAcceptFlow(target, true);
		if (acceptEntry == null)
			acceptEntries= addFlow(acceptEntries, target, remoteRepoIdentifier, remoteRepoURI, Collections.EMPTY_LIST, 1, PLACE_HOLDER_ENTRY);
	}

	/**
	 * Mirror of addDeliverFlow, except the description is kept as given; the placeholder lookup
	 * includes placeholders, so an existing one is not duplicated.
	 */
	public void addAcceptFlow(IFlowNodeHandle source, UUID remoteRepoIdentifier, String remoteRepoURI, Collection componentScopes, String description) {
		Collection<IComponentHandle> typedScopes= checkComponentScopes(componentScopes);
		if (remoteRepoIdentifier != null && remoteRepoURI == null)
			throw new IllegalArgumentException();
		acceptEntries= addFlow(acceptEntries, source, remoteRepoIdentifier, remoteRepoURI, typedScopes, 1, description);
		FlowEntry deliverEntry= (FlowEntry) getDeliverFlow(source, true);
		if (deliverEntry == null) 
			deliverEntries= addFlow(deliverEntries, source, remoteRepoIdentifier, remoteRepoURI, Collections.EMPTY_LIST, 2, PLACE_HOLDER_ENTRY);
	}
	
	/**
	 * First non-placeholder accept entry for the node, whatever its scopes.
	 */
	public IFlowEntry getAcceptFlow(IFlowNodeHandle source) {
		return getAcceptFlow(source, false);
	}
	
	public IFlowEntry getAcceptFlow(IFlowNodeHandle source, boolean includePlaceHolderEntry) {
		return getFlow(source, Collections.EMPTY_LIST, 1, includePlaceHolderEntry);
	}

	/**
	 * Matches only an entry whose component id set equals the given one; a null or empty
	 * collection matches the first entry for the node.
	 */
	public IFlowEntry getAcceptFlow(IFlowNodeHandle source, Collection componentScopes) {
		Collection<IComponentHandle> typedScopes= checkComponentScopes(componentScopes);
		return getFlow(source, typedScopes, 1, false);
	}

	public IFlowEntry getDeliverFlow(IFlowNodeHandle target) {
		return getDeliverFlow(target, false);
	}

	public IFlowEntry getDeliverFlow(IFlowNodeHandle target, boolean includePlaceHolderEntry) {
		return getFlow(target, Collections.EMPTY_LIST, 2, includePlaceHolderEntry);
	}

	public IFlowEntry getDeliverFlow(IFlowNodeHandle target, Collection componentScopes) {
		Collection<IComponentHandle> typedScopes= checkComponentScopes(componentScopes);
		return getFlow(target, typedScopes, 2, false);
	}

	/**
	 * The entry must be the very object held in this table: it is looked up again by node, scopes
	 * and flags, placeholders excluded, and compared by identity, so an entry from another copy or
	 * a placeholder entry throws IllegalArgumentException.
	 */
	public void setFlowEntryDescription(IFlowEntry entry, String description) {
		if (entry == null)
			throw new IllegalArgumentException();
		if (!this.isWorkingCopy)
			throw new IllegalStateException();
		FlowEntry flowInTable= getFlow(entry.getFlowNode(), entry.getComponentScopes(), ((FlowEntry) entry).getFlags(), false);
		if (flowInTable != entry)
			throw new IllegalArgumentException();
		flowInTable.setDescription(description);
	}

	/**
	 * Returns the live object, so changes through it alter this table.
	 */
	public final CurrentFlows getCurrentFlows() {
		return currentFlows;
	}
	
    public final Map<UUID, CurrentFlows> getCurrentComponentFlows() {
        return currentComponentFlows;
    }
	
	/**
	 * Resolves the stored node id to its non-placeholder entry; null when no such entry exists.
	 */
	public final IFlowEntry getCurrentAcceptFlow() {
		return getFlowEntry(acceptEntries, currentFlows.getCurrentAcceptFlow());
	}

	/**
	 * Null when the component has no record of its own; no fallback to the table-wide ids.
	 */
	public final IFlowEntry getCurrentAcceptFlow(IComponentHandle component) {
        CurrentFlows flows = currentComponentFlows.get(component.getItemId());
        if (flows == null) {
        	return null;
        }
		return getFlowEntry(acceptEntries, flows.getCurrentAcceptFlow());
	}

	public final IFlowEntry getCurrentDeliverFlow() {
		return getFlowEntry(deliverEntries, currentFlows.getCurrentDeliverFlow());
	}

    public IFlowEntry getCurrentDeliverFlow(IComponentHandle component) {
        CurrentFlows flows = currentComponentFlows.get(component.getItemId());
        if (flows == null) {
        	return null;
        }
        return getFlowEntry(deliverEntries, flows.getCurrentDeliverFlow());
    }

    public final IFlowEntry getDefaultAcceptFlow() {
		return getFlowEntry(acceptEntries, currentFlows.getDefaultAcceptFlow());
	}

	public final IFlowEntry getDefaultAcceptFlow(IComponentHandle component) {
        CurrentFlows flows = currentComponentFlows.get(component.getItemId());
        if (flows == null) {
        	return null;
        }
		return getFlowEntry(acceptEntries, flows.getDefaultAcceptFlow());
	}

	public final IFlowEntry getDefaultDeliverFlow() {
		return getFlowEntry(deliverEntries, currentFlows.getDefaultDeliverFlow());
	}

    public final IFlowEntry getDefaultDeliverFlow(IComponentHandle component) {
        CurrentFlows flows = currentComponentFlows.get(component.getItemId());
        if (flows == null) {
        	return null;
        }
        return getFlowEntry(deliverEntries, flows.getDefaultDeliverFlow());
    }

    /**
     * Linear scan returning the first non-placeholder entry whose node id equals the given id, so
     * the result ignores component scopes.
     */
    private IFlowEntry getFlowEntry(List<IFlowEntry> entriesList, UUID currentId) {
		for (IFlowEntry i : entriesList) {
			FlowEntry f = (FlowEntry) i;
			if (PLACE_HOLDER_ENTRY.equals(f.getDescription()))
				continue;
			if (f.getFlowNode().getItemId().equals(currentId))
				return f;
		}
		return null;
	}

	/**
	 * Stores only the entry's node id as the table-wide current flow for its direction; the entry
	 * must pass getFlowInTable.
	 */
	public void setCurrent(IFlowEntry entry) {
		FlowEntry flowInTable=	getFlowInTable(entry);
		if ((flowInTable.getFlags() & 1) != 0)
			currentFlows.setCurrentAcceptFlow(flowInTable.getFlowNode().getItemId());
		else if ((flowInTable.getFlags() & 2) != 0)
			currentFlows.setCurrentDeliverFlow(flowInTable.getFlowNode().getItemId());
	}

	/**
	 * Same as setCurrent, but writes into the component's record, creating it on first use.
	 */
	public void setCurrent(IFlowEntry entry, IComponentHandle component) {
	    FlowEntry flowInTable=  getFlowInTable(entry);
        CurrentFlows flows = getOrCreateCurrentFlows(component);
        if ((flowInTable.getFlags() & 1) != 0)
            flows.setCurrentAcceptFlow(flowInTable.getFlowNode().getItemId());
        else if ((flowInTable.getFlags() & 2) != 0)
            flows.setCurrentDeliverFlow(flowInTable.getFlowNode().getItemId());
    }

	public void setDefault(IFlowEntry entry) {
		FlowEntry flowInTable= getFlowInTable(entry);
		if ((flowInTable.getFlags() & 1) != 0)
			currentFlows.setDefaultAcceptFlow(flowInTable.getFlowNode().getItemId());
		else if ((flowInTable.getFlags() & 2) != 0)
			currentFlows.setDefaultDeliverFlow(flowInTable.getFlowNode().getItemId());
	}

    public void setDefault(IFlowEntry entry, IComponentHandle component) {
        FlowEntry flowInTable= getFlowInTable(entry);
        CurrentFlows flows = getOrCreateCurrentFlows(component);
        if ((flowInTable.getFlags() & 1) != 0)
            flows.setDefaultAcceptFlow(flowInTable.getFlowNode().getItemId());
        else if ((flowInTable.getFlags() & 2) != 0)
            flows.setDefaultDeliverFlow(flowInTable.getFlowNode().getItemId());
    }

	/**
	 * Shared precondition for the setters: non-null entry, working copy, and identity with the
	 * non-placeholder entry the table holds for that node, scopes and flags.
	 */
	private FlowEntry getFlowInTable(IFlowEntry entry) {
		if (entry == null)
			throw new IllegalArgumentException();
		if (!this.isWorkingCopy)
			throw new IllegalStateException();
		FlowEntry flowInTable= getFlow(entry.getFlowNode(), entry.getComponentScopes(), ((FlowEntry) entry).getFlags(), false);
		if (flowInTable != entry)
			throw new IllegalArgumentException();
		return flowInTable;
	}

    /**
     * Lazily adds an empty record for the component so the setters always have somewhere to write.
     */
    private CurrentFlows getOrCreateCurrentFlows(IComponentHandle component) {
        CurrentFlows flows = getCurrentFlows(component);
        if (flows == null) {
            flows = ScmFactory.eINSTANCE.createCurrentFlows();
            currentComponentFlows.put(component.getItemId(), flows);
        }
        return flows;
    }

    /**
     * A null component throws IllegalArgumentException, for the per-component setters and unset
     * methods alike.
     */
    private CurrentFlows getCurrentFlows(IComponentHandle component) {
        if (component == null) {
            throw new IllegalArgumentException();
        }
        return currentComponentFlows.get(component.getItemId());
    }

	public void unsetCurrentAcceptFlow() {
		currentFlows.unsetCurrentAcceptFlow();
	}
	
	/**
	 * Does nothing when the component has no record.
	 */
	public void unsetCurrentAcceptFlow(IComponentHandle component) {
	    CurrentFlows flows = getCurrentFlows(component);
	    if (flows != null) {
	        flows.unsetCurrentAcceptFlow();
	    }
	}

	public void unsetCurrentDeliverFlow() {
		currentFlows.unsetCurrentDeliverFlow();
	}

	public void unsetCurrentDeliverFlow(IComponentHandle component) {
        CurrentFlows flows = getCurrentFlows(component);
        if (flows != null) {
            flows.unsetCurrentDeliverFlow();
        }
    }

	public void unsetDefaultAcceptFlow() {
		currentFlows.unsetDefaultAcceptFlow();
	}

	public void unsetDefaultAcceptFlow(IComponentHandle component) {
        CurrentFlows flows = getCurrentFlows(component);
        if (flows != null) {
            flows.unsetDefaultAcceptFlow();
        }
    }

	public void unsetDefaultDeliverFlow() {
		currentFlows.unsetDefaultDeliverFlow();
	}

	public void unsetDefaultDeliverFlow(IComponentHandle component) {
        CurrentFlows flows = getCurrentFlows(component);
        if (flows != null) {
            flows.unsetDefaultDeliverFlow();
        }
    }
	
	/**
	 * Chooses by the paired accept entry. With none, the node's deliver entries are deleted. With
	 * a placeholder accept, the node has no real flow left, so both sides are deleted. With a real
	 * accept, the deliver entry is kept but relabelled as placeholder to keep the pair; its stored
	 * current or default ids stay set, though lookups skip placeholders.
	 */
	public void removeDeliverFlow(IFlowNodeHandle target) {
		IFlowEntry acceptEntry= getAcceptFlow(target, true);
		if (acceptEntry == null) {
			deliverEntries= removeFlow(deliverEntries, target, 2);
		} else if (PLACE_HOLDER_ENTRY.equals(acceptEntry.getDescription())) {
			acceptEntries= removeFlow(acceptEntries, target, 1);
			deliverEntries= removeFlow(deliverEntries, target, 2);
		} else {
			FlowEntry entry= (FlowEntry) getDeliverFlow(target);
			if (entry != null)
				setFlowEntryDescription(entry, PLACE_HOLDER_ENTRY);
		}
	}
	
	/**
	 * Mirror of removeDeliverFlow; for example a node added only with addAcceptFlow has a
	 * placeholder deliver entry, so this removes both entries.
	 */
	public void removeAcceptFlow(IFlowNodeHandle source) {
		IFlowEntry deliverEntry= getDeliverFlow(source, true);
		if (deliverEntry == null) {
			acceptEntries= removeFlow(acceptEntries, source, 1);
		} else if (PLACE_HOLDER_ENTRY.equals(deliverEntry.getDescription())) {
			acceptEntries= removeFlow(acceptEntries, source, 1);
			deliverEntries= removeFlow(deliverEntries, source, 2);
		} else {
			FlowEntry entry= (FlowEntry) getAcceptFlow(source);
			if (entry != null)
				setFlowEntryDescription(entry, PLACE_HOLDER_ENTRY);
		}
	}

	/**
	 * Removes every entry for the node from both lists, placeholders and all scopes included, and
	 * clears the matching ids.
	 */
	public void removeAll(IFlowNodeHandle target) {
		acceptEntries= removeFlow(acceptEntries, target, 1);
		deliverEntries= removeFlow(deliverEntries, target, 2);
	}

	/**
	 * Deletes all entries for the node, whatever their scope or description, editing the list in
	 * place; flowArc selects which current and default ids are cleared.
	 */
	private List removeFlow(List entries, IFlowNodeHandle target, int flowArc) {
		if (!this.isWorkingCopy)
			throw new IllegalStateException();
		if (target == null)
			throw new IllegalArgumentException();
		Iterator it= entries.iterator();
		while (it.hasNext()) {
			FlowEntry f= (FlowEntry) it.next();
			if (f.getFlowNode().sameItemId(target))
				removeAndUnsetCurrentFlows(it, f, flowArc);
		}
		return entries;
	}

	/**
	 * Removing through the iterator lets callers keep iterating the same list; ids are cleared in
	 * the table-wide record and in every component record.
	 */
	private void removeAndUnsetCurrentFlows(Iterator it, FlowEntry f, int flowArc) {
		it.remove();
		unsetCurrentFlows(f, currentFlows, flowArc);
        for (CurrentFlows flows : currentComponentFlows.values()) {
		    unsetCurrentFlows(f, flows, flowArc);
        }
    }

    /**
     * The parameter shadows the field so one routine serves both kinds of record; only ids equal
     * to the removed entry's node id are unset.
     */
    private void unsetCurrentFlows(FlowEntry f, CurrentFlows currentFlows, int flowArc) {
        if ((flowArc & 1) != 0) {
            if (f.getFlowNode().getItemId().equals(currentFlows.getCurrentAcceptFlow()))
                currentFlows.unsetCurrentAcceptFlow();
            if (f.getFlowNode().getItemId().equals(currentFlows.getDefaultAcceptFlow()))
                currentFlows.unsetDefaultAcceptFlow();
        }
        if ((flowArc & 2) != 0) {
            if (f.getFlowNode().getItemId().equals(currentFlows.getCurrentDeliverFlow()))
                currentFlows.unsetCurrentDeliverFlow();
            if (f.getFlowNode().getItemId().equals(currentFlows.getDefaultDeliverFlow()))
                currentFlows.unsetDefaultDeliverFlow();
        }
    }

    /**
     * Reconciles the new scope with entries already held for the node. An unscoped entry is
     * replaced. A scoped entry fully covered by the new scope is removed; one partly covered is
     * trimmed, e.g. {A,B} against new {B,C} keeps {A}, and a new {B,C} entry is then added. A
     * disjoint scoped entry absorbs the new components and takes the new description with no new
     * entry; e.g. {A} plus {C} becomes {A,C}, and adding an unscoped flow there only changes the
     * description.
     */
    private List addFlow(List<IFlowEntry> entries, IFlowNodeHandle node, UUID remoteRepoId, String remoteRepoURI, Collection<IComponentHandle> componentScopes, int flowArc, String description) throws IllegalArgumentException {
		if (!this.isWorkingCopy)
			throw new IllegalStateException();
		if (node == null)
			throw new IllegalArgumentException();
		if (componentScopes == null)
			throw new IllegalArgumentException();
		Set componentIds= ConfigUtil.getItemIds(componentScopes);
		Iterator it= entries.iterator();
		while (it.hasNext()) {
			FlowEntry entry= (FlowEntry) it.next();
			if (entry.getFlowNode().sameItemId(node)) {
				// Existing flow in the table
				if (entry.getComponentScopes().isEmpty()) {
					// Unscoped entry exists; the new flow replaces it.
					removeAndUnsetCurrentFlows(it, entry, flowArc);
					continue;
				}
				Map<UUID, IComponentHandle> itemMap= ConfigUtil.tableForItems(entry.getComponentScopes());
				Set<UUID> entryComponentIds= new HashSet(itemMap.keySet());
				// removeAll returns true only when at least one component id is shared, which is
				// what separates the overlap cases from the merge case.
				if (entryComponentIds.removeAll(componentIds)) {
					if (entryComponentIds.isEmpty()) {
						// All of the entry's components are covered by the new scope.
						removeAndUnsetCurrentFlows(it, entry, flowArc);
						continue;
					}
					// Keep only the components not covered by the new scope
					Collection<IComponentHandle> componentsToKeep= new ArrayList(entryComponentIds.size());
					for (UUID iterId : entryComponentIds)
						componentsToKeep.add(itemMap.get(iterId));
					entry.getComponentScopes().clear();
					entry.getComponentScopes().addAll(componentsToKeep);
					continue;
				}
				entry.getComponentScopes().addAll(componentScopes);
				entry.setDescription(description);
				return entries;
			}
		}
		// New entry
		{
			FlowEntry entry= ScmFactory.eINSTANCE.createFlowEntry();
			entry.setFlags(flowArc);
			// Only workspace handles can start new entries; any other node type throws
			// IllegalArgumentException after the loop.
			if (node instanceof IWorkspaceHandle) {
				entry.setTargetWorkspace((IWorkspaceHandle) node);
				entry.setDescription(description);
				if (remoteRepoId != null) {
					RemoteDescriptor remote= ScmFactory.eINSTANCE.createRemoteDescriptor();
					remote.setRepoRoot(remoteRepoId);
					remote.setRepoURI(remoteRepoURI);
					entry.setRemoteDescriptor(remote);
				}
				for (IComponentHandle component : componentScopes) {
					entry.addComponent(component);
				}
				entries.add(entry);
				return entries;
			}
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The list is picked by bit 1. Empty scopes return the first entry for the node; otherwise the
	 * component id sets must be equal, so an entry scoped {A,B} matches {B,A} but not {A}.
	 */
	private FlowEntry getFlow(IFlowNodeHandle flowNode, Collection componentScopes, int flowArc, boolean includePlaceHolderEntry) {
		if (flowNode == null)
			throw new IllegalArgumentException();
		List toSearch= ((flowArc & 1) != 0) ? acceptEntries : deliverEntries;
		Set expectedScopeIds= ConfigUtil.getItemIds(componentScopes);
		for (Iterator i= toSearch.iterator(); i.hasNext();) {
			FlowEntry flow= (FlowEntry) i.next();
			if (!includePlaceHolderEntry && PLACE_HOLDER_ENTRY.equals(flow.getDescription()))
				continue;
			if (flow.getFlowNode().sameItemId(flowNode)) {
				if (componentScopes.isEmpty())
					return flow;
				Set actualScopeIds= ConfigUtil.getItemIds(flow.getComponentScopes());
				if (actualScopeIds.equals(expectedScopeIds))
					return flow;
			}
		}
		return null;
	}

	/**
	 * Null becomes an empty list; null elements, non-component elements and repeated item ids
	 * throw IllegalArgumentException. The same collection is returned, not a copy.
	 */
	private Collection<IComponentHandle> checkComponentScopes(Collection componentScopes) {
		if (componentScopes == null)
			return Collections.EMPTY_LIST;
		Set componentIds= new HashSet();
		for (Iterator i= componentScopes.iterator(); i.hasNext();) {
			Object scope= i.next();
			if (scope == null)
				throw new IllegalArgumentException();
			if (!(scope instanceof IComponentHandle))
				throw new IllegalArgumentException();
			if (!componentIds.add(((IComponentHandle) scope).getItemId()))
				throw new IllegalArgumentException();
		}
		return componentScopes;
	}

	/**
	 * Scopes come from the accept entry, as an unmodifiable live view, and only when the deliver
	 * entry is Scoped or a placeholder; a node whose real deliver entry has any other description
	 * reports none.
	 */
	public Collection getComponentScopes(IFlowNodeHandle node) {
		if (node == null)
			throw new IllegalArgumentException();
		IFlowEntry deliverEntry= getDeliverFlow(node, true);
		if (deliverEntry != null && (SCOPED_DESCRIPTION.equals(deliverEntry.getDescription()) || PLACE_HOLDER_ENTRY.equals(deliverEntry.getDescription()))) {
			IFlowEntry acceptEntry= getAcceptFlow(node, true);
			return acceptEntry == null ? Collections.EMPTY_LIST : Collections.unmodifiableCollection(acceptEntry.getComponentScopes());
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Null arguments also raise IllegalStateException here. Missing entries are created first;
	 * adding the accept flow already adds a placeholder deliver entry. The accept entry's scopes
	 * are replaced, and a real deliver entry is relabelled Scoped; for example a node added by
	 * addDeliverFlow keeps its scopes on the placeholder accept entry.
	 */
	public void setComponentScopes(IFlowNodeHandle node, Collection componentScopes) {
		if (!this.isWorkingCopy)
			throw new IllegalStateException();
		if (node == null || componentScopes == null)
			throw new IllegalStateException();
		FlowEntry acceptEntry= (FlowEntry) getAcceptFlow(node, true);
		if (acceptEntry == null) {
			addAcceptFlow(node, null, null, Collections.EMPTY_LIST, "");
			acceptEntry= (FlowEntry) getAcceptFlow(node);
		}
		IFlowEntry deliverEntry= getDeliverFlow(node, true);
		if (deliverEntry == null) {
			addDeliverFlow(node, null, null, Collections.EMPTY_LIST, PLACE_HOLDER_ENTRY);
			deliverEntry= getDeliverFlow(node);
		}
		acceptEntry.getComponentScopes().clear();
		acceptEntry.getComponentScopes().addAll(componentScopes);
		if (!PLACE_HOLDER_ENTRY.equals(deliverEntry.getDescription()))
			setFlowEntryDescription(deliverEntry, SCOPED_DESCRIPTION);
	}	

	/**
	 * Compares entries by node id, remote data, description and component id set, regardless of
	 * order and skipping placeholders, then all table-wide and per-component ids.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FlowTable))
			return false;
		FlowTable other= (FlowTable) obj;
		if (!compareFlows(acceptEntries, other.acceptEntries))
			return false;
		if (!compareFlows(deliverEntries, other.deliverEntries))
			return false;
		if (!compareCurrents(currentFlows, other.currentFlows))
			return false;
        if (!compareCurrentComponents(currentComponentFlows, other.currentComponentFlows))
            return false;
		return true;
	}

	/**
	 * Same as equals, but the per-component records can be left out of the comparison.
	 */
	public boolean equals(Object obj, boolean ignoreCurrentComponentFlows) {
		if (!(obj instanceof FlowTable))
			return false;
		FlowTable other= (FlowTable) obj;
		if (!compareFlows(acceptEntries, other.acceptEntries))
			return false;
		if (!compareFlows(deliverEntries, other.deliverEntries))
			return false;
		if (!compareCurrents(currentFlows, other.currentFlows))
			return false;
        if (!ignoreCurrentComponentFlows && !compareCurrentComponents(currentComponentFlows, other.currentComponentFlows))
            return false;
		return true;
	}

	/**
	 * Needs the same component keys with the same four ids under each key.
	 */
	private boolean compareCurrentComponents(Map<UUID, CurrentFlows> c1, Map<UUID, CurrentFlows> c2) {
		if (c1.size() != c2.size())
			return false;
		for (Map.Entry<UUID, CurrentFlows> e : c1.entrySet()) {
			UUID key= e.getKey();
			CurrentFlows from1= e.getValue();
			CurrentFlows from2= c2.get(key);
			if (from2 == null)
				return false;
			if (!compareCurrents(from1, from2))
				return false;
		}
		return true;
	}

	private boolean compareCurrents(CurrentFlows c1, CurrentFlows c2) {
		if (!compareNullableUuids(c1.getCurrentAcceptFlow(), c2.getCurrentAcceptFlow()))
			return false;
		if (!compareNullableUuids(c1.getCurrentDeliverFlow(), c2.getCurrentDeliverFlow()))
			return false;
		if (!compareNullableUuids(c1.getDefaultAcceptFlow(), c2.getDefaultAcceptFlow()))
			return false;
		if (!compareNullableUuids(c1.getDefaultDeliverFlow(), c2.getDefaultDeliverFlow()))
			return false;
		return true;
	}

	/**
	 * Two nulls are equal; a null and a non-null id are not.
	 */
	private boolean compareNullableUuids(UUID u1, UUID u2) {
		if (u1 == null) {
			if (u2 == null)
				return true;
			return false;
		}
		return u1.equals(u2);
	}

	private boolean compareNullableStrings(String s1, String s2) {
		if (s1 == null) {
			if (s2 == null)
				return true;
			return false;
		}
		return s1.equals(s2);
	}

	/**
	 * List sizes are compared with placeholders counted, then each non-placeholder entry of l2
	 * must find an entry of l1 with the same node id and matching data; entries of l1 are keyed by
	 * node id, so a later entry for the same node replaces an earlier one in the map.
	 */
	private boolean compareFlows(List<IFlowEntry> l1, List<IFlowEntry> l2) {
		if (l1.size() != l2.size())
			return false;
		Map<UUID, IFlowEntry> m1= new HashMap();
		for (IFlowEntry f : l1) {
			if (PLACE_HOLDER_ENTRY.equals(f.getDescription()))
				continue;
			m1.put(f.getFlowNode().getItemId(), f);
		}
		for (IFlowEntry f : l2) {
			if (PLACE_HOLDER_ENTRY.equals(f.getDescription()))
				continue;
			IFlowEntry from1= m1.get(f.getFlowNode().getItemId());
			if (from1 == null)
				return false;
			if (!compareNullableUuids(from1.getRemoteRepositoryIdentifier(), f.getRemoteRepositoryIdentifier()))
				return false;
			if (!compareNullableStrings(from1.getRemoteRepositoryURI(), f.getRemoteRepositoryURI()))
				return false;
			if (!compareNullableStrings(from1.getDescription(), f.getDescription()))
				return false;
			if (!ConfigUtil.getItemIds(from1.getComponentScopes()).equals(ConfigUtil.getItemIds(f.getComponentScopes())))
				return false;
		}
		return true;
	}

}
