/*
 * Holds a node's accept and deliver flow entries, along with table-wide and per-component
 * "current" and "default" choices that record flow node item IDs rather than entries. Both
 * constructors copy their input with EcoreUtil, so the table owns its own entries and CurrentFlows
 * records. Adding, removing, setFlowEntryDescription, setCurrent, setDefault and
 * setComponentScopes require a working copy obtained from getWorkingCopy. Flag bit 1 marks an
 * accept entry and bit 2 a deliver entry, and getFlow uses that bit to choose which list to
 * search. Removing or replacing an entry also clears every current or default choice, in any
 * record, that names the entry's node.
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
 * Flow table that is modifiable (i.e. mutable) and uses objects internal to this API.
 */
public class FlowTable implements IFlowTable {

	/**
	 * Set only by the copy constructor, so only tables made by getWorkingCopy are true; each
	 * mutator checks it and throws IllegalStateException on false.
	 */
	private final boolean isWorkingCopy;
	
	/**
	 * Holds entries whose flags have bit 1 set. addFlow and removeFlow change this list in place
	 * and return it, so the reassignments below keep the same list object.
	 */
	protected List<IFlowEntry> acceptEntries;
	/**
	 * Holds entries whose flags have bit 2 set; a node may appear more than once here if its
	 * entries have different component scopes.
	 */
	protected List<IFlowEntry> deliverEntries;
	
	/**
	 * Holds flow node item IDs, not entries; getFlowEntry resolves an ID to the first entry in the
	 * matching list whose node has that ID.
	 */
	protected CurrentFlows currentFlows;
	/**
	 * Maps a component item ID to that component's own current/default IDs;
	 * getOrCreateCurrentFlows adds a record on first use.
	 */
	protected Map<UUID, CurrentFlows> currentComponentFlows = new HashMap<UUID, CurrentFlows>();
	
	private static final String SCOPED_DESCRIPTION = "Scoped";
	
	/**
	 * Casts the given table to FlowTable to reach its CurrentFlows records, so any other
	 * IFlowTable implementation fails with ClassCastException. Every entry and record is copied,
	 * so edits to the new table leave the source unchanged.
	 */
	FlowTable(IFlowTable table, boolean workingCopy) {
	    if (table == null)
	        throw new IllegalArgumentException();
	    isWorkingCopy = workingCopy;
        acceptEntries = new ArrayList(EcoreUtil.copyAll(table.acceptSources()));
        deliverEntries = new ArrayList(EcoreUtil.copyAll(table.deliverTargets()));
	    currentFlows = (CurrentFlows)EcoreUtil.copy(((FlowTable) table).getCurrentFlows());
	    Map<UUID, CurrentFlows> tableCurrentComponentFlows = ((FlowTable) table).getCurrentComponentFlows();
	    for(Map.Entry<UUID, CurrentFlows> entry: tableCurrentComponentFlows.entrySet()) {
	        currentComponentFlows.put(entry.getKey(), (CurrentFlows)EcoreUtil.copy(entry.getValue()));
	    }
	}
	
	/**
	 * Always returns a mutable deep copy, including when this table is already a working copy.
	 */
	public IFlowTable getWorkingCopy() {
	    return new FlowTable(this, true);
	}

    /**
     * Creates a FlowTable with no flow arcs and no current/default declarations.  It will not be a working copy.
     */
    public FlowTable() {
        // A fresh CurrentFlows has no current or default IDs, so the validation in the main
        // constructor passes with an empty array.
        this(new FlowEntry[0], ScmFactory.eINSTANCE.createCurrentFlows(), new HashMap<UUID, CurrentFlows>());
    }

