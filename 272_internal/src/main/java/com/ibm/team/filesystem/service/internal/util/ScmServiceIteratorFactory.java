/*
 * Builds the three paging item iterators from one shared instance. Each factory method passes its
 * arguments straight to a constructor and returns the iterator typed only as IItemServiceIterator,
 * so callers need not know which service call backs it.
 */
package com.ibm.team.filesystem.service.internal.util;

import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.internal.IScmFsService;

public class ScmServiceIteratorFactory {
    
    /**
     * Shared instance through which callers reach the factory; the factory keeps no state of its
     * own, so sharing it carries no per-caller data.
     */
    public static ScmServiceIteratorFactory INSTANCE = new ScmServiceIteratorFactory();
    
    private ScmServiceIteratorFactory() {
        
    }
    
    /**
     * The iterator's constructor throws IllegalArgumentException when the service or the handle
     * array is null; properties are not checked.
     */
    public IItemServiceIterator createFetchStatesIterator(IScmItemService scmItemService,
            IVersionableHandle[] stateHandles, String[] properties) {
        return new ScmServiceFetchStatesIterator(scmItemService,
                stateHandles, properties);
    }
    
    public IItemServiceIterator createConfigurationFetchIterator(IScmService scmService,
            ServiceConfigurationProvider configProvider, IVersionableHandle[] versionableHandles,
            String[] properties, ISynchronizationTimes[] syncTimes) {
        return new ScmServiceConfigurationFetchIterator(scmService,
                configProvider, versionableHandles, properties, syncTimes);
    }
    
    /**
     * Unlike the other two factory methods, this one also needs a non-null configuration handle.
     */
    public IItemServiceIterator createRetrieveItemsFromConfigIterator(IScmFsService scmFsService,
            ConfigurationHandle configHandle, IVersionableHandle[] versionableHandles, String[] properties,
            ISynchronizationTimes[] syncTimes) {
        return new ScmServiceRetrieveItemsFromConfigIterator(scmFsService,
                configHandle, versionableHandles, properties, syncTimes);
    }
}
