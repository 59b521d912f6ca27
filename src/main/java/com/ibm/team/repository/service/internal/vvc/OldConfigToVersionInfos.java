/*
 * Groups version info by configuration item id, keeping each configuration's entries in the order
 * they were added.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldConfigToVersionInfos {

	/**
	 * A list is created on the first add for an id; get returns null for an id never added.
	 */
	Map<UUID, List<StorageVersionInfo>> map = new HashMap<UUID, List<StorageVersionInfo>>();

	public List<StorageVersionInfo> get(UUID configItemId) {
		return map.get(configItemId);
	}

	public void add(UUID configItemId, StorageVersionInfo storageVersionInfo) {
		List<StorageVersionInfo> infos = map.get(configItemId);
		if (infos == null) {
			infos = new ArrayList<StorageVersionInfo>();
			map.put(configItemId, infos);
		}
		infos.add(storageVersionInfo);
	}

}