	/**
	 * Creates a flow table not in working copy mode.  That is, only getters may be
	 * called; unless there is an error, no setters may be called.
	 * 
	 * @param specifiedEntries an array of {@link FlowEntry} objects from the model
	 * @param currentFlows the current/default declarations
	 * @param currentComponentFlows the per-component current/default declarations, keyed by component id
	 */
	public FlowTable(FlowEntry[] specifiedEntries, CurrentFlows currentFlows, Map<UUID, CurrentFlows> currentComponentFlows) {
	    // Only the array is checked here; currentFlows and currentComponentFlows are dereferenced
	    // below and must also be non-null.
	    if (specifiedEntries == null)
	    	throw new IllegalArgumentException();
	    isWorkingCopy = false;
	    acceptEntries = new ArrayList(specifiedEntries.length);
	    deliverEntries = new ArrayList(specifiedEntries.length);
	    
	    
	    /*
	     * We make sure that the given current accept and deliver flows exist in the
	     * given array of entries, and throw an exception if they don't.
	     */
	    boolean foundCurrentAccept = (currentFlows.getCurrentAcceptFlow() == null);
	    // A declaration that is null counts as already found, so only the IDs that are actually
	    // set must match a node among the entries.
	    boolean foundDefaultAccept = (currentFlows.getDefaultAcceptFlow() == null);
	    boolean foundCurrentDeliver = (currentFlows.getCurrentDeliverFlow() == null);
	    boolean foundDefaultDeliver = (currentFlows.getDefaultDeliverFlow() == null);
	    
	    // A null element throws only after the earlier elements have been copied; the half-built
	    // table is discarded with the exception.
	    for (int i = 0; i < specifiedEntries.length; i++) {
	        if (specifiedEntries[i] == null)
	            throw new IllegalArgumentException();
	        // The copy is what gets stored, so later changes to the caller's FlowEntry objects do
	        // not reach this table.
	        FlowEntry e = (FlowEntry) EcoreUtil.copy(specifiedEntries[i]);
	        
	        // flag bit 1 marks an accept flow, bit 2 a deliver flow
	        if ((e.getFlags() & 1) != 0) {
	            // Because of the else-if, an entry with both bits set goes only to the accept
	            // list, and an entry with neither bit is dropped without an error.
	            acceptEntries.add(e);
	            if (e.getFlowNode().getItemId().equals(currentFlows.getCurrentAcceptFlow()))
	                foundCurrentAccept = true;
	            if (e.getFlowNode().getItemId().equals(currentFlows.getDefaultAcceptFlow()))
	                foundDefaultAccept = true;
	        }
	        else if ((e.getFlags() & 2) != 0) {
	            deliverEntries.add(e);
	            if (e.getFlowNode().getItemId().equals(currentFlows.getCurrentDeliverFlow()))
	                foundCurrentDeliver = true;
	            if (e.getFlowNode().getItemId().equals(currentFlows.getDefaultDeliverFlow()))
	                foundDefaultDeliver = true;
	        }
	    }
	    // For example, if the current accept ID is node W but W appears only in a deliver entry,
	    // foundCurrentAccept stays false and this check throws.
	    if (!foundCurrentAccept) {
	        throw new IllegalArgumentException("Specified current accept flow is not in the list of specified entries");
	    }
	    if (!foundDefaultAccept) {
	        throw new IllegalArgumentException("Specified default accept flow is not in the list of specified entries");
	    }
	    if (!foundCurrentDeliver) {
	        throw new IllegalArgumentException("Specified current deliver flow is not in the list of specified entries");
	    }
	    if (!foundDefaultDeliver) {
	        throw new IllegalArgumentException("Specified default deliver flow is not in the list of specified entries");
	    }
        // Per-component records are copied as given, without checking their IDs against the
        // entries.
        this.currentFlows = (CurrentFlows)EcoreUtil.copy(currentFlows);
        for(Map.Entry<UUID, CurrentFlows> entry : currentComponentFlows.entrySet()) {
            this.currentComponentFlows.put(entry.getKey(), (CurrentFlows)EcoreUtil.copy(entry.getValue()));
        }
	}
	
	/**
	 * The view is read-only but stays live: addFlow and removeFlow later change the same list that
	 * it wraps.
	 */
	public List deliverTargets() {
	    return Collections.unmodifiableList(deliverEntries);
	}

	public List acceptSources() {
	    return Collections.unmodifiableList(acceptEntries);

	}

