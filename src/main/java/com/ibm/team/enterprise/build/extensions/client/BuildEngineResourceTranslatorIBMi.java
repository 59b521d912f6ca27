/*
 * Translates IBM i translator definitions in both directions, between name and item UUID string,
 * with a cache item from BuildCacheFactoryEE.loadTranslator loaded for the IBM i platform. It is
 * one of three translator variants, differing from the others only in the platform it passes to
 * the loader. init must run before the lookups, and the lookups return null when nothing matches.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.IBuildEngineResource;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This class performs translation services between String and UUID for translator resources for
 * IBM i.
 * 
 * See com.ibm.team.enterprise.build.extensions.client.BuildCacheFactoryEE:loadTranslator for the cache
 * initialization.
 */
public class BuildEngineResourceTranslatorIBMi implements IBuildEngineResource {

    /**
     * Null before init; the lookups use it without checking.
     */
    private IBuildCacheItem<ISystemDefinition> translatorCacheItem;
    /**
     * Sends the IBM i platform to loadTranslator, so only that platform's translators are cached.
     */
    private final Platform platform = Platform.ibmi;

    /**
     * {@inheritDoc}
     * 
     * @throws TeamRepositoryException
     */
    @Override
    public void init(ITeamRepository repository, IProcessArea processArea, IDebugger dbg)
            throws TeamRepositoryException {
        translatorCacheItem = BuildCacheFactoryEE.loadTranslator(repository, processArea, platform, dbg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBuildCacheItem<?> getCacheItem() {
        return translatorCacheItem;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDerivedPropertyValue(String originalValue) {
        String result = null;
        // The trimmed name is the cache key, so leading or trailing spaces do not block a match; a
        // null argument throws NullPointerException.
        if (translatorCacheItem.containsName(originalValue.trim())) {
            ISystemDefinition translatorDefinition = (ISystemDefinition)translatorCacheItem
                    .getName(originalValue.trim());
            // Returns the item id's UUID as a string.
            result = translatorDefinition.getItemId().getUuidValue();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOriginalPropertyValue(String derivedValue) {
        String result = null;
        // The UUID is not trimmed, and a miss leaves the result null.
        if (translatorCacheItem.containsUuid(derivedValue)) {
            ISystemDefinition translatorDefinition = (ISystemDefinition)translatorCacheItem
                    .getUuid(derivedValue);
            result = translatorDefinition.getName();
        }
        return result;
    }
}
