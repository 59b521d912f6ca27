/*
 * Holds the incoming and outgoing halves of a sync comparison, each a fragment of change set ids,
 * closed ids and active change states. append merges two reports: it concatenates each side's ids
 * and drops any id present on both sides, does the same for closed sets, and merges active states
 * with the other report's entries winning and every closed id removed. The helpers return an input
 * unchanged when the other input is empty, so a result may be the very list or set passed in.
 */
package com.ibm.team.filesystem.client.internal.era;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EraSyncReport {
	private EraSyncReportFragment incoming;
	private EraSyncReportFragment outgoing;

	/**
	 * Both sides start as empty fragments, so the getters return non-null fragments on this path.
	 */
	public EraSyncReport() {
		incoming = EraSyncReportFragment.emptyReport();
		outgoing = EraSyncReportFragment.emptyReport();
	}
	
	public EraSyncReport(EraSyncReportFragment incoming, EraSyncReportFragment outgoing) {
		this.incoming = incoming;
		this.outgoing = outgoing;
	}
	
	public EraSyncReport(List<ItemId<IChangeSet>> incoming, List<ItemId<IChangeSet>> outgoing) {
		this(new EraSyncReportFragment(incoming), new EraSyncReportFragment(outgoing));
	}
	
	public EraSyncReport(List<ItemId<IChangeSet>> incoming, List<ItemId<IChangeSet>> outgoing, Set<ItemId<IChangeSet>> incomingCloses, Set<ItemId<IChangeSet>> outgoingCloses, Map<ItemId<IChangeSet>, StateId<IChangeSet>> incomingActiveChanges, Map<ItemId<IChangeSet>, StateId<IChangeSet>> outgoingActiveChanges) {
		this(new EraSyncReportFragment(incoming, incomingActiveChanges, incomingCloses), new EraSyncReportFragment(outgoing, outgoingActiveChanges, outgoingCloses));
	}
	
	public EraSyncReportFragment getIncoming() {
		return incoming;
	}
	
	public EraSyncReportFragment getOutgoing() {
		return outgoing;
	}
	
	public List<ItemId<IChangeSet>> getIncomingIds() {
		return incoming.getChangeSets();
	}
	
	public List<ItemId<IChangeSet>> getOutgoingIds() {
		return outgoing.getChangeSets();
	}
	
	/**
	 * Example: this has incoming [A], outgoing [C]; other has incoming [B], outgoing [A].
	 * allIncoming is [A,B], allOutgoing [C,A]; both filters use these unfiltered lists, so A
	 * leaves both sides, giving incoming [B] and outgoing [C].
	 */
	public EraSyncReport append(EraSyncReport other) {
		// compute the incoming and outgoing changesets
		List<ItemId<IChangeSet>> allIncoming = append(incoming.getChangeSets(), other.getIncomingIds());
		List<ItemId<IChangeSet>> allOutgoing = append(outgoing.getChangeSets(), other.getOutgoingIds());
		
		// Remove from incoming that which exists in outgoing
		List<ItemId<IChangeSet>> finalIncoming = filterDupes(allIncoming, allOutgoing);
		List<ItemId<IChangeSet>> finalOutgoing = filterDupes(allOutgoing, allIncoming);
		
		// now compute closes
		Set<ItemId<IChangeSet>> allIncomingClosed = union(incoming.getCloses(), other.getIncoming().getCloses());
		Set<ItemId<IChangeSet>> allOutgoingClosed = union(outgoing.getCloses(), other.getOutgoing().getCloses());
		
		// An id closed on both sides is dropped from both closed sets, yet it stays in allClosed,
		// so its active state is still removed.
		Set<ItemId<IChangeSet>> finalIncomingClosed = filter(allIncomingClosed, allOutgoingClosed);
		Set<ItemId<IChangeSet>> finalOutgoingClosed = filter(allOutgoingClosed, allIncomingClosed);
		
		Set<ItemId<IChangeSet>> allClosed = union(allIncomingClosed, allOutgoingClosed);
		
        Map<ItemId<IChangeSet>, StateId<IChangeSet>> allIncomingChanges = computeChanges(getIncoming().getActiveChangeStates(), other.getIncoming().getActiveChangeStates(), allClosed);
        Map<ItemId<IChangeSet>, StateId<IChangeSet>> allOutgoingChanges = computeChanges(getOutgoing().getActiveChangeStates(), other.getOutgoing().getActiveChangeStates(), allClosed);
		
		return new EraSyncReport(finalIncoming, finalOutgoing, finalIncomingClosed, finalOutgoingClosed, allIncomingChanges, allOutgoingChanges);
	}

	/**
	 * Returns source itself when either input is empty; otherwise keeps source order, drops
	 * entries found in filter and drops later repeats within source, so [A,B,A] with filter [C]
	 * gives [A,B].
	 */
	private static List filterDupes(List source, Collection filter) {
		if (filter.isEmpty() || source.isEmpty()) {
			return source;
		}
		List result = new ArrayList();
		Set blocked = new HashSet(filter);
		blocked.addAll(filter);
		for (Iterator iter = source.iterator(); iter.hasNext();) {
			Object next = iter.next();
			if (blocked.contains(next)) {
				continue;
			}
			blocked.add(next);
			result.add(next);
		}

		return result;
	}
	
	/**
	 * Concatenates list1 then list2; when one is empty the other is returned as is, not copied.
	 */
	private static List append(List list1, List list2) {
		if (list2.isEmpty()) {
			return list1;
		}
		if (list1.isEmpty()) {
			return list2;
		}
		
		ArrayList result = new ArrayList();
		result.addAll(list1);
		result.addAll(list2);
		
		return result;
	}

    /**
     * With nothing to exclude, input itself is returned rather than a new set.
     */
    private Set filter(Set input, Set toExclude) {
        if (toExclude.isEmpty()) {
            return input;
        }
        
        HashSet result = new HashSet();
        for (Iterator iter = input.iterator(); iter.hasNext();) {
            Object next = iter.next();
            if (!toExclude.contains(next)) {
                result.add(next);
            }
        }
       
        return result;
    }
	
	/**
	 * Returns the other set itself when one is empty, otherwise a new set holding both.
	 */
	private static <T> Set<T> union(Set<T> set1, Set<T> set2) {
		if (set1.isEmpty()) {
			return set2;
		}
		if (set2.isEmpty()) {
			return set1;
		}
		
		HashSet<T> result = NewCollection.hashSet();
		result.addAll(set1);
		result.addAll(set2);
		
		return result;
	}

    /**
     * Each entry is keyed by the item id read from its StateId, not by its map key. Example: first
     * maps X to X1 and Y to Y1, override maps X to X2, filterSet holds Y; the result is X to X2
     * alone. Two empty inputs give an immutable empty map.
     */
    private Map<ItemId<IChangeSet>, StateId<IChangeSet>> computeChanges(Map<ItemId<IChangeSet>, StateId<IChangeSet>> firstInputSet, Map<ItemId<IChangeSet>, StateId<IChangeSet>> overrideInputSet, Set<ItemId<IChangeSet>> filterSet) {
        if (firstInputSet.isEmpty() && overrideInputSet.isEmpty()) {
            return Collections.emptyMap();
        }
      
        // states are keyed by item id, so overriding just replaces the entry
        HashMap<ItemId<IChangeSet>, StateId<IChangeSet>> stateSelections = NewCollection.hashMap();
        for (StateId<IChangeSet> next : firstInputSet.values()) {
            ItemId<IChangeSet> itemId = next.getItemId();
            if (!filterSet.contains(itemId)) {
                stateSelections.put(itemId, next);
            }
        }

        // explicitly override the first input state
        for (StateId<IChangeSet> next : overrideInputSet.values()) {
            ItemId<IChangeSet> itemId = next.getItemId();
            if (!filterSet.contains(itemId)) {
                stateSelections.put(itemId, next);
            }
        }

        return stateSelections;
    }
}