    /**
     * The scopes are checked first, so a bad scope throws before the remote check runs; a remote
     * identifier needs a URI, but a URI may be passed without an identifier.
     */
    public void addDeliverFlow(IFlowNodeHandle target, UUID remoteRepoIdentifier, String remoteRepoURI, Collection componentScopes, String description) {
        Collection typedScopes = checkComponentScopes(componentScopes);
        if (remoteRepoIdentifier != null && remoteRepoURI == null)
            throw new IllegalArgumentException();
        // Passes 2, the deliver flag bit, which is stored on the new entry and later used by
        // getFlow to search deliverEntries.
        deliverEntries = addFlow(deliverEntries, target, remoteRepoIdentifier, remoteRepoURI, typedScopes, 2, description);
    }
    
    public void addAcceptFlow(IFlowNodeHandle source, UUID remoteRepoIdentifier, String remoteRepoURI, Collection/* IComponentHandle */componentScopes, String description) {
        Collection typedScopes = checkComponentScopes(componentScopes);
        if (remoteRepoIdentifier != null && remoteRepoURI == null)
            throw new IllegalArgumentException();
        // Passes 1, the accept flag bit; the same merge rules as for deliver flows apply.
        acceptEntries = addFlow(acceptEntries, source, remoteRepoIdentifier, remoteRepoURI, typedScopes, 1, description);

    }

    public IFlowEntry getAcceptFlow(IFlowNodeHandle source) {
        // With an empty scope list, getFlow returns the first accept entry for the node, whatever
        // that entry's scopes are.
        return getFlow(source, Collections.EMPTY_LIST, 1);
    }
    
    public IFlowEntry getAcceptFlow(IFlowNodeHandle source, Collection/*IComponentHandle*/ componentScopes) {
        Collection typedScopes = checkComponentScopes(componentScopes);
        // A non-empty scope list must match an entry's component ID set exactly; for example, {C1}
        // does not find an entry scoped to {C1, C2}.
        return getFlow(source, typedScopes, 1);
    }

    public IFlowEntry getDeliverFlow(IFlowNodeHandle target) {
        return getFlow(target, Collections.EMPTY_LIST, 2);
    }

    public IFlowEntry getDeliverFlow(IFlowNodeHandle target, Collection/*IComponentHandle*/ componentScopes) {
        Collection typedScopes = checkComponentScopes(componentScopes);
        return getFlow(target, typedScopes, 2);
    }

    /**
     * The entry must be the very instance this table holds; an equal copy fails the identity test
     * below.
     */
    public void setFlowEntryDescription(IFlowEntry entry, String description) {
        if (entry == null)
            throw new IllegalArgumentException();
        if (!isWorkingCopy)
            throw new IllegalStateException();
        // The passed entry's flags decide which list is searched, and its own scopes must match
        // exactly unless they are empty.
        FlowEntry flowInTable = getFlow(entry.getFlowNode(), entry.getComponentScopes(), ((FlowEntry)entry).getFlags());
        if (flowInTable != entry)
            throw new IllegalArgumentException();
        flowInTable.setDescription(description);
    }

    /**
     * Returns the live record, not a copy; the copy constructor reads it through this method.
     */
    public final CurrentFlows getCurrentFlows() {
        return currentFlows;
    }
    
    public final Map<UUID, CurrentFlows> getCurrentComponentFlows() {
        return currentComponentFlows;
    }
    
    public final IFlowEntry getCurrentAcceptFlow() {
        // Returns null when no current accept ID is set or no accept entry has that node ID.
        return getFlowEntry(acceptEntries, currentFlows.getCurrentAcceptFlow());
    }

