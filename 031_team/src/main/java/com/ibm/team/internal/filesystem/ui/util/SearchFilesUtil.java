/*
 * Searches a workspace, optionally limited to one component, for files and symbolic links whose
 * names match a pattern, and turns each hit into a UI wrapper labelled with a version identifier.
 * fetchFileListForCriteria unpacks the criteria into fetchFileList. fetchFileList runs the
 * server-side name search, fetches the complete component items for the hits, and builds one
 * wrapper per hit. It keys each wrapper by component, item and state in an insertion-ordered map.
 * fillVersionPropertyIntoWrappers then resolves all version identifiers in a single batch call and
 * writes either the long or the short form into each wrapper, depending on a UI preference.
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
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISiloedVersionablePath;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SearchFilesUtil {
    
    public static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$
    
    /**
     * Map key naming one state of a versionable inside one component; two keys are equal only when
     * all three UUIDs match, and any of them may be null. The fields have setters, so changing one
     * while the key is stored in a hash map changes its hash and later lookups miss the entry.
     */
    public static class VersionableHandleMapKey {
        private UUID stateId;
        private UUID itemId;
        private UUID compItemId;
        
        public VersionableHandleMapKey(UUID compItemId, UUID itemId, UUID stateId) {
            this.compItemId = compItemId;
            this.itemId = itemId;
            this.stateId = stateId;
        }

        public UUID getCompItemId() {
            return compItemId;
        }

        public void setCompItemId(UUID compItemId) {
            this.compItemId = compItemId;
        }

        public UUID getStateId() {
            return stateId;
        }

        public void setStateId(UUID stateId) {
            this.stateId = stateId;
        }

        public UUID getItemId() {
            return itemId;
        }

        public void setItemId(UUID itemId) {
            this.itemId = itemId;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination over the same three fields that equals compares,
            // with a null field contributing 0, so equal keys always hash alike.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((compItemId == null) ? 0 : compItemId.hashCode());
            result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
            result = prime * result + ((stateId == null) ? 0 : stateId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // The instanceof test also accepts subclasses, and it rejects null on its own, so the
            // null check above only short-circuits.
            if (!(obj instanceof VersionableHandleMapKey))
                return false;
            VersionableHandleMapKey other = (VersionableHandleMapKey) obj;
            // Each field is compared null-safely: a null field matches only another null field.
            if (compItemId == null) {
                if (other.compItemId != null)
                    return false;
            } else if (!compItemId.equals(other.compItemId))
                return false;
            if (itemId == null) {
                if (other.itemId != null)
                    return false;
            } else if (!itemId.equals(other.itemId))
                return false;
            if (stateId == null) {
                if (other.stateId != null)
                    return false;
            } else if (!stateId.equals(other.stateId))
                return false;
            return true;
        }

        @Override
        public String toString() {
            // The component UUID is printed under the label componentId, not compItemId.
            return new StringBuilder("VersionableHandleMapKey [stateId=") //$NON-NLS-1$
                .append(stateId)
                .append(", itemId=") //$NON-NLS-1$
                .append(itemId)
                .append(", componentId=") //$NON-NLS-1$
                .append(compItemId)
                .append("]") //$NON-NLS-1$
                .toString();
        }

    }

    /**
     * Entry point for a file search: pulls repository, workspace, optional component, name
     * pattern, case sensitivity and result limit from the criteria. needRefresh is forwarded to
     * the component fetch and syncTimes to the server search; criteria must not be null.
     */
    public static List<AbstractFileSystemItemWrapper> fetchFileListForCriteria(FileSearchCriteria criteria, boolean needRefresh, 
            ISynchronizationTimes[] syncTimes, IProgressMonitor monitor) throws TeamRepositoryException {
        
        return fetchFileList(criteria.getRepo(), criteria.getWorkspaceHandle(), criteria.getComponentHandle(),
                criteria.getFileNamePattern(), criteria.isCaseSensitive(), criteria.getMaxResults(), needRefresh,
                syncTimes, monitor);
    }

    private static List<AbstractFileSystemItemWrapper> fetchFileList(ITeamRepository repo, IWorkspaceHandle workspace,
            IComponentHandle componentHandle, String namePattern, boolean caseSensitive, int maxResults, boolean needRefresh, 
            ISynchronizationTimes[] syncTimes, IProgressMonitor monitor) throws TeamRepositoryException {

        List<AbstractFileSystemItemWrapper> wrapperList = new ArrayList<AbstractFileSystemItemWrapper>();
        // The 100 progress units are split 50 for the search, 20 for the component fetch and 30
        // for the version identifiers; the early returns leave later shares unused.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<IComponentHandle> compHndlList = null;
        IComponentHandle[] compHndlArray = null;

        // With no component handle the array stays null and null is passed to the search;
        // otherwise the search gets a one-element array.
        if (componentHandle != null) {
            compHndlList = new ArrayList<IComponentHandle>();
            compHndlList.add(componentHandle);
        }
        if (compHndlList != null && !compHndlList.isEmpty()) {
            compHndlArray = compHndlList.toArray(new IComponentHandle[compHndlList.size()]);
        }
        // fetch the files matching the search filter criteria
        ISiloedVersionablePath[] siloedVersionablePathList = SCMPlatform.getWorkspaceManager(repo)
                .searchFilesByNamePattern(workspace, compHndlArray, namePattern, caseSensitive, maxResults, syncTimes,
                        progress.newChild(50));

        // A null search result is treated the same as an empty one and yields an empty list.
        int siloedVersionablePathListSize = siloedVersionablePathList != null ? siloedVersionablePathList.length : 0;
        if (siloedVersionablePathListSize > 0) {
            // Collapses the hits to distinct components by item id so each component is fetched
            // once; for example, 10 hits spread over 2 components give 2 handles in the fetch.
            Map<UUID, IComponentHandle> componentHandleMap = new HashMap<UUID, IComponentHandle>();
            for (ISiloedVersionablePath siloedVersionablePath : siloedVersionablePathList) {
                // Null hits are skipped when collecting components.
                if (siloedVersionablePath != null) {
                    componentHandleMap.put(siloedVersionablePath.getComponent().getItemId(),
                            siloedVersionablePath.getComponent());
                }
            }
            Map<UUID, IComponent> componentMap = new HashMap<UUID, IComponent>(componentHandleMap.size());
            if (!componentHandleMap.isEmpty()) {
                boolean refreshFlag = needRefresh;
                // One batch fetch of the complete component items; the refresh flag is passed as 1
                // when needRefresh is set and 0 otherwise.
                IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(
                        new ArrayList<IComponentHandle>(componentHandleMap.values()),
                        (refreshFlag ? 1 : 0), progress.newChild(20));

                List listItem = fetchResult.getRetrievedItems();
                for (Object object : listItem) {
                    // Only IComponent instances among the retrieved items are kept, so any
                    // component missing from the fetch result ends up absent from componentMap.
                    if (object instanceof IComponent) {
                        IComponent comp = (IComponent) object;
                        // Keyed by item id so the lookup by each hit's component handle id below
                        // finds the fetched component.
                        componentMap.put(comp.getItemHandle().getItemId(), comp);
                    }
                }
            }
            componentHandleMap.clear();
            componentHandleMap = null;

            // The LinkedHashMap keeps search-result order. A second hit with the same component,
            // item and state replaces the stored wrapper but keeps the first position, so the
            // final list has one wrapper per distinct key.
            Map<VersionableHandleMapKey, AbstractFileSystemItemWrapper> versionableHandleWrapperMap = new LinkedHashMap<VersionableHandleMapKey, AbstractFileSystemItemWrapper>();
            // If no component could be fetched, no wrappers are built and the empty list is
            // returned.
            if (componentMap.size() > 0) {
                for (ISiloedVersionablePath siloedVersionablePath : siloedVersionablePathList) {
                    IComponent wrapperComponent = componentMap.get(siloedVersionablePath.getComponent().getItemId());
                    // Hits whose component was not retrieved are dropped.
                    if (wrapperComponent != null) {
                        WorkspaceNamespace wrkSpcNameSpace = (WorkspaceNamespace) WorkspaceNamespace.create(workspace,
                                siloedVersionablePath.getComponent());
                        StateId stateId = getStateIdFromVersionableHandle(siloedVersionablePath.getItem());
                        // The wrapper's name is the last segment of the versionable path.
                        // createWrapper returns null for item types other than file and symbolic
                        // link, so those hits are dropped below.
                        AbstractFileSystemItemWrapper wrapper = createWrapper(stateId,
                                PathUtils.getBaseName(siloedVersionablePath.getVersionablePath()), wrkSpcNameSpace);

                        if (wrapper != null) {
                            wrapper.setPath(siloedVersionablePath.getVersionablePath());
                            wrapper.setComponent(wrapperComponent);
                            // The key uses the fetched component's item id plus the item and state
                            // UUIDs taken from the hit's versionable handle.
                            VersionableHandleMapKey versionHndlMapKey = new VersionableHandleMapKey(
                                    wrapperComponent.getItemId(), stateId.getItemUUID(), stateId.getStateUUID());
                            versionableHandleWrapperMap.put(versionHndlMapKey, wrapper);
                            // This list is replaced by the result of
                            // fillVersionPropertyIntoWrappers on the next step, which rebuilds it
                            // from the map values.
                            wrapperList.add(wrapper);
                        }
                    }
                }
                // fill up the version number and version id info
                wrapperList = fillVersionPropertyIntoWrappers(repo, versionableHandleWrapperMap,
                        progress.newChild(30));

                return wrapperList;
            }
            return wrapperList;
        }
        return wrapperList;

    }

    /**
     * This will dispatch a call to the appropriate wrapper constructor. If the item is of a type that this does not
     * explicitly support, it will return null.
     * 
     * @param state
     * @param fqName
     * @param workspace
     * @return the wrapper for a file or symbolic link, otherwise null
     */
    @SuppressWarnings("unchecked")
    private static <T extends AbstractFileSystemItemWrapper> T createWrapper(StateId state, String fqName, ItemNamespace workspace) {
        // The wrapper class is chosen by comparing the state's item type with the file and
        // symbolic-link item types. The unchecked cast means callers get whatever wrapper type
        // they assign to.
        IItemType itemType = state.getItemType();

        if (IFileItem.ITEM_TYPE.equals(itemType))
            return (T) new FileItemWrapper(state, fqName, workspace);
        if (ISymbolicLink.ITEM_TYPE.equals(itemType))
            return (T) new SymbolicLinkItemWrapper(state, fqName, workspace);

        return null;
    }
    
    /**
     * Util function to get State Id from Versionhandle
     * @param versionableHandle
     * @return stateId
     */
    private static StateId getStateIdFromVersionableHandle(IVersionableHandle versionableHandle) {
        // Copies item type, item id and state id from the handle; the handle must not be null.
        StateId stateId = new StateId(versionableHandle.getItemType(), versionableHandle.getItemId(),
                versionableHandle.getStateId());
        return stateId;
    }

    /**
     * Sets a version label on each wrapper in place, then returns a new list of the map's wrappers
     * in map order. A null or empty map gives an empty list without calling the server.
     */
    private static List<AbstractFileSystemItemWrapper> fillVersionPropertyIntoWrappers(ITeamRepository repository,
            Map<VersionableHandleMapKey, AbstractFileSystemItemWrapper> versionableHandleWrapperMap,
            IProgressMonitor monitor) throws TeamRepositoryException {

        // The whole progress monitor is handed to the single identifier lookup below.
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        if (versionableHandleWrapperMap != null && versionableHandleWrapperMap.size() > 0) {
            
            Set<Map.Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper>> versionHandleFileItemEntrySet = versionableHandleWrapperMap.entrySet();
            // Builds an ordered list of key/handle pairs whose positions line up with the
            // identifiers array returned by the batch lookup.
            List<Map.Entry<VersionableHandleMapKey, IVersionableHandle>> versionableHandleEntryList = getVersionableHandleList(versionHandleFileItemEntrySet);
            Map<VersionableHandleMapKey, IVersionableIdentifier> versionHandleVersionIdMap = getVersionHandleVersionIdMap(
                    repository, versionableHandleEntryList, progress);

            // The boolean preference chooses the long version id when true and the short one when
            // false. Wrappers with no identifier in the map keep whatever version number they
            // already had.
            if (RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_repository_id")) { //$NON-NLS-1$
                for (Map.Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper> vhFileWrapperEntry : versionHandleFileItemEntrySet) {
                    IVersionableIdentifier versionableIdentifier = versionHandleVersionIdMap
                            .get(vhFileWrapperEntry.getKey());
                    if (versionableIdentifier != null) {
                        vhFileWrapperEntry.getValue().setVersionNumber(showVersionId(versionableIdentifier) );
                    }
                }
            } else {
                for (Map.Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper> vhFileWrapperEntry : versionHandleFileItemEntrySet) {
                    IVersionableIdentifier versionableIdentifier = versionHandleVersionIdMap
                            .get(vhFileWrapperEntry.getKey());
                    if (versionableIdentifier != null) {
                        vhFileWrapperEntry.getValue().setVersionNumber(showVersionNumber(versionableIdentifier) );
                    }
                } 
            }
            return new ArrayList<AbstractFileSystemItemWrapper>(versionableHandleWrapperMap.values());
        } else {
            return new ArrayList<AbstractFileSystemItemWrapper>();
        }
    }

    /**
     * Turns each wrapper's file item into a versionable handle, paired with the wrapper's key. The
     * input entries come from a map, so keys are already distinct; the containsKey check keeps the
     * first handle for a key if one ever repeats. Returns an empty list for null or empty input.
     */
    private static List<Map.Entry<VersionableHandleMapKey, IVersionableHandle>> getVersionableHandleList(Set<Map.Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper>> vHandleFileItemEntrySet) {

        Map<VersionableHandleMapKey, IVersionableHandle> versionableHandleMap = new LinkedHashMap<SearchFilesUtil.VersionableHandleMapKey, IVersionableHandle>();
        if (vHandleFileItemEntrySet != null && vHandleFileItemEntrySet.size() > 0) {
            for (Map.Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper> vhFileEntry : vHandleFileItemEntrySet) {
                // The cast assumes the wrapper's file item handle is a versionable handle.
                IVersionableHandle versionHndl = (IVersionableHandle) vhFileEntry.getValue().getFileItem().toHandle();
                if (!versionableHandleMap.containsKey(vhFileEntry.getKey())) {
                    versionableHandleMap.put(vhFileEntry.getKey(), versionHndl);
                }
            }
        }
        List<Map.Entry<VersionableHandleMapKey, IVersionableHandle>> versionableHandleEntryList = new LinkedList<Map.Entry<VersionableHandleMapKey, IVersionableHandle>>();
        if (!versionableHandleMap.isEmpty()) {
            versionableHandleEntryList.addAll(versionableHandleMap.entrySet());
        }
        return versionableHandleEntryList;
    }

    /**
     * Resolves version identifiers for all handles in one server call and maps them back to keys
     * by position. For example, entries [A, B, C] with identifiers [idA, null, idC] give {A: idA,
     * C: idC}, so B gets no version label. Null or empty input returns an empty map without a
     * server call.
     */
    private static Map<VersionableHandleMapKey, IVersionableIdentifier> getVersionHandleVersionIdMap(
            ITeamRepository repository,
            List<Map.Entry<VersionableHandleMapKey, IVersionableHandle>> versionableHandleEntryList,
            IProgressMonitor monitor) throws TeamRepositoryException {

        Map<VersionableHandleMapKey, IVersionableIdentifier> versionHandleVersionIdMap = new LinkedHashMap<SearchFilesUtil.VersionableHandleMapKey, IVersionableIdentifier>();
        if (versionableHandleEntryList != null && versionableHandleEntryList.size() > 0) {
            List<IVersionableHandle> versionableHandleList = new LinkedList<IVersionableHandle>();
            for (Map.Entry<VersionableHandleMapKey, IVersionableHandle> entry : versionableHandleEntryList) {
                versionableHandleList.add(entry.getValue());
            }
            IVersionableHandle[] versionableHandleArray = versionableHandleList
                    .toArray(new IVersionableHandle[versionableHandleList.size()]);

            IVersionableIdentifier[] identifiers = SCMPlatform.getWorkspaceManager(repository)
                    .getVersionableIdentifiers(versionableHandleArray, monitor);
            // Relies on the identifiers array being index-aligned with the input handles; null
            // slots are skipped rather than stored.
            for (int i = 0; i < identifiers.length; i++) {
                if (identifiers[i] != null) {
                    versionHandleVersionIdMap.put(versionableHandleEntryList.get(i).getKey(), identifiers[i]);
                }
            }
            return versionHandleVersionIdMap;
        } else {
            return versionHandleVersionIdMap;
        }
    }

    /**
     * Long form of the version id, or an empty string for null, though the callers here only pass
     * non-null identifiers.
     */
    private static String showVersionId(IVersionableIdentifier versionableId) {
        return versionableId != null ? versionableId.getLongVersionId() : "";
    }

    /**
     * Short form of the version id, or an empty string for null.
     */
    private static String showVersionNumber(IVersionableIdentifier versionableId) {
        return versionableId != null ? versionableId.getShortVersionId() : "";
    }
}
