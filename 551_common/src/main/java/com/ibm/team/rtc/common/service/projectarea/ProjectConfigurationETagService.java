/*
 * Hands out a UUID tag for each project area, kept in a cluster-wide string-keyed map, creating
 * one on first request and dropping it once the area is reported changed. projectAreasChanged only
 * queues the changed item ids in a static list under that list's lock. The next getETag call
 * drains the queue and removes those keys from the map before its lookup, so a fresh tag is
 * generated for each changed area. The map is fetched lazily from the distributed operation
 * service, named after this class and serialized with this class's own loader.
 */
package com.ibm.team.rtc.common.service.projectarea;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.service.listener.IProjectAreaChangeListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.util.SerializeableSerializer;

import java.util.ArrayList;

public class ProjectConfigurationETagService extends AbstractService implements IProjectConfigurationETagService, IProjectAreaChangeListener {

	private IDistributedOperationService.IDistributedMap<String, UUID> fDistributedMap = null;
	
	@Override
	public UUID getETag(IProjectAreaHandle projectArea) {
		String key = projectArea.getItemId().getUuidValue();
		try {
			// Pending invalidations are applied before the lookup, so the tag of an area already
			// reported changed is removed first.
			doRemoveChangedKeys();
			UUID value = getDistributedMap().get(key);
			
			if (value == null) {
				UUID newValue = UUID.generate();
				// putIfAbsent settles a race between callers: if another caller stored a tag
				// first, that stored one comes back and newValue is discarded.
				value = getDistributedMap().putIfAbsent(key, newValue);
				if (value == null) {
					value = newValue;
				}
			}
			return value;
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}
	}

	private IDistributedOperationService.IDistributedMap<String, UUID> getDistributedMap() throws TeamRepositoryException {
		if (fDistributedMap == null) {
			fDistributedMap = ((IDistributedOperationService) getService(IDistributedOperationService.class)).getStringKeyedMap(getClass().getName(), new SerializeableSerializer<UUID>(getClass().getClassLoader()));
		}
		return fDistributedMap;
	}
	
	/**
	 * Shared by all instances and guarded by synchronizing on the list itself.
	 */
	private static ArrayList<String> fgChangedKeys = new ArrayList<String>();

	@Override
	public void projectAreasChanged(IProjectAreaHandle[] projectChanged) {
		synchronized (fgChangedKeys) {
			for (IProjectAreaHandle iProjectAreaHandle : projectChanged) {
				fgChangedKeys.add(iProjectAreaHandle.getItemId().getUuidValue());
			}
		}
	}
	
	private void doRemoveChangedKeys() {
		// Copies and clears under the lock so the map removals, which can throw, run without
		// holding it.
		ArrayList<String> changedKeys = new ArrayList<String>();
		synchronized (fgChangedKeys) {
			changedKeys.addAll(fgChangedKeys);
			fgChangedKeys.clear();
		}
		try {
			for (String key : changedKeys) {
				getDistributedMap().remove(key);
			}
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}
	}
}