    public final IFlowEntry getCurrentAcceptFlow(IComponentHandle component) {
        // component is dereferenced directly, so it must be non-null; a component with no record
        // gives null.
        CurrentFlows flows = currentComponentFlows.get(component.getItemId());
        if (flows == null) {
            return null;
        }
        // The ID comes from the component's record, but the search still runs over the shared
        // accept list.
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
     * A linear scan that returns the first entry whose node ID equals currentId; if a node has
     * several scoped entries, the earliest in the list wins.
     */
    private IFlowEntry getFlowEntry(List<IFlowEntry> entriesList, UUID currentId) {
        Iterator i = entriesList.iterator();
        while (i.hasNext()){
            IFlowEntry e =(IFlowEntry)i.next();
            FlowEntry flow = (FlowEntry)e;
            if (flow.getFlowNode().getItemId().equals(currentId)){
                return flow;
            }
        }
        return null;
    }
    
    /**
     * An entry with bit 1 set always updates the accept ID, even when bit 2 is also set; an entry
     * with neither bit changes nothing.
     */
    public void setCurrent(IFlowEntry entry) {
        FlowEntry flowInTable = getFlowInTable(entry);
        if ((flowInTable.getFlags() & 1) != 0) {
            currentFlows.setCurrentAcceptFlow(flowInTable.getFlowNode().getItemId());
        } else if ((flowInTable.getFlags() & 2) != 0) {
            currentFlows.setCurrentDeliverFlow(flowInTable.getFlowNode().getItemId());
        }
    }

    /**
     * Creates the component's record if it is missing, so this call adds a map entry even for a
     * component that had no declarations before.
     */
    public void setCurrent(IFlowEntry entry, IComponentHandle component) {
        FlowEntry flowInTable = getFlowInTable(entry);
        CurrentFlows flows = getOrCreateCurrentFlows(component);
        if ((flowInTable.getFlags() & 1) != 0) {
            flows.setCurrentAcceptFlow(flowInTable.getFlowNode().getItemId());
        } else if ((flowInTable.getFlags() & 2) != 0) {
            flows.setCurrentDeliverFlow(flowInTable.getFlowNode().getItemId());
        }
    }

    /**
     * Same flag handling as setCurrent, but it writes the default IDs.
     */
    public void setDefault(IFlowEntry entry) {
        FlowEntry flowInTable = getFlowInTable(entry);
        if ((flowInTable.getFlags() & 1) != 0) {
            currentFlows.setDefaultAcceptFlow(flowInTable.getFlowNode().getItemId());
        } else if ((flowInTable.getFlags() & 2) != 0) {
            currentFlows.setDefaultDeliverFlow(flowInTable.getFlowNode().getItemId());
        }
    }
    
    public void setDefault(IFlowEntry entry, IComponentHandle component) {
        FlowEntry flowInTable = getFlowInTable(entry);
        // Like setCurrent for a component, this creates the component's record on demand before
        // writing to it.
        CurrentFlows flows = getOrCreateCurrentFlows(component);
        if ((flowInTable.getFlags() & 1) != 0) {
            flows.setDefaultAcceptFlow(flowInTable.getFlowNode().getItemId());
        } else if ((flowInTable.getFlags() & 2) != 0) {
            flows.setDefaultDeliverFlow(flowInTable.getFlowNode().getItemId());
        }
    }

    /**
     * The shared precondition for setCurrent and setDefault: a non-null entry, a working copy, and
     * the exact instance stored in this table.
     */
    private FlowEntry getFlowInTable(IFlowEntry entry) {
        if (entry == null)
            throw new IllegalArgumentException();
        if (!isWorkingCopy)
            throw new IllegalStateException();
        FlowEntry flowInTable = getFlow(entry.getFlowNode(), entry.getComponentScopes(), ((FlowEntry)entry).getFlags());
        // getFlow finds the entry by node, scopes and flag; the reference test rejects entries
        // from another table, including copies made by getWorkingCopy.
        if (flowInTable != entry)
            throw new IllegalArgumentException();
        return flowInTable;
    }
	    
	/**
	 * The lookup and the put use the component's item ID, so later lookups with a different handle
	 * for the same component find this record.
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
     * Throws IllegalArgumentException for a null component, unlike the public getters above, which
     * dereference it directly.
     */
    private CurrentFlows getCurrentFlows(IComponentHandle component) {
        if (component == null){
            throw new IllegalArgumentException();
        }
        return currentComponentFlows.get(component.getItemId());  
    }

    /**
     * Changes only the table-wide record; per-component records keep their own current accept IDs.
     */
    public void unsetCurrentAcceptFlow() {
        currentFlows.unsetCurrentAcceptFlow();
    }

    public void unsetCurrentAcceptFlow(IComponentHandle component) {
        // When the component has no record, there is nothing to unset and no record is created.
        CurrentFlows flows = getCurrentFlows(component);
        if (flows != null){
            flows.unsetCurrentAcceptFlow();
        }
    }
    
    public void unsetCurrentDeliverFlow() {
        currentFlows.unsetCurrentDeliverFlow();
    }
    
    public void unsetCurrentDeliverFlow(IComponentHandle component) {
        CurrentFlows flows = getCurrentFlows(component);
        if (flows != null){
            flows.unsetCurrentDeliverFlow();
        }
    }

    public void unsetDefaultAcceptFlow() {
        currentFlows.unsetDefaultAcceptFlow();
    }

    public void unsetDefaultAcceptFlow(IComponentHandle component) {
        CurrentFlows flows = getCurrentFlows(component);
        if (flows != null){
            flows.unsetDefaultAcceptFlow();
        }
    }

    public void unsetDefaultDeliverFlow() {
        currentFlows.unsetDefaultDeliverFlow();
    }

    public void unsetDefaultDeliverFlow(IComponentHandle component) {
        CurrentFlows flows = getCurrentFlows(component);
        if (flows != null){
            flows.unsetDefaultDeliverFlow();
        }
    }

    /**
     * Removes every deliver entry for the node, whatever its component scopes.
     */
    public void removeDeliverFlow(IFlowNodeHandle target) {
        deliverEntries = (List<IFlowEntry>) removeFlow(deliverEntries, target);
    }
    public void removeAcceptFlow(IFlowNodeHandle source) {
        acceptEntries = removeFlow(acceptEntries, source);
    }

    /**
     * Clears the node from both lists; each removal also clears any current or default IDs that
     * name the node.
     */
    public void removeAll(IFlowNodeHandle target) {
        acceptEntries = removeFlow(acceptEntries, target);
        deliverEntries = removeFlow(deliverEntries, target);
    }
    
    /**
     * Removes through the iterator so the list can be changed during the scan; every entry for the
     * node is visited, not only the first one.
     */
    private List removeFlow(List entries, IFlowNodeHandle target) {
        if (!isWorkingCopy)
            throw new IllegalStateException();
        if (target == null)
            throw new IllegalArgumentException();
        
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            FlowEntry f = (FlowEntry) it.next();
            if (f.getFlowNode().sameItemId(target)) {
                removeAndUnsetCurrentFlows(it, f);
            }
        }
        return entries;
    }

