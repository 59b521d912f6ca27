/*
 * Translates IBM i library definitions in both directions, between name and item UUID string,
 * through a cache item loaded by BuildCacheFactoryEE.loadLibrary. It matches
 * BuildEngineResourceLibrary except that init passes one extra argument, 1, to the loader. The
 * lookups need init to have run, and they return null when nothing matches.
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
 * This class performs translation services between String and UUID for library resources.
 * 
 * See com.ibm.team.enterprise.build.extensions.client.BuildCacheFactoryEE:loadLibrary for the cache
 * initialization.
 */
public class BuildEngineResourceLibraryExisting implements IBuildEngineResource {

    /**
     * Stays null until init assigns it, and both lookups dereference it directly.
     */
    private IBuildCacheItem<ISystemDefinition> libraryCacheItem;
    /**
     * The IBM i platform value, sent to the loader so the library cache is built for that
     * platform.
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
        // This call is the only difference from BuildEngineResourceLibrary: the loader gets 1 as
        // an added argument.
        libraryCacheItem = BuildCacheFactoryEE.loadLibrary(repository, processArea, platform, 1, dbg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBuildCacheItem<?> getCacheItem() {
        return libraryCacheItem;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDerivedPropertyValue(String originalValue) {
        String result = null;
        // Surrounding whitespace is removed before the name lookup, so a padded name such as "
        // PRODLIB" still resolves; a name with no match yields null.
        if (libraryCacheItem.containsName(originalValue.trim())) {
            ISystemDefinition libraryDefinition = (ISystemDefinition)libraryCacheItem
                    .getName(originalValue.trim());
            // The result is the item id's UUID in string form.
            result = libraryDefinition.getItemId().getUuidValue();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOriginalPropertyValue(String derivedValue) {
        String result = null;
        // The UUID is matched without trimming, so a padded UUID is not found and the method
        // returns null.
        if (libraryCacheItem.containsUuid(derivedValue)) {
            ISystemDefinition libraryDefinition = (ISystemDefinition)libraryCacheItem
                    .getUuid(derivedValue);
            result = libraryDefinition.getName();
        }
        return result;
    }
}
