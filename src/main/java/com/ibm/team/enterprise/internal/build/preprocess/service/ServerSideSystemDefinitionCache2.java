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
 * T is not tied to the type string. Nothing checks that T matches the kind of definition the type
 * string selects.
 */
public class ServerSideSystemDefinitionCache2<T extends ISystemDefinition> {

    // The server side system definition service
    private IServerSideSystemDefinitionService serverSideSystemDefinitionService;

    // The cache, where the key is the UUID value and the value is the corresponding entry
    private Map<String, T>                     internal_cache;

    // The type of system definition that this cache is for
    String type;

    // Logger
    static Log                                 logger = LogFactory.getLog(ServerSideSystemDefinitionCache2.class);

    public ServerSideSystemDefinitionCache2(IServerSideSystemDefinitionService serverSideSystemDefinitionService, String type) {
        // The server side system definition service
        this.serverSideSystemDefinitionService = serverSideSystemDefinitionService;

        // The field is package-visible and read on every miss. Changing it affects later fetches
        // but not entries already cached.
        this.type = type;
    }

    /**
     * Get the number of system definitions in the cache.
     * 
     * @return The number of system definitions in the cache.
     */
    public int getSize() {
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
    public T get(UUID uuid) throws TeamRepositoryException {

        // Check if null
        if (uuid == null)
            return null;

        // The system definition
        T systemDefinition = null;

        // Check if the system definition is already in the cache
        logger.debug("Get system definition from cache for UUID: " + uuid);

        // Is the internal cache initialized?
        if (internal_cache == null) {

            // The map is created before the repository call. If that call throws, the cache stays
            // initialized but empty.
            logger.debug("Internal cache has not been initialized so retrieve system definition from repository");

            // Need to initialize the cache
            internal_cache = new HashMap<String, T>();

            // Retrieve the system definition from the repository
            systemDefinition = retrieveSystemDefinitionFromRepository(uuid, type);

            // Always add to the cache (even if null)
            internal_cache.put(uuid.getUuidValue(), systemDefinition);

        } else {

            // Pull the system definition out of the cache
            String uuidValue = uuid.getUuidValue();
            // A stored null looks the same as a missing key. A UUID that resolved to null is
            // fetched again on every call.
            systemDefinition = internal_cache.get(uuid.getUuidValue());

            // Was it found?
            if (systemDefinition == null) {

                // Nope, so retrieve it from the repository
                logger.debug("System definition not found in the cache so retrieve it from repository");

                // Retrieve the system definition from the repository
                systemDefinition = retrieveSystemDefinitionFromRepository(uuid, type);

                // Always add to the cache (even if null)
                internal_cache.put(uuidValue, systemDefinition);

            } else {
                logger.debug("found system definition from cache");
            }
        }

        if (systemDefinition == null) {
            logger.debug("No system definition was found in the cache nor in the repository for " + uuid);
        } else {
            // getName is only called on a non-null result.
            logger.debug("Found system definition: " + systemDefinition.getName());
        }

        // Return the system definition
        return systemDefinition;
    }

    /**
     * Clear the cache.
     */
    public void clear() {
        if (internal_cache != null) {
            internal_cache.clear();
            // Nulling the map makes the next get start over with a fresh map.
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
    @SuppressWarnings("unchecked")
    private T retrieveSystemDefinitionFromRepository(UUID uuid, String type) throws TeamRepositoryException {

        // Language definition
        if ("languagedefinition".equals(type)) {
            // After erasure this cast only checks ISystemDefinition. If T and type disagree, the
            // ClassCastException appears where the caller uses the result as T, not here.
            return (T) serverSideSystemDefinitionService.getLanguageDefinition(uuid);
        }

        // Translator
        if ("translator".equals(type)) {
            return (T) serverSideSystemDefinitionService.getTranslator(uuid);
        }

        // Resource definition
        if ("resourcedefinition".equals(type)) {
            return (T) serverSideSystemDefinitionService.getResourceDefinition(uuid);
        }

        // Search path
        if ("searchpath".equals(type)) {
            return (T) serverSideSystemDefinitionService.getSearchPath(uuid);
        }

        // Must be new, so throw an exception
        throw new TeamRepositoryException(Messages.ServerSideSystemDefinitionCache_TYPE_NOT_SUPPORTED);
    }
}
