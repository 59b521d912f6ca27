/*
 * Runs a server-side file name search in a workspace, optionally within one component, and turns
 * the first page of hits into UI wrappers that carry component and version details.
 * fetchFileListForCriteria unpacks the criteria into fetchFileList, which runs the search, fetches
 * the full component for each distinct component among the hits, builds a file or symbolic link
 * wrapper per hit and keys it by component, item and state. fillVersionPropertyIntoWrappers then
 * asks the workspace manager for all version identifiers in one batch and writes the long or short
 * form into each wrapper, as a preference chooses.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.files.FileSearchCriteria;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IFileSearchCriteria;
import com.ibm.team.scm.common.dto.IQueryPageDescriptor;
import com.ibm.team.scm.common.dto.ISiloedVersionablePath;
import com.ibm.team.scm.common.dto.ISiloedVersionablePathResult;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * All helpers are static and share no state between calls; each search builds its own maps.
 */
public class SearchFilesUtil
{
    public static final String PATH_SEPARATOR = "/";
    
    /**
     * Composite key of component, item and state UUIDs, used to match each wrapper with its
     * version identifier across the search and the batch lookup.
     */
    public static class VersionableHandleMapKey
    {
        private UUID stateId;
        private UUID itemId;
        private UUID compItemId;

        public VersionableHandleMapKey(UUID compItemId,UUID itemId,UUID stateId)
        {
            this.compItemId = compItemId;
            this.itemId = itemId;
            this.stateId = stateId;
        }

        public UUID getCompItemId()
        {
            return compItemId;
        }

        /**
         * The setters change fields that equals and hashCode read, so calling one on a key already
         * stored in a hash map leaves it in the wrong bucket and later lookups for it fail.
         */
        public void setCompItemId(UUID compItemId)
        {
            this.compItemId = compItemId;
        }

        public UUID getStateId()
        {
            return stateId;
        }

        public void setStateId(UUID stateId)
        {
            this.stateId = stateId;
        }

        public UUID getItemId()
        {
            return itemId;
        }

        public void setItemId(UUID itemId)
        {
            this.itemId = itemId;
        }

        /**
         * Combines the three ids, using 0 for a null one, so keys that equals treats as equal
         * always hash alike.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((compItemId == null) ? 0 : compItemId.hashCode());
            result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
            result = prime * result + ((stateId == null) ? 0 : stateId.hashCode());
            return result;
        }

        /**
         * Two keys are equal only when each of the three ids is equal or both are null; the
         * instanceof test lets a subclass instance equal a base one.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (!(obj instanceof VersionableHandleMapKey))
            {
                return false;
            }
            VersionableHandleMapKey other = (VersionableHandleMapKey)obj;
            
            if (compItemId == null)
            {
                if (other.compItemId != null)
                {
                    return false;
                }
            }
            else if (!compItemId.equals(other.compItemId))
            {
                return false;
            }
            
            if (itemId == null)
            {
                if (other.itemId != null)
                {
                    return false;
                }
            }
            else if (!itemId.equals(other.itemId))
            {
                return false;
            }
            
            if (stateId == null)
            {
                if (other.stateId != null)
                {
                    return false;
                }
            }
            else if (!stateId.equals(other.stateId))
            {
                return false;
            }
            return true;
        }

        @Override
        public String toString()
        {
            return new StringBuilder("VersionableHandleMapKey [stateId=").append(stateId).append(", itemId=").append(
                itemId).append(", componentId=").append(compItemId).append("]").toString();
        }
        
    }
    
    /**
     * Passes each field of the criteria through unchanged; syncTimes goes straight to the server
     * search, and needRefreshedItems only affects the component fetch.
     */
    public static List<AbstractFileSystemItemWrapper> fetchFileListForCriteria(FileSearchCriteria searchCri, final boolean needRefreshedItems,ISynchronizationTimes[] syncTimes,IProgressMonitor monitor) throws TeamRepositoryException
    {
        List<AbstractFileSystemItemWrapper> wrapperList = fetchFileList(searchCri.getRepo(),
                        searchCri.getWorkspaceHandle(), searchCri.getComponentHandle(), searchCri.getFileNamePattern(), searchCri.isCaseSensitive(), 
                        searchCri.getMaxResults(), needRefreshedItems,syncTimes, monitor);
            
        return wrapperList;  
    }
    
