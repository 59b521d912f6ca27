/*
 * Keeps active change sets indexed three ways: by item id, in one overall sorted set, and in a
 * sorted set per component id. addChangeSet first removes any entry with the same item id, so each
 * id is held once, then adds the change set to all three indexes. With no comparator given, the
 * sets sort newest first by the time an item id was first added, recorded in timeMap.
 * getChangeSets and getByComponent return read-only copies in that order.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class ChangeSetTracker {
	
	/**
	 * Returns 0 for the same item id so a TreeSet treats a re-added item as equal. Otherwise later
	 * times sort first, and equal times fall back to item id so distinct change sets never
	 * collide.
	 */
	private class TimeComparator implements Comparator<IChangeSet> {
		public int compare(IChangeSet o1, IChangeSet o2) {
			if (o1.sameItemId(o2))
				return 0;

			// Both times must already be in timeMap before an item enters a set, or unboxing a
			// null here throws.
			Long t1 = timeMap.get(o1.getItemId());
			Long t2 = timeMap.get(o2.getItemId());
			int compareTo = t2.compareTo(t1);
			if (compareTo == 0)
				compareTo = o1.getItemId().compareTo(o2.getItemId());
			return compareTo;
		}	
	}
	
	private Comparator<IChangeSet> comparator;
	
	private Map<UUID, Long> timeMap;
	private Map<UUID, IChangeSet> uuidMap;
	private Set<IChangeSet> changeSets;
	private Map<UUID, Set<IChangeSet>>byComponents;
	
	public ChangeSetTracker() {
		this(null);
	}
	
	public ChangeSetTracker(Comparator<IChangeSet> comparator) {
		if (comparator == null) {
			timeMap = new HashMap<UUID,Long>();
			comparator = new TimeComparator();
		}
		this.comparator = comparator;
		uuidMap = new HashMap<UUID,IChangeSet>();
		changeSets = new TreeSet<IChangeSet>(this.comparator);
		byComponents = new HashMap<UUID,Set<IChangeSet>>();
	}
	
	
	public List<IChangeSetHandle> getChangeSets() {
		return Collections.unmodifiableList(new ArrayList<IChangeSetHandle>(changeSets));
	}

	public List<IChangeSetHandle> getByComponent(IComponentHandle component) {

		Set<IChangeSet> set = byComponents.get(component.getItemId());
		
		if (set == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(new ArrayList<IChangeSetHandle>(set));
	}
	
	public void addChangeSet(IChangeSet changeSet) {
		UUID csItemId = changeSet.getItemId();
		// The old time is read before removeChangeSet deletes it, so re-adding an item keeps its
		// place. Only a first add takes the current clock time.
		Long time = null;
		if (timeMap != null)
			time = timeMap.get(csItemId);

		removeChangeSet(changeSet);

		if (timeMap != null) {
			if (time == null)
				time = System.currentTimeMillis();
			timeMap.put(csItemId, time);
		}
		
		UUID componentUuid = changeSet.getComponent().getItemId();
		Set<IChangeSet> byComponent = byComponents.get(componentUuid);
		if (byComponent == null) {
			byComponent = new TreeSet<IChangeSet>(comparator);
			byComponents.put(componentUuid, byComponent);
		}

		uuidMap.put(csItemId, changeSet);
		changeSets.add(changeSet);
		byComponent.add(changeSet);
	}
	
	public IComponentHandle getComponentForChangeSet(IChangeSetHandle changeSet) {
		IChangeSet oldCS = uuidMap.get(changeSet.getItemId());
		if (oldCS != null) {
			return oldCS.getComponent();
		}
		return null;
	}
	
	public void removeChangeSet(IChangeSetHandle changeSet) {
		UUID csItemId = changeSet.getItemId();
		IChangeSet oldCS = uuidMap.get(csItemId);
		if (oldCS != null) {
			
			UUID componentUuid = oldCS.getComponent().getItemId();
			Set<IChangeSet> byComponent = byComponents.get(componentUuid);
			if (byComponent != null) {
				byComponent.remove(oldCS);
				if (byComponent.isEmpty())
					byComponents.remove(componentUuid);
			}
			
			uuidMap.remove(csItemId);
			// Removal from the sorted sets happens before the time entry is dropped, since the
			// comparator still needs that time to find oldCS.
			changeSets.remove(oldCS);
			if (timeMap != null) {
				timeMap.remove(csItemId);
			}

		}
	}
}
