/*
 * Groups StorageVersionInfo entries by UUID; get returns the stored list itself, or null for an
 * unknown id.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigToVersionInfos {
    Map<UUID, List<StorageVersionInfo>> map = new HashMap<UUID, List<StorageVersionInfo>>();

    public List<StorageVersionInfo> get(UUID id) {
        return map.get(id);
    }

    /**
     * Creates the list on the first add for an id; duplicates are kept.
     */
    public void add(UUID id, StorageVersionInfo info) {
        List<StorageVersionInfo> list = map.get(id);
        if (list == null) {
            list = new ArrayList<StorageVersionInfo>();
            map.put(id, list);
        }
        list.add(info);
    }
}