    /**
     * The entry is removed first, then its node ID is cleared from the table-wide record and from
     * every per-component record. The clearing works by node ID, so removing one of two scoped
     * entries for node W still clears a current ID that names W.
     */
    private void removeAndUnsetCurrentFlows(Iterator it, FlowEntry f) {
        it.remove(); // remove the entry
        unsetCurrentFlows(f, currentFlows);
        for(CurrentFlows flows : currentComponentFlows.values()) {
            unsetCurrentFlows(f, flows);
        }
    }

    /**
     * The parameter hides the field of the same name, so this works on whichever record is passed
     * in; each of the four IDs is checked on its own.
     */
    private void unsetCurrentFlows(FlowEntry f, CurrentFlows currentFlows) {
        // and we always unset any corresponding current/default flows
        if (f.getFlowNode().getItemId().equals(currentFlows.getCurrentAcceptFlow())){
            currentFlows.unsetCurrentAcceptFlow();
        }
        if (f.getFlowNode().getItemId().equals(currentFlows.getCurrentDeliverFlow())){
            currentFlows.unsetCurrentDeliverFlow();
        }
        if (f.getFlowNode().getItemId().equals(currentFlows.getDefaultAcceptFlow())){
            currentFlows.unsetDefaultAcceptFlow();
        }
        if (f.getFlowNode().getItemId().equals(currentFlows.getDefaultDeliverFlow())){
            currentFlows.unsetDefaultDeliverFlow();
        }
    }

