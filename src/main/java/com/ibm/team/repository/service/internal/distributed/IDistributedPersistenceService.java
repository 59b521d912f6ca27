package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-map operations with the same contracts as IDistributedPersistenceLayer, without bulk export
 * or import.
 */
public interface IDistributedPersistenceService {

    /**
     * Add the key, value pair to the map with the id mapId.
     */
    public void updateMapValue(String mapId, String key, byte[] value) throws TeamRepositoryException;

    /**
     * Delete the key from the map with the id mapId.
     */
    public void deleteMapKey(String mapId, String key) throws TeamRepositoryException;

    /**
     * Delete the map with the id mapId.
     */
    public void deleteMap(String mapId) throws TeamRepositoryException;

    /**
     * Delete all of the maps.
     */
    public void deleteAllMaps() throws TeamRepositoryException;

    /**
     * Restore a map.
     */
    public ConcurrentHashMap<String, byte[]> restoreMap(String mapId) throws TeamRepositoryException;
}
