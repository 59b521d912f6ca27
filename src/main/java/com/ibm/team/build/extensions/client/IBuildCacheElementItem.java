/*
 * Declares a build cache element with an id, an element id and a data type class, plus clear,
 * create and delete operations that each take the cache task, cache type and debugger and can
 * throw TeamRepositoryException.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheType;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IBuildCacheElementItem {

    String getId();
    
    String getElementId();
    
    Class<?> getDataTypeClass();
    
    void clear(IBuildCacheTask task, IBuildCacheType type, IDebugger debugger) throws TeamRepositoryException;

    void create(IBuildCacheTask task, IBuildCacheType type, IDebugger debugger) throws TeamRepositoryException;

    void delete(IBuildCacheTask task, IBuildCacheType type, IDebugger debugger) throws TeamRepositoryException;
}