    private static List<AbstractFileSystemItemWrapper> fetchFileList(ITeamRepository repo, IWorkspaceHandle workspace, IComponentHandle componentHandle, String namePattern, boolean isCaseSensitive, int maxResults,
            final boolean needRefreshedItems,ISynchronizationTimes[] siloTimes, IProgressMonitor monitor) throws TeamRepositoryException
    {
        List<AbstractFileSystemItemWrapper> wrapperList = new ArrayList<AbstractFileSystemItemWrapper>();
        // Progress is split 50 to the search, 20 to the component fetch and 30 to the version
        // lookup; the last two are only used when there are hits.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        IFileSearchCriteria criteria = IFileSearchCriteria.FACTORY.newInstance();
        criteria.setNamePattern(namePattern);
        criteria.setCaseSensitive(isCaseSensitive);
        criteria.setContextHandle(workspace);
        
        if(componentHandle != null)
        {
            criteria.getComponents().add(componentHandle); 
        }    
        
        /**
         * maxResults is capped at MAX_QUERY_PAGE_SIZE; only the first page of results is fetched.
         */
        final int MAX_QUERY_PAGE_SIZE = 512;
        // For example a request for 1000 becomes 512 while 200 stays 200; values below the cap,
        // zero or negative included, pass through unchanged.
        maxResults = (maxResults >= MAX_QUERY_PAGE_SIZE) ? MAX_QUERY_PAGE_SIZE : maxResults;
        
        IQueryPageDescriptor pageDescriptor = IQueryPageDescriptor.FACTORY.forFirstPage(maxResults);
        // The search returns each hit's versionable, its path and its component handle; siloTimes
        // is passed as given.
        ISiloedVersionablePathResult queryResult = SCMPlatform.getWorkspaceManager(repo).searchFiles(criteria, pageDescriptor, siloTimes, progress.newChild(50));
        List<ISiloedVersionablePath> pathList = queryResult.getSiloedVersionables();
        ISiloedVersionablePath[] siloedVersionablePathList = pathList.toArray(new ISiloedVersionablePath[pathList.size()]);
        int siloedVersionablePathListSize = (siloedVersionablePathList != null) ? siloedVersionablePathList.length : 0;
        if (siloedVersionablePathListSize > 0)
        {
            // Collapses hits to one handle per component item id so a component shared by many
            // hits is fetched once; a later handle for the same id replaces the earlier one.
            Map<UUID,IComponentHandle> componentHandleMap = new HashMap<UUID,IComponentHandle>();
            for (ISiloedVersionablePath siloedVersionablePath : siloedVersionablePathList)
            {
                if (siloedVersionablePath != null)
                {
                    componentHandleMap.put(siloedVersionablePath.getComponent().getItemId(), siloedVersionablePath.getComponent());
                }    
            }
            Map<UUID,IComponent> componentMap = new HashMap<UUID,IComponent>(componentHandleMap.size());
            if(!componentHandleMap.isEmpty())
            {
                // needRefreshedItems reaches the fetch as 1 when true and 0 when false.
                int refreshFlag = needRefreshedItems ? 1 : 0;
                IFetchResult fetchResult =  repo.itemManager().fetchCompleteItemsPermissionAware(new ArrayList<IComponentHandle>(componentHandleMap.values()), refreshFlag, progress.newChild(20));
                @SuppressWarnings("unchecked")
                List<IComponent> listItems = fetchResult.getRetrievedItems();
                // Only retrieved items that are components are indexed by their item id; a
                // component that isn't retrieved gets no entry, so its hits are dropped in the
                // loop below.
                for(Object item : listItems)
                {
                    if(item instanceof IComponent)
                    {
                        IComponent comp = (IComponent) item;
                        componentMap.put(comp.getItemHandle().getItemId() , comp);
                    }    
                }    
            }
            // The handle map is no longer needed once the full components have been fetched.
            componentHandleMap.clear();
            componentHandleMap = null;
            // Insertion order keeps the result in search order; a later hit with the same
            // component, item and state replaces the earlier wrapper but keeps the earlier
            // position.
            Map<VersionableHandleMapKey,AbstractFileSystemItemWrapper> versionableHandleWrapperMap = new LinkedHashMap<VersionableHandleMapKey,AbstractFileSystemItemWrapper>();
            if(componentMap.size() > 0)
            {      
                for (ISiloedVersionablePath siloedVersionablePath : siloedVersionablePathList) {

                    IComponent wrapperComponent = componentMap.get(siloedVersionablePath.getComponent().getItemId());
                    // Hits whose component wasn't retrieved are skipped without error.
                    if (wrapperComponent != null)
                    {
                        WorkspaceNamespace wrkSpcNameSpace = (WorkspaceNamespace) WorkspaceNamespace.create(workspace,
                                siloedVersionablePath.getComponent());
                        // The state id carries the versionable's item type, item UUID and state
                        // UUID, used both to pick the wrapper class and to build the map key.
                        StateId stateId = getStateIdFromVersionableHandle(siloedVersionablePath.getItem());
                        // Create correct file system wrapper
                        AbstractFileSystemItemWrapper wrapper = 
                            createWrapper(stateId, PathUtils.getBaseName(siloedVersionablePath.getVersionablePath()), wrkSpcNameSpace);
                        // createWrapper gives null for any item type other than file and symbolic
                        // link, so such hits are left out.
                        if(wrapper != null)
                        {
                            // The wrapper was named from the base name of the path; it now gets
                            // the full path and the fetched component.
                            wrapper.setPath(siloedVersionablePath.getVersionablePath());
                            wrapper.setComponent(wrapperComponent);
                            
                            VersionableHandleMapKey versionHndlMapKey = new VersionableHandleMapKey(wrapperComponent.getItemId(),stateId.getItemUUID(),
                                    stateId.getStateUUID());
                            
                            versionableHandleWrapperMap.put(versionHndlMapKey, wrapper);
                            wrapperList.add(wrapper);
                        }
                    }

                }
                // The result is rebuilt from the map's values in map order, so it holds one
                // wrapper per distinct key, with version numbers filled in where found.
                wrapperList = fillVersionPropertyIntoWrappers(repo,versionableHandleWrapperMap,progress.newChild(30));
                
       
            }  
        
            
        }    
        // Empty when the search finds nothing or no component of any hit could be retrieved.
        return wrapperList;   
    }
    
