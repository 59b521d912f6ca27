package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Storage for named maps of String keys to byte values. In NetFilePersistence, restoreMap returns
 * null for a map never stored, and importMaps first deletes all existing maps.
 */
public interface IDistributedPersistenceLayer {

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

    /**
     * Export all maps.
     */
    public ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>> exportMaps() throws TeamRepositoryException;

    /**
     * Import a set of maps.
     */
    public void importMaps(ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>> store) throws TeamRepositoryException;
}