    /**
     * Merges the new flow into any existing entries for the same node. For example, if an entry
     * for W is scoped to {C1, C2}, adding {C2} narrows it to {C1} and appends a new {C2} entry;
     * adding {C3} instead widens the existing entry to {C1, C2, C3} and returns without creating a
     * new one.
     */
    private List addFlow(List<IFlowEntry> entries, IFlowNodeHandle node, UUID remoteRepoId, String remoteRepoURI,
        Collection<IComponentHandle> componentScopes, int flowArc, String description) throws IllegalArgumentException {

        if (!isWorkingCopy)
            throw new IllegalStateException();
        if (node == null)
            throw new IllegalArgumentException();
        if (componentScopes == null)
            throw new IllegalArgumentException();

        // The requested scope as a set of component IDs; it is empty for a root-scoped (unscoped)
        // add.
        Set componentIds = ConfigUtil.getItemIds(componentScopes);
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            FlowEntry entry = (FlowEntry)it.next();
            if (entry.getFlowNode().sameItemId(node)) {
                // An existing entry with no scopes is always removed, and its current or default
                // IDs are cleared.
                if (entry.getComponentScopes().isEmpty()) {
                    // the entry is root scoped, so we beat it
                    removeAndUnsetCurrentFlows(it, entry);
                } else {
                    Map itemMap = ConfigUtil.tableForItems(entry.getComponentScopes());
                    Set entryComponentIds = new HashSet(itemMap.keySet());
                    // removeAll returns true if at least one requested component was in the
                    // entry's scope. An empty request removes nothing, so it falls through to the
                    // widening branch below.
                    if (entryComponentIds.removeAll(componentIds)) {
                        // the entry has at least one matching component scope
                        if (entryComponentIds.isEmpty()) {
                            // the entry is beaten
                            removeAndUnsetCurrentFlows(it, entry);
                        } else {
                            // the entry is scoped to another set of components; adjust accordingly
                            Collection componentsToKeep = new ArrayList(entryComponentIds.size());
                            // itemMap maps each remaining ID back to its handle, so the entry's
                            // scope can be rebuilt from the IDs left in entryComponentIds.
                            for (Iterator iterator = entryComponentIds.iterator(); iterator
                                    .hasNext();) {
                                UUID iterId = (UUID) iterator.next();
                                componentsToKeep.add(itemMap.get(iterId));
                            }
                            entry.getComponentScopes().clear();
                            entry.getComponentScopes().addAll(componentsToKeep);
                        }
                    } else {
                        // we couldn't beat the entry, so just add these components to its scope
                        entry.getComponentScopes().addAll(componentScopes);
                        // Returns without creating an entry. When the requested scope is empty,
                        // addAll adds nothing, so the call leaves that entry unchanged.
                        return entries;
                    }
                }
            }
        }
        // The new entry is built only after the merge loop, so a failure below can leave existing
        // entries already removed or narrowed.
        FlowEntry entry = ScmFactory.eINSTANCE.createFlowEntry();
        entry.setFlags(flowArc);
        // Only workspace handles can be flow nodes here; any other node type throws
        // IllegalArgumentException after the merge loop has already run.
        if (node instanceof IWorkspaceHandle) {
            entry.setTargetWorkspace((IWorkspaceHandle)node);
        } else {
            throw new IllegalArgumentException();
        }
        
        
        entry.setDescription(description);
        
        // A remote descriptor is attached only when an identifier is given; a URI alone is not
        // stored.
        if (remoteRepoId != null) {
            RemoteDescriptor remote = ScmFactory.eINSTANCE.createRemoteDescriptor();
            remote.setRepoRoot(remoteRepoId);
            remote.setRepoURI(remoteRepoURI);
            entry.setRemoteDescriptor(remote);
        }
        for (IComponentHandle component : componentScopes) {
            entry.addComponent(component);
        }        
        