    /**
     * Picks the wrapper class from the state's item type; the unchecked cast lets the caller take
     * the result as any wrapper subtype, which only holds if the created object really is that
     * type.
     */
    @SuppressWarnings("unchecked")
    private static <T extends AbstractFileSystemItemWrapper> T createWrapper(StateId state,String fqName,ItemNamespace workspace) {
        IItemType itemType = state.getItemType();
        if (IFileItem.ITEM_TYPE.equals(itemType)) {
            return (T) new FileItemWrapper(state, fqName,workspace);
        }
        if (ISymbolicLink.ITEM_TYPE.equals(itemType)) {
            return (T) new SymbolicLinkItemWrapper(state,fqName,workspace);
        }
        return null;
    }
    
    /**
     * Copies the handle's item type, item id and state id into a StateId.
     */
    private static StateId getStateIdFromVersionableHandle(IVersionableHandle versionableHandle)
    {
        StateId stateId = new StateId(versionableHandle.getItemType(), versionableHandle.getItemId(), versionableHandle.getStateId());
        return stateId;
    }
    
    /**
     * Returns an empty list for a null or empty map; otherwise the same wrapper objects, updated
     * in place, in map order.
     */
    private static List<AbstractFileSystemItemWrapper> fillVersionPropertyIntoWrappers(ITeamRepository repository,Map<VersionableHandleMapKey,AbstractFileSystemItemWrapper> versionableHandleWrapperMap,IProgressMonitor monitor) throws TeamRepositoryException
    {   
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if(versionableHandleWrapperMap == null || versionableHandleWrapperMap.size() <= 0)
        {
            return new ArrayList<AbstractFileSystemItemWrapper>();
        }
        
        Set<Entry<VersionableHandleMapKey,AbstractFileSystemItemWrapper>> versionHandleFileItemEntrySet = versionableHandleWrapperMap.entrySet();
        
        // Handles come from each wrapper's file item, listed in map order so the batch result can
        // be matched to keys by position.
        List<Entry<VersionableHandleMapKey, IVersionableHandle>> versionableHandleEntryList = getVersionableHandleList(versionHandleFileItemEntrySet);
        Map<VersionableHandleMapKey, IVersionableIdentifier> versionHandleVersionIdMap = getVersionHandleVersionIdMap(repository,
            versionableHandleEntryList, progress);
        // When the preference is true the long form of the identifier is shown, otherwise the
        // short form; a wrapper with no identifier keeps whatever version number it had.
        if (RcpUiPlugin.getDefault().getPreferenceStore().getBoolean(
            "pref_show_version_identifiers_repository_id"))
        {
            for (Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper> vhFileWrapperEntry : versionHandleFileItemEntrySet)
            {
                // versionHandleVersionIdMap - map of version handle to versionable id.
                IVersionableIdentifier versionableIdentifier = versionHandleVersionIdMap.get(vhFileWrapperEntry.getKey());
                if (versionableIdentifier != null)
                    vhFileWrapperEntry.getValue().setVersionNumber(showVersionId(versionableIdentifier));
            }
        }
        else
        {
            for (Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper> vhFileWrapperEntry : versionHandleFileItemEntrySet)
            {
                // versionHandleVersionIdMap - map of version handle to versionable id.
                IVersionableIdentifier versionableIdentifier = versionHandleVersionIdMap.get(vhFileWrapperEntry.getKey());
                if (versionableIdentifier != null)
                    vhFileWrapperEntry.getValue().setVersionNumber(showVersionNumber(versionableIdentifier));
            }
        }
        return new ArrayList<AbstractFileSystemItemWrapper>(versionableHandleWrapperMap.values());   
    }

