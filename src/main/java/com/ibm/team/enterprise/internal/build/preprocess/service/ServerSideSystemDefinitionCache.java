package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A cache implementation to hold server side system definition information for the duration of a
 * build.
 * 
 * <p>
 * <b>Note:</b> a new cache must be created for each build in order to keep the information up to
 * date.
 * </p>
 */
public class ServerSideSystemDefinitionCache {

    // The server side system definition service
    private IServerSideSystemDefinitionService serverSideSystemDefinitionService;

    // The cache, where the key is the UUID value and the value is the corresponding entry
    private Map<String, ISystemDefinition> internal_cache;

    // The supported system definition type
    private String type;

    // Logger
    static Log logger    = LogFactory.getLog(ServerSideSystemDefinitionCache.class);
    
    /**
     * The type is only checked when a definition is fetched, not here. An unsupported type is
     * accepted at construction and fails on the first get with a TeamRepositoryException. The map
     * is not created until the first get.
     */
    public ServerSideSystemDefinitionCache(IServerSideSystemDefinitionService serverSideSystemDefinitionService, String type){
        // The server side system definition service
        this.serverSideSystemDefinitionService = serverSideSystemDefinitionService;
        
        // The supported system definition type
        this.type = type;
    }

    /**
     * Get the number of system definitions in the cache.
     * @return The number of system definitions in the cache.
     */
    public int getSize() {
        // A null map means nothing has been fetched since construction or the last clear(). The
        // count includes UUIDs whose lookup returned null, because misses are stored too.
        if (internal_cache == null)
            return 0;
        return internal_cache.size();
    }

    /**
     * Get the system definition out of the cache for the UUID.
     * 
     * @param uuid
     *            The UUID of the system definition
     * @return The corresponding system definition, or null if not found.
     * @throws TeamRepositoryException
     */
    public ISystemDefinition get(UUID uuid) throws TeamRepositoryException {

        // Check if null
        if (uuid == null)
            return null;

        // The system definition
        ISystemDefinition systemDefinition = null;

        // Check if the system definition is already in the cache
        logger.debug("Get system definition from cache for UUID: " + uuid);

        // Is the internal cache initialized?
        if (internal_cache == null) {

            // The map is created before the repository call. If that call throws, the cache is
            // left initialized but empty, and later gets take the else branch.
            logger.debug("Internal cache has not been initialized so retrieve system definition from repository");

            // Need to initialize the cache
            internal_cache = new HashMap<String, ISystemDefinition>();

            // Retrieve the system definition from the repository
            systemDefinition = retrieveSystemDefinitionFromRepository(uuid);

            // Always add to the cache (even if null)
            internal_cache.put(uuid.getUuidValue(), systemDefinition);

        } else {

            // Pull the system definition out of the cache
            String uuidValue = uuid.getUuidValue();
            // A stored null looks the same as a missing key here. A UUID that resolved to null is
            // therefore fetched from the repository again on every call, and the null is stored
            // again.
            systemDefinition = internal_cache.get(uuid.getUuidValue());
            
            // Was it found?
            if (systemDefinition == null) {

                // Nope, so retrieve it from the repository
                logger.debug("System definition not found in the cache so retrieve it from repository");

                // Retrieve the system definition from the repository
                systemDefinition = retrieveSystemDefinitionFromRepository(uuid);

                // Always add to the cache (even if null)
                internal_cache.put(uuidValue, systemDefinition);

            } else {
                logger.debug("found system definition from cache");
            }
        }

        // Only a non-null definition is asked for its name, so a miss cannot throw from the
        // logging.
        if (systemDefinition == null) {
            logger.debug("No system definition was found in the cache nor in the repository for " + uuid);
        } else {
            logger.debug("Found system definition: " + systemDefinition.getName());
        }

        // Return the system definition
        return systemDefinition;
    }

    /**
     * Clear the cache.
     */
    public void clear() {
        // Setting the map back to null makes the next get rebuild it, the same as a new cache.
        if (internal_cache != null) {
            internal_cache.clear();
            internal_cache = null;
        }
    }

    /**
     * Retrieve the system definition from the repository using the UUID.
     * 
     * @param uuid
     *            The UUID of the system definition.
     * @return The system definition.
     * @throws TeamRepositoryException
     */
    private ISystemDefinition retrieveSystemDefinitionFromRepository(UUID uuid) throws TeamRepositoryException {

      // Language definition
      if ("languagedefinition".equals(type)) {
        // The type must equal one of these four strings exactly, with matching case. Each one maps
        // to exactly one service getter.
        return serverSideSystemDefinitionService.getLanguageDefinition(uuid);
      }

      // Translator
      if ("translator".equals(type)) {
        return serverSideSystemDefinitionService.getTranslator(uuid);
      }

      // Resource definition
      if ("resourcedefinition".equals(type)) {
        return serverSideSystemDefinitionService.getResourceDefinition(uuid);
      }

      // Search path
      if ("searchpath".equals(type)) {
        return serverSideSystemDefinitionService.getSearchPath(uuid);
      }

      // Must be new, so throw an exception
      throw new TeamRepositoryException(Messages.ServerSideSystemDefinitionCache_TYPE_NOT_SUPPORTED);
    }
}
