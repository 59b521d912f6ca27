/*
 * Keeps, for each configuration item id, a thread-safe list of VersionInfoInternal records, and
 * can merge another instance's lists into this one. Plain add appends a record to the end. Merging
 * through updateCacheInformation puts the incoming records at the front and clears the current
 * flag of the record that was first before.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ConfigToVersionInfos {
	
	private final ConcurrentMap<UUID, List<VersionInfoInternal>> map = new ConcurrentHashMap<UUID, List<VersionInfoInternal>>();

	/**
	 * Returns the live shared list, or null if nothing was added for that id.
	 */
	public List<VersionInfoInternal> get(UUID configItemId) {
		return map.get(configItemId);
	}
	
	public boolean containsAll(Collection<UUID> configItemIds) {
		return map.keySet().containsAll(configItemIds);
	}

	public void add(UUID configItemId, VersionInfoInternal info) {
		getList(configItemId).add(info);
	}
	
	/**
	 * Creates the list at most once per id: if two threads race, putIfAbsent keeps the first list
	 * and both threads use it.
	 */
	private List<VersionInfoInternal> getList(UUID configItemId) {
		List<VersionInfoInternal> infos = map.get(configItemId);
		if (infos == null) {
			List<VersionInfoInternal> newInfos = Collections.synchronizedList(new ArrayList<VersionInfoInternal>());
			infos = map.putIfAbsent(configItemId, newInfos);
			if (infos == null) {
				infos = newInfos;
			}
		}
		return infos;
	}
	
	private void addToConfiguration(UUID configItemId, List<VersionInfoInternal> newInfos) {
		if(newInfos == null || newInfos.isEmpty()) {
			return;
		}
		
		List<VersionInfoInternal> infos = getList(configItemId);
		// Locks on the synchronized list itself, so clearing the old head's flag and inserting at
		// index 0 happen as one step for other users of the list.
		synchronized(infos) {
			if(!infos.isEmpty() && infos.get(0) != null) {
				infos.get(0).current = false;
			}
			infos.addAll(0, newInfos);
		}
	}
	
	public void updateCacheInformation(ConfigToVersionInfos info) {
		if(info != null) {
			for(Map.Entry<UUID, List<VersionInfoInternal>> updateEntry: info.map.entrySet()) {
				UUID configItemId = updateEntry.getKey();
				List<VersionInfoInternal> infos = updateEntry.getValue();
				addToConfiguration(configItemId, infos);
			}
		}
	}
}