    private static List<Entry<VersionableHandleMapKey,IVersionableHandle>> getVersionableHandleList(Set<Entry<VersionableHandleMapKey,AbstractFileSystemItemWrapper>> vHandleFileItemEntrySet)
    {
        Map<VersionableHandleMapKey,IVersionableHandle> versionableHandleMap = new LinkedHashMap<VersionableHandleMapKey,IVersionableHandle>();
        if (vHandleFileItemEntrySet != null && vHandleFileItemEntrySet.size() > 0)
        {
            for (Entry<VersionableHandleMapKey,AbstractFileSystemItemWrapper> vhFileEntry : vHandleFileItemEntrySet)
            {
                // The wrapper's file item is turned into a handle and cast, so it must be a
                // versionable.
                IVersionableHandle versionHndl = (IVersionableHandle)vhFileEntry.getValue().getFileItem().toHandle();
                // Only the first handle seen for a key is kept.
                if (!versionableHandleMap.containsKey(vhFileEntry.getKey()))
                {
                    versionableHandleMap.put(vhFileEntry.getKey(), versionHndl);
                }
            }
        }
        // An empty list comes back when the set is null or empty.
        List<Entry<VersionableHandleMapKey,IVersionableHandle>> versionableHandleEntryList = new LinkedList<Entry<VersionableHandleMapKey,IVersionableHandle>>();
        if (!versionableHandleMap.isEmpty())
        {
            versionableHandleEntryList.addAll(versionableHandleMap.entrySet());
        }
        return versionableHandleEntryList;
    }
    
    /**
     * The returned map only has keys for which the server gave a non-null identifier; a null or
     * empty list yields an empty map without a server call.
     */
    private static Map<VersionableHandleMapKey,IVersionableIdentifier> getVersionHandleVersionIdMap(ITeamRepository repository,List<Entry<VersionableHandleMapKey,IVersionableHandle>> versionableHandleEntryList,IProgressMonitor monitor) throws TeamRepositoryException
    {
        final Map<VersionableHandleMapKey,IVersionableIdentifier> versionHandleVersionIdMap = new LinkedHashMap<VersionableHandleMapKey,IVersionableIdentifier>();
        if (versionableHandleEntryList != null && versionableHandleEntryList.size() > 0)
        {
            List<IVersionableHandle> versionableHandleList = new LinkedList<IVersionableHandle>();

            for (Entry<VersionableHandleMapKey, IVersionableHandle> entry : versionableHandleEntryList)
            {
                versionableHandleList.add(entry.getValue());   
            }
            IVersionableHandle[] versionableHandleArray = versionableHandleList.toArray(new IVersionableHandle[versionableHandleList
                .size()]);

            IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(repository);
 
            // One request covers all handles; the i-th identifier is taken as belonging to the
            // i-th list entry, so the array must keep the input order.
            IVersionableIdentifier[] identifiers = wsManager.getVersionableIdentifiers(versionableHandleArray, monitor);
            for (int i = 0; i < identifiers.length; i++)
            {
                if (identifiers[i] != null)
                {
                    versionHandleVersionIdMap.put(versionableHandleEntryList.get(i).getKey(), identifiers[i]);
                }
            }
            return versionHandleVersionIdMap;
        }
        return versionHandleVersionIdMap;
    }
    
    /**
     * Both helpers give an empty string for a null identifier; this one returns the long id and
     * the next the short id.
     */
    private static String showVersionId(IVersionableIdentifier versionableId)
    {
        return (versionableId != null) ? versionableId.getLongVersionId() : "";
    }
    private static String showVersionNumber(IVersionableIdentifier versionableId)
    {
        return (versionableId != null) ? versionableId.getShortVersionId() : "";
    }
    
}