        // Appended at the end, so getFlowEntry prefers older entries for the same node over this
        // one.
        entries.add(entry);
        
        return entries;
    }

    /**
     * Flag bit 1 selects the accept list and any other value the deliver list. componentScopes
     * must be non-null because isEmpty is called on it.
     */
    private FlowEntry getFlow(IFlowNodeHandle flowNode, Collection componentScopes, int flowArc) {
        if (flowNode == null)
            throw new IllegalArgumentException();
        List toSearch = (flowArc & 1) != 0 ? acceptEntries : deliverEntries;
        Set expectedScopeIds = ConfigUtil.getItemIds(componentScopes);
        Iterator i = toSearch.iterator();
        while (i.hasNext()){
            FlowEntry flow = (FlowEntry)i.next();
            if (flow.getFlowNode().sameItemId(flowNode)) {
                // An empty request matches the first entry for the node, whatever its scopes; a
                // non-empty request needs exact equality of the ID sets.
                if (componentScopes.isEmpty())
                    return flow;
                Set actualScopeIds = ConfigUtil.getItemIds(flow.getComponentScopes());
                if (actualScopeIds.equals(expectedScopeIds)) {
                    return flow;
                }
            }
        }
        return null;
    }

    /**
     * A null collection becomes an empty list. Null elements, non-component elements, and two
     * handles with the same item ID each throw, and otherwise the caller's collection is returned
     * unchanged.
     */
    private Collection<IComponentHandle> checkComponentScopes(Collection componentScopes) {
        if (componentScopes == null)
            return Collections.EMPTY_LIST;
        Set componentIds = new HashSet();
        for (Iterator i = componentScopes.iterator(); i.hasNext();) {
            Object scope = i.next();
            if (scope == null)
                throw new IllegalArgumentException();
            if (!(scope instanceof IComponentHandle)){
                throw new IllegalArgumentException();
            }
            if (!componentIds.add(((IComponentHandle) scope).getItemId())){
                throw new IllegalArgumentException();
            }
        }
        return componentScopes;
    }
    
    /**
     * Scopes are reported only when the node's deliver entry is marked with the "Scoped"
     * description; otherwise the result is empty, even if the accept entry has scopes.
     */
    public Collection getComponentScopes(IFlowNodeHandle node) {
        if (node == null)
            throw new IllegalArgumentException();
        IFlowEntry deliverEntry = getDeliverFlow(node);
        //check that the deliver entry is scoped
        if (deliverEntry == null || !SCOPED_DESCRIPTION.equals(deliverEntry.getDescription()))
            return Collections.EMPTY_LIST;
        IFlowEntry acceptEntry = getAcceptFlow(node);
        //check if we have an accept entry
        if (acceptEntry == null) {
            return Collections.EMPTY_LIST;
        }
        // A read-only view of the first accept entry's scope list, as found by getAcceptFlow with
        // no scopes.
        return Collections.unmodifiableCollection(acceptEntry.getComponentScopes());
    }
    
    /**
     * Null arguments throw IllegalStateException here, not IllegalArgumentException. The given
     * scopes do not go through checkComponentScopes.
     */
    public void setComponentScopes(IFlowNodeHandle node, Collection componentScopes) {
        if (!isWorkingCopy) {
            throw new IllegalStateException();
        }
        if (node == null || componentScopes == null) {
            throw new IllegalStateException();
        }
        FlowEntry acceptEntry = (FlowEntry)getAcceptFlow(node);
        if (acceptEntry == null) {
            // addFlow does not return the entry it adds, so the accept entry is looked up again
            // afterward.
            addAcceptFlow(node, null, null, Collections.EMPTY_LIST, "");// none  //$NON-NLS-1$
            acceptEntry = (FlowEntry)getAcceptFlow(node);
        }
        IFlowEntry deliverEntry = getDeliverFlow(node);
        if (deliverEntry == null) {
            // An unscoped deliver entry is created if missing, so that it can carry the scoped
            // marker.
            addDeliverFlow(node, null, null, Collections.EMPTY_LIST, "");// none //$NON-NLS-1$
            deliverEntry = getDeliverFlow(node);
        }
        
        //remove current component scopes from accept entry
        for (Iterator i = acceptEntry.getComponentScopes().iterator(); i.hasNext(); ) {
            i.next();
            i.remove();
        }
        
        //add new component scopes to accept entry
        acceptEntry.getComponentScopes().addAll(componentScopes);
        // deliverEntry came from getDeliverFlow on this table, so it passes the identity check in
        // setFlowEntryDescription and receives the marker read by getComponentScopes.
        setFlowEntryDescription(deliverEntry, SCOPED_DESCRIPTION);
    }
    
    /**
     * Compares contents, not the working-copy flag, so a table equals its own working copy until
     * one of them is changed.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof FlowTable))
            return false;
        FlowTable other = (FlowTable) obj;
        if (!compareFlows(acceptEntries, other.acceptEntries))
            return false;
        if (!compareFlows(deliverEntries, other.deliverEntries))
            return false;
        
        if (!compareCurrents(currentFlows, other.currentFlows))
            return false;
        
        if (!compareCurrentComponents(currentComponentFlows, other.currentComponentFlows)) {
            return false;
        }
        return true;
    }
    
    /**
     * Both maps must have the same component keys, and each pair of records must agree on all four
     * IDs.
     */
    private boolean compareCurrentComponents(Map<UUID, CurrentFlows> c1, Map<UUID, CurrentFlows> c2) {
        if (c1.size() != c2.size()) {
            return false;
        }
        for (Map.Entry<UUID, CurrentFlows> e: c1.entrySet()) {
            UUID key = e.getKey();
            CurrentFlows flows1 = e.getValue();
            CurrentFlows flows2 = c2.get(key);
            if (flows2 == null) {
                return false;
            }
            if (!compareCurrents(flows1, flows2)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Compares all four IDs, treating two null values as equal.
     */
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
     * True when both are null or when u1 equals u2; a null and a non-null value never match.
     */
    private boolean compareNullableUuids(UUID u1, UUID u2) {
        if (u1 == null) {
            if (u2 == null)
                return true;
            else 
                return false;
        } else {
            return u1.equals(u2);
        }
    }
    
    private boolean compareNullableStrings(String s1, String s2) {
        if (s1 == null) {
            if (s2 == null)
                return true;
            else 
                return false;
        } else {
            return s1.equals(s2);
        }
    }
   
    /**
     * Indexes l1 by node ID and looks up each entry of l2 in it, so the order of entries does not
     * matter. If l1 has two entries for the same node, the later one replaces the earlier one in
     * the map. For example, l1 = [W{C1}, W{C2}] and l2 = [W{C2}, W{C2}] compare equal.
     */
    private boolean compareFlows(List<IFlowEntry> l1, List<IFlowEntry> l2) {
        if (l1.size() != l2.size())
            return false;
        Map<UUID, IFlowEntry> m1 = new HashMap<UUID, IFlowEntry>();
        for (IFlowEntry f: l1) {
            m1.put(f.getFlowNode().getItemId(), f);
        }
        for (IFlowEntry f: l2) {
            IFlowEntry mine = m1.get(f.getFlowNode().getItemId());
            if (mine == null)
                return false;
            // Remote identifier, URI, description and the set of scope IDs must all match; flags
            // and any other entry fields are not compared.
            if (!compareNullableUuids(mine.getRemoteRepositoryIdentifier(), f.getRemoteRepositoryIdentifier()))
                return false;
            if (!compareNullableStrings(mine.getRemoteRepositoryURI(), f.getRemoteRepositoryURI()))
                return false;
            if (!compareNullableStrings(mine.getDescription(), f.getDescription()))
                return false;
            if (!ConfigUtil.getItemIds(mine.getComponentScopes()).equals(ConfigUtil.getItemIds(f.getComponentScopes())))
                return false;
        }
        return true;
    }
}
