/*
 * Runs a name-pattern file search over a workspace, optionally limited to one component, and turns
 * each hit into a display wrapper that carries its path, its component and a version label.
 * fetchFileListForCriteria unpacks the criteria into fetchFileList, which calls the workspace
 * manager's searchFilesByNamePattern, fetches the distinct components of the hits in one batch,
 * and builds a file or symbolic-link wrapper for each hit. Each wrapper is keyed by its item and
 * state UUIDs. fillVersionPropertyIntoWrappers then asks the workspace manager for version
 * identifiers of all keyed items and writes a long or short version string into each wrapper,
 * choosing the form by a UI preference. Progress is split 50/20/30 across the search, the
 * component fetch and the version lookup.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SearchFilesUtil {
	
	public static final String PATH_SEPARATOR= "/"; //$NON-NLS-1$
	
	/**
	 * Map key for one state of one versionable. Equality and hash combine the item UUID and the
	 * state UUID, each compared null-safely, so two hits for the same item at different states get
	 * different keys, while two hits for the same item and state collapse into one.
	 */
	public static class VersionableHandleMapKey {
		private UUID stateId;
		private UUID itemId;
		
		public VersionableHandleMapKey(UUID itemId, UUID stateId){
			this.itemId= itemId;
			this.stateId= stateId;
		}

		public UUID getStateId() {
			return stateId;
		}

		/**
		 * Changing either UUID changes hashCode, so a key must not be mutated while it sits in a
		 * HashMap, or later lookups will miss it.
		 */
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
			// A null field contributes 0 to the hash, which matches equals treating two null
			// fields as equal.
			final int prime = 31;
			int result = 1;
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
			if (!(obj instanceof VersionableHandleMapKey))
				return false;
			VersionableHandleMapKey other = (VersionableHandleMapKey) obj;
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
			return "VersionableHandleMapKey [stateId=" + stateId + ", itemId=" + itemId + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
	
	/**
	 * takes FileSearchCriteria and returns file list as List of AbstractFileSystemItemWrapper
	 * @param criteria
	 * @param needRefresh
	 * @param syncTimes
	 * @param monitor
	 * @return List<AbstractFileSystemItemWrapper>
	 * @throws TeamRepositoryException
	 */
	public static List<AbstractFileSystemItemWrapper> fetchFileListForCriteria(FileSearchCriteria criteria,
																											  boolean needRefresh, 
																											  ISynchronizationTimes[] syncTimes, 
																											  IProgressMonitor monitor) throws TeamRepositoryException {
		
		// A null component handle in the criteria reaches fetchFileList unchanged and becomes a
		// null component array in the search call.
		return fetchFileList(criteria.getRepo(), criteria.getWorkspaceHandle(),  criteria.getComponentHandle(), 
							 criteria.getFileNamePattern(), criteria.isCaseSensitive(), criteria.getMaxResults(), 
							 needRefresh, syncTimes, monitor);		
	}
	
	/**
	 * internal method to fetch file list 
	 * @param repo
	 * @param workspace
	 * @param componentHandle
	 * @param namePattern
	 * @param caseSensitive
	 * @param maxResults
	 * @param needRefresh
	 * @param syncTimes
	 * @param monitor
	 * @return List<AbstractFileSystemItemWrapper
	 * @throws TeamRepositoryException
	 */
	 private static List<AbstractFileSystemItemWrapper> fetchFileList(ITeamRepository repo, 
																			 		 IWorkspaceHandle workspace, 
																			 		 IComponentHandle componentHandle,
																			 		 String namePattern, 
																			 		 boolean caseSensitive, 
																			 		 int maxResults, 
																			 		 boolean needRefresh,
																					 ISynchronizationTimes[] syncTimes,
																					 IProgressMonitor monitor) throws TeamRepositoryException {
		 
		List<AbstractFileSystemItemWrapper> wrapperList= new ArrayList<AbstractFileSystemItemWrapper>();
		// The 20-unit component slice and the 30-unit version slice are only consumed when the
		// search returns hits.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		 
		List<IComponentHandle> compHndlList = null;
		IComponentHandle[] compHndlArray = null;
		
        // The single optional handle is wrapped into an array for the search call; with no handle
        // the array stays null rather than empty.
        if(componentHandle != null) {
			compHndlList = new ArrayList<IComponentHandle>();
			compHndlList.add(componentHandle);
 		}

		if (compHndlList != null && !compHndlList.isEmpty())
			compHndlArray = compHndlList.toArray(new IComponentHandle[compHndlList.size()]);
		
		ISiloedVersionablePath[] siloedVersionablePathList = SCMPlatform
				.getWorkspaceManager(repo)
				.searchFilesByNamePattern(
						workspace, 
						compHndlArray,
						namePattern,
						caseSensitive,
						maxResults, syncTimes,
						progress.newChild(50));
		
		// A null search result is treated like an empty one, and in both cases the empty list
		// created above is returned.
		int siloedVersionablePathListSize = siloedVersionablePathList != null ? siloedVersionablePathList.length : 0; 
		if (siloedVersionablePathListSize > 0){
			// Keyed by component item UUID, so hits that share a component produce one fetch
			// entry; a later hit just overwrites an equal handle.
			Map<UUID, IComponentHandle> componentHandleMap= new HashMap<UUID, IComponentHandle>();
			// first create map of unique components 
			for (ISiloedVersionablePath siloedVersionablePath : siloedVersionablePathList) {
				if (siloedVersionablePath != null)
					componentHandleMap.put(siloedVersionablePath.getComponent().getItemId(), siloedVersionablePath.getComponent());
            }
			
			//Create IComponents from IcomponentHandles
			Map<UUID, IComponent> componentMap = new HashMap<UUID, IComponent>(componentHandleMap.size());
			if (!componentHandleMap.isEmpty()){
				// item manager flags: 1 refreshes from the repository, 0 uses the default
				int refreshFlag= needRefresh ? 1 : 0;
				// Components are fetched in one batch. Only entries of getRetrievedItems that are
				// IComponent instances are kept, so a hit whose component is not among them gets a
				// null component on its wrapper.
				IFetchResult fetchResult= repo.itemManager().fetchCompleteItemsPermissionAware(new ArrayList<IComponentHandle>(componentHandleMap.values()), refreshFlag, progress.newChild(20));
				for (Iterator<Object> fetchResultIter= fetchResult.getRetrievedItems().iterator(); fetchResultIter.hasNext();) {
					Object listItem= (Object) fetchResultIter.next();
					if (listItem instanceof IComponent){
						IComponent comp= (IComponent)listItem;
						componentMap.put(comp.getItemHandle().getItemId(), comp);
					}
				}
			}
			componentHandleMap.clear();
			componentHandleMap= null;
			
			Map<VersionableHandleMapKey, AbstractFileSystemItemWrapper> versionableHandleWrapperMap= new HashMap<SearchFilesUtil.VersionableHandleMapKey, AbstractFileSystemItemWrapper>();					   
			// now create wrapppers or search results
			for(ISiloedVersionablePath siloedVersionablePath : siloedVersionablePathList){
				// Each hit gets its own namespace built from the workspace and that hit's
				// component, and this namespace is passed to the wrapper.
				WorkspaceNamespace wrkSpcNameSpace= (WorkspaceNamespace) WorkspaceNamespace.create(workspace, siloedVersionablePath.getComponent());
				IComponent wrapperComponent= null;
				
				// component information is optional; the wrapper is created without it if none was fetched
				if (componentMap.size() > 0)
					wrapperComponent = componentMap.get(siloedVersionablePath.getComponent().getItemId());
				
				// The StateId holds the hit's item type, item UUID and state UUID; the type
				// selects the wrapper class, and the UUIDs form the map key below.
				StateId stateId= getStateIdFromVersionableHandle(siloedVersionablePath.getItem());
				// The wrapper's name is the base name of the versionable path, while setPath below
				// stores the full path.
				AbstractFileSystemItemWrapper wrapper = (AbstractFileSystemItemWrapper) createWrapper(
						                                  stateId,
						                                  PathUtils.getBaseName(siloedVersionablePath.getVersionablePath()),
																					 			 wrkSpcNameSpace);
				// Hits of any item type other than file or symbolic link get no wrapper and are
				// dropped.
				if (wrapper != null){
					wrapper.setPath(siloedVersionablePath.getVersionablePath());
					wrapper.setComponent(wrapperComponent);
					VersionableHandleMapKey versionHndlMapKey = new VersionableHandleMapKey(stateId.getItemUUID(), stateId.getStateUUID());
					// If two hits share both item and state UUIDs, the later wrapper replaces the
					// earlier one in the map, although both were added to wrapperList.
					versionableHandleWrapperMap.put(versionHndlMapKey, wrapper);
					wrapperList.add(wrapper);
				}
            }
			// now add versionInfo to wrappers
			wrapperList = fillVersionPropertyIntoWrappers(repo, versionableHandleWrapperMap, progress.newChild(30));
		}
		
		return wrapperList;
	}
	 
	  /**
	   * Creates the correct kind of wrapper for model file in scm, used finally to display
	   * @param state
	   * @param fqName
	   * @param workspace
	   * @return the wrapper, or null if the item type is neither a file nor a symbolic link
	   */
	 @SuppressWarnings("unchecked")
	private static <T extends AbstractFileSystemItemWrapper> T createWrapper(StateId state, String fqName, ItemNamespace workspace) {
	    	// The state's item type is compared with the file and symbolic-link item types. The
	    	// unchecked cast only lets the result be assigned to the caller's chosen wrapper type.
	    	IItemType itemType= state.getItemType();
	    	// check if it is file item type
	    	if (IFileItem.ITEM_TYPE.equals(itemType)) {
	    		return (T) new FileItemWrapper(state, fqName, workspace);
	    	}
	    	if (ISymbolicLink.ITEM_TYPE.equals(itemType)) {
	    		return (T) new SymbolicLinkItemWrapper(state, fqName, workspace);
	    	}
	    	return null;
	 }

	 /**
	  *  To StateId from IVersionableHandle
	  * @param versionableHandle
	  * @return StateId
	  */
	private static StateId getStateIdFromVersionableHandle(final IVersionableHandle  versionableHandle) {
		// Copies the item type, item UUID and state UUID from the handle, which must be non-null.
		StateId stateId = new StateId(versionableHandle.getItemType(), versionableHandle.getItemId(), versionableHandle.getStateId());
		return stateId;
	}
	 
	/**
	 * fill version property into wrappers
	 * @param repository
	 * @param versionableHandleWrapperMap
	 * @param monitor
	 * @return List<AbstractFileSystemItemWrapper>
	 * @throws TeamRepositoryException
	 */
	private static List<AbstractFileSystemItemWrapper> fillVersionPropertyIntoWrappers(ITeamRepository repository, 
			 																			 								 Map<VersionableHandleMapKey, AbstractFileSystemItemWrapper> versionableHandleWrapperMap,
			 																			 								 IProgressMonitor monitor) throws TeamRepositoryException {
		 // A null or empty map yields a new empty list. Otherwise every wrapper in the map gets a
		 // version string, and the map's values are returned as a new list.
		 SubMonitor progress = SubMonitor.convert(monitor, 100);					
		 if (versionableHandleWrapperMap != null && versionableHandleWrapperMap.size() > 0) {
			  Set<Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper>> versionHandleFileItemEntrySet = versionableHandleWrapperMap.entrySet();
		     // Handles are taken from each wrapper's file item rather than from the search hits.
		     List<IVersionableHandle> versionableHandleList = getVersionableHandleList(versionHandleFileItemEntrySet);
		     Map<VersionableHandleMapKey, IVersionableIdentifier> versionHandleVersionIdMap = getVersionHandleVersionIdMap(repository, versionableHandleList, progress);
		     // When the preference is true, the long version id is shown; otherwise the short one
		     // is shown. A wrapper whose key got no identifier shows an empty string either way.
		     if (RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_repository_id")) { //$NON-NLS-1$
		      for (Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper> vhFileWrapperEntry : versionHandleFileItemEntrySet) {
		    	   IVersionableIdentifier versionableIdentifier = versionHandleVersionIdMap.get(vhFileWrapperEntry.getKey());
		    	   vhFileWrapperEntry.getValue().setVersionNumber(showVersionId(versionableIdentifier));
		      }
		     } else {
		      for (Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper> vhFileWrapperEntry : versionHandleFileItemEntrySet) {
		    	   IVersionableIdentifier versionableIdentifier = versionHandleVersionIdMap.get(vhFileWrapperEntry.getKey());
		    	   vhFileWrapperEntry.getValue().setVersionNumber(showVersionNumber(versionableIdentifier));
		      }
		     }
			 return new ArrayList<AbstractFileSystemItemWrapper>(versionableHandleWrapperMap.values());
		 }
		return new ArrayList<AbstractFileSystemItemWrapper>();
	}
	
	/**
	 * get list of IVersionableHandle
	 * @param vHandleFileItemEntrySet
	 * @return List<IVersionableHandle>
	 */
	private static List<IVersionableHandle> getVersionableHandleList(Set<Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper>> vHandleFileItemEntrySet) {
		// Keyed like the wrapper map, so at most one handle per item and state pair is sent to the
		// server.
		Map<VersionableHandleMapKey, IVersionableHandle> versionableHandleMap= new HashMap<SearchFilesUtil.VersionableHandleMapKey, IVersionableHandle>(); 
		 
		 if (vHandleFileItemEntrySet != null && vHandleFileItemEntrySet.size() > 0){
			 for (Entry<VersionableHandleMapKey, AbstractFileSystemItemWrapper> vhFileEntry: vHandleFileItemEntrySet) {
				 IVersionableHandle versionHndl = (IVersionableHandle)vhFileEntry.getValue().getFileItem().toHandle();
				 if (!versionableHandleMap.containsKey(vhFileEntry.getKey())) {
					 versionableHandleMap.put(vhFileEntry.getKey(), versionHndl);
				 }
	         }
		 }
		 List<IVersionableHandle> versionableHandleList = new ArrayList<IVersionableHandle>();
		 if (!versionableHandleMap.isEmpty()) {
			 versionableHandleList.addAll(versionableHandleMap.values());
		 }
		return versionableHandleList;
	}
	
	/**
	 * Version Handle ver sion id map
	 * @param repository
	 * @param versionableHandleList
	 * @param monitor
	 * @return Map<VersionableHandleMapKey, IVersionableIdentifier
	 * @throws TeamRepositoryException
	 */
	private static Map<VersionableHandleMapKey, IVersionableIdentifier> getVersionHandleVersionIdMap(ITeamRepository repository, 
			                                                                                                                                 List<IVersionableHandle> versionableHandleList,
			                                                                                                                                 IProgressMonitor monitor) throws TeamRepositoryException {
		 
		 Map<VersionableHandleMapKey, IVersionableIdentifier> versionHandleVersionIdMap= new HashMap<VersionableHandleMapKey, IVersionableIdentifier>();
		 if (versionableHandleList != null && versionableHandleList.size() > 0) {
		      // The array order fixes the pairing: identifiers[i] is read as the identifier for
		      // versionableHandleArray[i].
		      IVersionableHandle[] versionableHandleArray = Collections.unmodifiableList(versionableHandleList).toArray(new IVersionableHandle[versionableHandleList.size()]);
			  IVersionableIdentifier[] identifiers = SCMPlatform.getWorkspaceManager(repository).getVersionableIdentifiers(versionableHandleArray, monitor);
				  
		      // populate map version versionable : versionable id 
	    	   for (int i= 0; i < identifiers.length; i++){
	    		   // Null identifiers are skipped and leave no map entry, which the caller renders
	    		   // as an empty version string.
	    		   if (identifiers[i] != null) {
		    		   VersionableHandleMapKey vhMapKey = new VersionableHandleMapKey(versionableHandleArray[i].getItemId(), versionableHandleArray[i].getStateId());
		    		   versionHandleVersionIdMap.put(vhMapKey, identifiers[i]);
	    		   }
	    	   }
	    	   
			 return versionHandleVersionIdMap;
		 }
           
		return versionHandleVersionIdMap;
	}
	
	  /**
	   * The long form is used when the repository-id preference is on; a missing identifier gives
	   * an empty string.
	   */
	  private static String showVersionId(IVersionableIdentifier versionableId) {
	        return versionableId != null ? versionableId.getLongVersionId() : ""; //$NON-NLS-1$
	    }
	
	  private static String showVersionNumber(IVersionableIdentifier versionableId) {
	        return versionableId != null ? versionableId.getShortVersionId() : ""; //$NON-NLS-1$
	    }
}
